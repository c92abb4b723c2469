package stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the real world the camera's P2P library and setup page talk to: the home Wi-Fi
 * networks and the cameras, read from a data file (its format is at the top of
 * stubs/camera/data/world.txt). The system property camera.world names the file; without it
 * /world.txt is read from the class path. Calls change it (password, nick name, a camera joining
 * the Wi-Fi...). Tests call reset() before each test, and change it with set(did, key, value),
 * as a line of the file would.
 */
public class CameraWorld {

	public static class Network {
		public String ssid;
		public int encrypt = 1;
		public String password = "";
		public int signal = 50;

		/** An open network takes any key. */
		public boolean accepts(String key) {
			return encrypt <= 1 || password.equals(key);
		}
	}

	public static class Camera {
		public String did, name = "PETCAM", password = "123456", nick = "", state = "lan", wifi;
		public String admin = "123456", fwNotes = "";
		public int totalMB, freeMB, fw, fwLatest, viewers, maxViewers = 4, fps = 15, kbps = 512;
		public int flags = 6, lock;
		public boolean relay;
		public int[] events = new int[0];
		// what the calls did to it
		public String zone, triedSsid, triedKey;
		public long clock;
		public int rings, treats, plays, joyX, joyY, joyMoves, ir = -1, calibration = -1;
		public boolean laserAuto, calibrated, talking, sdRecording;

		public boolean onLan() {
			return "lan".equals(state);
		}

		public boolean waitingForSetup() {
			return "setup".equals(state);
		}

		void set(String key, String value) {
			switch (key) {
			case "did": did = value; break;
			case "name": name = value; break;
			case "password": password = value; break;
			case "nick": nick = value; break;
			case "state": state = value; break;
			case "wifi": wifi = value; break;
			case "admin": admin = value; break;
			case "fwnotes": fwNotes = value; break;
			case "fw": fw = version(value); break;
			case "fwlatest": fwLatest = version(value); break;
			case "viewers": viewers = Integer.parseInt(value); break;
			case "maxviewers": maxViewers = Integer.parseInt(value); break;
			case "fps": fps = Integer.parseInt(value); break;
			case "kbps": kbps = Integer.parseInt(value); break;
			case "flags": flags = Integer.decode(value); break;
			case "lock": lock = Integer.decode(value); break;
			case "relay": relay = "1".equals(value); break;
			case "storage":
				String[] mb = value.split("/");
				totalMB = Integer.parseInt(mb[0].trim());
				freeMB = Integer.parseInt(mb[1].trim());
				break;
			case "events":
				String[] ev = value.isEmpty() ? new String[0] : value.split(",");
				events = new int[ev.length];
				for (int i = 0; i < ev.length; i++) events[i] = Integer.parseInt(ev[i].trim());
				break;
			default: throw new IllegalArgumentException("camera has no field " + key);
			}
		}
	}

	private static List<Network> networks;
	private static List<Camera> cameras;
	/** Bumped by reset(), so that replies still queued from before are dropped. */
	private static int epoch;

	/**
	 * Forgets all changes, sessions and searches; the next use reads the world file again. Also
	 * makes sure the setup page is up, so that camera.setup.url is set before ApListActivity loads.
	 */
	public static void reset() {
		synchronized (CameraWorld.class) {
			epoch++;
			networks = null;
			cameras = null;
			ShadowJniIntf.forget();
		}
		try {
			SetupPageServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("cannot start the setup page", e);
		}
	}

	public static synchronized List<Camera> cameras() {
		load();
		return cameras;
	}

	public static synchronized List<Network> networks() {
		load();
		return networks;
	}

	public static synchronized Camera camera(String did) {
		for (Camera c : cameras())
			if (did != null && did.equalsIgnoreCase(c.did)) return c;
		return null;
	}

	public static synchronized Network network(String ssid) {
		for (Network n : networks())
			if (n.ssid.equals(ssid)) return n;
		return null;
	}

	/** The first camera waiting for Wi-Fi setup: the one whose access point the phone can join. */
	public static synchronized Camera cameraInSetup() {
		for (Camera c : cameras())
			if (c.waitingForSetup()) return c;
		return null;
	}

	/**
	 * Changes one field of a camera as the file would, e.g. set(did, "state", "off"): its
	 * sessions then lose their connection.
	 */
	public static synchronized void set(String did, String key, String value) {
		Camera c = camera(did);
		c.set(key, value);
		if (!c.onLan()) ShadowJniIntf.connectionLost(c);
	}

	/**
	 * The camera tries the network with the key given (smart config or its setup page). With the
	 * right key it leaves setup and is on the LAN; returns whether it joined.
	 */
	static synchronized boolean join(Camera c, String ssid, String key) {
		c.triedSsid = ssid;
		c.triedKey = key;
		Network n = network(ssid);
		if (!c.waitingForSetup() || n == null || !n.accepts(key)) return false;
		c.wifi = ssid;
		c.state = "lan";
		return true;
	}

	/** Runs r on the main looper after delay ms, unless the world was reset meanwhile. */
	static void post(final Runnable r, long delay) {
		final int e = epoch;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (e == epoch) r.run();
		}, delay);
	}

	/** a.b.c.d, one byte each, the highest first. */
	static int version(String v) {
		int n = 0;
		for (String p : v.split("\\.")) n = (n << 8) | Integer.parseInt(p.trim());
		return n;
	}

	private static void load() {
		if (cameras != null) return;
		networks = new ArrayList<>();
		cameras = new ArrayList<>();
		String path = System.getProperty("camera.world");
		try (InputStream in = path != null ? new FileInputStream(path) : CameraWorld.class.getResourceAsStream("/world.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|");
				Network n = null;
				Camera c = null;
				if (f[0].trim().equals("wifi")) networks.add(n = new Network());
				else if (f[0].trim().equals("camera")) cameras.add(c = new Camera());
				else throw new IllegalArgumentException("unknown record: " + line);
				for (int i = 1; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					String key = f[i].substring(0, eq).trim(), value = f[i].substring(eq + 1).trim();
					if (c != null) c.set(key, value);
					else if (key.equals("ssid")) n.ssid = value;
					else if (key.equals("encrypt")) n.encrypt = Integer.parseInt(value);
					else if (key.equals("password")) n.password = value;
					else if (key.equals("signal")) n.signal = Integer.parseInt(value);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the camera world " + (path != null ? path : "/world.txt"), e);
		}
		for (Camera c : cameras)
			if (c.onLan() && c.wifi == null && !networks.isEmpty()) c.wifi = networks.get(0).ssid;
	}
}
