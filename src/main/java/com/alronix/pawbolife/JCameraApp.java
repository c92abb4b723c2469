/*
 * Keeps the state the screens share for as long as the process lives. The camera list is filled
 * once from TabCameras through DatabaseHelper and emptied by ClearCameraList. The object also
 * holds the camera the wizard builds, the thumbnail loader, and the event list a playback steps
 * through. Screens call LoadCameraListIfNecessary before reading the list and index it with
 * GetCamera. The event getters turn a list position into the SDK's event index, time and channel,
 * and fall back to fixed values for positions outside the list.
 */
package com.alronix.pawbolife;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;

import com.midenex.util.AsyncImageLoader;
import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;
import com.midenex.wftl.JniIntf;

import java.util.ArrayList;

/**
 * Holds what the screens share: the camera list (one list object for the whole run, so a screen
 * may keep it), the camera the wizard is adding, the thumbnail loader and the playback event list.
 */
public class JCameraApp extends Application {
	/**
	 * One recorded event as an event list puts it: its index in the SDK's event list, its time in
	 * seconds and its channel.
	 */
	public static class EventItem {
		public final int idx;
		public final long time;
		public final int channel;

		public EventItem(int idx, long time, int channel) {
			this.idx = idx;
			this.time = time;
			this.channel = channel;
		}
	}

	private final ArrayList<JCamera> mCameras = new ArrayList<JCamera>();
	private boolean mCamerasLoaded = false;
	private JCamera mImportCamera = null;
	private final ArrayList<EventItem> mEvents = new ArrayList<EventItem>();
	private final AsyncImageLoader mImageLoader = new AsyncImageLoader();

	public ArrayList<JCamera> GetCameraList() {
		return mCameras;
	}

	/**
	 * Returns null outside the list.
	 */
	public JCamera GetCamera(int pos) {
		return (pos >= 0 && pos < mCameras.size()) ? mCameras.get(pos) : null;
	}

	/**
	 * Reads TabCameras into the list the first time after start or ClearCameraList. A row whose
	 * camera is already listed (the wizard may have added it) is not added twice.
	 */
	public void LoadCameraListIfNecessary() {
		// Once a load has succeeded, later calls do nothing until ClearCameraList resets the flag.
		if(mCamerasLoaded == true)
			return;

		DatabaseHelper db = null;
		try {
			db = new DatabaseHelper(this);
			Cursor c = db.loadAll();
			// Columns are read by position: 0 is the row id, 1 the name, 2 the DID and 3 the
			// password.
			while(c.moveToNext()) {
				if(findCamera(c.getLong(0)) != null)
					continue;
				JCamera cam = new JCamera();
				cam.setUniqueId(c.getLong(0));
				cam.setName(c.getString(1));
				cam.setDID(c.getString(2));
				cam.setPassword(c.getString(3));
				mCameras.add(cam);
			}
			c.close();
			// The flag is set only after every row was read. An exception leaves it false, so the
			// next call reads again, and the duplicate check keeps rows already added from
			// appearing twice.
			mCamerasLoaded = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The helper is closed on success and on failure alike.
			if(db != null)
				db.close();
		}
	}

	/**
	 * Searches the list in order by TabCameras row id; returns null when no listed camera has it.
	 */
	JCamera findCamera(long uniqueId) {
		for(JCamera cam : mCameras) {
			if(cam.getUniqueId() == uniqueId)
				return cam;
		}
		return null;
	}

	/**
	 * Empties the list; the next LoadCameraListIfNecessary reads TabCameras again.
	 */
	public void ClearCameraList() {
		// Clears the same list object the screens hold, so their references see it empty.
		mCameras.clear();
		mCamerasLoaded = false;
	}

	/**
	 * The camera the wizard is adding, made on first use after cleanImortCamera.
	 */
	public JCamera getImportCamera() {
		if(mImportCamera == null)
			mImportCamera = new JCamera();
		return mImportCamera;
	}

	public void cleanImortCamera() {
		mImportCamera = null;
	}

	/**
	 * Sessions may find the camera by LAN search as well as through the server.
	 */
	public int getP2PConnectFlags() {
		return JniIntf.P2P_CONNECT_ENABLE_LAN_SEARCH;
	}

	public AsyncImageLoader getAsyncImageLoader() {
		return mImageLoader;
	}

	/**
	 * The thumbnail folder (ending in a slash) or the camera's thumbnail file in it. The folder
	 * starts with a dot so that media scans skip it.
	 */
	public static String getThumbnailPath(String did, boolean dirOnly) {
		String dir = Util.getExternalStoragePath(Environment.DIRECTORY_PICTURES) + "/Alronix Life/.thumbnails/";
		// For did "X" the result is the folder plus "X.jpg".
		return dirOnly ? dir : dir + did + ".jpg";
	}

	/**
	 * The events a playback may play; LiveActivity's "play" extra is a position in it.
	 */
	public ArrayList<EventItem> GetEventList() {
		return mEvents;
	}

	/**
	 * -1 outside the list.
	 */
	public int getEventIdx(int cursor) {
		return (cursor >= 0 && cursor < mEvents.size()) ? mEvents.get(cursor).idx : -1;
	}

	/**
	 * Seconds; 0 outside the list.
	 */
	public long getEventTime(int cursor) {
		return (cursor >= 0 && cursor < mEvents.size()) ? mEvents.get(cursor).time : 0;
	}

	/**
	 * 0 outside the list.
	 */
	public int getEventChannel(int cursor) {
		return (cursor >= 0 && cursor < mEvents.size()) ? mEvents.get(cursor).channel : 0;
	}
}
