/*
 * Tests WizardActivity and the screens it opens, ScanActivity, DevListActivity and ApListActivity,
 * by moving activities between one another under Robolectric. launch keeps every controller in
 * running. next pauses the parent and launches the intent it started, and handBack destroys the
 * child, delivers its result and resumes the parent, which follows the platform's order of calls.
 * setUp grants location, Wi-Fi and camera permissions and connects the phone to HomeNet, so the
 * Wi-Fi step is filled in from that SSID. The path tests end with done, which returns to
 * MainActivity and waits for the new camera to reach state 3. The later tests call the wizard's
 * rule methods directly.
 */
package com.alronix.pawbolife;

import static com.alronix.pawbolife.WizardActivity.*;
import static org.junit.Assert.*;
import static com.alronix.pawbolife.Host.idle;
import static com.alronix.pawbolife.Host.stored;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CameraWorld;

/**
 * The add-camera wizard: each path from MainActivity's add button against the stand-ins
 * of stubs/ (world: stubs/camera/data/world.txt, the phone on HomeNet), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	/**
	 * SETUP is the camera that waits for setup and is not on the LAN at first; LIVING and BEDROOM
	 * are the same DIDs MainActivityTest uses as online and locked.
	 */
	static final String SETUP = "PETC-000104-NVBCX", LIVING = "PETC-000101-KXRTE", BEDROOM = "PETC-000103-JHTYU";
	JCameraApp app;
	MainActivity main;
	/**
	 * Maps each live screen to its controller, so next and handBack can drive a screen's lifecycle
	 * and tearDown can destroy whatever is still open.
	 */
	final Map<Activity, ActivityController<? extends Activity>> running = new HashMap<>();

	@Before
	public void setUp() {
		CameraWorld.reset();
		app = (JCameraApp) RuntimeEnvironment.getApplication();
		// Without these grants the wizard's Wi-Fi, access-point and scan steps could not read the
		// network or open the camera.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// This SSID later appears, read-only, as the Wi-Fi name in the smart-config step.
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() {
		// Each screen still open is paused, stopped and destroyed, so it does not outlive the
		// test.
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
		// The parent is paused before the child is created, as it would be when a screen opens on
		// top of it.
		running.get(from).pause();
		return launch(cls, intent);
	}

	/** The finished child's result goes back to the screen that started it, which comes up again. */
	void handBack(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// remove returns the child's controller, so the child is dropped from running and
		// destroyed in the same step.
		running.remove(child).pause().stop().destroy();
		// The child's own intent is passed as the request, which lets the parent match the result
		// to the request it made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		running.get(parent).resume();
	}

	/** The wizard as MainActivity's add button opens it; `listed` are "name:did:password" already in the list. */
	WizardActivity wizard(String... listed) throws Exception {
		// Each "name:did:password" entry is split into the triple Host.store expects, so a name
		// that contains ':' would split wrongly.
		for (String cam : listed) Host.store(app, cam.split(":"));
		main = launch(MainActivity.class, null);
		click(main, R.id.btn_right);
		return next(main, WizardActivity.class);
	}

	/** Lets time pass until cond holds: screen timers tick on a thread of their own, the stand-ins answer over the looper. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// Tries at most 400 times, about 8 s of real time and 40 s of looper time, before the
		// final assertion fails.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		assertTrue(cond.getAsBoolean());
	}

	static void click(Activity a, int id) {
		// performClick is true only when a click listener ran, so a view with no listener fails
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.edit_text)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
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
		// getView(pos, null, list) builds a fresh row view, and the position doubles as the row
		// id; the result is true only if an item-click listener ran.
		assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.strlist)).getAdapter().getCount();
	}

	/** The device password, its checks on the camera, and the finish screen's OK: the camera is saved and shows online in the list. */
	void finish(WizardActivity w, String pwd, String name) throws Exception {
		type(w, VIEW_CTLID_PWD, pwd);
		click(w, R.id.apply);
		done(w, name);
	}

	/** The finish screen's OK saves the camera and returns to the list, where it shows online. */
	void done(WizardActivity w, String name) throws Exception {
		// The success hint contains the chosen name, so the wait ends only when the camera was
		// saved under that name.
		await(() -> hint(w).equals(app.getString(R.string.hint_success, name)));
		click(w, R.id.apply);
		// The OK press must start MainActivity and finish the wizard before the wizard's
		// controller is destroyed.
		Intent home = home(w);
		running.remove(w).pause().stop().destroy();
		// The clear-top intent goes to the existing MainActivity as a new intent, and the resume
		// that follows rebuilds the list.
		running.get(main).newIntent(home).resume();
		ListView list = main.findViewById(R.id.list_view);
		// A newly added camera is the last row of the list.
		int last = list.getAdapter().getCount() - 1;
		assertEquals(name, text(list.getAdapter().getView(last, null, list), R.id.camera_name));
		// State 3 is the state the connected camera reaches in MainActivityTest.
		await(() -> app.GetCameraList().get(last).getState() == 3);
	}

	/** The list the wizard started from comes to the front again (no second one over it). */
	static Intent home(Activity w) {
		Intent home = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// assertEquals on the whole flag value fails if any extra flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(w.isFinishing());
		return home;
	}

	/** From the power-on hint: the phone's Wi-Fi and its password, then the countdown to its end. */
	void smartConfig(WizardActivity w, String wifiPwd) {
		assertEquals(str(R.string.power_on_alronix), hint(w));
		click(w, R.id.apply);
		assertEquals("HomeNet", ((EditText) w.findViewById(VIEW_CTLID_PWD).findViewById(R.id.edit_text)).getText().toString());
		// The SSID field cannot be focused, so only the Wi-Fi password can be typed.
		assertFalse(w.findViewById(VIEW_CTLID_PWD).findViewById(R.id.edit_text).isFocusable());
		type(w, VIEW_CTLID_PWD2, wifiPwd);
		click(w, R.id.apply);
		assertEquals("90", text(w, R.id.text_wait));
		// The countdown starts at 90, and idling 90000 ms runs it to its end.
		idle(90000);
	}

	/** Smart config with a wrong Wi-Fi password finds nothing; "advanced setup" asks about WPS. */
	WizardActivity wpsQuestion() throws Exception {
		WizardActivity w = wizard();
		click(w, R.id.btn_yes);
		// The smart-config test finds the camera with sunflower42; this one uses a different
		// password, so the countdown ends with nothing found.
		smartConfig(w, "sunflower41");
		assertEquals(str(R.string.alronix_not_found), hint(w));
		assertEquals(str(R.string.advanced_setup), text(w, R.id.apply));
		click(w, R.id.apply);
		assertEquals(str(R.string.ifwpsenabled), hint(w));
		return w;
	}

	/** The wizard once its barcode scan read a QR code of `code` from the camera's preview. */
	WizardActivity scanned(String code, String... listed) throws Exception {
		WizardActivity w = wizard(listed);
		click(w, R.id.btn_no);
		click(w, R.id.btn_no); // barcode scan
		ScanActivity scan = next(w, ScanActivity.class);
		// mCamera is a private field of ScanActivity, so it is read by reflection in order to feed
		// preview frames.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For a 640x480 preview the buffer is 640*480*3/2 = 460800 bytes; the chroma bytes stay 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21, luminance first
		shadowOf(camera).invokePreviewCallback(frame); // nothing in sight yet
		assertFalse(scan.isFinishing());
		// The QR square's side is the preview height, so it fits in the frame's left part.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = x < size.height && qr.get(x, y) ? 0 : (byte) 255;
		shadowOf(camera).invokePreviewCallback(frame);
		handBack(scan, w);
		return w;
	}

	@Test
	public void smartConfig() throws Exception {
		WizardActivity w = wizard();
		click(w, R.id.btn_yes);
		// The bottom hint leads to the reset page, and back returns to the power-on step.
		click(w, R.id.btm_hint); // "light is not on"
		assertEquals(str(R.string.reset_alronix), hint(w));
		w.onBackPressed();
		smartConfig(w, "sunflower42");
		assertEquals(str(R.string.alronix_found_did), hint(w));
		assertEquals("PETC", text(w, R.id.btm_hint));
		click(w, R.id.apply);
		// the default password: a new one first, then a name
		type(w, VIEW_CTLID_PWD, "123456");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.change_def_pwd)));
		// By this point the wizard has set a zone on the camera.
		assertNotNull(CameraWorld.camera(SETUP).zone);
		type(w, VIEW_CTLID_PWD, "rex2024");
		type(w, VIEW_CTLID_PWD2, "rex2025");
		click(w, R.id.apply);
		// The two entries differ, so a toast appears and the step stays as it is.
		assertEquals(str(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
		type(w, VIEW_CTLID_PWD2, "rex2024");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.name_your_pet)));
		assertEquals("rex2024", CameraWorld.camera(SETUP).password);
		// An empty name falls back to DEF_PAWCARE_NAME, both on the camera and in the stored row.
		click(w, R.id.apply); // no name given
		done(w, DEF_PAWCARE_NAME);
		assertEquals(DEF_PAWCARE_NAME, CameraWorld.camera(SETUP).nick);
		assertEquals(DEF_PAWCARE_NAME + ":" + SETUP + ":rex2024", stored(app));
	}

	@Test
	public void lanSearch() throws Exception {
		WizardActivity w = wizard("Living Room:" + LIVING + ":paws2024");
		click(w, R.id.btn_no);
		click(w, R.id.btn_yes); // LAN search
		DevListActivity search = next(w, DevListActivity.class);
		assertEquals(str(R.string.waitforsearch), hint(search));
		// Within 3 s the search has gone from waiting to listing the cameras found.
		idle(3000);
		// 103, 105 and 106: not the listed 101, nor 102 (off) or 104 (waiting for setup)
		assertEquals(str(R.string.choosedev), hint(search));
		assertEquals(3, rows(search));
		pick(search, 0);
		handBack(search, w);
		finish(w, "moonlight9", "Bedroom");
		// Stored rows are joined by a space, in the order they were added.
		assertEquals("Living Room:" + LIVING + ":paws2024 Bedroom:" + BEDROOM + ":moonlight9", stored(app));
	}

	@Test
	public void qrScan() throws Exception {
		WizardActivity w = scanned(BEDROOM);
		assertEquals(str(R.string.inputdevpwd), hint(w));
		assertEquals(BEDROOM, app.getImportCamera().getDID());
	}

	@Test
	public void accessPoint() throws Exception {
		WizardActivity w = wpsQuestion();
		click(w, R.id.btn_no);
		assertEquals(str(R.string.title_apmode), text(w, R.id.guide_title));
		click(w, R.id.apply);
		ApListActivity ap = next(w, ApListActivity.class);
		// The two rows come from the camera's own scan, not from the phone.
		await(() -> rows(ap) == 2); // HomeNet, GardenOpen, as the camera sees them
		pick(ap, 0);
		assertEquals(str(R.string.inputappwd), hint(ap));
		// The SSID and password fields are looked up by the numeric ids 3 and 4.
		assertEquals("HomeNet", ((EditText) ap.findViewById(3).findViewById(R.id.edit_text)).getText().toString());
		// Without a password, Apply leaves the step unchanged.
		click(ap, R.id.apply); // no password: nothing
		assertEquals(str(R.string.inputappwd), hint(ap));
		// Back from the password step returns to the network list.
		ap.onBackPressed();
		await(() -> ap.findViewById(R.id.layout_list).getVisibility() == View.VISIBLE);
		pick(ap, 0);
		type(ap, 4, "sunflower42");
		click(ap, R.id.apply);
		await(ap::isFinishing);
		handBack(ap, w);
		DevListActivity wait = next(w, DevListActivity.class);
		// The wait screen counts down from 60, but the search ends the screen within the 55 s of
		// idle.
		assertEquals("60", text(wait, R.id.text_wait));
		idle(55000);
		handBack(wait, w);
		assertEquals(str(R.string.alronix_found_did), hint(w));
		click(w, R.id.apply);
		assertEquals(str(R.string.inputdevpwd), hint(w));
		assertEquals(SETUP, app.getImportCamera().getDID());
	}

	@Test
	public void accessPointFailsThenRetry() throws Exception {
		WizardActivity w = wpsQuestion();
		click(w, R.id.btn_no);
		CameraWorld.set(SETUP, "state", "off"); // its access point not up yet
		click(w, R.id.apply);
		ApListActivity ap = next(w, ApListActivity.class);
		await(() -> hint(ap).equals(str(R.string.nowifiapfound)));
		assertTrue(ap.findViewById(R.id.apply).isShown());
		assertEquals(str(R.string.retry), text(ap, R.id.apply));
		CameraWorld.set(SETUP, "state", "setup");
		click(ap, R.id.apply);
		await(() -> rows(ap) == 2);
		pick(ap, 1); // GardenOpen: no password asked
		await(ap::isFinishing);
		assertEquals(SETUP, shadowOf(ap).getResultIntent().getStringExtra("didofap"));
	}

	@Test
	public void wps() throws Exception {
		WizardActivity w = wpsQuestion();
		click(w, R.id.btn_yes);
		assertEquals(str(R.string.title_wpsmode), text(w, R.id.guide_title));
		CameraWorld.set(SETUP, "state", "lan"); // WPS pressed on camera and router
		// Cameras already in the app's list are left out of the search results, which leaves SETUP
		// as the only camera found.
		for (String did : new String[] {LIVING, BEDROOM, "PETC-000105-LPOIU", "PETC-000106-RFVGT"})
			app.GetCameraList().add(camera(did));
		click(w, R.id.apply);
		DevListActivity search = next(w, DevListActivity.class);
		idle(3000);
		handBack(search, w);
		assertEquals(str(R.string.alronix_found_did), hint(w));
		click(w, R.id.apply);
		assertEquals(SETUP, app.getImportCamera().getDID());
	}

	@Test
	public void devicePasswordAndFinish() throws Exception {
		// The DID is already listed under an old name, and the first try uses a password the
		// camera rejects.
		WizardActivity w = scanned(LIVING, "Old name:" + LIVING + ":oldpwd1");
		type(w, VIEW_CTLID_PWD, "paws2023");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.hint_failed)));
		click(w, R.id.apply); // Retry
		assertEquals(str(R.string.inputdevpwd), hint(w));
		finish(w, "paws2024", "Living Room");
		assertNotNull(CameraWorld.camera(LIVING).zone);
		// A DID that is already listed updates its existing row instead of adding a second one.
		assertEquals("Living Room:" + LIVING + ":paws2024", stored(app)); // the listed DID's row, updated
	}

	@Test
	public void back() throws Exception {
		WizardActivity w = wizard();
		click(w, R.id.btn_no);
		w.onBackPressed();
		assertEquals(str(R.string.ifnetworkready), hint(w));
		click(w, R.id.btn_yes);
		click(w, R.id.apply);
		w.onBackPressed();
		assertEquals(str(R.string.power_on_alronix), hint(w));
		click(w, R.id.apply);
		type(w, VIEW_CTLID_PWD2, "sunflower42");
		click(w, R.id.apply);
		// During the wait the toolbar has no back arrow, and Back moves the task to the background
		// instead of leaving the step.
		assertNull(((Toolbar) w.findViewById(R.id.toptoolbar)).getNavigationIcon());
		w.onBackPressed(); // not permitted while waiting
		assertTrue(shadowOf(w).isTaskMovedToBack());
		assertEquals(str(R.string.alronix_connecting), hint(w));
	}

	static JCamera camera(String did) {
		JCamera cam = new JCamera();
		cam.setDID(did);
		return cam;
	}

	// Rules

	@Test
	public void checkPassword() throws Exception {
		WizardActivity w = wizard();
		// Passing are 6 and 16 characters of letters and digits; failing are digits only, letters
		// only, 4 and 17 characters, a space and a symbol.
		for (String ok : new String[] {"abc123", "A1f7C8v4E5h8X5n1"}) assertTrue(ok, w.checkPassword(ok));
		for (String bad : new String[] {"123456", "abcdef", "ab12", "A1h9L7t3R9p5K3q5l", "abc 123", "abc12!"}) assertFalse(bad, w.checkPassword(bad));
	}

	@Test
	public void didRules() throws Exception {
		WizardActivity w = wizard();
		assertFalse(w.isOldDID(null));
		// The base DID is 17 characters, so four more give 21 and are rejected, while five more
		// give 22 and count as old.
		assertFalse(w.isOldDID("PETC-000101-KXRTEABCD")); // 21
		assertTrue(w.isOldDID("PETC-000101-KXRTEABCDE"));
		// The result is the text before the first dash; with no dash, or a dash at the start, it
		// is null.
		assertEquals("PETC", w.exractSecInfoFromDid(LIVING));
		assertNull(w.exractSecInfoFromDid("PETC000101"));
		assertNull(w.exractSecInfoFromDid("-PETC"));
		assertNull(w.exractSecInfoFromDid(null));
	}

	@Test
	public void backAndBack2view() throws Exception {
		WizardActivity w = wizard();
		// Each switchView pushes the shown view, so the stack holds the earlier views when back is
		// called.
		for (int v : new int[] {WIZARD_VIEW_TYPE_SMARTCFG_MAIN, WIZARD_VIEW_TYPE_SMARTCFG_AP, WIZARD_VIEW_TYPE_SMARTCFG_WAIT, WIZARD_VIEW_TYPE_SMARTCFG_FINISH})
			w.switchView(v, false);
		// back skips both the wait and the Wi-Fi password step and leaves only view 0 on the
		// stack.
		w.back(); // past the wait and the Wi-Fi password
		assertEquals(str(R.string.power_on_alronix), hint(w));
		assertEquals("[0]", w.stacklist.toString());
		w.switchView(WIZARD_VIEW_TYPE_IFWPSENABLED, false);
		w.switchView(WIZARD_VIEW_TYPE_GUIDEOFAP, false);
		w.switchView(WIZARD_VIEW_TYPE_NEEDSUPPORT, false);
		// The finish view is not on the stack, so back2view falls to the bottom-most view.
		w.back2view(WIZARD_VIEW_TYPE_FINISH); // absent: the bottom-most
		assertEquals(str(R.string.ifnetworkready), hint(w));
		w.back();
		// Once the stack is empty, back2view keeps the current view, and the next Back finishes
		// the wizard.
		w.back2view(WIZARD_VIEW_TYPE_GUIDEOFAP); // empty stack: no change
		assertEquals(str(R.string.ifnetworkready), hint(w));
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	@Test
	public void endActionChain() throws Exception {
		WizardActivity w = wizard();
		// The replies arrive while the first question is shown, and the hint stays unchanged.
		for (int reply : new int[] {13, 51, 50, 7}) w.endAction(reply, 0); // not asked on this screen
		assertEquals(str(R.string.ifnetworkready), hint(w));
		app.getImportCamera().setPassword("paws2024");
		w.switchView(WIZARD_VIEW_TYPE_ENTERDEVPWD, false);
		w.endAction(13, 0); // asks for the nick name, still busy
		assertEquals(View.VISIBLE, w.findViewById(R.id.progress_bar_center).getVisibility());
		w.endAction(51, 0); // none: name it
		assertEquals(str(R.string.name_your_pet), hint(w));
		w.back();
		// With the default password stored, the same reply 13 leads to the change-password step
		// instead of naming.
		app.getImportCamera().setPassword("123456");
		w.endAction(13, 0);
		assertEquals(str(R.string.change_def_pwd), hint(w));
	}

	@Test
	public void unreachableCameraEndsOffline() throws Exception {
		WizardActivity w = wizard();
		// DID 102 is the camera that is off, so logging in ends on the offline hint and Retry
		// returns to the password step.
		app.getImportCamera().setDID("PETC-000102-MWQAZ");
		w.switchView(WIZARD_VIEW_TYPE_ENTERDEVPWD, false);
		type(w, VIEW_CTLID_PWD, "garage88");
		click(w, R.id.apply);
		await(() -> hint(w).equals(str(R.string.dev_offline)));
		click(w, R.id.apply); // Retry
		assertEquals(str(R.string.inputdevpwd), hint(w));
	}

	@Test
	public void scanResults() throws Exception {
		WizardActivity w = wizard();
		click(w, R.id.btn_no);
		click(w, R.id.btn_no);
		Intent scan = shadowOf(w).getNextStartedActivity();
		// Both an empty code and a DID with a long suffix are rejected with the same toast, and
		// the wizard stays on the scan question.
		for (String code : new String[] {"", "PETC-000101-KXRTE-0123456789ABCDEF"}) {
			shadowOf(w).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", code));
			assertEquals(str(R.string.invalid_camera_info), ShadowToast.getTextOfLatestToast());
			assertEquals(str(R.string.lansearchorqr), hint(w));
		}
		// A 22-character old DID leads to a page whose text holds a clickable span that opens a
		// web view intent; Apply there returns home.
		shadowOf(w).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "PETC-000101-KXRTEABCDE"));
		TextView readme = w.findViewById(R.id.guide_text);
		((Spanned) readme.getText()).getSpans(0, readme.length(), ClickableSpan.class)[0].onClick(readme);
		assertEquals(Intent.ACTION_VIEW, shadowOf(w).getNextStartedActivity().getAction());
		click(w, R.id.apply); // back to home
		home(w);
	}

	@Test
	public void devListResults() throws Exception {
		// With 101, 103 and 106 off, the only camera left is 105, which is returned at once as
		// "theonlyone".
		for (String did : new String[] {LIVING, BEDROOM, "PETC-000106-RFVGT"}) CameraWorld.set(did, "state", "off");
		DevListActivity one = launch(DevListActivity.class, new Intent(app, DevListActivity.class));
		idle(3000);
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		assertEquals("PETC-000105-LPOIU", shadowOf(one).getResultIntent().getStringExtra("theonlyone"));
		CameraWorld.set("PETC-000105-LPOIU", "state", "off");
		DevListActivity none = launch(DevListActivity.class, new Intent(app, DevListActivity.class));
		idle(3000);
		assertEquals(str(R.string.nodevfound), hint(none));
		click(none, R.id.apply); // search again
		assertEquals(str(R.string.waitforsearch), hint(none));
		// Result code 100 here is the same code that cameraNotFoundAfterSetup delivers as the
		// camera never arriving.
		DevListActivity wait = launch(DevListActivity.class, new Intent(app, DevListActivity.class).putExtra("searchdid", LIVING));
		idle(55000);
		assertEquals(100, shadowOf(wait).getResultCode());
	}

	@Test
	public void cameraNotFoundAfterSetup() throws Exception {
		WizardActivity w = wizard();
		w.switchView(WIZARD_VIEW_TYPE_IFWPSENABLED, false);
		click(w, R.id.btn_no);
		click(w, R.id.apply);
		// The access point step answers with the DID it set, and the wizard then starts a search
		// for that DID.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("didofap", SETUP));
		Intent wait = shadowOf(w).getNextStartedActivity();
		assertEquals(SETUP, wait.getStringExtra("searchdid"));
		shadowOf(w).receiveResult(wait, 100, new Intent()); // that camera never came
		assertEquals(str(R.string.hint_setwififailed), hint(w));
		assertEquals(str(R.string.support), text(w, R.id.apply));
		click(w, R.id.apply);
		Intent support = shadowOf(w).getNextStartedActivity();
		assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
		// back2home false makes support return to the wizard, which is why the next Back lands on
		// the access-point guide.
		assertFalse(support.getBooleanExtra("back2home", true));
		w.onBackPressed();
		assertEquals(str(R.string.title_apmode), text(w, R.id.guide_title));
		w.onBackPressed();
		click(w, R.id.btn_yes); // WPS instead: a plain LAN search
		click(w, R.id.apply);
		// The WPS path starts a search without "searchdid".
		assertNull(shadowOf(w).getNextStartedActivity().getStringExtra("searchdid"));
	}

	@Test
	public void apListUnreachableAndParseDID() throws Exception {
		CameraWorld.set(SETUP, "state", "off"); // no camera access point
		ApListActivity ap = launch(ApListActivity.class, new Intent(app, ApListActivity.class));
		await(() -> hint(ap).equals(str(R.string.nowifiapfound)));
		assertEquals(str(R.string.retry), text(ap, R.id.apply));
		CameraWorld.set(SETUP, "state", "setup");
		click(ap, R.id.apply);
		await(() -> rows(ap) == 2);
		pick(ap, 1); // GardenOpen: open, set at once
		await(ap::isFinishing);
		assertEquals(SETUP, shadowOf(ap).getResultIntent().getStringExtra("didofap"));
		assertEquals("GardenOpen", CameraWorld.camera(SETUP).triedSsid);
		// parseDID reads the id element only inside a caminfo root; another root, a missing id or
		// null input all give null.
		assertEquals("X1", ap.parseDID("<caminfo><id>X1</id></caminfo>"));
		assertNull(ap.parseDID("<info><id>X1</id></info>"));
		assertNull(ap.parseDID("<caminfo><name>X1</name></caminfo>"));
		assertNull(ap.parseDID(null));
	}

	/** An ApListActivity that keeps the set_wifi requests it builds instead of sending them. */
	public static class ApRecorder extends ApListActivity {
		final List<String> sent = new ArrayList<>();

		@Override
		void SendHttpRequest(int action, String cmd) {
			// Only the query from "?cmd=" onwards is kept, so the host part does not matter; other
			// actions still go through, so the network list loads.
			if (action == AP_ACTION_SETWIFI) sent.add(cmd.substring(cmd.indexOf("?cmd=")));
			else super.SendHttpRequest(action, cmd);
		}
	}

	@Test
	public void setWifiRequestPerEncryption() throws Exception {
		// The extra network makes three rows, with encrypt 2 added next to the two the camera
		// already reports.
		CameraWorld.Network wep = new CameraWorld.Network();
		wep.ssid = "Old Router";
		wep.encrypt = 2;
		CameraWorld.networks().add(wep);
		ApRecorder ap = launch(ApRecorder.class, null);
		await(() -> rows(ap) == 3);
		// Every row gets the same key, so the requests differ only in SSID and security fields.
		for (int i = 0; i < 3; i++) ap.doSetWifiAp(i, "k&y 1");
		String sta = "&w80211=1&channel=0&channel_width=0&dhcp=1&ddns=1&reboot=1&";
		// The key and SSID are URL-encoded, with & as %26 and space as %20; HomeNet gets
		// security_mode 4 with WPA fields, GardenOpen gets 0 with no key, and the encrypt-2
		// network gets 1 with WEP fields.
		assertEquals(Arrays.asList("?cmd=set_wifi&ssid=HomeNet" + sta + "security_mode=4&wpa_alg=2&wpa_key=k%26y%201&wpa_key_renew=3600",
				"?cmd=set_wifi&ssid=GardenOpen" + sta + "security_mode=0",
				"?cmd=set_wifi&ssid=Old%20Router" + sta + "security_mode=1&wep_auth=1&wep_encrypt=1&wep_key=k%26y%201"), ap.sent);
	}
}
