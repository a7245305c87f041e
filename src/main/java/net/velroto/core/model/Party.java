package net.velroto.core.model;

import java.util.UUID;

/**
 * A customer or other party; only its uuid is held here.
 */
public class Party {

	private UUID partyuuid;

	public UUID getPartyuuid() {
		return partyuuid;
	}

	public void setPartyuuid(UUID partyuuid) {
		this.partyuuid = partyuuid;
	}

}
