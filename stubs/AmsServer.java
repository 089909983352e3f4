/*
 * Stand-in for the app-management backend (AMS), for tests and local runs; it is not the real
 * backend. It serves the service map and looks app ids up in stubs/apps.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class AmsServer {

	private static final Path APPS = Paths.get("stubs", "apps.txt");

	private AmsServer() {
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("AMS stand-in listening on http://localhost:" + port + "/servicemap");
	}

	public static HttpServer start(final int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/servicemap", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, "{\"AMS_APPID_GET\": \"http://localhost:" + port + "/ams/appid\"}");
			}
		});
		server.createContext("/ams/appid", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String email = query.get("email");
				String code = query.get("code");
				if (email == null || code == null) {
					send(exchange, 400, "{\"error\": \"email and code are required\"}");
					return;
				}
				String appId = findAppId(email, code);
				if (appId == null) {
					send(exchange, 404, "{\"error\": \"no app for this email and code\"}");
				} else {
					send(exchange, 200, "{\"data\": \"" + appId + "\"}");
				}
			}
		});
		server.start();
		return server;
	}

	/** Each line of apps.txt is "CODE EMAIL APPID"; lines starting with # are comments. */
	private static String findAppId(String email, String code) throws IOException {
		for (String line : Files.readAllLines(APPS, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && !fields[0].startsWith("#")
					&& fields[0].equals(code) && fields[1].equalsIgnoreCase(email)) {
				return fields[2];
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
