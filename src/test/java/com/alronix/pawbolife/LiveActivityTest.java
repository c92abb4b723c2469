/*
 * Robolectric tests that drive LiveActivity the way a user would. Each test stores a camera with
 * list and starts MainActivity, then taps the play button or builds the intent itself through
 * live. run lets real time pass so the activity's 500 ms timer thread can act, while idle moves
 * the main looper clock. v, click, text, shown and image read the live view's widgets, session
 * reads the session of camera 0, and cam holds the world's record of what the app sent the camera.
 */
package com.alronix.pawbolife;

import static org.junit.Assert.*;
import static com.alronix.pawbolife.Host.idle;
import static com.alronix.pawbolife.Host.stored;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.CameraWorld;
import stubs.ShadowJniIntf;

/**
 * The live view's jobs, each run from the app's start (the camera list's play button,
 * or the "guest" DID extra) against the camera stand-in's world (stubs/camera/data/world.txt):
 * 101 Living Room online with a card and two events, 103 Bedroom whose password the app is not
 * given, 106 Kitchen with older firmware. Then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	/**
	 * DIDs of the three cameras the tests use. Each test picks one and stores it under its own
	 * name and password.
	 */
	static final String LIVING = "PETC-000101-KXRTE", BEDROOM = "PETC-000103-JHTYU", KITCHEN = "PETC-000106-RFVGT";
	JCameraApp app;
	ActivityController<MainActivity> main;
	ActivityController<LiveActivity> ctl;
	LiveActivity live;
	/**
	 * Set by list. Tests read its counters and fields (rings, treats, joystick, ir, calibration,
	 * firmware) to see what reached the camera.
	 */
	CameraWorld.Camera cam;

	@Before
	public void setUp() {
		CameraWorld.reset();
		app = (JCameraApp) RuntimeEnvironment.getApplication();
		// Granted up front so no permission prompt holds up the activities.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		// the host plays the app's sounds
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// 0 keeps both guide views hidden. The guide test sets show_guide_view back to 1 before it
		// starts anything.
		Util.setSharedInt(app, "show_top_guide_view", 0);
		Util.setSharedInt(app, "show_guide_view", 0);
	}

	@After
	public void tearDown() {
		// Skipped when no live view was started or the test already destroyed it.
		if (ctl != null && !live.isDestroyed())
			ctl.pause().stop().destroy(); // stops the live view's timer thread
	}

	/** Stores a camera as the wizard did on an earlier run and starts the list as the launcher would. */
	void list(String name, String did, String pwd) throws Exception {
		Host.store(app, name, did, pwd);
		cam = CameraWorld.camera(did);
		// setup takes the activity through create, start and resume, as a launch would.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Four seconds of looper time, so the list's rows are in place before play looks for one.
		idle(4000);
	}

	/** Taps the play button of the list's online row and starts what it opens. */
	void play() {
		((ListView) main.get().findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.btn_play).performClick();
		// The list only records the intent it started, so live has to start it by hand.
		live(shadowOf(main.get()).getNextStartedActivity());
	}

	/** Starts the live view as Android would: the list goes to the back, the video view gets its surface. */
	void live(Intent intent) {
		// The list is paused and stopped first, the order Android uses when another activity
		// covers it.
		main.pause().stop();
		ctl = Robolectric.buildActivity(LiveActivity.class, intent).setup();
		live = ctl.get();
		((TextureView) v(R.id.live_view2)).setSurfaceTexture(new SurfaceTexture(false));
	}

	/** Lets the live view's timer (a real thread, every 500 ms) tick n times, and the camera answer. */
	static void run(int ticks) throws InterruptedException {
		for (int i = 0; i < ticks; i++) {
			// A real sleep is needed because the timer runs on its own thread, which the looper
			// clock does not move. The idle then runs what that thread posted.
			Thread.sleep(500);
			idle(500);
		}
	}

	View v(int id) {
		return live.findViewById(id);
	}

	void click(int id) {
		assertTrue(v(id).performClick());
		idle(0);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	boolean shown(int id) {
		return v(id).getVisibility() == View.VISIBLE;
	}

	int image(int id) {
		// Compares icons by the resource they were made from, not by pixels.
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	ShadowJniIntf.Session session() {
		return ShadowJniIntf.session(app.GetCamera(0).getSessionId());
	}

	/** The last file handed to the media scanner. */
	File scanned() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is looked at, and it must be a media scan.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		return new File(scan.getData().getPath());
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	static MotionEvent touch(long t, int action, float... xy) {
		// xy holds one x, y pair per finger. Example: four floats make two pointers with ids 0 and
		// 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = pc[i].size = 1;
		}
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Two fingers on the video moving apart (or together) from span a to span b, in pixels. */
	void pinch(float a, float b) {
		View video = v(R.id.live_view2);
		long t = SystemClock.uptimeMillis();
		float land = a < b ? a - 40 : a + 40; // the fingers land, then the pinch starts at span a
		// The first finger lands alone at the left end of the landing span, centred on x 300.
		video.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300 - land / 2, 200));
		// Step -1 puts the second finger down at the landing span, and steps 0 to 10 move from
		// span a to span b in tenths. Example: pinch(200, 400) lands at 160, then moves 200, 220,
		// … 400.
		for (int i = -1; i <= 10; i++) {
			float s = i < 0 ? land : a + (b - a) * i / 10;
			// Shifting 1 by 8 bits puts pointer index 1 into the action, marking the second finger
			// as the one going down or up.
			video.dispatchTouchEvent(touch(t += 10, i < 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : MotionEvent.ACTION_MOVE,
					300 - s / 2, 200, 300 + s / 2, 200));
		}
		video.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_UP | 1 << 8, 300 - b / 2, 200, 300 + b / 2, 200));
		video.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_UP, 300 - b / 2, 200));
		// Half a second of looper time lets work posted after the gesture run before the checks.
		idle(500);
	}

	/** One finger taps the video. */
	void tap() {
		View video = v(R.id.live_view2);
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300, 200));
		// 50 ms between down and up is far short of a long press, so the touch counts as a tap.
		video.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 300, 200));
		idle(500);
	}

	@Test
	public void connectAndWatch() throws Exception {
		// Set before the list starts, so the camera has these values from the first connect.
		CameraWorld.set(LIVING, "viewers", "1");
		CameraWorld.set(LIVING, "fps", "5");
		CameraWorld.set(LIVING, "lock", "0x0F");
		list("Cam", LIVING, "paws2024");
		play();
		// After two ticks, about a second, the connection is still under way.
		run(2);
		assertTrue(shown(R.id.layout_connecting));
		assertEquals(live.getString(R.string.connting2yourcamera), text(R.id.state_info));
		// After eight more ticks, about five seconds in all, the stream is up and the overlay is
		// gone.
		run(8);
		assertFalse(shown(R.id.layout_connecting));
		// The status line shows the link type, the frame rate set above and a bitrate.
		assertEquals("P2P 5 fps 512 kbps", text(R.id.state_info));
		// The stored name "Cam" has been replaced by the camera's own name, Living Room, while the
		// DID and password are kept.
		assertEquals("Living Room:" + LIVING + ":paws2024", stored(app)); // the camera's nick name
		assertTrue(cam.clock > 0);
		assertTrue(shown(R.id.icon_user));
		assertTrue(shown(R.id.icon_link));
		// the lock flags
		assertFalse(v(R.id.btn_setting).isEnabled());
		assertFalse(v(R.id.btn_mute).isEnabled());
		assertFalse(shown(R.id.joystickView));
		assertFalse(shown(R.id.btn_show_toy));
	}

	@Test
	public void controls() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		run(10);
		click(R.id.btn_ring);
		click(R.id.btn_feed);
		// Two feed taps in a row give one treat, because the second falls inside the treat
		// throttle traced in petCameraCtrlThrottleAndJoystickPacking. Rings are not throttled that
		// way.
		click(R.id.btn_feed);
		assertEquals(1, cam.rings);
		assertEquals(1, cam.treats);
		click(R.id.btn_laser);
		run(2);
		// The first laser click switches the camera to automatic and hides the joystick. The
		// second click shows the joystick again for manual aiming.
		assertTrue(cam.laserAuto);
		assertFalse(shown(R.id.joystickView));
		click(R.id.btn_laser);
		run(2);
		assertTrue(shown(R.id.joystickView));
		View stick = v(R.id.joystickView);
		long t = SystemClock.uptimeMillis();
		// A press at the top centre of the stick is recorded by the camera as joyY 127 within the
		// second that follows.
		stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0, 0));
		idle(1000);
		assertEquals(127, cam.joyY);
		assertTrue(cam.joyMoves <= 2 + 4); // two laser clicks, then a move every 250 ms at most
		stick.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0, 0));
		assertEquals(0, cam.joyY); // the release stops the laser, however soon after a move
		click(R.id.btn_show_toy);
		assertTrue(shown(R.id.layout_toys));
		// The toy panel's third number button sends 3 as the camera's ir value.
		click(R.id.btn_num3);
		assertEquals(3, cam.ir);
		click(R.id.btn_mute);
		assertTrue(session().muted);
		assertEquals(R.drawable.ic_volume_off, image(R.id.btn_mute));
		// Holding the mic button opens talk to the camera, and the talk icon shows it.
		assertTrue(v(R.id.btn_mic).performLongClick());
		idle(300);
		assertTrue(shown(R.id.icon_talk));
		assertTrue(cam.talking);
		// The release is sent straight to the button, because performLongClick produces no touch
		// events.
		v(R.id.btn_mic).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle(300);
		assertFalse(shown(R.id.icon_talk));
		assertFalse(cam.talking);
	}

	@Test
	public void snapshotAndRecord() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		run(10);
		click(R.id.btn_snap);
		// The picture is saved on a later tick, so one tick passes before the last scan is read.
		run(1);
		assertTrue(scanned().getName().endsWith(".jpg") && scanned().length() > 0);
		click(R.id.btn_rec);
		// Three ticks, about 1.5 s, of recording keep the timer under ten seconds, which matches
		// 00:00:0x.
		run(3);
		assertEquals(R.drawable.ic_recording, image(R.id.btn_rec));
		assertTrue(shown(R.id.text_rectime));
		assertTrue(text(R.id.text_rectime).matches("00:00:0\\d"));
		click(R.id.btn_rec);
		// Stopping writes and scans the file at once. The record icon returns only after the next
		// tick.
		assertTrue(scanned().getName().endsWith(".mp4") && scanned().length() > 0);
		run(1);
		assertEquals(R.drawable.ic_record, image(R.id.btn_rec));
		// the card fills up: the next device info cycle tells it
		CameraWorld.set(LIVING, "storage", "16384/0");
		// Ten seconds of looper time and two timer ticks pass before the next record tap.
		idle(10000);
		run(2);
		click(R.id.btn_rec);
		// With free space 0, the record tap only reports a full card and opens no recording.
		assertEquals(live.getString(R.string.sdmemfull), text(R.id.state_info));
		assertNull(session().recordPath);
		CameraWorld.set(LIVING, "storage", "0/0");
		idle(10000);
		run(2);
		// After storage 0/0 the record tap starts no recording either.
		click(R.id.btn_rec);
		assertNull(session().recordPath);
	}

	@Test
	public void trouble() throws Exception {
		// The stored password is wrong, and the live view is opened by the guest extra instead of
		// the list's play button.
		list("Cam", BEDROOM, "wrong");
		live(new Intent(app, LiveActivity.class).putExtra("guest", BEDROOM));
		run(6);
		// A wrong password brings up the password input under the matching title.
		assertTrue(shown(R.id.layout_input));
		assertEquals(live.getString(R.string.wrong_password), text(R.id.title_reconnect));
		click(R.id.ic_reconnect); // its help
		assertTrue(shown(R.id.layout_retryinfo));
		// The help for a wrong password has no support button, unlike the help for the unreachable
		// camera later in this test.
		assertFalse(shown(R.id.btn_support));
		click(R.id.btn_back2retry);
		EditText pwd = (EditText) v(R.id.edit_input);
		pwd.requestFocus();
		shadowOf(live).setCurrentFocus(pwd); // the user taps the field
		pwd.setText("moonlight9");
		click(R.id.btn_input);
		// Sending the new password stores it at once, before the connection is made.
		assertEquals("Cam:" + BEDROOM + ":moonlight9", stored(app));
		run(8);
		assertFalse(shown(R.id.layout_overlay));
		assertTrue(text(R.id.state_info).startsWith("P2P"));
		// the camera goes away
		CameraWorld.set(BEDROOM, "state", "off");
		idle(0);
		// The retry view is up after only the work already posted has run.
		assertTrue(shown(R.id.layout_retry));
		click(R.id.ic_reconnect);
		// For an unreachable camera the help offers an app reset and a support button that opens a
		// view intent.
		assertTrue(shown(R.id.btn_resetapp));
		click(R.id.btn_support);
		assertEquals(Intent.ACTION_VIEW, shadowOf(live).getNextStartedActivity().getAction());
		click(R.id.btn_back2retry);
		CameraWorld.set(BEDROOM, "state", "lan");
		click(R.id.btn_reconnect);
		run(8);
		assertFalse(shown(R.id.layout_overlay));
		// no network while the user is away
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, NetworkCheck.isNetworkAvailable answers false.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Pausing and resuming makes the live view look at the network again, and it shows the
		// network error.
		ctl.pause().resume();
		assertEquals(live.getString(R.string.warning_networkerror), text(R.id.title_reconnect));
		// back, but the camera has as many viewers as it takes
		shadowOf(cm).setActiveNetworkInfo(net);
		CameraWorld.set(BEDROOM, "viewers", "4");
		ctl.pause().resume();
		run(8);
		// The camera taking no more viewers shows as busy, and the overlay stays up.
		assertEquals(live.getString(R.string.connection_busy), text(R.id.title_reconnect));
		assertTrue(shown(R.id.layout_overlay));
	}

	@Test
	public void laserCalibration() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		run(10);
		// A long press on the settings button opens calibration and moves the camera to step 0.
		assertTrue(v(R.id.btn_setting).performLongClick());
		assertTrue(shown(R.id.layout_calib));
		click(R.id.btn_cancel);
		assertFalse(shown(R.id.layout_calib));
		// Cancel closes the panel and leaves the camera at step 3.
		assertEquals(3, cam.calibration);
		assertTrue(v(R.id.btn_setting).performLongClick());
		assertEquals(0, cam.calibration);
		// Each next tap moves the camera on one step. After the second tap the button reads save,
		// and tapping it closes the panel and marks the camera calibrated.
		click(R.id.btn_next);
		assertEquals(1, cam.calibration);
		click(R.id.btn_next);
		assertEquals(live.getString(R.string.save), text(R.id.btn_next));
		assertFalse(cam.calibrated);
		click(R.id.btn_next);
		assertFalse(shown(R.id.layout_calib));
		assertTrue(cam.calibrated);
	}

	/** Opens the settings the live view asked for, as Android would; returns its controller. */
	ActivityController<SettingsActivity> settings(int view) {
		// The live view starts settings for a result, and the view extra picks the settings page.
		Intent intent = shadowOf(live).getNextStartedActivityForResult().intent;
		assertEquals(view, intent.getIntExtra("view", -1));
		// The live view is paused, settings are created, then the live view is stopped, the order
		// Android uses when one activity covers another.
		ctl.pause();
		ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		ctl.stop();
		assertTrue(session().video); // kept open for the settings
		return sc;
	}

	/** The settings finish; the live view comes back with their result. */
	void back(ActivityController<SettingsActivity> sc) {
		sc.pause();
		// The live view is restarted before its result arrives. Resume comes last and is skipped
		// when that result made the live view finish.
		ctl.restart();
		shadowOf(live).receiveResult(sc.getIntent(), shadowOf(sc.get()).getResultCode(), shadowOf(sc.get()).getResultIntent());
		if (!live.isFinishing())
			ctl.resume();
		// Settings are stopped and destroyed only after the live view is back.
		sc.stop().destroy();
	}

	@Test
	public void settings() throws Exception {
		list("Cam", KITCHEN, "kibble77");
		play();
		run(10);
		// the firmware check found newer firmware
		ActivityController<SettingsActivity> sc = settings(12);
		assertTrue(((TextView) sc.get().findViewById(R.id.settings_fw_new)).getText().toString().contains("2.1.0.5"));
		sc.get().findViewById(R.id.settings_fw_upgrade).performClick();
		// Fourteen ticks, about seven seconds, for the upgrade to bring the camera to its latest
		// firmware.
		run(14);
		assertEquals(cam.fwLatest, cam.fw);
		sc.get().onBackPressed();
		back(sc);
		click(R.id.btn_setting);
		sc = settings(0);
		// The reset, once confirmed in its dialog, removes every stored camera, starts the wizard
		// with the guide flag back at 1 and finishes the live view.
		sc.get().findViewById(SettingsActivity.VIEW_CTLID_RESET).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		back(sc);
		assertEquals(0, DatabaseHelper.getCount(app, "TabCameras"));
		assertTrue(app.GetCameraList().isEmpty());
		assertEquals(".WizardActivity", started(live));
		assertEquals(1, Util.getSharedInt(app, "show_guide_view"));
		assertTrue(live.isFinishing());
	}

	@Test
	public void guide() throws Exception {
		Util.setSharedInt(app, "show_guide_view", 1);
		list("Cam", LIVING, "paws2024");
		play();
		run(10);
		assertTrue(shown(R.id.layout_guideview));
		((ViewPager) v(R.id.pager)).setCurrentItem(2);
		assertEquals(live.getString(R.string.got_it), text(R.id.btn_skip));
		click(R.id.btn_skip);
		assertFalse(shown(R.id.layout_guideview));
		assertEquals(0, Util.getSharedInt(app, "show_guide_view"));
	}

	@Test
	public void playback() throws Exception {
		list("Cam", LIVING, "paws2024");
		app.GetEventList().add(new JCameraApp.EventItem(1, 1700000000L, 0));
		// play 0 names the event just added, the first in the app's list, so the session plays it
		// back instead of showing live video.
		live(new Intent(app, LiveActivity.class).putExtra("focused", 0).putExtra("play", 0));
		run(10);
		assertEquals(1, session().event);
		// The start of the status line is the event's time in the default time zone, followed by a
		// channel label and the position over a length of 00:45.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
		// The status text is also the failure message, to show what did not match.
		assertTrue(text(R.id.state_info), text(R.id.state_info).matches(date + "  CH1 00:0\\d/00:45"));
	}

	@Test
	public void zoomTapAndHome() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		run(10);
		pinch(200, 400);
		// Doubling the finger span sets scale 2 and the 2x zoom icon.
		assertEquals(2, session().scale);
		assertEquals(R.drawable.ic_zoom2x, image(R.id.icon_zoom));
		// One tap hides the controls and a second tap shows them again.
		tap();
		assertFalse(shown(R.id.btn_mic));
		tap();
		assertTrue(shown(R.id.btn_mic));
		click(R.id.btn_home);
		// Home finishes the live view.
		assertTrue(live.isFinishing());
	}

	// The rules the jobs rest on

	@Test
	public void retryViewPriorities() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		// Traced below: -3 cannot replace -1, while -2 can and stays when -1 follows. -4 shows the
		// support button and -5 hides it. 0 clears everything, after which even -3 shows.
		live.ShowRetryView(-1);
		assertEquals(live.getString(R.string.connection_broke), text(R.id.title_reconnect));
		live.ShowRetryView(-3); // busy ranks below a broken connection
		assertEquals(live.getString(R.string.connection_broke), text(R.id.title_reconnect));
		live.ShowRetryView(-2);
		live.ShowRetryView(-1);
		assertEquals(live.getString(R.string.wrong_password), text(R.id.title_reconnect));
		live.ShowRetryView(-4);
		assertTrue(shown(R.id.btn_support));
		live.ShowRetryView(-5);
		assertFalse(shown(R.id.btn_support));
		live.ShowRetryView(0);
		assertFalse(shown(R.id.layout_retryinfo) || shown(R.id.layout_overlay));
		live.ShowRetryView(-3);
		assertEquals(live.getString(R.string.connection_busy), text(R.id.title_reconnect));
	}

	@Test
	public void recIndicatorStates() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		// The pairs run in order, each checked right after its own update, so each expected icon
		// follows the state before it. NONE here comes right after RECORDING.
		int[][] stateIcon = {{LiveActivity.REC_STATE_RECORDING, R.drawable.ic_recording}, {LiveActivity.REC_STATE_NONE, R.drawable.ic_recording},
				{LiveActivity.REC_STATE_PENDING_START, R.drawable.ic_record}, {LiveActivity.REC_STATE_MEMORY_FULL, R.drawable.ic_record},
				{LiveActivity.REC_STATE_PENDING_STOP, R.drawable.ic_recording}, {LiveActivity.REC_STATE_NORMAL, R.drawable.ic_record}};
		for (int[] si : stateIcon) {
			live.updateRecIndicator(si[0], false);
			assertEquals(si[1], image(R.id.btn_rec));
		}
	}

	@Test
	public void petCameraCtrlThrottleAndJoystickPacking() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		// Traced below: two rings sent together both arrive (rings 2). A treat at 0 ms arrives,
		// the one at 2999 ms is dropped and the one at 3000 ms arrives (treats 2).
		live.postPetCameraCtrl(0, 0, 0);
		live.postPetCameraCtrl(0, 0, 0);
		live.postPetCameraCtrl(1, 0, 0);
		idle(2999);
		live.postPetCameraCtrl(1, 0, 0);
		assertEquals(2, cam.rings);
		assertEquals(1, cam.treats);
		idle(1);
		live.postPetCameraCtrl(1, 0, 0);
		assertEquals(2, cam.treats);
		// Joystick moves go out at most once per 250 ms. The move at 249 ms is dropped and the one
		// at 250 ms arrives, with its values unchanged and signs kept.
		live.postJoyStickMove(127, -127, 0);
		idle(249);
		live.postJoyStickMove(-5, 3, 0);
		assertEquals(127, cam.joyX);
		assertEquals(-127, cam.joyY);
		idle(1);
		live.postJoyStickMove(-5, 3, 0);
		assertEquals(-5, cam.joyX);
		assertEquals(3, cam.joyY);
	}

	@Test
	public void scaleSteps() throws Exception {
		list("Cam", LIVING, "paws2024");
		play();
		// Each row is start span, end span and expected scale, applied one after another. 200→280
		// (1.4x) stays at 1, 200→300 (1.5x) gives 2, 200→400 gives 4, then 400→240 (0.6x) gives 2
		// and 400→200 gives 1.
		float[][] spansScale = {{200, 280, 1}, {200, 300, 2}, {200, 400, 4}, {400, 240, 2}, {400, 200, 1}};
		for (float[] ss : spansScale) {
			pinch(ss[0], ss[1]);
			assertEquals((int) ss[2], session().scale);
		}
		assertEquals(R.drawable.ic_zoom1x, image(R.id.icon_zoom));
	}

	@Test
	public void playbackTimeText() throws Exception {
		// The event length of 3600 seconds is what shows as 60:00 below.
		CameraWorld.set(LIVING, "events", "3600");
		list("Cam", LIVING, "paws2024");
		app.GetEventList().add(new JCameraApp.EventItem(0, 1700000000L, 4));
		live(new Intent(app, LiveActivity.class).putExtra("focused", 0).putExtra("play", 0));
		run(10);
		// Moves the looper clock to 59.4 s after playback started, just short of a minute.
		idle(session().playStart + 59_400 - SystemClock.uptimeMillis());
		live.updateState();
		assertTrue(text(R.id.state_info), text(R.id.state_info).endsWith("  00:59/60:00")); // no channel label
		idle(200);
		live.updateState();
		// At 59.6 s the text already reads 01:00, so the position is rounded to the nearest
		// second, not cut.
		assertTrue(text(R.id.state_info).endsWith(" 01:00/60:00"));
	}
}
