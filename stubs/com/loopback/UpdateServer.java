// Stand-in for the update server that Config.UPDATE_URL names (no such server here): a loopback HTTP server on the
// host and port of the setting "update.url", serving the update description there and the package at /update.apk.
package com.loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

public final class UpdateServer {
	private static HttpServer http;

	/**
	 * Serves release versionCode with its log (a "\n" in it stands for a line break, as ParseUpdate reads it) and a
	 * package of size bytes. Returns the package's address.
	 */
	public static synchronized String start(int versionCode, String log, int size) throws IOException {
		stop();
		URL u = new URL(System.getProperty("update.url"));
		String apk = "http://" + u.getHost() + ":" + u.getPort() + "/update.apk";
		final byte[] desc = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version value=\"" + versionCode
				+ "\"/><item target=\"" + apk + "\" log=\"" + log + "\"/></update>").getBytes("UTF-8");
		final byte[] pkg = new byte[size];
		http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] body = x.getRequestURI().getPath().equals("/update.apk") ? pkg : desc;
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		http.start();
		return apk;
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}
}
