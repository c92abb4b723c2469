package stubs;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.midenex.wftl.DeviceInfo;
import com.midenex.wftl.JniIntf;
import com.midenex.wftl.SessionInfo;
import com.midenex.wftl.TimeZoneInfo;
import com.midenex.wftl.VersionInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera's native P2P library (libelianintf and libWFTL behind JniIntf's
 * natives), as a Robolectric shadow of JniIntf. It answers the natives the app calls from the
 * simulated CameraWorld and reports back through JniIntf's own on_session_notify and
 * on_search_notify, posted on the main looper after the time a camera would take.
 * Session states: -2 wrong password, -1 unknown or unreachable, 0 connecting, 1 connected, 2 video.
 * on_session_notify(session, what, p1, p2): 0 opened (p1 1 ok), 2 password verified (p1 1 ok),
 * 3 connection lost, 4 an ioctrl's reply (p1 its code, p2 its result), 5 an event (p1 129: video
 * prerolled). on_search_notify(did, name, code, 0): code 0 a camera found, 1 over.
 */
@Implements(JniIntf.class)
public class ShadowJniIntf {

	static final int CONNECT_TIME = 1000, PREROLL_TIME = 1500, REPLY_TIME = 300, SEARCH_ANSWER_TIME = 500;
	static final int SEARCH_REPEAT_TIME = 1000, JOIN_TIME = 10000, UPGRADE_TIME = 5000;

	/** One session the app opened, with what it asked of the camera. */
	public static class Session {
		public int id, mode, state, channel, recvMode, scale = 1, scaleX, scaleY, event = -1;
		public String did, password, recordPath;
		public boolean video, framed, muted, talk;
		public long recordStart, playStart, pausedAt, pausedFor;

		CameraWorld.Camera camera() {
			return CameraWorld.camera(did);
		}
	}

	private static final Map<Integer, Session> sessions = new HashMap<>();
	private static int nextId = 1, search, smartConfig;

	/**
	 * Robolectric runs this empty body in place of JniIntf's own static initializer, so none of
	 * that class's static setup runs while this shadow is in use.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Called by CameraWorld.reset(): no sessions, no searches, no handlers of finished screens. */
	static void forget() {
		sessions.clear();
		search++;
		smartConfig++;
		JniIntf.set_session_notifier(null);
		JniIntf.set_search_notifier(null);
		JniIntf.set_search_notifier2(null);
	}

	public static Session session(int id) {
		return sessions.get(id);
	}

	/** A camera left the LAN: each of its sessions is lost. */
	static void connectionLost(CameraWorld.Camera c) {
		for (Session s : sessions.values()) {
			if (s.state >= 0 && c.did.equalsIgnoreCase(s.did)) {
				stopVideo(s);
				stopRecord(s);
				s.state = -1;
				JniIntf.on_session_notify(s.id, 3, 0, 0);
			}
		}
	}

	static void reply(final Session s, final int code, final int result) {
		CameraWorld.post(() -> {
			if (sessions.get(s.id) == s) JniIntf.on_session_notify(s.id, 4, code, result);
		}, REPLY_TIME);
	}

	static Session connected(int id) {
		Session s = sessions.get(id);
		return s != null && s.state >= 1 ? s : null;
	}

	@Implementation
	protected static int native_initialize(int buffer_size) {
		return 0;
	}

	@Implementation
	protected static int native_media_initialize(Object mediaHandler) {
		return 0;
	}

	@Implementation
	protected static int native_media_finalize() {
		return 0;
	}

	/**
	 * The handle comes at once, connecting; a second later the camera answers: unknown or not on
	 * the LAN gives -1, a wrong password -2, otherwise connected.
	 */
	@Implementation
	protected static int native_open_session(String szUsername, String szPassword, int mode) {
		final Session s = new Session();
		s.id = nextId++;
		s.did = szUsername;
		s.password = szPassword;
		s.mode = mode;
		sessions.put(s.id, s);
		CameraWorld.post(() -> {
			if (sessions.get(s.id) != s || s.state != 0) return;
			CameraWorld.Camera c = s.camera();
			if (c == null || !c.onLan()) {
				s.state = -1;
				JniIntf.on_session_notify(s.id, 0, 0, 0);
				return;
			}
			JniIntf.on_session_notify(s.id, 0, 1, 0);
			boolean ok = c.password.equals(s.password);
			s.state = ok ? 1 : -2;
			JniIntf.on_session_notify(s.id, 2, ok ? 1 : 0, 0);
			if (ok && s.video) startVideo(s);
		}, CONNECT_TIME);
		return s.id;
	}

	@Implementation
	protected static int native_check_session(int session_handle, String szUsername) {
		Session s = sessions.get(session_handle);
		return s != null && szUsername != null && szUsername.equalsIgnoreCase(s.did) ? s.state : -1;
	}

	@Implementation
	protected static int native_close_session(int session_handle, boolean closeHandle) {
		Session s = sessions.remove(session_handle);
		if (s == null) return -1;
		stopRecord(s);
		return 0;
	}

	@Implementation
	protected static int native_get_session_info(int session_handle, SessionInfo szSessionInfo) {
		Session s = sessions.get(session_handle);
		if (s == null) return -1;
		CameraWorld.Camera c = s.camera();
		if (szSessionInfo != null && c != null) {
			boolean streaming = s.state == 2;
			int bits = (c.sdRecording ? 1 : 0) | (c.laserAuto ? 2 : 0) | (s.recordPath != null ? 0x1000 : 0);
			boolean relay = c.relay || (s.mode & (JniIntf.P2P_CONNECT_FORCE_RELAY | JniIntf.P2P_CONNECT_FORCE_TCP_RELAY)) != 0;
			szSessionInfo.setSessionInfo(0, 0, streaming ? c.fps : 0, streaming ? c.kbps * 1024 / 8 : 0, relay ? 1 : 0, c.flags, bits,
				c.viewers + watching(c), s.recordPath != null ? (int)(SystemClock.uptimeMillis() - s.recordStart) : 0);
		}
		return s.state;
	}

	static int watching(CameraWorld.Camera c) {
		int n = 0;
		for (Session s : sessions.values())
			if (s.video && s.state >= 1 && c.did.equalsIgnoreCase(s.did)) n++;
		return n;
	}

	/**
	 * With a surface the video starts (state 2 and event 129 once prerolled; busy, ioctrl 31, when
	 * the camera's viewers are at its limit). Without one it stops, and the last frame is written
	 * to szAppInfo when that names a file.
	 */
	@Implementation
	protected static int native_active(int session_handle, Object renderHandler, String szAppInfo) {
		Session s = sessions.get(session_handle);
		if (s == null) return -1;
		if (renderHandler != null) {
			if (!s.video) {
				s.video = true;
				if (s.state == 1) startVideo(s);
			}
		} else {
			stopVideo(s);
			if (szAppInfo != null && s.framed && !writeFrame(s, szAppInfo, 80)) return -1;
		}
		return 0;
	}

	static void startVideo(final Session s) {
		CameraWorld.Camera c = s.camera();
		if (c.viewers + watching(c) > c.maxViewers) {
			s.video = false;
			reply(s, 31, 0);
			return;
		}
		CameraWorld.post(() -> {
			if (sessions.get(s.id) != s || s.state != 1 || !s.video) return;
			s.state = 2;
			s.framed = true;
			JniIntf.on_session_notify(s.id, 5, 129, 0);
		}, PREROLL_TIME);
	}

	static void stopVideo(Session s) {
		s.video = false;
		s.event = -1;
		if (s.state == 2) s.state = 1;
	}

	/** Draws the camera's current frame, a plain picture in a colour of its own, as JPEG or PNG. */
	static boolean writeFrame(Session s, String path, int quality) {
		Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff000000 | (s.did.toUpperCase().hashCode() & 0xffffff));
		try (OutputStream out = new FileOutputStream(path)) {
			return frame.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected static int native_snapshot(int session_handle, int screen_type, String szFileName) {
		Session s = sessions.get(session_handle);
		return s != null && s.state == 2 && writeFrame(s, szFileName, screen_type) ? 0 : -1;
	}

	/** Records the stream into szFileName until stopped or max_elapse ms have passed. */
	@Implementation
	protected static int native_start_record(int session_handle, final String szFileName, int max_elapse, int duration) {
		final Session s = sessions.get(session_handle);
		if (s == null || s.state != 2 || s.recordPath != null) return -1;
		s.recordPath = szFileName;
		s.recordStart = SystemClock.uptimeMillis();
		CameraWorld.post(() -> {
			if (szFileName.equals(s.recordPath)) stopRecord(s);
		}, max_elapse);
		return 0;
	}

	@Implementation
	protected static int native_stop_record(int session_handle) {
		Session s = sessions.get(session_handle);
		return s != null && stopRecord(s) ? 0 : -1;
	}

	static boolean stopRecord(Session s) {
		if (s.recordPath == null) return false;
		String text = "recording of " + s.did + ", " + (SystemClock.uptimeMillis() - s.recordStart) + " ms\n";
		try (OutputStream out = new FileOutputStream(s.recordPath)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		} finally {
			s.recordPath = null;
		}
		return true;
	}

	/**
	 * Ioctrls the camera answers: 51 nick name ready, 23 device info ready, 24/25 manual record
	 * on its card start/stop (result -1 without room on a card).
	 */
	@Implementation
	protected static int native_send_ioctrl(int session_handle, int ioctrl, long param1, long param2) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		CameraWorld.Camera c = s.camera();
		int result = 0;
		if (ioctrl == JniIntf.IOCTRL_MANUAL_REC_START) {
			if (c.freeMB > 0) c.sdRecording = true;
			else result = -1;
		} else if (ioctrl == JniIntf.IOCTRL_MANUAL_REC_STOP) {
			c.sdRecording = false;
		} else if (ioctrl != JniIntf.IOCTRL_GET_NICK_NAME && ioctrl != JniIntf.IOCTRL_GET_DEVINFO) {
			return -1;
		}
		reply(s, ioctrl, result);
		return 0;
	}

	@Implementation
	protected static String native_get_nick_name(int session_handle) {
		Session s = connected(session_handle);
		return s != null ? s.camera().nick : null;
	}

	@Implementation
	protected static int native_set_nick_name(int session_handle, String nick_name) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		s.camera().nick = nick_name;
		reply(s, JniIntf.IOCTRL_SET_NICK_NAME, 0);
		return 0;
	}

	@Implementation
	protected static int native_set_timezone_info(int session_handle, TimeZoneInfo szTimeZoneInfo) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		s.camera().zone = szTimeZoneInfo.GetZone();
		reply(s, JniIntf.IOCTRL_SET_TIMEZONE, 0);
		return 0;
	}

	@Implementation
	protected static int native_set_timedate(int session_handle, long time_seconds) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		s.camera().clock = time_seconds;
		return 0;
	}

	/** The old password must be the camera's; the session stays, the new one is the camera's. */
	@Implementation
	protected static int native_change_pwd(int session_handle, String oldpassword, String newpassword, boolean isAutoLogin) {
		Session s = connected(session_handle);
		if (s == null || !s.camera().password.equals(oldpassword)) return -1;
		s.camera().password = newpassword;
		s.password = newpassword;
		reply(s, JniIntf.IOCTRL_CHANGE_PWD, 0);
		return 0;
	}

	@Implementation
	protected static int native_auth_admin(int session_handle, String szPassword) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		reply(s, JniIntf.IOCTRL_AUTH_ADMIN, s.camera().admin.equals(szPassword) ? 0 : -1);
		return 0;
	}

	/** Replies 41 with 1 when the vendor offers newer firmware than the camera runs, else 0. */
	@Implementation
	protected static int native_fw_upgrade_check(int session_handle, String query_url, int cmd_out) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		CameraWorld.Camera c = s.camera();
		reply(s, JniIntf.IOCTRL_UPGRADE_CHECK, c.fwLatest > c.fw ? 1 : 0);
		return 0;
	}

	@Implementation
	protected static int native_fw_upgrade_info(int session_handle, VersionInfo szInfo) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		CameraWorld.Camera c = s.camera();
		szInfo.setVersionInfo(c.fwLatest, c.fw, c.fwNotes);
		return 0;
	}

	/** The camera fetches the newest firmware and runs it; replies 42 when done. */
	@Implementation
	protected static int native_fw_upgrade_proc(int session_handle, String szDeviceKey) {
		final Session s = connected(session_handle);
		if (s == null || s.camera().fwLatest <= s.camera().fw) return -1;
		CameraWorld.post(() -> {
			CameraWorld.Camera c = s.camera();
			c.fw = c.fwLatest;
			if (sessions.get(s.id) == s) JniIntf.on_session_notify(s.id, 4, JniIntf.IOCTRL_UPGRADE_PROC, 0);
		}, UPGRADE_TIME);
		return 0;
	}

	/** The camera's card, total and free in MB. */
	@Implementation
	protected static int native_get_device_info(int session_handle, DeviceInfo szDeviceInfo) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		szDeviceInfo.setDeviceInfo(s.camera().totalMB, s.camera().freeMB);
		return 0;
	}

	/**
	 * Custom controls (ioctrl 39), each answered with p2 = command << 16 | value: 0 ring, 1 treat,
	 * 2 play, 3 joystick (param: x in bits 16-23, y in 24-31; param2 0 manual move, 1 laser auto,
	 * 2 stop), 0x10 IR button param, 0x12 lock flags (the value), 0x13 laser calibration step
	 * param (step 3 with param2 1 saves it).
	 */
	@Implementation
	protected static int native_custom_control(int session_handle, int command, int param, int param2) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		CameraWorld.Camera c = s.camera();
		int value = 0;
		switch (command) {
		case JniIntf.CUSTOM_CTRL_PETCAM_RING: c.rings++; break;
		case JniIntf.CUSTOM_CTRL_PETCAM_FEED: c.treats++; break;
		case JniIntf.CUSTOM_CTRL_PETCAM_PLAY: c.plays++; break;
		case JniIntf.CUSTOM_CTRL_PETCAM_JOYSTICK:
			c.laserAuto = param2 == 1;
			c.joyX = param2 == 0 ? (byte)(param >> 16) : 0;
			c.joyY = param2 == 0 ? (byte)(param >> 24) : 0;
			c.joyMoves++;
			break;
		case JniIntf.CUSTOM_CTRL_PETCAM_IRCONTROL: c.ir = param; break;
		case JniIntf.CUSTOM_CTRL_PETCAM_GETLOCKSTATE: value = c.lock; break;
		case JniIntf.CUSTOM_CTRL_PETCAM_LASER_CALIBRATION:
			c.calibration = param;
			if (param == JniIntf.LASER_CALIBRATION_STOP && param2 == 1) c.calibrated = true;
			break;
		}
		reply(s, JniIntf.IOCTRL_CUSTOM_CONTROL, (command << 16) | (value & 0xffff));
		return 0;
	}

	@Implementation
	protected static int native_set_mute(int session_handle, boolean isActive) {
		Session s = sessions.get(session_handle);
		if (s == null) return -1;
		s.muted = isActive;
		return 0;
	}

	/** The app's voice plays on the camera's speaker while talk is on. */
	@Implementation
	protected static int native_set_talk(int session_handle, boolean isTalk, boolean isRecAudio) {
		Session s = connected(session_handle);
		if (s == null) return -1;
		s.talk = isTalk;
		s.camera().talking = isTalk;
		return 0;
	}

	@Implementation
	protected static int native_get_talk(int session_handle) {
		Session s = sessions.get(session_handle);
		return s == null ? -1 : s.talk ? 1 : 0;
	}

	@Implementation
	protected static int native_set_recv_mode(int session_handle, int channel, int recv_mode) {
		Session s = sessions.get(session_handle);
		if (s == null) return -1;
		s.channel = channel;
		s.recvMode = recv_mode;
		return 0;
	}

	@Implementation
	protected static int native_set_scale(int session_handle, int scale_factor, int center_x, int center_y) {
		Session s = sessions.get(session_handle);
		if (s == null) return -1;
		s.scale = scale_factor;
		s.scaleX = center_x;
		s.scaleY = center_y;
		return 0;
	}

	/**
	 * Plays event event_index of the camera's card: play_ctrl 0 starts it (state 2 and event 129
	 * once prerolled), 1 stops, 2 pauses, 3 resumes.
	 */
	@Implementation
	protected static int native_play_event(int session_handle, int event_index, int play_ctrl, Object renderHandler) {
		final Session s = connected(session_handle);
		if (s == null) return -1;
		long now = SystemClock.uptimeMillis();
		switch (play_ctrl) {
		case JniIntf.PLAY_CTRL_START:
			if (event_index < 0 || event_index >= s.camera().events.length) return -1;
			s.event = event_index;
			s.playStart = now;
			s.pausedAt = 0;
			s.pausedFor = 0;
			CameraWorld.post(() -> {
				if (sessions.get(s.id) != s || s.state != 1 || s.event < 0) return;
				s.state = 2;
				JniIntf.on_session_notify(s.id, 5, 129, 0);
			}, PREROLL_TIME);
			break;
		case JniIntf.PLAY_CTRL_STOP:
			stopVideo(s);
			break;
		case JniIntf.PLAY_CTRL_PAUSE:
			if (s.pausedAt == 0) s.pausedAt = now;
			break;
		case JniIntf.PLAY_CTRL_RESUME:
			if (s.pausedAt != 0) s.pausedFor += now - s.pausedAt;
			s.pausedAt = 0;
			break;
		}
		return 0;
	}

	@Implementation
	protected static int native_playback_duration(int session_handle) {
		Session s = connected(session_handle);
		return s != null && s.event >= 0 ? s.camera().events[s.event] * 1000 : -1;
	}

	@Implementation
	protected static int native_playback_elapse(int session_handle) {
		Session s = connected(session_handle);
		if (s == null || s.event < 0 || s.state != 2) return -1;
		long end = s.pausedAt != 0 ? s.pausedAt : SystemClock.uptimeMillis();
		return (int)Math.min(end - s.playStart - s.pausedFor, native_playback_duration(session_handle));
	}

	/**
	 * Each camera on the LAN answers about half a second after the start and again every second
	 * while the search lasts; "over" (code 1) comes when dwTimeout ms have passed.
	 */
	@Implementation
	protected static int native_search_start(int cast_mode, final int dwTimeout) {
		final int id = ++search;
		final long end = SystemClock.uptimeMillis() + dwTimeout;
		CameraWorld.post(new Runnable() {
			public void run() {
				if (id != search) return;
				for (CameraWorld.Camera c : CameraWorld.cameras())
					if (c.onLan()) JniIntf.on_search_notify(c.did, c.name, JniIntf.IPC_SEARCH_OK, 0);
				if (SystemClock.uptimeMillis() + SEARCH_REPEAT_TIME < end) CameraWorld.post(this, SEARCH_REPEAT_TIME);
			}
		}, SEARCH_ANSWER_TIME);
		CameraWorld.post(() -> {
			if (id != search) return;
			search++;
			JniIntf.on_search_notify(null, null, JniIntf.IPC_SEARCH_TIMEOUT, 0);
		}, dwTimeout);
		return 0;
	}

	@Implementation
	protected static int native_search_stop() {
		search++;
		return 0;
	}

	/**
	 * Smart config sends the Wi-Fi's ssid and key (wifi_password) to the cameras waiting for
	 * setup; those for which they fit a network join it after a while and are reported (code 0).
	 * "Over" (code 1) comes when dwTimeout ms have passed.
	 */
	@Implementation
	protected static int native_smart_config_start(final String ssid, final String wifi_password, String mode, int dwTimeout) {
		final int id = ++smartConfig;
		for (final CameraWorld.Camera c : CameraWorld.cameras()) {
			if (!c.waitingForSetup()) continue;
			CameraWorld.post(() -> {
				if (id == smartConfig && CameraWorld.join(c, ssid, wifi_password))
					JniIntf.on_search_notify(c.did, c.name, JniIntf.IPC_SEARCH_OK, 0);
			}, JOIN_TIME);
		}
		CameraWorld.post(() -> {
			if (id != smartConfig) return;
			smartConfig++;
			JniIntf.on_search_notify(null, null, JniIntf.IPC_SEARCH_TIMEOUT, 0);
		}, dwTimeout);
		return 0;
	}

	@Implementation
	protected static int native_smart_config_stop() {
		smartConfig++;
		return 0;
	}
}
