/*
 * Checks EventService against the stub backend. getByUUID must GET /v2.0/event/<uuid> with the
 * caller's JWT. sendSignUpMessage must fetch the event first and then call the web-mailer with
 * that event's sign-up email uuid. A failed lookup must give an Event with no sign-up email and
 * lead to no mail request.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import net.velroto.core.model.Event;
import net.velroto.core.model.Party;
import net.velroto.core.model.Token;

import org.junit.jupiter.api.Test;

class EventServiceTest {

	@Test
	void getByUUIDReadsTheEventJson() throws Exception {
		EventService events = TestBackend.service(EventService.class);
		UUID eventuuid = UUID.randomUUID();
		UUID messageuuid = UUID.randomUUID();
		TestBackend.answer("/v2.0/event/" + eventuuid, 200, "{\"signupemail\":{\"messageuuid\":\"" + messageuuid + "\"}}");
		Token token = TestBackend.token();

		Event event = events.getByUUID(token, eventuuid);

		assertEquals(messageuuid, event.getSignupemail().getMessageuuid());
		// The Authorization header carries the JWT unchanged, with no Bearer prefix, and the GET
		// has an empty body.
		assertEquals(new TestBackend.Request("GET", "/v2.0/event/" + eventuuid, token.getJwttoken(), ""),
				TestBackend.requests.get(0));
	}

	@Test
	void sendSignUpMessageMailsTheEventsSignUpEmail() throws Exception {
		EventService events = TestBackend.service(EventService.class);
		UUID eventuuid = UUID.randomUUID();
		UUID messageuuid = UUID.randomUUID();
		TestBackend.answer("/v2.0/event/" + eventuuid, 200, "{\"signupemail\":{\"messageuuid\":\"" + messageuuid + "\"}}");
		TestBackend.answer("/v2.0/web-mailer/sendmail", 200, "{\"status\":\"OK\"}");

		events.sendSignUpMessage(TestBackend.token(), eventuuid, new Party());

		assertEquals(2, TestBackend.requests.size());
		// The template uuid comes from the fetched event's signupemail and travels as the
		// emailuuid query parameter.
		assertEquals("/v2.0/web-mailer/sendmail?emailuuid=" + messageuuid, TestBackend.requests.get(1).path());
	}

	@Test
	void failedLookupGivesAnEmptyEventAndSendsNoEmail() throws Exception {
		EventService events = TestBackend.service(EventService.class);

		// With no answer set, the stub replies 404. getByUUID still returns an Event, only with a
		// null signupemail.
		assertNull(events.getByUUID(TestBackend.token(), UUID.randomUUID()).getSignupemail());
		events.sendSignUpMessage(TestBackend.token(), UUID.randomUUID(), new Party());

		// Exactly two requests, both GETs: one lookup from each call, so sendSignUpMessage stopped
		// after its lookup failed.
		assertEquals(2, TestBackend.requests.size());
		assertEquals("GET", TestBackend.requests.get(1).method());
	}

}
