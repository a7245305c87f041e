package net.velroto.core.model;

/**
 * A sold item; typecode EventTicket marks a ticket to an event.
 */
public class Item {

	private String typecode;
	private EventTicket eventticket;

	public String getTypecode() {
		return typecode;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}

	public EventTicket getEventticket() {
		return eventticket;
	}

	public void setEventticket(EventTicket eventticket) {
		this.eventticket = eventticket;
	}

}
