/*
 * Client for the web-mailer HTTP service. Each method builds a fresh RestTemplate and POSTs to one
 * web-mailer path under a shared base URL, with the email UUID (and for password resets the reset
 * code) as query parameters. The reply is deserialised into a Response. The caller's JWT goes in
 * the Authorization header, and the request has no body, only a JSON content type. Only the logger
 * and base URL are shared, so the methods can be called in any order. Exceptions raised inside the
 * request block are logged and turned into a Response with status ERROR and the exception's
 * message.
 */
package net.velroto.service;

import java.util.UUID;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class WebMailerConnectorImpl implements WebMailerConnector {

	private static final Logger logger = Logger.getLogger(WebMailerConnectorImpl.class);

	/**
	 * Common prefix for every endpoint; each method appends its own web-mailer path to it.
	 */
	private static final String BASE_URL = "http://localhost:8080/v2.0/";

	@Override
	public Response sendEmail(Token token, UUID emailuuid) {
		
		Response response = new Response();

        RestTemplate template = new RestTemplate();
		String url = BASE_URL+"web-mailer/sendmail";
		// The UUID is added through its string form, so the query reads emailuuid= followed by the
		// 36-character UUID text.
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url).queryParam("emailuuid", emailuuid);
        
		HttpHeaders headers = new HttpHeaders();
		// The token's JWT string is used as the header value as it stands, with no scheme prefix
		// added here.
		headers.add(HttpHeaders.AUTHORIZATION, token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<?> requestEntity = new HttpEntity<>(headers);

		try {
			logger.info("Web mailer request:  " + uriBuilder.build().encode().toUri());
			// encode() percent-encodes the query values before the URI is built. On success the
			// reply body replaces the locally created Response.
			ResponseEntity<Response> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.POST, requestEntity, Response.class);
			logger.info("web-mailer response: " + restResponse.getStatusCode());
			
			response = restResponse.getBody();
			
		} catch (HttpClientErrorException e) {
			// HttpClientErrorException is a subclass of RestClientException, so it has to be
			// caught first. Only this branch logs the HTTP status code and the server's error
			// body.
			logger.error(e.getStatusCode().toString()+": "+ e.getResponseBodyAsString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (RestClientException e) {
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (Exception e) {
			// Any other exception thrown inside the try, such as one from URI building, is also
			// mapped to an ERROR response.
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public Response receiveEmail(Token token, UUID emailuuid) {
		
		// Same request shape as sendEmail but aimed at the receivemail path; reply handling and
		// error mapping are identical.
		Response response = new Response();

        RestTemplate template = new RestTemplate();
		String url = BASE_URL+"web-mailer/receivemail";
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url).queryParam("emailuuid", emailuuid);
        
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.AUTHORIZATION, token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<?> requestEntity = new HttpEntity<>(headers);

		try {
			logger.info("Web mailer request:  " + uriBuilder.build().encode().toUri());
			ResponseEntity<Response> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.POST, requestEntity, Response.class);
			logger.info("web-mailer response: " + restResponse.getStatusCode());
			
			response = restResponse.getBody();
			
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString()+": "+ e.getResponseBodyAsString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (RestClientException e) {
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (Exception e) {
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		}
		return response;
	}

	@Override
	public Response sendPasswordResetEmail(Token token, UUID emailuuid, String resetcode) {
		
		Response response = new Response();

        RestTemplate template = new RestTemplate();
		String url = BASE_URL+"web-mailer/sendmail/passwordreset";
		// Both values are percent-encoded by encode() below, including characters such as & or =
		// inside the reset code.
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url).queryParam("emailuuid", emailuuid).queryParam("resetcode", resetcode);
        
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.AUTHORIZATION, token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<?> requestEntity = new HttpEntity<>(headers);

		try {
			// the full request URI carries the reset code, so only the endpoint is logged
			logger.info("Web scaper request:  " + url);
			ResponseEntity<Response> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.POST, requestEntity, Response.class);
			logger.info("web-scraper response: " + restResponse.getStatusCode());
			
			response = restResponse.getBody();
			
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString()+": "+ e.getResponseBodyAsString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (RestClientException e) {
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		} catch (Exception e) {
			logger.error(e.toString());
			response.setStatus("ERROR");
			response.setMessage(e.getMessage());
		}
		return response;
	}

	
}
