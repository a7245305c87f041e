/*
 * Checks that WebscaperConnector GETs the web-scraper email and webpage paths with baseuri,
 * staticbaseuri and url as query parameters. It also checks that the reply body is returned
 * unchanged.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.velroto.core.model.Token;

import org.junit.jupiter.api.Test;

class WebscaperConnectorTest {

	/**
	 * Only the # of the url is percent-encoded, as %23. The base URIs and the ! are left as
	 * written.
	 */
	private static final String QUERY = "?baseuri=https://example.com&staticbaseuri=https://static.example.com&url=%23!/about";

	@Test
	void getEmailDocumentReturnsTheScrapedEmail() throws Exception {
		WebscaperConnector scraper = TestBackend.service(WebscaperConnector.class);
		TestBackend.answer("/v2.0/web-scraper/email", 200, "<p>mail</p>");
		Token token = TestBackend.token();

		assertEquals("<p>mail</p>", scraper.getEmailDocument(token, "https://example.com", "https://static.example.com", "#!/about"));
		assertEquals(new TestBackend.Request("GET", "/v2.0/web-scraper/email" + QUERY, token.getJwttoken(), ""),
				TestBackend.requests.get(0));
	}

	@Test
	void getWebPageDocumentReturnsTheScrapedPage() throws Exception {
		WebscaperConnector scraper = TestBackend.service(WebscaperConnector.class);
		TestBackend.answer("/v2.0/web-scraper/webpage", 200, "<p>page</p>");

		assertEquals("<p>page</p>", scraper.getWebPageDocument(TestBackend.token(), "https://example.com", "https://static.example.com", "#!/about"));
		assertEquals("/v2.0/web-scraper/webpage" + QUERY, TestBackend.requests.get(0).path());
	}

}
