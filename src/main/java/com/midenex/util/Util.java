/*
 * Static helpers shared by the app with no state of their own. They cover decoding a picture to
 * fit a box, folders and files on external storage, an uptime clock, integers kept in the default
 * shared preferences, comparing DIDs, debug logging, and pulling integers apart or building them
 * from bytes.
 */
package com.midenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class Util {
	/**
	 * Decodes the picture at pathName shrunk to fit in fitinWidth x fitinHeight, keeping its aspect
	 * ratio. A picture already small enough is decoded as it is. Returns null when the file cannot
	 * be decoded.
	 */
	public static Bitmap createFitinBitmap(String pathName, int fitinWidth, int fitinHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. Both stay
		// at 0 or -1 when the file is not a picture, which gives the early null.
		BitmapFactory.decodeFile(pathName, opts);
		if(opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		// The largest power of two that still leaves the picture at least as big as the box.
		opts.inSampleSize = 1;
		// Example: a 1920x1080 picture for a 320x180 box. Halving to 960x540 and again to 480x270
		// still covers the box, but 240x135 would not, so inSampleSize stops at 4 and the decode
		// gives 480x270.
		while(opts.outWidth / (opts.inSampleSize * 2) >= fitinWidth && opts.outHeight / (opts.inSampleSize * 2) >= fitinHeight)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		if(bitmap == null)
			return null;

		// Continuing the example, scale = min(320/480, 180/270) ≈ 0.667, which gives 320x180. When
		// the decoded picture is already inside the box, scale is 1 or more and it is returned as
		// decoded.
		float scale = Math.min((float)fitinWidth / bitmap.getWidth(), (float)fitinHeight / bitmap.getHeight());
		if(scale >= 1.0f)
			return bitmap;
		// Math.max keeps each side at least 1 pixel when the scale is tiny.
		Bitmap fitin = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int)(bitmap.getWidth() * scale)),
				Math.max(1, (int)(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can hand back the source itself, and recycling it then would break
		// the result.
		if(fitin != bitmap)
			bitmap.recycle();
		return fitin;
	}

	/**
	 * The public external folder of the given type (Environment.DIRECTORY_*), without a trailing
	 * slash.
	 */
	public static String getExternalStoragePath(String type) {
		return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
	}

	public static boolean createDirIfNotExists(String path) {
		File dir = new File(path);
		// True when the folder already exists or was just created with its parents. False when the
		// path names a file or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Milliseconds since boot, for measuring intervals only.
	 */
	public static long getSystemTick() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * A key never stored reads as 1.
	 */
	public static int getSharedInt(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 1);
	}

	public static void setSharedInt(Context context, String key, int value) {
		// apply writes to disk in the background, but getSharedInt sees the new value at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Case-insensitive; false when either DID is null.
	 */
	public static boolean CompareDID(String did1, String did2) {
		return did1 != null && did2 != null && did1.equalsIgnoreCase(did2);
	}

	public static void trace(String msg) {
		Log.d("Util", msg);
	}

	public static int GetLoWord(int value) {
		// Example: 0x12345678 gives 0x5678.
		return value & 0xFFFF;
	}

	public static int GetHiWord(int value) {
		// Example: 0x12345678 gives 0x1234. The mask removes the sign bits the arithmetic shift
		// copies in, so 0xFFFF0000 gives 0xFFFF, not -1.
		return (value >> 16) & 0xFFFF;
	}

	/**
	 * The first byte is the most significant: {0, 0, 1, 0} gives 256.
	 */
	public static int byteToInt(byte[] b) {
		int value = 0;
		for(int i = 0; i < b.length; i++)
			value = (value << 8) | (b[i] & 0xFF);
		return value;
	}
}
