/*
 * Calls the Stripe Java library to read, create and update accounts and to create charges. Reading
 * and creating an account use the class-level key, while updates and charges use the secret key
 * held in the account passed in. setAccountParams turns an Account into the parameter map that
 * creation and update share. Each Stripe exception kind is caught and logged. getAccountDetails
 * then returns null; the other methods return a response with status Error, source Stripe Api and
 * a message naming the failure.
 */
package net.velroto.service;

import com.stripe.exception.APIConnectionException;
import com.stripe.exception.APIException;
import com.stripe.exception.AuthenticationException;
import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;
import com.stripe.model.Account;
import com.stripe.model.Charge;
import com.stripe.net.RequestOptions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.velroto.core.model.PaymentAuthorization;
import net.velroto.core.model.PaymentAuthorizationResponse;
import net.velroto.core.model.StripeAccount;
import net.velroto.core.model.StripeAccountResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * Each method passes its key to its Stripe calls in its own RequestOptions, so concurrent calls
 * never share a key.
 */
@Repository
public class StripeApiImpl implements StripeApi {

	private static final Logger logger = Logger.getLogger(StripeApiImpl.class);
	
	/**
	 * Key used by getAccountDetails and createAccount; udpateAccount and createCharge never read
	 * it.
	 */
	private static String apikey = "YOUR_STRIPE_SECRET_KEY";

	@Override
	public Account getAccountDetails(String accountid){
		RequestOptions options = RequestOptions.builder().setApiKey(apikey).build();
		// Stays null when Stripe rejects the request or cannot be reached, so callers must check
		// for null.
		Account account = null;

        try {
        	 account = Account.retrieve(accountid, options);

        } catch (AuthenticationException ex) {
        	logger.error(ex);
        } catch (InvalidRequestException ex) {
        	logger.error(ex);
        } catch (APIConnectionException ex) {
        	logger.error(ex);
        } catch (CardException ex) {
        	logger.error(ex);
         } catch (APIException ex) {
        	logger.error(ex);
        }
		return account;
	}

	@Override
	public StripeAccountResponse createAccount(StripeAccount stripeaccount){
		RequestOptions options = RequestOptions.builder().setApiKey(apikey).build();
		Map<String, Object> accountParams = setAccountParams(stripeaccount.getAccount());
		StripeAccountResponse response = new StripeAccountResponse();
		// On success, the account inside the response is replaced by the one Stripe returns; on
		// failure, it is left as submitted.
		response.setStripeaccount(stripeaccount);

        try {
        	 response.getStripeaccount().setAccount(Account.create(accountParams, options));
        	 response.setStatus("OK");

        } catch (AuthenticationException ex) {
            	logger.error(ex);
    			// Each failure kind gets its own message prefix so the caller can tell them apart.
    			// Connection errors carry only Stripe's own text.
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Authentication Error - " + ex.getMessage());
        } catch (InvalidRequestException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Invalid Request - " + ex.getMessage());
        } catch (APIConnectionException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage(ex.getMessage());
         } catch (CardException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Card " + ex.getCode() + " - " + ex.getMessage());
         } catch (APIException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("API exception - " + ex.getMessage());
        }
		return response;
	}

	@Override
	public StripeAccountResponse udpateAccount(StripeAccount stripeaccount){
		// The key is the submitted account's own secret, so that account must carry its keys; a
		// missing one throws before the try.
		RequestOptions options = RequestOptions.builder().setApiKey(stripeaccount.getAccount().getKeys().getSecret()).build();
		Map<String, Object> accountParams = setAccountParams(stripeaccount.getAccount());
		StripeAccountResponse response = new StripeAccountResponse();
		response.setStripeaccount(stripeaccount);

        try {
         	// The account is fetched first, then updated with the same parameter map that creation
         	// uses. If the fetch fails, no update is sent.
         	Account oldaccount = Account.retrieve(stripeaccount.getAccount().getId(), options);
        	 response.getStripeaccount().setAccount(oldaccount.update(accountParams, options));
        	 response.setStatus("OK");

        } catch (AuthenticationException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Authentication Error - " + ex.getMessage());
        } catch (InvalidRequestException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Invalid Request - " + ex.getMessage());
        } catch (APIConnectionException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage(ex.getMessage());
         } catch (CardException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("Card " + ex.getCode() + " - " + ex.getMessage());
         } catch (APIException ex) {
            	logger.error(ex);
    			response.setStatus("Error");
    			response.setSource("Stripe Api");
    			response.setMessage("API exception - " + ex.getMessage());
        }
		return response;
	}
	
	/**
	 * Builds the fields sent on create and update. managed is always false, and the other six
	 * values are copied from the given account, with nulls kept as map entries.
	 */
	private Map<String, Object> setAccountParams(Account account){
		Map<String, Object> accountParams = new HashMap<String, Object>();

		accountParams.put("managed", false);
		accountParams.put("business_name", account.getBusinessName());
		accountParams.put("business_url", account.getBusinessUrl());
		accountParams.put("email", account.getEmail());
		accountParams.put("default_currency", account.getDefaultCurrency());
		accountParams.put("country", account.getCountry());
		accountParams.put("statement_descriptor", account.getStatementDescriptor());
		
		return accountParams;
	}

	
	  @Override
	  public PaymentAuthorizationResponse createCharge(PaymentAuthorization paymentauth) {
	    // The charge runs under the secret key of the payment processor account attached to the
	    // authorization.
	    RequestOptions options = RequestOptions.builder().setApiKey(paymentauth.getPaymentprocessoraccount().getAccount().getKeys().getSecret()).build();

	    Map<String, Object> chargeParams = new HashMap<String, Object>();

	    
	    // Stripe takes whole cents: the amount is multiplied by 100 and any fraction is dropped
	    // toward zero, so 12.345 becomes 1234.
	    BigInteger amountrequest = paymentauth.getRequestedamount().multiply(new BigDecimal(100)).toBigInteger();
	    chargeParams.put("amount", amountrequest);
	    // The currency is fixed to Australian dollars for every charge.
	    chargeParams.put("currency", "aud");
	    chargeParams.put("source", paymentauth.getToken());
	    
	    PaymentAuthorizationResponse response = new PaymentAuthorizationResponse();
		response.setPaymentauthorization(paymentauth);

	    try {
	    	Charge charge = Charge.create(chargeParams, options);
	        logger.info("Stripe Charge successful. Chrage ID: " + charge.getId());
	    	// OK means only that Stripe accepted the request. Whether money moved is shown by the
	    	// success flag, which is true only when the charge status is succeeded.
	    	response.setStatus("OK");
	        if(charge.getStatus().contentEquals("succeeded")){
	        	response.getPaymentauthorization().setSuccessflag(true);
	        } else {
	        	response.getPaymentauthorization().setSuccessflag(false);
	        }
	        BigDecimal amountcharged = new BigDecimal(charge.getAmount().toString());
	        // Dividing cents by 100 always ends in a finite decimal, so divide needs no rounding
	        // mode: 1234 becomes 12.34.
	        amountcharged = amountcharged.divide(new BigDecimal(100));
	        BigDecimal amountrefunded = new BigDecimal(charge.getAmountRefunded().toString());
	        amountrefunded = amountrefunded.divide(new BigDecimal(100));
        	response.getPaymentauthorization().setAmountcharged(amountcharged);
        	response.getPaymentauthorization().setAmountrefunded(amountrefunded);
        	response.getPaymentauthorization().setCaptured(charge.getCaptured());
        	// The charge object itself is kept as response data, alongside the amounts and the
        	// captured flag.
        	response.getPaymentauthorization().setResponsedata(charge);


	    } catch (AuthenticationException ex) {
	         logger.error(ex);
	 		response.setStatus("Error");
			response.setSource("Stripe Api");
			response.setMessage("Authentication Error - " + ex.getMessage());
	     } catch (InvalidRequestException ex) {
	        	logger.error(ex);
				response.setStatus("Error");
				response.setSource("Stripe Api");
				response.setMessage("Invalid Request - " + ex.getMessage());
	     } catch (APIConnectionException ex) {
	        	logger.error(ex);
				response.setStatus("Error");
				response.setSource("Stripe Api");
				response.setMessage(ex.getMessage());
	     } catch (CardException ex) {
	        	logger.error(ex);
				response.setStatus("Error");
				response.setSource("Stripe Api");
				response.setMessage("Card " + ex.getCode() + " - " + ex.getMessage());
			    // A declined card clears the success flag. When the exception names a charge, the
			    // amounts are zeroed, capture is set to false and the exception itself is stored
			    // as response data.
			    response.getPaymentauthorization().setSuccessflag(false);
			    if(ex.getCharge()!=null){
		        	response.getPaymentauthorization().setAmountcharged(BigDecimal.ZERO);
		        	response.getPaymentauthorization().setAmountrefunded(BigDecimal.ZERO);
		        	response.getPaymentauthorization().setCaptured(false);
		        	response.getPaymentauthorization().setResponsedata(ex);		
	    	}
	     } catch (APIException ex) {
	        	logger.error(ex);
				response.setStatus("Error");
				response.setSource("Stripe Api");
				response.setMessage("API exception - " + ex.getMessage());
	     }
	 	return response;
	  }
	  	  
}
