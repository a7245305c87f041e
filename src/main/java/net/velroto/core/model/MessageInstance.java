/*
 * Bundles what one send needs: the recipient party, the uuid of the message template, and the uuid
 * of the event or retail transaction it concerns. Both link fields are plain nullable uuids, so
 * nothing here requires exactly one of them to be set.
 */
package net.velroto.core.model;

import java.util.UUID;

/**
 * One message to one recipient, tied to an event or a transaction.
 */
public class MessageInstance {

	private Party recipient;
	private UUID messageuuid;
	private UUID eventuuid;
	private UUID transactionuuid;

	public Party getRecipient() {
		return recipient;
	}

	public void setRecipient(Party recipient) {
		this.recipient = recipient;
	}

	public UUID getMessageuuid() {
		return messageuuid;
	}

	public void setMessageuuid(UUID messageuuid) {
		this.messageuuid = messageuuid;
	}

	public UUID getEventuuid() {
		return eventuuid;
	}

	public void setEventuuid(UUID eventuuid) {
		this.eventuuid = eventuuid;
	}

	public UUID getTransactionuuid() {
		return transactionuuid;
	}

	public void setTransactionuuid(UUID transactionuuid) {
		this.transactionuuid = transactionuuid;
	}

}
