/*
 * Stand-in for the cqcsdz backend (mapi/index.php) that the app talks to: the JDK's HttpServer on
 * loopback at the port of the app's `domain` setting. Every act that the app sends (the `act` field
 * of its JSON requests) has a handler in one of the *Acts classes, working on the state in Data.
 * Image fields point at /img/, which answers a blank placeholder picture.
 */
package com.raltedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
	public static final int PORT = 18765;
	public static final String HOST = "http://localhost:" + PORT;

	public interface Act {
		JSONObject run(JSONObject req) throws Exception;
	}

	public interface Page {
		byte[] get(HttpExchange exchange) throws Exception;
	}

	static final Map<String, Act> ACTS = new HashMap<String, Act>();
	static final Map<String, Page> PAGES = new HashMap<String, Page>();
	public static Data data;
	private static HttpServer server;

	static {
		StartActs.register();
		AccountActs.register();
		WeiboActs.register();
		YouhuiActs.register();
		MerchantActs.register();
		GoodsActs.register();
		OrderActs.register();
		ShareActs.register();
		PeopleActs.register();
		LetterActs.register();
		RemindActs.register();
	}

	/** Starts the server, or resets its state to the data file when it runs already. */
	public static synchronized void start() throws IOException {
		data = new Data();
		// each Robolectric sandbox has its own copy of this class: the one whose server runs is kept in the JVM
		Object running = System.getProperties().get(Backend.class.getName());
		if (running != null && running == server) {
			return;
		}
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", Backend::handle);
		server.start();
		System.getProperties().put(Backend.class.getName(), server);
	}

	public static synchronized void stop() {
		Object running = System.getProperties().remove(Backend.class.getName());
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.startsWith("/img/")) {
				body = Data.PLACEHOLDER;
				// the app reads it with URL.getContent(), which gives a stream only for an unknown type
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			} else if (PAGES.containsKey(path)) {
				body = PAGES.get(path).get(exchange);
			} else if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject req = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
				Act act = ACTS.get(req.optString("act"));
				JSONObject resp = act == null ? Data.fail("unknown act " + req.optString("act")) : act.run(req);
				body = absolute(new JSONObject(resp.toString())).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** The data file names pictures and files by path ("/img/..."): the client gets whole URLs. */
	static Object absolute(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			JSONArray names = o.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				o.put(names.getString(i), absolute(o.get(names.getString(i))));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, absolute(a.get(i)));
			}
		} else if (value instanceof String && ((String) value).startsWith("/")) {
			return HOST + value;
		}
		return value;
	}
}
