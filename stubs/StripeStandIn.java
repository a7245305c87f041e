/*
 * Plain stand-in for Stripe, a billing service that can't be had here: it answers the calls that
 * stripe-java 1.43.0 makes for StripeApiImpl. Accounts live in memory; as a billing stand-in it
 * answers every charge unpaid (declined with a card_error). JDK only.
 * Start: java stubs/StripeStandIn.java [port]   (default 12111), then run the services with
 * -Dstripe.apibase=http://localhost:<port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StripeStandIn {

	private static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12111;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/", StripeStandIn::handle);
		server.start();
		System.out.println("Stripe stand-in on http://localhost:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Any non-empty Bearer key passes here, whereas Stripe rejects an unknown key with 401.
		// Stripe also accepts the key as a Basic auth username, which this stub answers with 401.
		if (authorization == null || !authorization.matches("Bearer \\S+")) {
			send(exchange, 401, error("authentication_error", null, "No API key provided.", null));
			return;
		}
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (method.equals("POST") && path.equals("/v1/accounts")) {
			String id = "acct_" + random();
			Map<String, String> account = new LinkedHashMap<>(form);
			account.put("id", id);
			account.put("secret", "sk_test_" + random());
			account.put("publishable", "pk_test_" + random());
			accounts.put(id, account);
			send(exchange, 200, account(account));
		} else if (path.startsWith("/v1/accounts/") && accounts.containsKey(path.substring(13))) {
			Map<String, String> account = accounts.get(path.substring(13));
			if (method.equals("POST")) {
				account.putAll(form);
			}
			send(exchange, 200, account(account));
		} else if (method.equals("POST") && path.equals("/v1/charges")) {
			// Every charge is declined here with 402 card_error, whatever its card or amount.
			// Stripe instead charges a valid card and answers 200 with the charge object.
			send(exchange, 402, error("card_error", "card_declined", "Your card was declined.", "ch_" + random()));
		} else {
			send(exchange, 404, error("invalid_request_error", null, "No such resource: " + path, null));
		}
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String account(Map<String, String> account) {
		StringBuilder json = new StringBuilder("{\"object\":\"account\"");
		account.forEach((key, value) -> {
			if (!key.equals("secret") && !key.equals("publishable")) {
				json.append(",").append(quote(key)).append(":").append(quote(value));
			}
		});
		return json.append(",\"keys\":{\"secret\":").append(quote(account.get("secret")))
				.append(",\"publishable\":").append(quote(account.get("publishable"))).append("}}").toString();
	}

	private static String error(String type, String code, String message, String charge) {
		return "{\"error\":{\"type\":" + quote(type) + ",\"code\":" + quote(code) + ",\"message\":" + quote(message)
				+ ",\"charge\":" + quote(charge) + "}}";
	}

	/** A JSON string, or null for a missing or empty value (stripe-java sends an unset field as empty). */
	private static String quote(String value) {
		return value == null || value.isEmpty() ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

}
