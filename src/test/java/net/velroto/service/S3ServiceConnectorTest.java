/*
 * Checks S3ServiceConnector's three calls on /v2.0/s3-service/file. uploadFile must send a
 * multipart POST. getFile must send a GET and save the download to a temp file for the session.
 * DeleteFile must send a DELETE. Bucket and path travel as form parts on upload and as query
 * parameters otherwise.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;

import org.junit.jupiter.api.Test;

class S3ServiceConnectorTest {

	@Test
	void uploadFilePostsBucketPathAndFileAsMultipart() throws Exception {
		S3ServiceConnector s3 = TestBackend.service(S3ServiceConnector.class);
		TestBackend.answer("/v2.0/s3-service/file", 200, "stored");
		Path file = Files.createTempFile("upload", ".html");
		Files.writeString(file, "<p>static</p>");
		Token token = TestBackend.token();

		Response response = s3.uploadFile(token, "example.com", file.toFile(), "static/index.html");

		assertEquals("OK", response.getStatus());
		assertEquals("stored", response.getMessage());
		TestBackend.Request request = TestBackend.requests.get(0);
		assertEquals("POST " + token.getJwttoken(), request.method() + " " + request.authorization());
		// The parts must appear in the order bucket, path, file, and the file part carries the
		// local file's name and content.
		assertTrue(request.body().matches("(?s).*name=\"bucket\".*example\\.com.*name=\"path\".*static/index\\.html"
				+ ".*name=\"file\"; filename=\"upload.*<p>static</p>.*"), request.body());
	}

	@Test
	void uploadClientErrorBecomesErrorStatus() throws Exception {
		S3ServiceConnector s3 = TestBackend.service(S3ServiceConnector.class);
		TestBackend.answer("/v2.0/s3-service/file", 400, "bad bucket");

		// A 400 does not throw. It becomes status ERROR, with the server's text kept in the
		// message.
		Response response = s3.uploadFile(TestBackend.token(), "", Files.createTempFile("upload", ".html").toFile(), "x");

		assertEquals("ERROR", response.getStatus());
		assertTrue(response.getMessage().contains("bad bucket"), response.getMessage());
	}

	@Test
	void getFileSavesTheDownloadUnderTheSessionsTempName() throws Exception {
		S3ServiceConnector s3 = TestBackend.service(S3ServiceConnector.class);
		TestBackend.answer("/v2.0/s3-service/file", 200, "<p>static</p>");
		Token token = TestBackend.token();

		File file = s3.getFile(token, "example.com", "static/index.html");

		// Slashes in the store path become underscores in the temp name, so static/index.html is
		// saved as <sessionuuid>_static_index.html under /data/temp.
		assertEquals("/data/temp/" + token.getSessionuuid() + "_static_index.html", file.getPath());
		assertEquals("<p>static</p>", Files.readString(file.toPath()));
		// The path is URL-encoded in the query, so / goes out as %2F.
		assertEquals("/v2.0/s3-service/file?bucket=example.com&path=static%2Findex.html", TestBackend.requests.get(0).path());
		TestBackend.answer("/v2.0/s3-service/file", 404, "");
		// Resetting the answer to an empty 404 makes getFile return null instead of throwing.
		assertNull(s3.getFile(token, "example.com", "missing"));
	}

	@Test
	void deleteFileSendsADeleteForTheBucketAndPath() throws Exception {
		S3ServiceConnector s3 = TestBackend.service(S3ServiceConnector.class);
		Token token = TestBackend.token();

		// DeleteFile gives nothing back to check, so only the request it sends is checked.
		s3.DeleteFile(token, "example.com", "static/index.html");

		assertEquals(new TestBackend.Request("DELETE", "/v2.0/s3-service/file?bucket=example.com&path=static%2Findex.html",
				token.getJwttoken(), ""), TestBackend.requests.get(0));
	}

}
