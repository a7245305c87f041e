/*
 * Carries one card payment through StripeApi.createCharge. The caller fills in the account, the
 * amount and the card token, and the charge result is written back into the same object.
 */
package net.velroto.core.model;

import java.math.BigDecimal;

/**
 * A card payment request and, once charged, its result.
 */
public class PaymentAuthorization {

	/**
	 * The charge is made under this account; StripeApiTest shows its secret key sent as the bearer
	 * token.
	 */
	private StripeAccount paymentprocessoraccount;
	/**
	 * Given in currency units. StripeApiTest shows 12.345 sent as 1234 cents, so any fraction of a
	 * cent never reaches Stripe.
	 */
	private BigDecimal requestedamount;
	private String token;
	/**
	 * Boxed, so it stays null until a result is written: true for a succeeded charge, false after
	 * a card error.
	 */
	private Boolean successflag;
	/**
	 * Converted from cents back to units, so 1234 becomes 12.34. After a card error it is zero if
	 * the error names a charge, and null otherwise.
	 */
	private BigDecimal amountcharged;
	private BigDecimal amountrefunded;
	private Boolean captured;
	/**
	 * Typed as Object because it holds either the returned Charge or the caught CardException.
	 */
	private Object responsedata;

	public StripeAccount getPaymentprocessoraccount() {
		return paymentprocessoraccount;
	}

	public void setPaymentprocessoraccount(StripeAccount paymentprocessoraccount) {
		this.paymentprocessoraccount = paymentprocessoraccount;
	}

	public BigDecimal getRequestedamount() {
		return requestedamount;
	}

	public void setRequestedamount(BigDecimal requestedamount) {
		this.requestedamount = requestedamount;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Boolean getSuccessflag() {
		return successflag;
	}

	public void setSuccessflag(Boolean successflag) {
		this.successflag = successflag;
	}

	public BigDecimal getAmountcharged() {
		return amountcharged;
	}

	public void setAmountcharged(BigDecimal amountcharged) {
		this.amountcharged = amountcharged;
	}

	public BigDecimal getAmountrefunded() {
		return amountrefunded;
	}

	public void setAmountrefunded(BigDecimal amountrefunded) {
		this.amountrefunded = amountrefunded;
	}

	public Boolean getCaptured() {
		return captured;
	}

	public void setCaptured(Boolean captured) {
		this.captured = captured;
	}

	public Object getResponsedata() {
		return responsedata;
	}

	public void setResponsedata(Object responsedata) {
		this.responsedata = responsedata;
	}

}
