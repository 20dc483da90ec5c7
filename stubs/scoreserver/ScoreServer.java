package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's score server (the PHP service behind
 * http://api.example/, http://bubble-scores.example/ and http://game-server.example/). A small
 * HTTP server on this machine's loopback address that keeps records in memory:
 *   POST /bubblemaniac/index.php/main/insert  form (x-www-form-urlencoded, UTF-8) is kept as a
 *        new record with id "1", "2", ...; answers {"status":"<id>"}
 *   POST /bubblemaniac/index.php/main/update  adds the form's "photo" and "name" to the record
 *        with the form's "id"; answers {"status":"<id>"}, or {"status":"0"} if there is none
 */
public class ScoreServer {
	private final HttpServer server;
	private final Map<String, Map<String, String>> records = new HashMap<String, Map<String, String>>();
	private int lastId = 0;

	private ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/bubblemaniac/index.php/main/insert", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, insert(readForm(exchange)));
			}
		});
		server.createContext("/bubblemaniac/index.php/main/update", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, update(readForm(exchange)));
			}
		});
	}

	/** Starts a server listening on the given port of the loopback address. */
	public static ScoreServer start(int port) throws IOException {
		ScoreServer scoreServer = new ScoreServer(port);
		scoreServer.server.start();
		return scoreServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the record with that id (form field name to value), or null. */
	public synchronized Map<String, String> record(String id) {
		Map<String, String> record = records.get(id);
		return record == null ? null : new LinkedHashMap<String, String>(record);
	}

	/** How many records were inserted. */
	public synchronized int count() {
		return records.size();
	}

	private synchronized String insert(Map<String, String> form) {
		lastId++;
		String id = String.valueOf(lastId);
		records.put(id, form);
		return id;
	}

	private synchronized String update(Map<String, String> form) {
		String id = form.get("id");
		Map<String, String> record = records.get(id);
		if (record == null) {
			return "0";
		}
		record.put("photo", form.get("photo"));
		record.put("name", form.get("name"));
		return id;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String status) throws IOException {
		byte[] body = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
