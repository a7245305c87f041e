/*
 * Stand-in for the platform backend on localhost:8080/v2.0/, which can't be had here. A small
 * JDK-only program that does the work of each endpoint the services call, keeping its data under a
 * folder (default stubs/data):
 *   event/<uuid>.json                          GET  /v2.0/event/{uuid}
 *   externaldatasyncprofile/<uuid>.json        GET  /v2.0/rest/externaldatasyncprofile (all, as an array)
 *   externaldatasyncprofile/<uuid>/pull.json   GET  /v2.0/rest/externaldatasyncprofile/{uuid}/pull
 *   s3/<bucket>/<path>                         POST (multipart bucket, path, file), GET, DELETE /v2.0/s3-service/file
 *   outbox.log                                 POST /v2.0/web-mailer/sendmail, receivemail, sendmail/passwordreset
 *   web/<host of baseuri>/<url>                GET  /v2.0/web-scraper/webpage and /email
 * Start: java stubs/Backend.java [datafolder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Backend {

	private static Path data;

	public static void main(String[] args) throws IOException {
		data = Path.of(args.length > 0 ? args[0] : "stubs/data");
		Files.createDirectories(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/v2.0/", Backend::handle);
		server.start();
		System.out.println("Backend stand-in on http://localhost:8080/v2.0/, data in " + data.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || authorization.isBlank()) {
				send(exchange, 401, "text/plain", "no Authorization".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring("/v2.0/".length());
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (method.equals("GET") && path.startsWith("event/")) {
				file(exchange, "application/json", data.resolve(path + ".json"));
			} else if (method.equals("GET") && path.equals("rest/externaldatasyncprofile")) {
				Path folder = data.resolve("externaldatasyncprofile");
				String profiles = "";
				if (Files.isDirectory(folder)) {
					try (Stream<Path> files = Files.list(folder)) {
						profiles = files.filter(f -> f.toString().endsWith(".json")).map(Backend::read).collect(Collectors.joining(","));
					}
				}
				send(exchange, 200, "application/json", ("[" + profiles + "]").getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.startsWith("rest/externaldatasyncprofile/") && path.endsWith("/pull")) {
				file(exchange, "application/json", data.resolve(path.substring("rest/".length()) + ".json"));
			} else if (path.equals("s3-service/file")) {
				s3(exchange, method, query);
			} else if (method.equals("POST") && path.startsWith("web-mailer/")) {
				String call = path.substring("web-mailer/".length());
				String line = call + " emailuuid=" + query.get("emailuuid") + (query.containsKey("resetcode") ? " resetcode=" + query.get("resetcode") : "");
				Files.writeString(data.resolve("outbox.log"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				String reply = "{\"status\":\"OK\",\"message\":\"recorded " + line + "\"}";
				send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.startsWith("web-scraper/")) {
				Path page = data.resolve("web").resolve(URI.create(query.get("baseuri")).getHost())
						.resolve(query.get("url").replace("#!", "").replaceFirst("^/+", ""));
				file(exchange, "text/html", Files.isDirectory(page) ? page.resolve("index.html") : page);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void s3(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
		if (method.equals("POST")) {
			Map<String, byte[]> parts = multipart(exchange);
			String stored = "s3/" + new String(parts.get("bucket"), StandardCharsets.UTF_8) + "/" + new String(parts.get("path"), StandardCharsets.UTF_8);
			Files.createDirectories(data.resolve(stored).getParent());
			Files.write(data.resolve(stored), parts.get("file"));
			send(exchange, 200, "text/plain", ("stored " + stored).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = data.resolve("s3").resolve(query.get("bucket")).resolve(query.get("path"));
		if (method.equals("GET")) {
			file(exchange, "application/octet-stream", file);
		} else if (method.equals("DELETE") && Files.deleteIfExists(file)) {
			send(exchange, 200, "text/plain", ("deleted " + data.relativize(file)).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The parts of a multipart/form-data body by field name; bytes pass through ISO-8859-1 unchanged. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String name = part.substring(0, split).replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			String content = part.substring(split + 4, part.length() - 2);
			parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static void file(HttpExchange exchange, String type, Path file) throws IOException {
		if (Files.isRegularFile(file)) {
			send(exchange, 200, type, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

}
