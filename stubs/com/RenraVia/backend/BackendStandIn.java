/*
 * Stand-in for the app's web backend, https://www.smsbackend.example/ws1.aspx, which WebConnect calls and
 * which can't be had here. A small HTTP server on 127.0.0.1 (JDK only) that answers WebConnect's GET
 * requests on /ws1.aspx by their Op:
 *   Reg           records the device it is told of (imei, idgcm, idapp, country) and answers 1;
 *   CheckV        answers the newest version code it was started with;
 *   oneClickTime  answers the minutes it was started with;
 *   getCode       a licence server's answer that always refuses the code: [0,""].
 * Every request's parameters are kept, in order of arrival, for tests to check.
 * Start: java -cp target/classes com.RenraVia.backend.BackendStandIn [port [versionCode [minutes]]]
 */
package com.RenraVia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendStandIn {
	public static final String PATH = "/ws1.aspx";

	private final HttpServer server;
	private final int versionCode;
	private final int minutes;
	private final List<Map<String, String>> requests = new ArrayList<>();
	private final List<Map<String, String>> devices = new ArrayList<>();

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public BackendStandIn(int port, int versionCode, int minutes) throws IOException {
		this.versionCode = versionCode;
		this.minutes = minutes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to give the app (system property safesms.backend). */
	public String url() {
		return "http://127.0.0.1:" + port() + PATH;
	}

	/** The parameters of every request received so far (Op included), oldest first. */
	public synchronized List<Map<String, String>> requests() {
		return new ArrayList<>(requests);
	}

	/** The devices registered by Reg so far (their imei, idgcm, idapp, country), oldest first. */
	public synchronized List<Map<String, String>> devices() {
		return new ArrayList<>(devices);
	}

	/** Waits up to timeoutMs for a request with this Op and returns its parameters, or null. */
	public synchronized Map<String, String> await(String op, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs;; left = end - System.currentTimeMillis()) {
			for (Map<String, String> r : requests) if (op.equals(r.get("Op"))) return r;
			if (left <= 0) return null;
			wait(left);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		if (!"GET".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
			status = 404;
			body = "not found";
		} else {
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			String op = String.valueOf(p.get("Op"));
			synchronized (this) {
				requests.add(p);
				if (op.equals("Reg")) {
					Map<String, String> device = new LinkedHashMap<>(p);
					device.remove("Op");
					devices.add(device);
				}
				notifyAll();
			}
			switch (op) {
			case "Reg": body = "1"; break;
			case "CheckV": body = String.valueOf(versionCode); break;
			case "oneClickTime": body = String.valueOf(minutes); break;
			case "getCode": body = "[0,\"\"]"; break;
			default: status = 400; body = "unknown Op";
			}
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		if (query == null) return p;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Command line: [port (default 8080) [newest version code (default 21) [minutes (default 30)]]]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 21;
		int minutes = args.length > 2 ? Integer.parseInt(args[2]) : 30;
		BackendStandIn s = new BackendStandIn(port, version, minutes);
		System.out.println("Backend stand-in at " + s.url() + " (CheckV " + version + ", oneClickTime " + minutes
				+ "); point the app at it with -Dsafesms.backend=" + s.url());
	}
}
