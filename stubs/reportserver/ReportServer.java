package reportserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the report server that net/NetApi names, serving what the app calls:
 * POST Home/Report/uploadBatteryData stores the form's report and answers
 * {code, msg, data: {diagnose_record_id}} with the new record's id; POST Home/Index/shareByEmail
 * appends the message to an outbox file, since no mail can leave this machine, and answers JSON.
 * It listens on 127.0.0.1; the app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort),
 * so requests arrive in absolute form and are routed by their path.
 */
public class ReportServer {

	private final HttpServer mServer;

	private final File mOutbox;

	private final List<Map<String, String>> mReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

	private ReportServer(HttpServer server, File outbox) {
		mServer = server;
		mOutbox = outbox;
	}

	/**
	 * Starts the server on the given port of 127.0.0.1 (0 picks a free one).
	 */
	public static ReportServer start(int port, File outbox) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ReportServer reportServer = new ReportServer(server, outbox);
		server.createContext("/Home/Report/uploadBatteryData", exchange -> reportServer.upload(exchange));
		server.createContext("/Home/Index/shareByEmail", exchange -> reportServer.shareByEmail(exchange));
		server.start();
		return reportServer;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * @return the report stored under id, or null
	 */
	public Map<String, String> getReport(String id) {
		int index = Integer.parseInt(id) - 1;
		return index >= 0 && index < mReports.size() ? mReports.get(index) : null;
	}

	private void upload(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, result(405, "method not allowed", null));
			return;
		}
		String id;
		synchronized (mReports) {
			mReports.add(form(exchange));
			id = String.valueOf(mReports.size());
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("diagnose_record_id", id);
		answer(exchange, 200, result(200, "success", data));
	}

	private void shareByEmail(HttpExchange exchange) throws IOException {
		Map<String, String> message = form(exchange);
		if (!"POST".equals(exchange.getRequestMethod()) || message.get("emails") == null) {
			answer(exchange, 400, result(400, "emails missing", null));
			return;
		}
		synchronized (this) {
			try (Writer writer = new FileWriter(mOutbox, StandardCharsets.UTF_8, true)) {
				writer.write(mGson.toJson(message) + "\n");
			}
		}
		answer(exchange, 200, result(200, "success", null));
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static Map<String, Object> result(int code, String msg, Object data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("msg", msg);
		result.put("data", data);
		return result;
	}

	private void answer(HttpExchange exchange, int status, Map<String, Object> result) throws IOException {
		byte[] body = mGson.toJson(result).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
