/*
 * Backs every service test with one real HTTP server and one Spring context. Both are made on the
 * first service() call and kept for the rest of the run. Each service() call clears the recorded
 * requests and answers, so a test must fetch its service before calling answer(). The server's
 * handler runs on pool threads, which is why the shared list and map are concurrent.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import net.velroto.ServiceConfiguration;
import net.velroto.core.model.Token;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test helper: an HTTP server on localhost:8080, where the services' BASE_URL points and where
 * stripe-java is sent through the stripe.apibase property. It records each request and answers
 * what a test sets for its path; other paths answer 404. The services come from one context made
 * from ServiceConfiguration.
 */
final class TestBackend {

	/**
	 * path includes the raw query string, so tests compare encoded forms such as %2F and %23.
	 */
	record Request(String method, String path, String authorization, String body) {
	}

	static final List<Request> requests = new CopyOnWriteArrayList<>();
	private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	private static AnnotationConfigApplicationContext context;

	/**
	 * synchronized so two tests starting at once cannot both try to bind port 8080.
	 */
	static synchronized <T> T service(Class<T> type) throws IOException {
		if (context == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
			server.createContext("/", TestBackend::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			// Set before the context is made, because ServiceConfiguration's constructor reads the
			// property only then.
			System.setProperty("stripe.apibase", "http://localhost:8080");
			context = new AnnotationConfigApplicationContext(ServiceConfiguration.class);
		}
		requests.clear();
		answers.clear();
		return context.getBean(type);
	}

	static Token token() {
		Token token = new Token();
		token.setJwttoken("jwt-" + UUID.randomUUID());
		token.setSessionuuid(UUID.randomUUID());
		return token;
	}

	/** JSON bodies (starting with { or [) go out as application/json, others as text/html. */
	static void answer(String path, int status, String body) {
		answers.put(path, new Object[] { status, body });
	}

	/**
	 * Polls every 100 ms, up to 100 times (about ten seconds), for work done on other threads. It
	 * returns the live list, which may hold more than count entries.
	 */
	static List<Request> awaitRequests(int count) throws InterruptedException {
		for (int i = 0; i < 100 && requests.size() < count; i++) {
			Thread.sleep(100);
		}
		if (requests.size() < count) {
			fail("expected " + count + " requests, got " + requests);
		}
		return requests;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Answers are keyed by the raw path without its query, so
		// /v2.0/s3-service/file?bucket=example.com matches the answer set for
		// /v2.0/s3-service/file.
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(new Request(exchange.getRequestMethod(), query == null ? path : path + "?" + query,
				exchange.getRequestHeaders().getFirst("Authorization"), body));
		// Paths with no answer set get a 404 with an empty body.
		Object[] answer = answers.getOrDefault(path, new Object[] { 404, "" });
		String text = (String) answer[1];
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		boolean json = text.startsWith("{") || text.startsWith("[");
		exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/html");
		// A length of -1 tells the server no body follows, as for the empty 404; otherwise the
		// exact byte count is sent.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

}
