// Stand-in for the game's backend (a server): answers the ad-report plug-in's /toutiao/ paths and the SDK's
// sign-in, billing (unpaid unless a test sets paid), role and device paths over HTTPS on the port of the host
// setting, with the key of the JVM's javax.net.ssl.keyStore, and keeps every request it received (its path under
// "path", then its parameters) for tests to read.
package com.belvazo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public class Backend {

	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	/** Billing answers paid only when a test sets this. */
	public static volatile boolean paid;
	/** The state every answer carries; a test may set another than 1. */
	public static volatile int state = 1;

	private static final Set<String> accounts = new HashSet<>();
	private static HttpsServer server;

	/** Starts the server once, on the port of host ("name:port"). */
	public static synchronized void start(String host) throws Exception {
		if (server == null) {
			int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/", Backend::answer);
			server.start();
		}
	}

	private static synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> request = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			request.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		request.put("path", path);
		requests.add(request);
		String data = "{}";
		if (path.equals("/toutiao/getCbkLimitState")) {
			data = "{\"is_callback\":1,\"amount\":" + request.get("amount") + "}";
		} else if (path.equals("/toutiao/rlogsCallbackCheck")) {
			data = "{\"is_callback\":1}";
		} else if (path.equals("/sdk/login")) {
			String name = request.get("username");
			data = "{\"userid\":\"" + (name.hashCode() & Integer.MAX_VALUE) + "\",\"token\":\""
					+ UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + "\",\"username\":\"" + name
					+ "\",\"is_new\":" + (accounts.add(name) ? 1 : 0) + "}";
		} else if (path.equals("/sdk/pay")) {
			data = "{\"paid\":" + (paid ? 1 : 0) + "}";
		}
		byte[] body = ("{\"state\":" + state + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
