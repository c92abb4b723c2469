package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the camera's setup page on its own access point (ApListActivity.RequestURL,
 * http://192.168.1.1:80/api.cgi): an HTTP server on loopback that answers, for the CameraWorld
 * camera waiting for Wi-Fi setup, cmd=get_caminfo (its DID), cmd=get_aplist2 (the networks it
 * sees) and cmd=set_wifi (it keeps the SSID and key, and a while later joins the LAN when the key
 * is the network's). With no camera waiting there is no access point: the connection is dropped
 * unanswered. start() points the system property camera.setup.url, which ApListActivity reads,
 * at it.
 */
public class SetupPageServer {

	private static HttpServer server;
	private static int port;

	/** Starts the page, once. */
	public static synchronized void start() throws IOException, InterruptedException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/api.cgi", SetupPageServer::handle);
			port = server.getAddress().getPort();
			// started from a daemon thread, so that its dispatcher thread is a daemon too and
			// keeps no run from ending
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
		}
		System.setProperty("camera.setup.url", "http://127.0.0.1:" + port + "/api.cgi");
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String body;
		synchronized (CameraWorld.class) {
			final CameraWorld.Camera c = CameraWorld.cameraInSetup();
			if (c == null) {
				exchange.close();
				return;
			}
			String cmd = q.get("cmd");
			if ("get_caminfo".equals(cmd)) {
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><caminfo><id>" + c.did + "</id><name>" + c.name + "</name></caminfo>";
			} else if ("get_aplist2".equals(cmd)) {
				body = apList(c);
			} else if ("set_wifi".equals(cmd) && q.get("ssid") != null) {
				final String ssid = q.get("ssid");
				String mode = q.get("security_mode");
				final String key = "1".equals(mode) ? q.get("wep_key") : "4".equals(mode) ? q.get("wpa_key") : "";
				c.triedSsid = ssid;
				c.triedKey = key;
				// it reboots onto the network given, which takes a while
				CameraWorld.post(() -> CameraWorld.join(c, ssid, key), ShadowJniIntf.JOIN_TIME);
				body = "ok";
			} else {
				body = null;
			}
		}
		byte[] bytes = (body != null ? body : "unknown command").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body != null ? 200 : 400, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Status 2 marks the network it last tried with a wrong key. */
	static String apList(CameraWorld.Camera c) {
		try {
			JSONArray list = new JSONArray();
			for (CameraWorld.Network n : CameraWorld.networks()) {
				boolean refused = n.ssid.equals(c.triedSsid) && !n.accepts(c.triedKey);
				list.put(new JSONObject().put("ssid", n.ssid).put("encrypt", "" + n.encrypt).put("mode", "1")
					.put("signal", "" + n.signal).put("status", refused ? "2" : "0"));
			}
			return new JSONObject().put("ap_list", list).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
