package net.velroto.core.model;

/**
 * A point-of-sale device and its invoice email setting.
 */
public class Device {

	private Message invoiceemail;

	public Message getInvoiceemail() {
		return invoiceemail;
	}

	public void setInvoiceemail(Message invoiceemail) {
		this.invoiceemail = invoiceemail;
	}

}
