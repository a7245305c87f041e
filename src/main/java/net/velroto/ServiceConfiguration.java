package net.velroto;

import com.stripe.Stripe;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The start of the service layer: a Spring context made from this class creates every service and
 * connector, fills their @Autowired fields, and runs @Async methods on Spring's async executor.
 * When the stripe.apibase system property is set, stripe-java sends its calls there.
 */
@Configuration
@ComponentScan("net.velroto")
@EnableAsync
public class ServiceConfiguration {

	public ServiceConfiguration() {
		String apibase = System.getProperty("stripe.apibase");
		if (apibase != null) {
			Stripe.overrideApiBase(apibase);
		}
	}

}
