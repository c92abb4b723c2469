/*
 * Loads bitmaps from file paths on background threads and caches them by path as soft references,
 * so the garbage collector may drop them under memory pressure. Each loadBitmap variant returns a
 * cached bitmap at once when one is still reachable. Otherwise it starts a thread that decodes the
 * file, stores the result and posts it through a Handler to the ImageCallback, returning null to
 * the caller meanwhile. The static getImageBitmap helpers do the decoding and turn any exception
 * into a null result, and ReleaseCache recycles every still-reachable cached bitmap and empties
 * the map.
 */
package com.midenex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * Keyed by file path; a reference whose bitmap was collected, or that wraps a null decode
	 * result, counts as a miss in loadBitmap.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = null;
	
	public AsyncImageLoader() {
		// The loading threads store into it while the main thread reads it.
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}
	
	public void ReleaseCache() {
		if(imageCache == null) {
			return;
		}
		for(Map.Entry<String, SoftReference<Bitmap>> e : imageCache.entrySet()) {
			SoftReference<Bitmap> softReference = e.getValue();
			Bitmap bitmap = softReference.get();
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		imageCache.clear();
	}
	
	public static Bitmap getImageBitmap(String pathName, int fitinWidth, int fitinHeight) {
		Bitmap bitmap = null;
		try {
			bitmap = Util.createFitinBitmap(pathName, fitinWidth, fitinHeight);
		} catch(Exception e) {
			System.err.println("Image not found: " + pathName);
		}
		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String viewTag);
	}

	/**
	 * With reload set, a cached bitmap is recycled and decoded again rather than returned.
	 */
	public Bitmap loadBitmap(final String viewTag, final String pathName, final boolean reload, final int fitinWidth, final int fitinHeight, final ImageCallback imageCallback) {
		if (imageCache.containsKey(pathName)) {
			SoftReference<Bitmap> softReference = imageCache.get(pathName);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				if(reload) {
					if(bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				} else {
					return bitmap;
				}
			}
		}

		// A Handler built with no Looper binds to the calling thread's Looper, so imageLoaded runs
		// on the thread that called loadBitmap, and that thread must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, viewTag);
			}
		};

		new Thread() {
			public void run() {
				Bitmap bitmap = getImageBitmap(pathName, fitinWidth, fitinHeight);
				// A failed decode stores a reference to null, so the next call for the same path
				// decodes again.
				imageCache.put(pathName, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	
	public static Bitmap getImageBitmap(String pathName, int inSampleSize) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A value of 4, for example, decodes at a quarter of the width and height.
			opts.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(pathName, opts);
		} catch(Exception e) {
			System.err.println("Image not found: " + pathName);
		}
		return bitmap;
	}

	public Bitmap loadBitmap(final String viewTag, final String pathName, final int inSampleSize, final ImageCallback imageCallback) {
		if (imageCache.containsKey(pathName)) {
			SoftReference<Bitmap> softReference = imageCache.get(pathName);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, viewTag);
			}
		};

		new Thread() {
			public void run() {
				Bitmap bitmap = getImageBitmap(pathName, inSampleSize);
				imageCache.put(pathName, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
}
