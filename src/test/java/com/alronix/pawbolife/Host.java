/*
 * Test helpers shared by the activity tests. idle moves Robolectric's main looper clock forward,
 * store writes camera rows through DatabaseHelper, and stored reads them back as one string for
 * single-line assertions.
 */
package com.alronix.pawbolife;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.midenex.util.DatabaseHelper;

import java.time.Duration;

/** What the tests do in Android's place: run the main looper, and keep cameras from an earlier run of the app. */
final class Host {
	static void idle(long ms) {
		// idleFor advances the looper clock and runs every task due by then, so delayed posts fire
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Stores cameras ("name", "DID", "password", ...) in TabCameras as the wizard did on an earlier run. */
	static void store(Context app, String... nameDidPwd) throws Exception {
		// Arguments come in threes. A count not divisible by three runs past the end of the array
		// on its last group.
		for (int i = 0; i < nameDidPwd.length; i += 3) {
			ContentValues values = new ContentValues();
			values.put("cam_name", nameDidPwd[i]);
			values.put("cam_did", nameDidPwd[i + 1]);
			values.put("cam_pwd", nameDidPwd[i + 2]);
			DatabaseHelper.insert(app, "TabCameras", values);
		}
	}

	/** TabCameras as "name:DID:password" rows. */
	static String stored(Context app) throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		StringBuilder rows = new StringBuilder();
		try (Cursor c = db.loadAll()) {
			while (c.moveToNext())
				rows.append(c.getString(1)).append(':').append(c.getString(2)).append(':').append(c.getString(3)).append(' ');
		} finally {
			// The cursor is closed first by try-with-resources, then the helper in finally.
			db.close();
		}
		return rows.toString().trim();
	}
}
