package net.velroto.core.model;

/**
 * Outcome of a Stripe charge, with the authorization it filled in.
 */
public class PaymentAuthorizationResponse extends Response {

	private PaymentAuthorization paymentauthorization;

	public PaymentAuthorization getPaymentauthorization() {
		return paymentauthorization;
	}

	public void setPaymentauthorization(PaymentAuthorization paymentauthorization) {
		this.paymentauthorization = paymentauthorization;
	}

}
