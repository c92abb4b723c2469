/*
 * Feeds a view's touches to a GestureDetector that reports back to this object. The onSingleTapUp,
 * onDoubleTap and onFling overrides pass taps and long, fast flings on to the listener as swipes.
 * The mode decides which touches count as consumed, and disabling stops both detection and
 * reporting.
 */
package com.midenex.widget;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touches a view hands to onTouchEvent into taps, double taps and swipes for its
 * SimpleGestureListener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public interface SimpleGestureListener {
		/**
		 * direction: 1 up, 2 down, 3 left, 4 right.
		 */
		public void onSwipe(int direction);
		public void onDoubleTap();
		public void onSingleTapUp();
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private final int swipeMinDistance;
	private final int swipeMinVelocity;
	/**
	 * 0 by default, so a new filter consumes no touch.
	 */
	private int mode = 0;
	private boolean enabled = true;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(context, this);
		ViewConfiguration config = ViewConfiguration.get(context);
		// A swipe must travel four times the touch slop. Example: a slop of 8 px needs 32 px.
		this.swipeMinDistance = config.getScaledTouchSlop() * 4;
		this.swipeMinVelocity = config.getScaledMinimumFlingVelocity();
	}

	/**
	 * What onTouchEvent answers: 0 consumes no touch, 1 consumes every touch, 2 consumes the
	 * touches that end a gesture.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * While disabled, touches are ignored and nothing is reported.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if(!enabled)
			return false;
		// The detector sees every touch in every mode, so gestures are reported even in mode 0.
		boolean handled = detector.onTouchEvent(event);
		// Any other mode value behaves like 0.
		return mode == 1 || (mode == 2 && handled);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		listener.onSingleTapUp();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without the first event there is no start point to measure the distance from.
		if(e1 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The longer axis decides, and equal movement counts as horizontal. Example: dx = -80 and
		// dy = 30 is a left swipe (3) when 80 reaches swipeMinDistance and |velocityX| reaches the
		// minimum fling velocity.
		if(Math.abs(dx) >= Math.abs(dy)) {
			if(Math.abs(dx) < swipeMinDistance || Math.abs(velocityX) < swipeMinVelocity)
				return false;
			listener.onSwipe(dx < 0 ? 3 : 4);
		}
		else {
			if(Math.abs(dy) < swipeMinDistance || Math.abs(velocityY) < swipeMinVelocity)
				return false;
			listener.onSwipe(dy < 0 ? 1 : 2);
		}
		return true;
	}
}
