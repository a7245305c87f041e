package net.velroto.core.model;

/**
 * An event as the backend returns it; the sign-up email is sent to its registrants.
 */
public class Event {

	private Message signupemail;

	public Message getSignupemail() {
		return signupemail;
	}

	public void setSignupemail(Message signupemail) {
		this.signupemail = signupemail;
	}

}
