package net.velroto.core.model;

import java.util.UUID;

/**
 * A message template kept by the web-mailer.
 */
public class Message {

	private UUID messageuuid;

	public UUID getMessageuuid() {
		return messageuuid;
	}

	public void setMessageuuid(UUID messageuuid) {
		this.messageuuid = messageuuid;
	}

}
