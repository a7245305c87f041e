package net.velroto.core.model;

/**
 * Outcome of a Stripe account call, with the account it concerns.
 */
public class StripeAccountResponse extends Response {

	private StripeAccount stripeaccount;

	public StripeAccount getStripeaccount() {
		return stripeaccount;
	}

	public void setStripeaccount(StripeAccount stripeaccount) {
		this.stripeaccount = stripeaccount;
	}

}
