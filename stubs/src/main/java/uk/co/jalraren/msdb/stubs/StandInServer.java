package uk.co.jalraren.msdb.stubs;

/*
 * Stand-in, for tests and examples on this machine, for the outside HTTP servers msdb calls: the
 * Cliphouse video encoder (path /cliphouse/encode?vid_id=N). It is not the real server: it
 * only records the video ids it was asked to encode and answers 200.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
	private final HttpServer server;
	private final List<Integer> encodedVideoIds = new ArrayList<Integer>();

	/**
	 * Starts the server on localhost at the given port (0: any free port, see getPort()).
	 */
	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/cliphouse/encode", this::encode);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The video ids the encoder was asked for, oldest first.
	 */
	public synchronized List<Integer> getEncodedVideoIds() {
		return new ArrayList<Integer>(encodedVideoIds);
	}

	public void stop() {
		server.stop(0);
	}

	private void encode(HttpExchange exchange) throws IOException {
		int status = 400;
		for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (parameter.matches("vid_id=\\d+")) {
				synchronized (this) {
					encodedVideoIds.add(Integer.valueOf(parameter.substring(7)));
				}
				status = 200;
			}
		}
		reply(exchange, status, status == 200 ? "queued" : "vid_id missing");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
