package net.velroto.core.model;

/**
 * The session a transaction was made in.
 */
public class Session {

	private Device device;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

}
