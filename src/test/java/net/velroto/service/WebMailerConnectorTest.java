/*
 * Checks that WebMailerConnector sends each mail call as a POST to a web-mailer path, with the
 * email uuid and any reset code as query parameters. It also checks that the JSON reply is mapped
 * into a Response. Each test reads the recorded request back from TestBackend.requests.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;

import org.junit.jupiter.api.Test;

class WebMailerConnectorTest {

	/**
	 * The reply has both a status and a message, so the tests can check that each field reaches
	 * the Response.
	 */
	private static final String REPLY = "{\"status\":\"OK\",\"message\":\"queued\"}";

	@Test
	void sendEmailPostsTheEmailUuidAndReturnsTheReply() throws Exception {
		WebMailerConnector mailer = TestBackend.service(WebMailerConnector.class);
		TestBackend.answer("/v2.0/web-mailer/sendmail", 200, REPLY);
		Token token = TestBackend.token();
		UUID emailuuid = UUID.randomUUID();

		Response response = mailer.sendEmail(token, emailuuid);

		assertEquals("OK", response.getStatus());
		assertEquals("queued", response.getMessage());
		// The whole request must match: POST, the path with its query, the token's JWT and an
		// empty body, since the uuid travels only in the query.
		assertEquals(new TestBackend.Request("POST", "/v2.0/web-mailer/sendmail?emailuuid=" + emailuuid,
				token.getJwttoken(), ""), TestBackend.requests.get(0));
	}

	@Test
	void receiveEmailPostsToReceivemail() throws Exception {
		WebMailerConnector mailer = TestBackend.service(WebMailerConnector.class);
		TestBackend.answer("/v2.0/web-mailer/receivemail", 200, REPLY);
		UUID emailuuid = UUID.randomUUID();

		assertEquals("queued", mailer.receiveEmail(TestBackend.token(), emailuuid).getMessage());
		assertEquals("/v2.0/web-mailer/receivemail?emailuuid=" + emailuuid, TestBackend.requests.get(0).path());
	}

	@Test
	void sendPasswordResetEmailEncodesTheResetCode() throws Exception {
		WebMailerConnector mailer = TestBackend.service(WebMailerConnector.class);
		TestBackend.answer("/v2.0/web-mailer/sendmail/passwordreset", 200, REPLY);
		UUID emailuuid = UUID.randomUUID();

		assertEquals("OK", mailer.sendPasswordResetEmail(TestBackend.token(), emailuuid, "a b").getStatus());
		// The space in "a b" must arrive percent-encoded as %20, not as a plus sign.
		assertEquals("/v2.0/web-mailer/sendmail/passwordreset?emailuuid=" + emailuuid + "&resetcode=a%20b",
				TestBackend.requests.get(0).path());
	}

	@Test
	void clientErrorBecomesErrorStatusWithItsMessage() throws Exception {
		WebMailerConnector mailer = TestBackend.service(WebMailerConnector.class);
		TestBackend.answer("/v2.0/web-mailer/sendmail", 401, "no token");

		Response response = mailer.sendEmail(TestBackend.token(), UUID.randomUUID());

		assertEquals("ERROR", response.getStatus());
		// A 401 reply raises no exception. Instead the Response gets status ERROR and a message
		// that starts with the HTTP code.
		assertTrue(response.getMessage().startsWith("401"), response.getMessage());
	}

}
