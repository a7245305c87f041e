/*
 * Contract for listing external data sync profiles and for pulling the parties that one profile
 * yields, each call authorized by a token.
 */
package net.velroto.service;

import java.util.List;
import java.util.UUID;

import net.velroto.core.model.ExternalDataSyncProfile;
import net.velroto.core.model.Party;
import net.velroto.core.model.Token;

public interface ExternalDataSyncProfileService {

	List<ExternalDataSyncProfile> getAll(Token token);

	List<Party> getCustomerDataSyncPull(Token token, UUID uuid);

}
