/*
 * Runs a one-shot QR scan. onResume checks the camera permission and opens the back camera, and
 * onPause releases it, so the camera is held only while the screen is in front. The preview runs
 * on whatever surface exists, and surfaceCreated restarts it once the SurfaceView's holder
 * arrives. Each preview frame goes to zxing's QRCodeReader, and the first decoded text ends the
 * activity with its result; mDecoded keeps later frames from finishing it twice.
 */
package com.alronix.pawbolife;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.alronix.uicontrols.BaseActivity;
import com.alronix.util.DialogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The wizard's barcode scan. Shows the camera preview and decodes each preview frame; the first QR
 * code found is returned as RESULT_OK with extra "qrcode". Back returns RESULT_CANCELED.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final int REQUEST_CODE_CAMERA = 130;

	private Camera mCamera = null;
	/**
	 * Null until the preview surface exists.
	 */
	private SurfaceHolder mHolder = null;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private final QRCodeReader mReader = new QRCodeReader();
	/**
	 * Set by the first successful decode, so frames still queued before finish() are ignored.
	 */
	private boolean mDecoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scan);

		setBackToolbar(R.string.scan_title);

		((SurfaceView)findViewById(R.id.scan_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		askForPermission();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	protected void askForPermission() {
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
			openCamera();
		else
			EasyPermissions.requestPermissions(this, getString(R.string.scan_permission), REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		openCamera();
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// A refused camera permission leaves nothing to scan, so the screen closes without setting
		// a result and the caller gets RESULT_CANCELED.
		finish();
	}

	void openCamera() {
		// onResume and the permission callback may both call this; a camera that is already open
		// is kept.
		if (mCamera != null)
			return;
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// No back camera, or another app holds it.
		if (mCamera == null) {
			DialogUtil.showToast(this, R.string.scan_no_camera);
			finish();
			return;
		}
		// The preview size is read once here so onPreviewFrame can size the luminance source; for
		// example, 640 x 480 needs frames of at least 307200 bytes.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		// setDisplayOrientation(90) turns only the shown picture to fit the portrait screen; the
		// frame bytes passed to onPreviewFrame stay unrotated.
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	/**
	 * Restarts the preview on the current surface, or on none until surfaceCreated brings one.
	 * Each frame then reaches onPreviewFrame on the main thread, which opened the camera.
	 */
	void startPreview() {
		if (mCamera != null) {
			// The preview is stopped before setPreviewDisplay so the surface can change, then
			// started again with this activity as the frame callback.
			mCamera.stopPreview();
			try {
				mCamera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}

	void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so that no frame reaches onPreviewFrame for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the reference is dropped; the camera keeps running until onPause releases it.
		mHolder = null;
	}

	/**
	 * The frame is NV21: its first width x height bytes are the luminance that zxing reads.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecoded || data == null || data.length < mPreviewWidth * mPreviewHeight)
			return;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
				0, 0, mPreviewWidth, mPreviewHeight, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			mDecoded = true;
			Intent intent = new Intent();
			intent.putExtra("qrcode", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame
		} finally {
			// The reader is reset after every attempt, whether a code was found or not, so each
			// frame is decoded on its own.
			mReader.reset();
		}
	}
}
