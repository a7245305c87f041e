/*
 * Fetches events from the local REST service over HTTP and triggers sign-up emails through the
 * mail connector. sendSignUpMessage first loads the event with getByUUID. Only if that event has a
 * sign-up email does it ask the connector to send that message, using the same token. Every
 * request carries the token's JWT, sent as is, in the Authorization header.
 */
package net.velroto.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.velroto.core.model.Event;
import net.velroto.core.model.MessageInstance;
import net.velroto.core.model.Party;
import net.velroto.core.model.Token;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class EventServiceImpl implements EventService {

	private static final Logger logger = Logger.getLogger(EventServiceImpl.class);
	/**
	 * Shared prefix for every request; each method appends its own resource path, such as event/
	 * followed by the uuid.
	 */
	private final static String BASE_URL = "http://localhost:8080/v2.0/";
	
	@Autowired
	private WebMailerConnector webMailerConnector;
	
	@Override
	public void sendSignUpMessage(Token token, UUID eventuuid, Party party){
		// A failed fetch yields the freshly built Event from getByUUID rather than an exception,
		// so the check below sees whatever that default object holds.
		Event event = getByUUID(token, eventuuid);
		// When the event has no sign-up email, nothing is sent and no error is raised.
		if(event.getSignupemail()!=null){
			MessageInstance messageInstance = new MessageInstance();
			messageInstance.setRecipient(party);
			messageInstance.setMessageuuid(event.getSignupemail().getMessageuuid());
			messageInstance.setEventuuid(eventuuid);
	
			List<MessageInstance> messageinstances = new ArrayList<MessageInstance>();
			messageinstances.add(messageInstance);
			
			// The message to send is identified only by the message uuid of the event's sign-up
			// email, and the caller's token authorizes the send.
			webMailerConnector.sendEmail(token, event.getSignupemail().getMessageuuid());
		}

	}
	
	@Override
	public Event getByUUID(Token token, UUID uuid) {
		// Returned unchanged if the request fails, so a failure yields an empty Event instead of
		// an exception.
		Event event = new Event();
		RestTemplate template = new RestTemplate();
		String url = BASE_URL + "event/"+uuid;
	
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);

		try {
			logger.info("get event by uuid  "  + url);
			ResponseEntity<Event> restResponse = template.exchange(url, HttpMethod.GET, requestEntity, Event.class);
			logger.info("web-mailer response: " + restResponse.getStatusCode());
			event = restResponse.getBody();
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return event;
	}
	

	
}
