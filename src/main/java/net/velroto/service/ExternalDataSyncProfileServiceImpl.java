/*
 * Reads external data sync profiles, and the parties pulled through one profile, from the local
 * REST service. Both methods send a GET with the token's JWT as the Authorization header. They
 * read the body as a raw JSON string and turn it into a typed list with Gson. Any HTTP, transport
 * or parsing failure is logged and leaves the list empty, so callers get an empty list instead of
 * an exception.
 */
package net.velroto.service;

import com.google.common.reflect.TypeToken;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.velroto.core.model.ExternalDataSyncProfile;
import net.velroto.core.model.Party;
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
public class ExternalDataSyncProfileServiceImpl implements ExternalDataSyncProfileService {

	private static final Logger logger = Logger.getLogger(ExternalDataSyncProfileServiceImpl.class);
	private final static String BASE_URL = "http://localhost:8080/v2.0/";
	
	/**
	 * Returns the profiles listed at rest/externaldatasyncprofile. An empty list means that none
	 * were found, or that the request or the parsing failed.
	 */
	@Override
	public List<ExternalDataSyncProfile> getAll(Token token){
		List<ExternalDataSyncProfile> response = new ArrayList<ExternalDataSyncProfile>();
		RestTemplate template = new RestTemplate();

		String url = BASE_URL + "rest/externaldatasyncprofile";
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url);

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			// The URI is built and encoded twice, once for the log line and once for the request;
			// both give the same address.
			logger.info("External data sync request:  "  + uriBuilder.build().encode().toUri()  );
			ResponseEntity<String> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.GET, requestEntity, String.class);
			logger.info("External data sync response: " + restResponse.getStatusCode());
			String json = restResponse.getBody();
			// A null body skips parsing and keeps the empty list.
			if(json!=null){
				// The anonymous subclass keeps the generic element type at runtime, so Gson builds
				// ExternalDataSyncProfile objects instead of generic maps. Malformed JSON throws
				// JsonSyntaxException, which the Exception branch below catches.
				Type listType = new TypeToken<ArrayList<ExternalDataSyncProfile>>(){}.getType();
				response = new GsonBuilder().create().fromJson(json, listType);
			}

		} catch (HttpClientErrorException e) {
			// A 4xx answer lands here, ahead of the general RestClientException branch, and the
			// log shows the status code and the body the service sent.
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}

		return response;		
	}

	/**
	 * Returns the parties from the pull endpoint of the profile with this uuid, that is
	 * rest/externaldatasyncprofile/<uuid>/pull. A null uuid throws before any request is made,
	 * since toString is called outside the try.
	 */
	@Override
	public List<Party> getCustomerDataSyncPull(Token token, UUID uuid){
		List<Party> response = new ArrayList<Party>();
		RestTemplate template = new RestTemplate();

		String url = BASE_URL + "rest/externaldatasyncprofile/" + uuid.toString() + "/pull";
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url);

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			logger.info("External data sync request:  "  + uriBuilder.build().encode().toUri()  );
			ResponseEntity<String> restResponse = template.exchange(uriBuilder.build().encode().toUri(), HttpMethod.GET, requestEntity, String.class);
			logger.info("External data sync response: " + restResponse.getStatusCode());
			String json = restResponse.getBody();
			if(json!=null){
				// Same typed-list parsing as getAll, here with Party elements.
				Type listType = new TypeToken<ArrayList<Party>>(){}.getType();
				response = new GsonBuilder().create().fromJson(json, listType);
			}

		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}

		return response;	
	}
}
