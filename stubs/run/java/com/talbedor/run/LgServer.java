/*
 * Stand-in for LG's IAB server (not part of this project): a small HTTP server on 127.0.0.1 that
 * answers the meta-info request (IABLibApiUrl.META_INFO_URL) with the meta XML that XmlParser
 * reads, made from the fields below, and keeps the last request's headers and body. It answers
 * errors when told: another status, another code and message, or a body of its own ("" = empty).
 */
package com.talbedor.run;

import com.lge.sdk.api.IABLibApiUrl;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LgServer implements HttpHandler {
	public volatile int status = 200;
	public volatile String code = "900";
	public volatile String msg = "OK";
	public volatile String domain = "localhost";
	public volatile String body = null;

	public volatile Headers headers;
	public volatile String request;

	private final HttpServer server;

	/** Starts on the given port of 127.0.0.1 (0: any free one). */
	public LgServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(IABLibApiUrl.META_INFO_URL, this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The meta XML; page n of the server is at /iab/pageNN. */
	public String metaInfo() {
		StringBuilder xml = new StringBuilder("<result><code>" + code + "</code><msg>" + msg + "</msg><timeout>30</timeout>");
		for (int n = 1; n <= 15; n++) {
			String tag = String.format("url%02d", n);
			xml.append('<').append(tag).append(">/iab/page").append(tag.substring(3)).append("</").append(tag).append('>');
		}
		return xml.append("<domain>" + domain + "</domain><country>KR</country><language>KO</language></result>").toString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b = in.read(); b >= 0; b = in.read()) {
			read.write(b);
		}
		headers = exchange.getRequestHeaders();
		request = read.toString("UTF-8");
		byte[] answer = (body != null ? body : metaInfo()).getBytes("UTF-8");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
