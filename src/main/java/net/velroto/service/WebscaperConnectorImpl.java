/*
 * Client for the web-scraper HTTP service that fetches an email or web page document as raw text.
 * Both methods create a fresh RestTemplate and send a GET with baseuri, staticbaseuri and url
 * query parameters, with the caller's JWT in the Authorization header. They return the response
 * body as a string. Exceptions from the request are logged and not rethrown, so an empty string
 * also stands for any failed call.
 */
package net.velroto.service;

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
public class WebscaperConnectorImpl implements WebscaperConnector {

	private static final Logger logger = Logger.getLogger(WebscaperConnectorImpl.class);

	/**
	 * Prefix shared by both endpoints; each method appends its own web-scraper path.
	 */
	private static final String BASE_URL = "http://localhost:8080/v2.0/";

	@Override
	public String getEmailDocument(Token token, String baseuri, String staticbaseuri, String emailurl) {
		
		// Starts as an empty string, which is what every failure path returns.
		String response = new String();

        RestTemplate template = new RestTemplate();
		String url = BASE_URL+"web-scraper/email";
		// The three values are passed through unchanged as query parameters and percent-encoded by
		// encode() below, so full URLs can be sent as parameter values.
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url).queryParam("baseuri", baseuri).queryParam("staticbaseuri", staticbaseuri).queryParam("url", emailurl);
        
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.AUTHORIZATION, token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<?> requestEntity = new HttpEntity<>(headers);

		try {
			// Only the endpoint is logged here, not the query values; getWebPageDocument logs the
			// full encoded URI instead.
			logger.info("Web scraper url:  " + url);
			ResponseEntity<String> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.GET, requestEntity, String.class);
			logger.info("web-scraper response: " + restResponse.getStatusCode());
			
			response = restResponse.getBody();
			
		} catch (HttpClientErrorException e) {
			// HttpClientErrorException must come before its superclass RestClientException. Only
			// this branch logs the status code and error body.
			logger.error(e.getStatusCode().toString()+": "+ e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}

	
	@Override
	public String getWebPageDocument(Token token, String baseuri, String staticbaseuri, String webpageurl) {
		
		String response = new String();

        RestTemplate template = new RestTemplate();
		String url = BASE_URL+"web-scraper/webpage";
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url).queryParam("baseuri", baseuri).queryParam("staticbaseuri", staticbaseuri).queryParam("url", webpageurl);
        
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.AUTHORIZATION, token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<?> requestEntity = new HttpEntity<>(headers);

		try {
			logger.info("Web scaper request:  " + uriBuilder.build().encode().toUri());
			ResponseEntity<String> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.GET, requestEntity, String.class);
			logger.info("web-scraper response: " + restResponse.getStatusCode());
			
			response = restResponse.getBody();
			
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString()+": "+ e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return response;
	}


}
