/*
 * Runs the services once against a real backend. It builds the Spring context, sends one email,
 * rebuilds a site's sitemap and reads that sitemap back from the file store. Only when the
 * stripe.apibase property is set does it also create a Stripe account and charge a test card. The
 * two Stripe steps share state: the charge is made under the account that createAccount returned.
 */
package net.velroto;

import com.stripe.net.APIResource;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.velroto.core.model.PaymentAuthorization;
import net.velroto.core.model.StripeAccount;
import net.velroto.core.model.StripeAccountResponse;
import net.velroto.core.model.Token;
import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;
import net.velroto.service.S3ServiceConnector;
import net.velroto.service.StripeApi;
import net.velroto.service.WebMailerConnector;
import net.velroto.service.WebSitemapService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example caller: makes the context from ServiceConfiguration, sends an email and publishes a
 * website's sitemap through the backend on localhost:8080; with -Dstripe.apibase set, it also
 * creates a Stripe account and charges a card there.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Try-with-resources closes the context, and the beans it made, whether main returns or
		// throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ServiceConfiguration.class)) {
			Token token = new Token();
			token.setJwttoken("example-jwt");
			// A fresh session uuid per run keeps this run's temp files, such as the downloaded
			// sitemap, apart from those of other runs.
			token.setSessionuuid(UUID.randomUUID());

			System.out.println("sendEmail: " + context.getBean(WebMailerConnector.class).sendEmail(token, UUID.randomUUID()).getMessage());

			WebPage about = new WebPage();
			about.setUrl("/about");
			about.setStatus("Active");
			// lft 2 makes this an ordinary page rather than the home page.
			about.setLft(2);
			Website website = new Website();
			website.setDomainname("example.com");
			website.setWebpages(List.of(about));
			context.getBean(WebSitemapService.class).updateWebSitemap(token, website);
			// The bucket is the domain name. getFile writes the download to a temp file named
			// after the token's session.
			File sitemap = context.getBean(S3ServiceConnector.class).getFile(token, "example.com", "sitemap.xml");
			System.out.println("sitemap.xml in bucket example.com:\n" + Files.readString(sitemap.toPath()));

			// The same property also makes ServiceConfiguration send stripe-java's calls to that
			// base, so these calls reach the backend the property names.
			if (System.getProperty("stripe.apibase") != null) {
				StripeApi stripe = context.getBean(StripeApi.class);
				StripeAccount stripeaccount = new StripeAccount();
				// stripe-java's own Gson maps snake_case JSON names such as business_name onto the
				// Account fields.
				stripeaccount.setAccount(APIResource.GSON.fromJson("{\"business_name\":\"Example shop\",\"country\":\"AU\"}", com.stripe.model.Account.class));
				StripeAccountResponse created = stripe.createAccount(stripeaccount);
				System.out.println("createAccount: " + created.getStatus() + " " + created.getStripeaccount().getAccount().getId());

				PaymentAuthorization paymentauth = new PaymentAuthorization();
				// StripeApiTest shows the charge is authorized with this account's secret key, so
				// it must be the account Stripe returned.
				paymentauth.setPaymentprocessoraccount(created.getStripeaccount());
				// StripeApiTest shows amounts go out as cents in aud, so 12.50 is sent as 1250.
				paymentauth.setRequestedamount(new BigDecimal("12.50"));
				paymentauth.setToken("tok_visa");
				System.out.println("createCharge: " + stripe.createCharge(paymentauth).getMessage());
			}
		}
	}

}
