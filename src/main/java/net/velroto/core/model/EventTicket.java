/*
 * A ticket that refers to its event only by the event's uuid.
 */
package net.velroto.core.model;

import java.util.UUID;

/**
 * A ticket to an event.
 */
public class EventTicket {

	private UUID eventuuid;

	public UUID getEventuuid() {
		return eventuuid;
	}

	public void setEventuuid(UUID eventuuid) {
		this.eventuuid = eventuuid;
	}

}
