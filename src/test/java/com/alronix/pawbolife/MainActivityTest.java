/*
 * Runs MainActivity under Robolectric against the CameraWorld set up for each test and checks what
 * the camera list shows and which screens it starts. setUp resets that world before every test,
 * and store writes saved cameras before start builds the activity. start then lets the looper run
 * for the given number of seconds so sessions can settle. The row, state, icon and dialog helpers
 * read the live ListView and the latest dialog, so they work only after start has set main. Each
 * test changes the world or the preferences, idles the looper again and compares the list's new
 * text and icons.
 */
package com.alronix.pawbolife;

import static org.junit.Assert.*;
import static com.alronix.pawbolife.Host.idle;
import static com.alronix.pawbolife.Host.stored;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.CameraWorld;
import stubs.ShadowJniIntf;

/**
 * The camera list's jobs, run from the app's start against the camera stand-in's world
 * (stubs/camera/data/world.txt): 101 online, 102 off, 103 online with another password.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Used both as the DIDs passed to store and as the keys for CameraWorld.set, so a test can
	 * switch one camera's state while the list is running.
	 */
	static final String ONLINE = "PETC-000101-KXRTE", OFFLINE = "PETC-000102-MWQAZ", LOCKED = "PETC-000103-JHTYU";
	JCameraApp app;
	ActivityController<MainActivity> ctl;
	MainActivity main;

	@Before
	public void setUp() {
		// The world is reset before each test, so a CameraWorld.set made in one test never reaches
		// the next.
		CameraWorld.reset();
		app = (JCameraApp) RuntimeEnvironment.getApplication();
	}

	/** Stores cameras as the wizard did on an earlier run (the guide then counts as seen). */
	void store(String... nameDidPwd) throws Exception {
		// The arguments are flat name, DID, password triples, three strings per camera, in the
		// order the list will show them.
		Host.store(app, nameDidPwd);
		// Without this 0 the first-run guide covers the list, as firstRunGuideShowsUntilSkipped
		// shows when it leaves the preference unset.
		Util.setSharedInt(app, "show_top_guide_view", 0);
	}

	void start(long seconds) {
		// setup() takes the activity through create, start and resume, so timers and sessions
		// begin here; start(6) then advances the looper by 6000 ms.
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		main = ctl.get();
		idle(seconds * 1000);
	}

	View view(int id) {
		return main.findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		idle(0);
	}

	/** The screen started last must be this one. */
	Intent started(Class<?> screen) {
		// getNextStartedActivity consumes the intent, so repeated calls check the started screens
		// one after another in the order they were started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	View row(int position) {
		ListView list = (ListView) view(R.id.list_view);
		// getChildAt counts only the rows on screen, so the list position is shifted by the first
		// visible position; a row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	String state(int position) {
		return ((TextView) row(position).findViewById(R.id.camera_state)).getText().toString();
	}

	static int resId(Drawable d) {
		// A missing drawable yields 0, which matches no resource id, so the assertion fails
		// instead of throwing.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	int playIcon(int position) {
		return resId(((ImageButton) row(position).findViewById(R.id.btn_play)).getDrawable());
	}

	int picture(int position) {
		return resId(((ImageView) row(position).findViewById(R.id.camera_icon)).getDrawable());
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
	}

	/** A finger slides the row sideways across most of the list. */
	void swipe(int position, boolean left) {
		View r = row(position);
		swipe(view(R.id.list_view), r.getTop() + r.getHeight() / 2f, left);
	}

	static void swipe(View view, float y, boolean left) {
		// A left swipe runs from 90% to 10% of the width: on a 320-pixel-wide list, from x 288 to
		// x 32.
		float w = view.getWidth(), from = left ? w * 0.9f : w * 0.1f, to = left ? w * 0.1f : w * 0.9f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
		idle(0);
	}

	/** Drawer and pager slide while the screen is drawn: the display draws a frame after the slide's time. */
	void slide() {
		idle(1000);
		// The 320x480 bitmap is only a target for the draw; the pixels themselves are never read.
		main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// Callbacks posted during the draw run here, so the drawer or pager ends in its final
		// position.
		idle(0);
	}

	static File thumbnail(String did) throws Exception {
		File file = new File(JCameraApp.getThumbnailPath(did, false));
		// The thumbnail folder may not exist yet in a fresh test run, so it is created before the
		// write.
		file.getParentFile().mkdirs();
		// A blank 64x36 PNG is enough, because the tests check only that some picture other than
		// the default background appears, or that the file is gone.
		ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The thumbnail loader decodes on its own thread and answers on the main looper. */
	static void waitForLoader() throws InterruptedException {
		// The loop waits about 400 ms of real time, 20 rounds of 20 ms, and runs the looper after
		// each sleep so the loader's posted answer is delivered.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			idle(0);
		}
	}

	@Test
	public void emptyListShowsHintOpeningFaqAndAddButtonsOpenWizard() {
		Util.setSharedInt(app, "show_top_guide_view", 0);
		start(2);

		assertEquals(View.GONE, view(R.id.list_view).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_jump).getVisibility());
		assertEquals(R.drawable.ic_jumbotron_0, resId(view(R.id.iv_jump).getBackground()));
		TextView hint = (TextView) view(R.id.btm_hint);
		assertEquals(main.getString(R.string.read_before_add_alronix), hint.getText().toString());
		assertTrue((hint.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

		click(R.id.btm_hint);
		started(FaqActivity.class);
		// Each click starts its own WizardActivity, and started() consumes one intent per loop
		// pass, so both buttons are checked.
		for (int id : new int[] {R.id.btn_right, R.id.apply}) {
			click(id);
			Intent intent = started(WizardActivity.class);
			// focused -1 and view 0 are the extras these buttons put into the wizard's intent.
			assertEquals(-1, intent.getIntExtra("focused", 0));
			assertEquals(0, intent.getIntExtra("view", -1));
		}
	}

	@Test
	public void savedCamerasShowTheirSessionStatesAndThumbnail() throws Exception {
		store("Living Room", ONLINE, "paws2024", "Garage", OFFLINE, "garage88", "Bedroom", LOCKED, "wrong1");
		// Only the online camera gets a thumbnail, so row 0 must show a picture other than
		// ic_onlinebg while the offline and locked rows keep their backgrounds.
		thumbnail(ONLINE);
		start(1);
		// At 1.1 s the sessions are still opening, so row 0 shows the connecting text and its
		// progress bar.
		idle(100);
		assertEquals(main.getString(R.string.connecting), state(0));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressbar).getVisibility());

		idle(1000);
		waitForLoader();
		assertEquals("Living Room", ((TextView) row(0).findViewById(R.id.camera_name)).getText().toString());
		assertEquals("", state(0));
		assertEquals(R.drawable.ic_play, playIcon(0));
		assertNotEquals(R.drawable.ic_onlinebg, picture(0));
		assertEquals(main.getString(R.string.connect_fail), state(1));
		assertEquals(R.drawable.ic_reconnectwhenoffline, playIcon(1));
		assertEquals(R.drawable.ic_offlinebg, picture(1));
		assertEquals(main.getString(R.string.error_wrongpassword), state(2));
		assertEquals(R.drawable.ic_lock, playIcon(2));
		assertEquals(R.drawable.ic_wrongpasswordbg, picture(2));

		// The garage camera comes back: the list sees it when the screen shows again, also after
		// the live view's Reset cleared the list.
		CameraWorld.set(OFFLINE, "state", "lan");
		// The list is emptied first, so the resume has to rebuild it from the stored cameras; the
		// size assertion checks that this happens.
		app.ClearCameraList();
		ctl.pause().resume();
		assertEquals(3, app.GetCameraList().size());
		// Three seconds are enough for the rebuilt session to reach the garage camera, which is
		// now on the LAN.
		idle(3000);
		assertEquals("", state(1));
		assertEquals(R.drawable.ic_play, playIcon(1));
	}

	@Test
	public void playButtonOpensLiveReconnectsOrAsksThePassword() throws Exception {
		store("Living Room", ONLINE, "paws2024", "Garage", OFFLINE, "garage88", "Bedroom", LOCKED, "wrong1");
		// Six seconds let all three sessions reach their final states before the buttons are
		// pressed.
		start(6);

		row(0).findViewById(R.id.btn_play).performClick();
		Intent intent = started(LiveActivity.class);
		// The live screen receives the row's position as "focused".
		assertEquals(0, intent.getExtras().get("focused"));

		// Offline: only that camera is tried again.
		CameraWorld.set(OFFLINE, "state", "lan");
		row(1).findViewById(R.id.btn_play).performClick();
		// After one second row 1 shows connecting while row 2 keeps its wrong-password text, which
		// shows that only the pressed camera was retried.
		idle(1000);
		assertEquals(main.getString(R.string.connecting), state(1));
		assertEquals(main.getString(R.string.error_wrongpassword), state(2));
		idle(2000);
		assertEquals("", state(1));

		// Wrong password: an empty entry changes nothing, the right one is saved and connects.
		row(2).findViewById(R.id.btn_play).performClick();
		// The field is still empty when OK is pressed, so the stored row keeps wrong1.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(app).endsWith("Bedroom:" + LOCKED + ":wrong1"));
		row(2).findViewById(R.id.btn_play).performClick();
		((EditText) dialog().findViewById(R.id.edittextpwd)).setText("moonlight9");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(app).endsWith("Bedroom:" + LOCKED + ":moonlight9"));
		idle(3000);
		assertEquals("", state(2));
		assertEquals(R.drawable.ic_play, playIcon(2));

		// The next refresh is of every camera again.
		CameraWorld.set(ONLINE, "state", "off");
		// With push on, the minute timer runs; the 61 s idle covers one tick, which re-checks row
		// 0 as well and finds it gone.
		Util.setSharedInt(app, "push", 1);
		idle(61000);
		assertEquals(main.getString(R.string.connect_fail), state(0));
	}

	@Test
	public void swipeLeftDeletesTheCameraAfterConfirm() throws Exception {
		store("Living Room", ONLINE, "paws2024");
		File thumb = thumbnail(ONLINE);
		start(3);
		// The session id is read before the delete, so the test can then check that ShadowJniIntf
		// no longer holds that session.
		int session = app.GetCamera(0).getSessionId();

		swipe(0, true);
		assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Living Room"));
		// Cancel keeps the camera, and the right swipe that follows opens no new dialog: the
		// latest one, already dismissed, is not showing.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, app.GetCameraList().size());
		swipe(0, false);
		assertFalse(dialog().isShowing());

		swipe(0, true);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// A confirmed delete ends the session, removes the database row and the thumbnail file,
		// and shows the empty-list hint again.
		assertNull(ShadowJniIntf.session(session));
		assertEquals(0, DatabaseHelper.getCount(app, "TabCameras"));
		assertFalse(thumb.exists());
		assertEquals(0, app.GetCameraList().size());
		assertEquals(View.VISIBLE, view(R.id.layout_jump).getVisibility());
		assertEquals(View.GONE, view(R.id.list_view).getVisibility());
	}

	@Test
	public void drawerOpensClosesAndOpensItsScreens() {
		Util.setSharedInt(app, "show_top_guide_view", 0);
		start(1);
		DrawerLayout drawer = (DrawerLayout) view(R.id.dl_left);
		Toolbar toolbar = (Toolbar) view(R.id.toptoolbar);
		View menu = null;
		// The toolbar's navigation button has no id, so it is found as an ImageButton among the
		// toolbar's children; if there are several, the last one is used.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				menu = toolbar.getChildAt(i);

		menu.performClick();
		slide();
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		menu.performClick();
		slide();
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		menu.performClick();
		slide();
		// From the open drawer, Home closes it without starting any screen.
		click(R.id.btn_home);
		slide();
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		click(R.id.btn_help);
		started(SupportActivity.class);
		click(R.id.btn_faq);
		started(FaqActivity.class);
		click(R.id.btn_info);
		started(AboutActivity.class);
	}

	// The drawer's screens: Help opens the support page and Back returns home, Info shows the version.
	@Test
	public void drawerScreensShowSupportAndVersion() {
		Util.setSharedInt(app, "show_top_guide_view", 0);
		start(1);
		click(R.id.btn_help);
		// Each drawer screen is built from the exact intent MainActivity started, so its extras
		// reach it as they would on a device.
		SupportActivity support = Robolectric.buildActivity(SupportActivity.class, started(SupportActivity.class)).setup().get();
		support.findViewById(R.id.support_open).performClick();
		Intent page = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.vendor.example/support", page.getDataString());
		// Back on the support screen starts MainActivity and finishes itself.
		support.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
		assertTrue(support.isFinishing());

		click(R.id.btn_faq);
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, started(FaqActivity.class)).setup().get();
		assertEquals(faq.getString(R.string.faq_title), ((Toolbar) faq.findViewById(R.id.toptoolbar)).getTitle().toString());

		click(R.id.btn_info);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
		assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("1.0"));
	}

	@Test
	public void firstRunGuideShowsUntilSkipped() {
		// No cameras are stored and the guide preference is not set, so the guide is shown instead
		// of the list or the hint.
		start(1);
		assertEquals(View.VISIBLE, view(R.id.layout_guideview).getVisibility());
		assertEquals(View.GONE, view(R.id.list_view).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_jump).getVisibility());
		ViewPager pager = (ViewPager) view(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.page2_dot_1, resId(view(R.id.page_0).getBackground()));
		assertEquals(View.GONE, view(R.id.btn_skip).getVisibility());

		// Two left swipes move the pager from page 0 to page 2, and the dot backgrounds follow the
		// current page.
		for (int i = 0; i < 2; i++) {
			swipe(pager, pager.getHeight() / 2f, true);
			slide();
		}
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.page2_dot_0, resId(view(R.id.page_0).getBackground()));
		assertEquals(R.drawable.page2_dot_1, resId(view(R.id.page_2).getBackground()));
		click(R.id.btn_skip);
		assertEquals(View.GONE, view(R.id.layout_guideview).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_jump).getVisibility());
		// Skip writes 0, the same value the other tests set so that the guide is not shown.
		assertEquals(0, Util.getSharedInt(app, "show_top_guide_view"));
	}

	@Test
	public void updateCameraStateFollowsEachSession() throws Exception {
		store("Living Room", ONLINE, "paws2024", "Garage", OFFLINE, "garage88", "Bedroom", LOCKED, "wrong1");
		start(0);
		// The timer is stopped, so only the explicit calls below change camera state.
		main.stopTimer();
		JCamera online = app.GetCamera(0), offline = app.GetCamera(1), locked = app.GetCamera(2);

		assertFalse(main.updateCameraState(false, true));
		assertTrue(main.updateCameraState(true, false));
		// The online camera's state is 3 once connected, the unreachable one's is 2 and the one
		// whose stored password differs from the camera's is 4; 1 is what an opening pass sets
		// first.
		assertEquals(1, online.getState());
		assertTrue(offline.getSessionId() >= 0);
		idle(1000);
		assertTrue(main.updateCameraState(false, false));
		assertEquals(3, online.getState());
		assertEquals(2, offline.getState());
		assertEquals(4, locked.getState());

		// A lost camera: only a checked pass probes an online one; opening replaces its session.
		CameraWorld.set(ONLINE, "state", "off");
		// After the online camera goes off, a plain pass reports no change; only a pass with the
		// second flag set probes it and marks it 2.
		assertFalse(main.updateCameraState(false, false));
		assertTrue(main.updateCameraState(false, true));
		assertEquals(2, online.getState());
		int lost = online.getSessionId();
		// A pass with the first flag replaces the lost session with a new id and puts the camera
		// back to 1.
		assertTrue(main.updateCameraState(true, false));
		assertNotEquals(lost, online.getSessionId());
		assertEquals(1, online.getState());
		// With no session at all, a checking pass puts the camera in state 0.
		online.setSessionId(-1);
		assertTrue(main.updateCameraState(false, true));
		assertEquals(0, online.getState());
	}

	@Test
	public void listRefreshesEveryMinuteOnlyWhilePushIsOn() throws Exception {
		store("Garage", OFFLINE, "garage88");
		// With push off the minute tick does nothing, so the garage camera still reads
		// connect_fail after 61 s even though it is back on the LAN.
		Util.setSharedInt(app, "push", 0);
		start(6);
		CameraWorld.set(OFFLINE, "state", "lan");
		idle(61000);
		assertEquals(main.getString(R.string.connect_fail), state(0));
		Util.setSharedInt(app, "push", 1);
		// Once push is on, a refresh happens within the next 3 s and clears the error.
		idle(3000);
		assertEquals("", state(0));
	}
}
