// Stand-in for the agency's CMS servers (the agency, admin, push and image hosts), which can't be
// had here. One HTTP server on loopback answers by path, whatever the host, from the data files in
// stubs/data; the JVM's proxy settings (http.proxyHost, http.proxyPort) point the app's URLs at it.
package net.selmetec.android.appcms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CmsServer {
	private static final Path DATA = Paths.get("stubs", "data").toAbsolutePath();
	private static final Path IMAGES = DATA.resolve("img");
	private static CmsServer running;

	/** The user id given to each device uuid on first sight. */
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	/** The push id kept for each user id. */
	public final Map<Integer, String> pushIds = new ConcurrentHashMap<Integer, String>();
	/** The profile (code_id to value) kept for each device uuid. */
	public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<String, Map<String, String>>();

	/** Starts the server once for this JVM and points the JVM's HTTP proxy at it. */
	public static synchronized CmsServer start() throws IOException {
		if (running == null) {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			running = new CmsServer();
			server.createContext("/", running::handle);
			server.start();
			System.setProperty("http.proxyHost", loopback.getHostAddress());
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return running;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> form = parseForm(exchange.getRequestBody());
		int status;
		byte[] body;
		if (path.length > 2 && path[1].equals("api")) {
			String answer = answer(path, form);
			status = answer == null ? 404 : 200;
			body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		} else {
			Path image = IMAGES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = image.startsWith(IMAGES) && Files.isRegularFile(image);
			status = found ? 200 : 404;
			body = found ? Files.readAllBytes(image) : new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The API's answer to /api/<name>/<ids...>, or null for an unknown call or agency. */
	private synchronized String answer(String[] path, Map<String, String> form) throws IOException {
		String name = path[2];
		if (name.equals("setAndroidPushId") && path.length == 4) {
			int uid = Integer.parseInt(path[3]);
			String pushId = form.get("android_push_id");
			boolean known = userIds.containsValue(uid) && pushId != null && !pushId.isEmpty();
			if (known) {
				pushIds.put(uid, pushId);
			}
			return "{\"result\":" + known + "}";
		}
		if (path.length != 5 || !path[3].matches("[0-9]+")) {
			return null;
		}
		String uuid = path[4];
		if (name.equals("getAgencyInfo")) {
			Path agency = DATA.resolve("agency-" + path[3] + ".json");
			if (!Files.isRegularFile(agency)) {
				return null;
			}
			if (!userIds.containsKey(uuid)) {
				userIds.put(uuid, userIds.size() + 1);
			}
			String json = Files.readString(agency);
			return encode("{\"uid\": " + userIds.get(uuid) + ", " + json.substring(json.indexOf('{') + 1));
		}
		if (name.equals("getUserPropertyInfo")) {
			String list = profiles.containsKey(uuid) ? "false" : Files.readString(DATA.resolve("properties.json"));
			return encode("[{\"Result\": {\"result\": true}, \"PropertyList\": " + list + "}]");
		}
		if (name.equals("setUserProperty")) {
			profiles.put(uuid, form);
			return "{\"result\":true}";
		}
		return null;
	}

	private static String encode(String json) {
		return URLEncoder.encode(json, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
