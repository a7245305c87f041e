/*
 * Contract for fetching an event by uuid and for sending that event's sign-up message to a party,
 * both authorized by a token.
 */
package net.velroto.service;

import java.util.UUID;

import net.velroto.core.model.Event;
import net.velroto.core.model.Party;
import net.velroto.core.model.Token;

public interface EventService {

	void sendSignUpMessage(Token token, UUID eventuuid, Party party);

	Event getByUUID(Token token, UUID uuid);

}
