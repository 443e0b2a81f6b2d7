// Stand-in for the VOD list at the server address that StreamData.STR_URL names (no such server here): a loopback
// HTTP server on the "host:port" of the setting "vod.server", serving the list it is given.
package com.loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class VodServer {
	private static HttpServer http;
	private static final AtomicInteger hits = new AtomicInteger();

	/**
	 * Serves xml at every path: a Result element holding Group elements (id, name, parentid; "0" = top) and Item
	 * elements (caption, address, parentid), as the app's OperateXML reads them.
	 */
	public static synchronized void start(String xml) throws IOException {
		stop();
		final byte[] body = xml.getBytes("UTF-8");
		String[] a = System.getProperty("vod.server").split(":");
		http = HttpServer.create(new InetSocketAddress(a[0], Integer.parseInt(a[1])), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				hits.incrementAndGet();
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		http.start();
	}

	/** The requests served since start. */
	public static int hits() {
		return hits.get();
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
		hits.set(0);
	}
}
