/*
 * Stand-in for the game's rewards server (AppDriver points): a small HTTP server on 127.0.0.1.
 * get_rewards.php answers with the rewards kept for the asked identifier (a JSON array of records
 * with "point", "[]" when there are none); redeem_rewards.php records the body it receives and
 * clears that identifier's rewards, or, when told, answers an error status and keeps them.
 */
package com.talbedor.run;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardsServer {

	/** The rewards body served for each identifier. */
	public final Map<String, String> rewards = new ConcurrentHashMap<String, String>();
	/** The body of each redeem received, in order. */
	public final List<String> redeems = Collections.synchronizedList(new ArrayList<String>());
	/** The status that redeem_rewards.php answers; any other than 200 takes nothing. */
	public volatile int redeemStatus = 200;
	private final HttpServer server;

	public RewardsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/AppDriver/get_rewards.php", exchange -> {
			String body = rewards.get(identifier(exchange));
			answer(exchange, body != null ? body : "[]");
		});
		server.createContext("/AppDriver/redeem_rewards.php", exchange -> {
			if (redeemStatus != 200) {
				exchange.sendResponseHeaders(redeemStatus, -1);
				exchange.close();
				return;
			}
			redeems.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			rewards.remove(identifier(exchange));
			answer(exchange, "OK");
		});
		server.start();
	}

	/** The base address that AppDriverManager.rewardsBaseUrl takes. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/AppDriver/";
	}

	public void stop() {
		server.stop(0);
	}

	private static String identifier(HttpExchange exchange) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : (query != null ? query : "").split("&")) {
			if (pair.startsWith("identifier=")) {
				return pair.substring("identifier=".length());
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
