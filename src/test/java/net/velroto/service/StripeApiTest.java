/*
 * Checks StripeApi against the stub backend, which stands in for the Stripe API through
 * stripe.apibase. Accounts are built from JSON with stripe-java's Gson. Charges must be sent with
 * the secret key of the account they belong to, and their results written into the
 * PaymentAuthorization. The last test checks that the key chosen for a charge holds even while
 * another thread creates an account mid-charge.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stripe.exception.CardException;
import com.stripe.model.Account;
import com.stripe.model.Charge;
import com.stripe.net.APIResource;

import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;

import net.velroto.core.model.PaymentAuthorization;
import net.velroto.core.model.PaymentAuthorizationResponse;
import net.velroto.core.model.StripeAccount;
import net.velroto.core.model.StripeAccountResponse;

import org.junit.jupiter.api.Test;

class StripeApiTest {

	private static StripeAccount account(String json) {
		StripeAccount stripeaccount = new StripeAccount();
		stripeaccount.setAccount(APIResource.GSON.fromJson(json, Account.class));
		return stripeaccount;
	}

	private static PaymentAuthorization authorization(PaymentAuthorization paymentauth) {
		// Every authorization made here charges under acct_1, so the charge request must carry
		// sk_acct_1 as its bearer token.
		paymentauth.setPaymentprocessoraccount(account("{\"id\":\"acct_1\",\"keys\":{\"secret\":\"sk_acct_1\"}}"));
		// Three decimals show how cents are made: 12.345 must go out as amount=1234, with no
		// fraction of a cent.
		paymentauth.setRequestedamount(new BigDecimal("12.345"));
		paymentauth.setToken("tok_visa");
		return paymentauth;
	}

	@Test
	void getAccountDetailsRetrievesTheAccountOrNull() throws Exception {
		StripeApi stripe = TestBackend.service(StripeApi.class);
		TestBackend.answer("/v1/accounts/acct_1", 200, "{\"id\":\"acct_1\",\"email\":\"shop@example.com\"}");

		// A found account comes back as an Account parsed from the JSON.
		assertEquals("shop@example.com", stripe.getAccountDetails("acct_1").getEmail());
		assertEquals("GET /v1/accounts/acct_1", TestBackend.requests.get(0).method() + " " + TestBackend.requests.get(0).path());
		TestBackend.answer("/v1/accounts/acct_unknown", 404, "{\"error\":{\"type\":\"invalid_request_error\",\"message\":\"No such account\"}}");
		// A 404 from Stripe gives null rather than an exception.
		assertNull(stripe.getAccountDetails("acct_unknown"));
	}

	@Test
	void createAccountPostsTheAccountFieldsAndKeepsTheCreatedAccount() throws Exception {
		StripeApi stripe = TestBackend.service(StripeApi.class);
		TestBackend.answer("/v1/accounts", 200, "{\"id\":\"acct_2\",\"keys\":{\"secret\":\"sk_acct_2\"}}");

		// The input account's fields are posted form-encoded, and managed=false is sent even
		// though the input does not set it.
		StripeAccountResponse response = stripe.createAccount(account("{\"business_name\":\"Shop\",\"country\":\"AU\"}"));

		assertEquals("OK", response.getStatus());
		// The returned account is the one Stripe sent back, with its secret key, not the input
		// object.
		assertEquals("sk_acct_2", response.getStripeaccount().getAccount().getKeys().getSecret());
		String body = TestBackend.requests.get(0).body();
		assertTrue(body.contains("business_name=Shop") && body.contains("country=AU") && body.contains("managed=false"), body);
	}

	@Test
	void udpateAccountRetrievesThenPostsUnderTheAccountsOwnKey() throws Exception {
		StripeApi stripe = TestBackend.service(StripeApi.class);
		// One answer serves both calls, because the retrieve GET and the update POST share the
		// path /v1/accounts/acct_3.
		TestBackend.answer("/v1/accounts/acct_3", 200, "{\"id\":\"acct_3\",\"business_name\":\"New name\"}");

		StripeAccountResponse response = stripe.udpateAccount(
				account("{\"id\":\"acct_3\",\"business_name\":\"New name\",\"keys\":{\"secret\":\"sk_acct_3\"}}"));

		assertEquals("New name", response.getStripeaccount().getAccount().getBusinessName());
		// Request 0 retrieves the account and request 1 posts the changes, authorized with the
		// input account's own secret key.
		assertEquals("POST", TestBackend.requests.get(1).method());
		assertEquals("Bearer sk_acct_3", TestBackend.requests.get(1).authorization());
		// The space in New name is form-encoded as +.
		assertTrue(TestBackend.requests.get(1).body().contains("business_name=New+name"));
	}

	@Test
	void createChargeSendsCentsInAudAndMapsASucceededCharge() throws Exception {
		StripeApi stripe = TestBackend.service(StripeApi.class);
		// A succeeded charge of 1234 cents, 34 of them refunded.
		TestBackend.answer("/v1/charges", 200, "{\"id\":\"ch_1\",\"status\":\"succeeded\",\"amount\":1234,\"amount_refunded\":34,\"captured\":true}");

		PaymentAuthorizationResponse response = stripe.createCharge(authorization(new PaymentAuthorization()));

		String body = TestBackend.requests.get(0).body();
		// The currency is fixed at aud, and the card token goes out as source.
		assertTrue(body.contains("amount=1234") && body.contains("currency=aud") && body.contains("source=tok_visa"), body);
		assertEquals("Bearer sk_acct_1", TestBackend.requests.get(0).authorization());
		PaymentAuthorization paymentauth = response.getPaymentauthorization();
		assertEquals("OK", response.getStatus());
		assertEquals(true, paymentauth.getSuccessflag());
		// Cents come back as units with two decimals: 1234 becomes 12.34 and 34 becomes 0.34.
		// BigDecimal.equals also compares scale, so 12.340 would fail.
		assertEquals(new BigDecimal("12.34"), paymentauth.getAmountcharged());
		assertEquals(new BigDecimal("0.34"), paymentauth.getAmountrefunded());
		assertInstanceOf(Charge.class, paymentauth.getResponsedata());
	}

	@Test
	void createChargeMapsACardError() throws Exception {
		StripeApi stripe = TestBackend.service(StripeApi.class);
		// A 402 with type card_error makes stripe-java throw CardException, which createCharge
		// turns into a response instead of throwing.
		TestBackend.answer("/v1/charges", 402, "{\"error\":{\"type\":\"card_error\",\"code\":\"card_declined\",\"message\":\"Declined.\",\"charge\":\"ch_2\"}}");

		PaymentAuthorizationResponse response = stripe.createCharge(authorization(new PaymentAuthorization()));

		// The message is built as Card, the error code, a dash, then Stripe's message.
		assertEquals("Card card_declined - Declined.", response.getMessage());
		assertEquals(false, response.getPaymentauthorization().getSuccessflag());
		// Because this error names a charge, amountcharged is set to zero; BigDecimal.ZERO has
		// scale 0.
		assertEquals(BigDecimal.ZERO, response.getPaymentauthorization().getAmountcharged());
		assertInstanceOf(CardException.class, response.getPaymentauthorization().getResponsedata());

		TestBackend.answer("/v1/charges", 402, "{\"error\":{\"type\":\"card_error\",\"code\":\"expired_card\",\"message\":\"Expired.\"}}");
		response = stripe.createCharge(authorization(new PaymentAuthorization()));

		assertEquals(false, response.getPaymentauthorization().getSuccessflag());
		// Without a charge in the error, amountcharged stays null.
		assertNull(response.getPaymentauthorization().getAmountcharged());
	}

	@Test
	void createChargeKeepsTheMerchantKeyWhileAnAccountIsCreatedMeanwhile() throws Exception {
		// If createCharge kept its key in state that createAccount also sets, the account call
		// made in between could replace the key. The assertion on the charge request's
		// Authorization header catches that.
		StripeApi stripe = TestBackend.service(StripeApi.class);
		TestBackend.answer("/v1/accounts", 200, "{\"id\":\"acct_4\"}");
		TestBackend.answer("/v1/charges", 200, "{\"id\":\"ch_3\",\"status\":\"succeeded\",\"amount\":1234,\"amount_refunded\":0}");
		// The card token is read between choosing the key and sending the charge.
		PaymentAuthorization paymentauth = authorization(new PaymentAuthorization() {
			@Override
			public String getToken() {
				// join() waits for the account call, so it is request 0 and finishes before the
				// charge goes out as request 1.
				CompletableFuture.runAsync(() -> stripe.createAccount(account("{\"business_name\":\"Other\"}"))).join();
				return super.getToken();
			}
		});

		stripe.createCharge(paymentauth);

		assertEquals("/v1/charges", TestBackend.requests.get(1).path());
		assertEquals("Bearer sk_acct_1", TestBackend.requests.get(1).authorization());
	}

}
