/*
 * Locates and names media files on external storage. getLatestPhoto runs the same MediaStore query
 * against the camera folder and the screenshots folder chosen by getScreenshotsPath, keeps the
 * newest row of each, and returns whichever is newer. The snapshot and record helpers build
 * timestamped .jpg and .mp4 paths under an app-named folder. scanFileAsync asks the media scanner
 * to index a file once it is written.
 */
package com.alronix.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.midenex.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Returns the DATE_MODIFIED value and file path of the most recently modified image in the two
     * folders, or null when neither folder has one.
     */
    public static Pair<Long, String> getLatestPhoto(Context c) {
        final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        final String SCREENSHOT_IMAGE_BUCKET_NAME = ImageUtils.getScreenshotsPath();
        final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
        final String SCREENSHOT_IMAGE_BUCKET_ID = getBucketId(SCREENSHOT_IMAGE_BUCKET_NAME);

        final String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED };
        final String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        final String[] cameraSelectionArgs = { CAMERA_IMAGE_BUCKET_ID };
        final String[] screenshotsSelectionArgs = { SCREENSHOT_IMAGE_BUCKET_ID };
        Pair<Long, String> cameraPhotos, screenshotsPhotos;

        // Sorted by DATE_MODIFIED descending, so the first row is the newest image in the bucket;
        // an empty cursor leaves cameraPhotos null.
        Cursor camera = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, cameraSelectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (camera.moveToFirst())
            cameraPhotos = new Pair<>(camera.getLong(camera.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), camera.getString(camera.getColumnIndex(MediaStore.Images.Media.DATA)));
        else
            cameraPhotos = null;

        if (!camera.isClosed())
            camera.close();

        Cursor screenshots = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, screenshotsSelectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (screenshots.moveToFirst())
            screenshotsPhotos = new Pair<>(screenshots.getLong(screenshots.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), screenshots.getString(screenshots.getColumnIndex(MediaStore.Images.Media.DATA)));
        else
            screenshotsPhotos = null;

        if (!screenshots.isClosed())
            screenshots.close();

        // The comparison is strict, so a tie goes to the screenshot: camera 500 against screenshot
        // 500 returns the screenshot, while 501 against 500 returns the camera photo.
        if (cameraPhotos != null && screenshotsPhotos != null)
            return (cameraPhotos.first > screenshotsPhotos.first) ? cameraPhotos : screenshotsPhotos;
        else if (cameraPhotos != null && screenshotsPhotos == null)
            return cameraPhotos;
        else if (cameraPhotos == null && screenshotsPhotos != null)
            return screenshotsPhotos;
        else
            return null;
    }

    // MediaStore bucket ids are the hash of the lower-cased directory path
    private static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public static String getScreenshotsPath() {
        String ps = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots";
        // Falls back to Pictures/Screenshots when DCIM/Screenshots is absent, without checking
        // that the fallback exists; a missing folder just yields no rows in getLatestPhoto.
        if (!new File(ps).exists())
            return Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
        else
            return ps;

    }

    public static String getSnapshotPath(String appName, boolean isDirOnly) {
        // The fourteen-digit timestamp only goes down to the second, so two calls within the same
        // second produce the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(Util.getExternalStoragePath(Environment.DIRECTORY_PICTURES));
        sb.append("/" + appName + "/");
        // With isDirOnly the path stops at the app folder and its trailing slash, which is the
        // directory form passed on for creation.
        if(!isDirOnly)
            sb.append(timeStamp + ".jpg");
        return sb.toString();
    }

    public static String getSnapshotPath() {
        // The directory form has no timestamp, so it matches the folder of the file path built
        // next, even though each call reads the clock.
        Util.createDirIfNotExists(getSnapshotPath("Alronix Life", true));
        String snapshotPath = getSnapshotPath("Alronix Life", false);

        return snapshotPath;
    }


    public static String getRecordPath(String appName, boolean isDirOnly) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(Util.getExternalStoragePath(Environment.DIRECTORY_DCIM));
        sb.append("/" + appName + "/");
        if(!isDirOnly)
            sb.append(timeStamp + ".mp4");
        return sb.toString();
    }

    public static String getRecordPath() {
        // Same order as getSnapshotPath: the folder under DCIM goes to createDirIfNotExists before
        // the .mp4 path is built.
        Util.createDirIfNotExists(getRecordPath("Alronix Life", true));
        String recordPath = getRecordPath("Alronix Life", false);

        return recordPath;
    }

    public static void scanFileAsync(Context c, String filename) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast returns at once and indexing happens later, so the file may not show up in
        // MediaStore queries right away.
        scanIntent.setData(Uri.fromFile(new File(filename)));
        c.sendBroadcast(scanIntent);
    }
}
