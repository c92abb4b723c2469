/*
 * Turns a touch inside a square view into a stick position. x and y are the finger's offset from
 * the centre divided by the knob's travel, clamped to the unit circle, and kept in mX and mY for
 * drawing and reporting. While the stick is held, a repeat runnable on the main looper reports the
 * same position every interval, so a listener keeps getting values when the finger stays still.
 * Releasing, cancelling or detaching the view stops it.
 */
package com.alronix.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round stick: the knob follows the finger within the base. While held, the knob's position is
 * reported on each move and again every repeat interval; letting go centres it and reports a
 * reset.
 */
public class JoystickView extends View
{
	public interface OnJoystickMoveListener {
		/**
		 * angle in degrees clockwise from up (0..359), power 0..100 (the share of the full
		 * travel), direction 0 when centred, else 1 (up) to 8 clockwise in steps of 45 degrees.
		 */
		public void onValueChanged(int angle, int power, int direction);
		/**
		 * x to the right and y upwards, each in -1..1, within the unit circle.
		 */
		public void onJoyStickMove(double x, double y);
		public void onJoyStickReset();
	}

	private OnJoystickMoveListener mListener = null;
	private long mRepeatInterval = 100;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double mX = 0, mY = 0;
	private boolean mHeld = false;

	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			report();
			mHandler.postDelayed(this, mRepeatInterval);
		}
	};

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * repeatInterval in milliseconds.
	 */
	public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval) {
		mListener = listener;
		mRepeatInterval = repeatInterval;
	}

	/**
	 * Square; 120 dp unless the layout gives it less.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Converts 120 dp to pixels; resolveSize caps it by each spec and the smaller side wins.
		// At density 2 that is 240 px, or 200 px if the layout offers only 200 px of width.
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		size = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float knobRadius() {
		return Math.min(getWidth(), getHeight()) / 6f;
	}

	/**
	 * How far the knob's centre may go from the view's centre.
	 */
	private float travel() {
		// Half the smaller side minus the knob radius, and at least 1 so the divisions in
		// onTouchEvent never divide by zero; a 240 px view has a knob radius of 40 and a travel of
		// 80.
		return Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - knobRadius());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = travel();
		mPaint.setColor(0x60FFFFFF);
		canvas.drawCircle(cx, cy, r + knobRadius(), mPaint);
		mPaint.setColor(mHeld ? 0xFFFF9800 : 0xC0FFFFFF);
		// y grows upwards in mX and mY but downwards on the canvas, hence the minus.
		canvas.drawCircle(cx + (float) mX * r, cy - (float) mY * r, knobRadius(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			double x = (event.getX() - getWidth() / 2f) / travel();
			double y = (getHeight() / 2f - event.getY()) / travel();
			double len = Math.hypot(x, y);
			if (len > 1) {
				x /= len;
				y /= len;
			}
			mX = x;
			mY = y;
			// The repeat is posted only on the first touch, so moves do not stack several
			// runnables.
			if (!mHeld) {
				mHeld = true;
				mHandler.postDelayed(mRepeat, mRepeatInterval);
			}
			report();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mRepeat);
			mHeld = false;
			mX = 0;
			mY = 0;
			invalidate();
			if (mListener != null) {
				mListener.onJoyStickReset();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mRepeat);
	}

	private void report() {
		if (mListener != null) {
			// atan2(x, y) measures from up towards the right, so x 1, y 0 gives 90; adding 360
			// before % 360 turns negative angles into 270..359.
			int angle = ((int) Math.round(Math.toDegrees(Math.atan2(mX, mY))) + 360) % 360;
			int power = (int) Math.round(Math.min(1, Math.hypot(mX, mY)) * 100);
			mListener.onJoyStickMove(mX, mY);
			// Adding 22 centres each 45-degree sector on its direction: angle 100 gives 1 + (122 /
			// 45) % 8 = 3, and angle 340 gives 1 + 8 % 8 = 1.
			mListener.onValueChanged(angle, power, power == 0 ? 0 : 1 + ((angle + 22) / 45) % 8);
		}
	}
}
