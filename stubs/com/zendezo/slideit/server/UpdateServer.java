/*
 * Serves a loopback-only HTTP service under /ws/. Its update answers come from versions registered
 * through addVersion, and unknown paths or missing files get a 404. The licence endpoint never
 * returns licence data: it answers 303 when tid is present and 316 when it is absent or empty. A
 * version check picks the highest registered version above the requested one by numeric dotted
 * comparison. A download rereads the file on every request, so its bytes can differ from the MD5
 * taken at registration.
 */
package com.zendezo.slideit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's web service, with its update part and its licence part, which cannot
 * be had: a small local HTTP server on the JDK's com.sun.net.httpserver. The update part answers
 * from the versions and files it is given; the licence part holds no licence and always refuses:
 * <ul>
 * <li>GET /ws/getBasePath.php: {"BaseLink": "http://&lt;host it was called by&gt;/ws/"};</li>
 * <li>GET /ws/checkversion.php?version=V: the newest version above V, with ResponseCode "1",
 * DownloadLink, Md5Sum (taken from the file when the version was given), UpdateMessage,
 * VersionNumber and Priority; or ResponseCode "0" when there is none;</li>
 * <li>GET /ws/download/V: the bytes of the file of version V as they are now;</li>
 * <li>GET /ws/license.php?type=T&amp;tid=KEY&amp;deviceid=ID&amp;email=E: ResponseCode "303"
 * (no licence for this device key) when a key is given, else "316" (no licence or trial for this
 * device), with no LicenseData and no Signature.</li>
 * </ul>
 * Run: java -cp target/classes com.zendezo.slideit.server.UpdateServer PORT [VERSION FILE]...
 * and start the app with -Dslideit.server=localhost:PORT.
 */
public final class UpdateServer {

	private final HttpServer server;
	/** version name: file path, MD5 sum, message, priority */
	private final Map<String, String[]> versions = new ConcurrentHashMap<>();
	/** The last version check or licence request. */
	public volatile HttpExchange lastRequest;

	public UpdateServer(int port) throws IOException {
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

	public void addVersion(String version, File file, String message, String priority) throws Exception {
		String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
				.toString(16);
		versions.put(version, new String[] { file.getPath(), md5, message, priority });
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ws/";
		byte[] body = null;
		if (path.equals("/ws/getBasePath.php")) {
			body = ("{\"BaseLink\":\"" + base + "\"}").getBytes("UTF-8");
		} else if (path.equals("/ws/checkversion.php")) {
			lastRequest = exchange;
			body = check(query(exchange.getRequestURI().getRawQuery(), "version"), base).getBytes("UTF-8");
		} else if (path.startsWith("/ws/download/")) {
			String[] entry = versions.get(path.substring("/ws/download/".length()));
			if (entry != null && new File(entry[0]).exists()) {
				body = Files.readAllBytes(new File(entry[0]).toPath());
			}
		} else if (path.equals("/ws/license.php")) {
			lastRequest = exchange;
			String key = query(exchange.getRequestURI().getRawQuery(), "tid");
			body = ("{\"ResponseCode\":\"" + (key == null || key.isEmpty() ? 316 : 303)
					+ "\",\"ErrorMessage\":\"No licence was found.\"}").getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private String check(String current, String base) throws IOException {
		String newest = null;
		for (String version : versions.keySet()) {
			if (compare(version, current) > 0 && (newest == null || compare(version, newest) > 0)) {
				newest = version;
			}
		}
		if (newest == null) {
			return "{\"ResponseCode\":\"0\"}";
		}
		String[] entry = versions.get(newest);
		return "{\"ResponseCode\":\"1\",\"DownloadLink\":\"" + URLEncoder.encode(base + "download/" + newest, "UTF-8")
				+ "\",\"Md5Sum\":\"" + entry[1] + "\",\"UpdateMessage\":\""
				+ URLEncoder.encode(entry[2] == null ? "" : entry[2], "UTF-8") + "\",\"VersionNumber\":\""
				+ URLEncoder.encode(newest, "UTF-8") + "\",\"Priority\":\"" + (entry[3] == null ? "1" : entry[3])
				+ "\"}";
	}

	/** Compares dotted version names number by number; a part that is no number counts 0. */
	static int compare(String a, String b) {
		String[] pa = (a == null ? "" : a).split("\\.");
		String[] pb = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = Integer.compare(number(pa, i), number(pb, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String query(String rawQuery, String name) throws IOException {
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]));
		for (int i = 1; i + 1 < args.length; i += 2) {
			server.addVersion(args[i], new File(args[i + 1]), "Version " + args[i], "1");
		}
		System.out.println("Update and licence server on port " + server.getPort());
	}
}
