package com.alronix.pawbolife;

import static com.alronix.pawbolife.WizardActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midenex.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CameraWorld;

/**
 * The add-camera wizard (issue 8): each path from MainActivity's add button against the stand-ins
 * of stubs/ (world: stubs/camera/data/world.txt, the phone on HomeNet), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	static final String SETUP = "PETC-000104-NVBCX", LIVING = "PETC-000101-KXRTE", BEDROOM = "PETC-000103-JHTYU";
	JCameraApp app;
	final Map<Activity, ActivityController<? extends Activity>> running = new HashMap<>();

	@Before
	public void setUp() {
		CameraWorld.reset();
		app = (JCameraApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : running.values()) c.pause().stop().destroy();
	}

	<T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		running.put(c.get(), c);
		return c.get();
	}

	/** The screen `from` started last (of class cls) comes up over it. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		running.get(from).pause();
		return launch(cls, intent);
	}

	/** The finished child's result goes back to the screen that started it, which comes up again. */
	void handBack(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		running.remove(child).pause().stop().destroy();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		running.get(parent).resume();
	}

	/** The wizard as MainActivity's add button opens it; `listed` are "name:did:password" already in the list. */
	WizardActivity wizard(String... listed) throws Exception {
		for (String cam : listed) save(cam.split(":"));
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.btn_right);
		return next(main, WizardActivity.class);
	}

	void save(String[] cam) throws Exception {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("cam_name", cam[0]);
		v.put("cam_did", cam[1]);
		v.put("cam_pwd", cam[2]);
		DatabaseHelper.insert(app, "TabCameras", v);
	}

	/** TabCameras as "name:did:password" rows. */
	String saved() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		Cursor c = db.loadAll();
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) rows.append(c.getString(1)).append(':').append(c.getString(2)).append(':').append(c.getString(3)).append(' ');
		c.close();
		db.close();
		return rows.toString().trim();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets time pass until cond holds: screen timers tick on a thread of their own, the stand-ins answer over the looper. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		assertTrue(cond.getAsBoolean());
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.edit_text)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String hint(Activity a) {
		return text(a, R.id.top_hint);
	}

	String str(int id) {
		return app.getString(id);
	}

	/** Picks row `pos` of the screen's list, as a tap would. */
	static void pick(Activity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.strlist);
		assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.strlist)).getAdapter().getCount();
	}

	/** The device password, its checks on the camera, and the finish screen's OK: the camera is saved and shows online in the list. */
	void finish(WizardActivity w, String pwd, String name) throws Exception {
		type(w, VIEW_CTLID_PWD, pwd);
		click(w, R.id.apply);
		await(() -> hint(w).equals(app.getString(R.string.hint_success, name)));
		click(w, R.id.apply);
		MainActivity main = next(w, MainActivity.class);
		await(() -> !app.GetCameraList().isEmpty() && app.GetCameraList().get(app.GetCameraList().size() - 1).getState() == 3);
		assertEquals(name, app.GetCameraList().get(app.GetCameraList().size() - 1).getName());
	}

	/** The phone's Wi-Fi password to smart config; with a wrong one the countdown ends on "not found". */
	void smartConfig(WizardActivity w, String wifiPwd) {
		click(w, R.id.btn_yes);
		assertEquals(str(R.string.power_on_alronix), hint(w));
		click(w, R.id.apply);
		assertEquals("HomeNet", ((EditText) w.findViewById(VIEW_CTLID_PWD).findViewById(R.id.edit_text)).getText().toString());
		type(w, VIEW_CTLID_PWD2, wifiPwd);
		click(w, R.id.apply);
		assertEquals("90", text(w, R.id.text_wait));
		idle(90000);
	}

	@Test
	public void smartConfig() throws Exception {
		WizardActivity w = wizard();
		click(w, R.id.btn_yes);
		click(w, R.id.btm_hint); // "light is not on"
		assertEquals(str(R.string.reset_alronix), hint(w));
		w.onBackPressed();
		w.onBackPressed();
		smartConfig(w, "sunflower42");
		assertEquals(str(R.string.alronix_found_did), hint(w));
		assertEquals("PETC", text(w, R.id.btm_hint));
		click(w, R.id.apply);
		assertEquals(str(R.string.inputdevpwd), hint(w));
		// the default password asks for a new one, then a name
		type(w, VIEW_CTLID_PWD, "123456");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.change_def_pwd)));
		assertNotNull(CameraWorld.camera(SETUP).zone);
		type(w, VIEW_CTLID_PWD, "rex2024");
		type(w, VIEW_CTLID_PWD2, "rex2025");
		click(w, R.id.apply);
		assertEquals(str(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
		type(w, VIEW_CTLID_PWD2, "rex2024");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.name_your_pet)));
		assertEquals("rex2024", CameraWorld.camera(SETUP).password);
		click(w, R.id.apply);
		await(() -> hint(w).equals(app.getString(R.string.hint_success, DEF_PAWCARE_NAME)));
		assertEquals(DEF_PAWCARE_NAME, CameraWorld.camera(SETUP).nick);
		click(w, R.id.apply);
		next(w, MainActivity.class);
		assertEquals(DEF_PAWCARE_NAME + ":" + SETUP + ":rex2024", saved());
		await(() -> app.GetCameraList().get(0).getState() == 3);
	}
}
