package com.zendezo.slideit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the vendor's licence web service, which cannot be had: a small local HTTP server
 * on the JDK's com.sun.net.httpserver that holds no licence and so refuses every request:
 * <ul>
 * <li>GET /ws/getBasePath.php: {"BaseLink": "http://&lt;host it was called by&gt;/ws/"};</li>
 * <li>GET /ws/license.php?type=T&amp;tid=KEY&amp;deviceid=ID&amp;email=E: ResponseCode "303"
 * (no licence for this device key) when a key is given, else "316" (no licence or trial for this
 * device), with no LicenseData and no Signature.</li>
 * </ul>
 * Run: java -cp target/classes com.zendezo.slideit.server.LicenseServer PORT
 * and start the app with -Dslideit.server=localhost:PORT.
 */
public final class LicenseServer {

	private final HttpServer server;
	/** The query of the last licence request. */
	public volatile String lastQuery;

	public LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ws/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = null;
		if (path.equals("/ws/getBasePath.php")) {
			body = "{\"BaseLink\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/ws/\"}";
		} else if (path.equals("/ws/license.php")) {
			lastQuery = query;
			boolean keyGiven = query != null && query.matches(".*(^|&)tid=[^&]+.*");
			body = "{\"ResponseCode\":\"" + (keyGiven ? 303 : 316)
					+ "\",\"ErrorMessage\":\"No licence was found.\"}";
		}
		byte[] bytes = body == null ? null : body.getBytes("UTF-8");
		exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		LicenseServer server = new LicenseServer(Integer.parseInt(args[0]));
		System.out.println("Licence server on port " + server.getPort());
	}
}
