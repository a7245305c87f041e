/*
 * Contract for reading, creating and updating Stripe accounts and for charging a payment, with
 * outcomes reported in response objects.
 */
package net.velroto.service;

import com.stripe.model.Account;

import net.velroto.core.model.PaymentAuthorization;
import net.velroto.core.model.PaymentAuthorizationResponse;
import net.velroto.core.model.StripeAccount;
import net.velroto.core.model.StripeAccountResponse;

public interface StripeApi {


	Account getAccountDetails(String accountid);
	StripeAccountResponse createAccount(StripeAccount account);
	StripeAccountResponse udpateAccount(StripeAccount account);
	PaymentAuthorizationResponse createCharge(PaymentAuthorization paymentauth);


}
