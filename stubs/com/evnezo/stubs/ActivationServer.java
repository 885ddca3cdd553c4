package com.evnezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the key-activation server, which is not to be had here. It listens on 127.0.0.1
 * only and refuses every activation: a request without a key is answered 4 (not activated, asks
 * for a key), one with a key 1 (invalid key). It answers at any path, as the bare integer the app
 * reads. The app reaches it when the system property activation.server is its url().
 */
public final class ActivationServer {
	private final HttpServer server;
	private volatile Map<String, String> lastForm;

	private ActivationServer(HttpServer server) {
		this.server = server;
	}

	/** Starts a server on 127.0.0.1 at port (0: any free port). */
	public static ActivationServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ActivationServer s = new ActivationServer(http);
		http.createContext("/", exchange -> {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			s.lastForm = form;
			byte[] reply = (form.containsKey("key") ? "1" : "4").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		http.start();
		return s;
	}

	/** What to set activation.server to, e.g. http://127.0.0.1:40123. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The form fields of the last request, or null before any. */
	public Map<String, String> lastForm() {
		return lastForm;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}
}
