/*
 * Uploads, downloads and deletes files through the s3-service REST endpoint rather than through
 * storage directly. uploadFile posts a multipart form. getFile and DeleteFile address the file
 * with query parameters built by fileUrl, on the same s3-service/file path. Downloads arrive as
 * bytes and FileUtils writes them to a local file. Failures are logged: uploadFile reports them as
 * an ERROR status, getFile as null, and DeleteFile not at all.
 */
package net.velroto.service;

import java.io.File;
import java.net.URI;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;
import net.velroto.core.utils.FileUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class S3ServiceConnectorImpl implements S3ServiceConnector {

	private static final Logger logger = Logger.getLogger(S3ServiceConnectorImpl.class);
	@Autowired
	private FileUtils fileUtils;
	
	private final static String BASE_URL = "http://localhost:8080/v2.0/";
	
	@Override
	public Response uploadFile(Token token, String bucketName, File file, String keyname){

		Response response = new Response();

		RestTemplate template = new RestTemplate();

		// The three entries form the multipart body: bucket and path as text fields, and the file
		// read from disk as a resource when the request is written.
		LinkedMultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();                                                                    
		params.add("bucket", bucketName);
		params.add("path", keyname);
		params.add("file", new FileSystemResource(file.getAbsolutePath()));

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		// The multipart content type makes RestTemplate write the map as a multipart form instead
		// of a URL-encoded one.
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);

		HttpEntity<LinkedMultiValueMap<String, Object>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, Object>>(params, headers);                     

		String url = BASE_URL + "s3-service/file";

		try {
			logger.info("S3 service url:  "  + url  );
			ResponseEntity<String> restResponse = template.exchange(url, HttpMethod.POST, requestEntity, String.class);
			logger.info("S3-service response: " + restResponse);
			// Any 2xx answer counts as OK, with the service's body kept as the message. 4xx and
			// 5xx answers throw and are reported as ERROR below.
			response.setStatus("OK");
			response.setMessage(restResponse.getBody());
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
			// Status ERROR with the exception text lets callers detect a failed upload without
			// catching anything.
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

	/**
	 * Returns the downloaded file, or null on any failure.
	 */
	@Override
	public File getFile(Token token, String bucketName, String keyname){
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// This factory streams request bodies rather than buffering them in memory.
		requestFactory.setBufferRequestBody(false);
		RestTemplate template = new RestTemplate(requestFactory);
	    // Adds a converter that maps the response body to a byte array.
	    template.getMessageConverters().add(new ByteArrayHttpMessageConverter());
	    
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity requestEntity = new HttpEntity(headers);
		
		URI url = fileUrl(bucketName, keyname);
		try {
			logger.info("S3 service url:  "  + url  );
			String tempfile = "/data/temp/" + token.getSessionuuid().toString() + "_" + keyname.replaceAll("/", "");
			ResponseEntity<byte[]> restResponse = template.exchange(url, HttpMethod.GET, requestEntity, byte[].class);
			logger.info("S3-service response: " + restResponse.getStatusCode());
			// Slashes in the key become underscores for the local file name, so the key
			// reports/q1/a.pdf is saved as reports_q1_a.pdf.
			String filename = keyname.replaceAll("/", "_");
			// FileUtils writes the downloaded bytes under that name, with the token passed along,
			// and its result is returned as it comes.
			File file = fileUtils.convertByteArrayToFile(token, restResponse.getBody(), filename);
			return file;
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}

		return null;

	}
	
	@Override
	public void DeleteFile(Token token, String bucketName, String keyname){
		RestTemplate template = new RestTemplate();

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", token.getJwttoken());
		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);

		// Same query-encoded address as getFile, so a key with reserved characters deletes the
		// file it names.
		URI url = fileUrl(bucketName, keyname);
		try {
			logger.info("S3 DeleteFile: " + url);
			// The answer is only logged. 4xx, 5xx and transport failures are logged too, so
			// callers cannot tell whether the file was removed.
			ResponseEntity<String> restResponse = template.exchange(url, HttpMethod.DELETE, requestEntity, String.class);
			logger.info("S3-service response: " + restResponse.getStatusCode());
		} catch (HttpClientErrorException e) {
			logger.error(e.getStatusCode().toString() + ": " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			logger.error(e.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}
	
	/**
	 * The s3-service file address for a bucket and key. Both are percent-encoded as query values,
	 * so characters such as & # + in a key reach the service as they are.
	 */
	private static URI fileUrl(String bucketName, String keyname) {
		// encode() is applied to the template before the values are expanded, so the values are
		// encoded in full. For example, bucket media and key img/a&b.png give
		// ?bucket=media&path=img%2Fa%26b.png.
		return UriComponentsBuilder.fromHttpUrl(BASE_URL + "s3-service/file").queryParam("bucket", "{bucket}").queryParam("path", "{path}").encode().buildAndExpand(bucketName, keyname).toUri();
	}
	
}
