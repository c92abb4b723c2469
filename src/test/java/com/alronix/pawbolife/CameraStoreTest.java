/*
 * Robolectric tests of the camera store and thumbnail loader. TabCameras rows are added, changed
 * and removed by id through DatabaseHelper's static calls. MainActivity.SaveCamera is checked for
 * the id it gives a JCamera, including after its table is dropped. AsyncImageLoader is checked for
 * caching, forced reloads and failed decodes, with await running the main looper until each
 * callback arrives.
 */
package com.alronix.pawbolife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import com.midenex.util.AsyncImageLoader;
import com.midenex.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.List;

import stubs.CameraWorld;

/**
 * The rules the camera list's jobs rest on: TabCameras through DatabaseHelper and SaveCamera, and
 * the thumbnails through AsyncImageLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStoreTest {
	JCameraApp app;

	@Before
	public void setUp() {
		// Reset before the application is fetched, so camera state from one test cannot reach the
		// next.
		CameraWorld.reset();
		app = (JCameraApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Holds the three TabCameras columns the tests write. Read back by position, name is column 1,
	 * DID column 2 and password column 3.
	 */
	ContentValues camera(String name, String did, String pwd) {
		ContentValues values = new ContentValues();
		values.put("cam_name", name);
		values.put("cam_did", did);
		values.put("cam_pwd", pwd);
		return values;
	}

	@Test
	public void tabCamerasKeepsRowsByIdInOrder() throws Exception {
		long a = DatabaseHelper.insert(app, "TabCameras", camera("A", "D1", "p1"));
		long b = DatabaseHelper.insert(app, "TabCameras", camera("B", "D2", "p2"));
		// Ids grow with each insert, so the later row has the larger id.
		assertTrue(b > a);
		// update returns how many rows it changed: 1 for an existing id and 0 for an id no row
		// has.
		assertEquals(1, DatabaseHelper.update(app, "TabCameras", camera("A", "D1", "new"), (int) a));
		assertEquals(0, DatabaseHelper.update(app, "TabCameras", camera("C", "D3", "p3"), (int) b + 1));
		// Deleting an id no row has changes nothing, so the count below is still 2.
		DatabaseHelper.delete(app, (int) b + 1);

		DatabaseHelper db = new DatabaseHelper(app);
		Cursor c = db.loadAll();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The first row is camera A, and column 3 holds its updated password.
		assertEquals("new", c.getString(3));
		c.close();
		db.close();
		DatabaseHelper.delete(app, (int) a);
		assertEquals(1, DatabaseHelper.getCount(app, "TabCameras"));
	}

	@Test
	public void saveCameraGivesIdOnlyWhenStored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		JCamera cam = new JCamera();
		cam.setName("A");
		cam.setDID("D1");
		cam.setPassword("p1");
		// A null camera is refused with -1.
		assertEquals(-1, main.SaveCamera(null, false));
		long id = main.SaveCamera(cam, false);
		assertTrue(id >= 0);
		// A successful save also writes the new id into the camera.
		assertEquals(id, cam.getUniqueId());

		// Without its table the store fails: no id for a new camera, -1 for an edit.
		SQLiteDatabase db = app.openOrCreateDatabase("CameraDataBase", 0, null);
		// Dropped through the same database file DatabaseHelper opens, CameraDataBase.
		db.execSQL("drop table TabCameras");
		db.close();
		JCamera other = new JCamera();
		assertEquals(-1, main.SaveCamera(other, false));
		// The failed save leaves the new camera's id at -1.
		assertEquals(-1, other.getUniqueId());
		// An edit (true) of a camera that already has an id answers -1 as well.
		assertEquals(-1, main.SaveCamera(cam, true));
	}

	@Test
	public void imageLoaderCachesUntilReloadAndRetriesFailedDecodes() throws Exception {
		String path = MainActivityTest.thumbnail("D1").getPath(), missing = path + ".none";
		AsyncImageLoader loader = new AsyncImageLoader();
		final List<Bitmap> got = new ArrayList<Bitmap>();
		final List<String> tags = new ArrayList<String>();
		AsyncImageLoader.ImageCallback callback = (bitmap, tag) -> {
			got.add(bitmap);
			tags.add(tag);
		};

		// The first load starts a decode and returns null. The bitmap arrives later by callback,
		// together with the tag given as the first argument.
		assertNull(loader.loadBitmap("D1", path, false, 32, 18, callback));
		await(got, 1);
		Bitmap first = got.get(0);
		assertNotNull(first);
		assertEquals("D1", tags.get(0));
		// A second load of the same tag returns the cached bitmap at once.
		assertSame(first, loader.loadBitmap("D1", path, false, 32, 18, callback));

		// reload true recycles the cached bitmap and decodes the file again into a new one.
		assertNull(loader.loadBitmap("D1", path, true, 32, 18, callback));
		assertTrue(first.isRecycled());
		await(got, 2);
		assertNotSame(first, got.get(1));

		// As on a phone, a file that is not a picture decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(loader.loadBitmap("D9", missing, false, 32, 18, callback));
		await(got, 3);
		assertNull(got.get(2));
		// A failed decode is not cached: the same tag is decoded again and reports null a second
		// time.
		assertNull(loader.loadBitmap("D9", missing, false, 32, 18, callback));
		await(got, 4);
	}

	/** The loader decodes on its own thread and answers on the main looper. */
	static void await(List<Bitmap> got, int count) throws InterruptedException {
		// Up to 100 rounds of 10 ms, about one second in all. Each round runs whatever the loader
		// has posted to the main looper, then the count is checked.
		for (int i = 0; i < 100 && got.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, got.size());
	}
}
