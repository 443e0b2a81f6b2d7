// Stand-in for the old password server that AcOption calls (no such server here): a loopback HTTP server on the
// host and port of the setting "password.server", answering ModifyPassword.aspx?user=&password= by setting that
// password in the SDK stand-in's account store: "1" when done, "0" for an unknown user.
package com.Player.Core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class PasswordServer {
	private static HttpServer http;

	public static synchronized void start() throws IOException {
		stop();
		String[] hp = System.getProperty("password.server").split(":");
		http = HttpServer.create(new InetSocketAddress(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : 80), 0);
		http.createContext("/ModifyPassword.aspx", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				Map<String, String> q = new HashMap<String, String>();
				String raw = x.getRequestURI().getRawQuery();
				for (String p : (raw == null ? "" : raw).split("&")) {
					int i = p.indexOf('=');
					if (i > 0)
						q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
				String ret = "0";
				synchronized (StandInServer.class) {
					StandInServer.Account a = StandInServer.accounts.get(q.get("user"));
					if (a != null && q.get("password") != null) {
						a.pwd = q.get("password");
						ret = "1";
					}
				}
				byte[] body = ret.getBytes("UTF-8");
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		http.start();
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}
}
