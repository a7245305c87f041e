/*
 * Contract for web-mailer calls that send an email, send a password-reset email or receive an
 * email, each keyed by UUID.
 */
package net.velroto.service;

import java.util.UUID;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;

public interface WebMailerConnector {

	Response sendEmail(Token token, UUID uuid);

	Response sendPasswordResetEmail(Token token, UUID emailuuid, String resetcode);

	Response receiveEmail(Token token, UUID emailuuid);

}
