package net.velroto.core.model;

import com.stripe.model.Account;

/**
 * A Stripe account held by the platform.
 */
public class StripeAccount {

	private Account account;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

}
