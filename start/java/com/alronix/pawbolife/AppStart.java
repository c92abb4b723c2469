/*
 * Seeds saved cameras into the app's database from -Dcameras, builds MainActivity through its
 * whole start-up lifecycle, then moves the main looper's clock forward so that delayed work gets
 * to run. Afterwards it reads the views: the toolbar title always, then exactly one of a guide
 * notice, the btm_hint text, or one tab-separated name and state line per list row.
 */
package com.alronix.pawbolife;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start (not a test: surefire runs it only when named with -Dtest=AppStart).
 * Robolectric plays Android: it creates JCameraApp, then launches MainActivity as the launcher
 * would, with the camera stand-in of stubs/ answering the P2P library. This class does the host's
 * part only: it grants the permissions a user would, lets the main looper run a few seconds and
 * prints what the screen shows.
 * -Dcameras="name:DID:password,..." stores cameras as an earlier run of the app would have (the
 * first-run guide then counts as seen);
 * -Dcamera.world=FILE picks the stand-in's world (default stubs/camera/data/world.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		JCameraApp app = (JCameraApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		// With the property unset, split gives a single empty entry, which the length check skips.
		// "Den:AB12:pw" gives f = [Den, AB12, pw], and anything after a third colon is ignored.
		for (String cam : System.getProperty("cameras", "").split(",")) {
			String[] f = cam.split(":");
			if (f.length < 3)
				continue;
			ContentValues values = new ContentValues();
			values.put("cam_name", f[0]);
			values.put("cam_did", f[1]);
			values.put("cam_pwd", f[2]);
			// The rows are written before the activity is built below, so they already exist when
			// MainActivity is created.
			DatabaseHelper.insert(app, "TabCameras", values);
			Util.setSharedInt(app, "show_top_guide_view", 0);
		}

		// setup() drives create, start, post-create, resume and visible, as a launch would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor moves the paused looper's clock forward and runs every task that falls due
		// within that span, delayed posts included. -Dseconds sets the span, which is 6 by
		// default.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 6)));

		System.out.println("== " + ((Toolbar) main.findViewById(R.id.toptoolbar)).getTitle() + " ==");
		// The guide check comes first, and while the guide shows, the list is not read.
		if (main.findViewById(R.id.layout_guideview).getVisibility() == View.VISIBLE) {
			System.out.println("(first-run guide shown)");
			return;
		}
		ListView list = (ListView) main.findViewById(R.id.list_view);
		if (list.getVisibility() != View.VISIBLE) {
			System.out.println(((TextView) main.findViewById(R.id.btm_hint)).getText());
			return;
		}
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no view to recycle asks the adapter for a fresh row for each position.
			View row = adapter.getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.camera_name)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.camera_state)).getText());
		}
	}
}
