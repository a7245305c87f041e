package net.velroto.core.model;

/**
 * Outcome of a service call: a status, the source of an error and a message.
 */
public class Response {

	private String status;
	private String source;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
