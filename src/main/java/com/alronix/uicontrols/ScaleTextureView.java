/*
 * Passes each touch first to the pinch detector and then to the tap and swipe filter, skipping
 * whichever is null, so a pinch and a tap or swipe can be recognised from the same touch stream.
 */
package com.alronix.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.midenex.widget.SimpleGestureFilter;

/**
 * The live video's view. Every touch goes to the pinch detector and to the tap and swipe filter,
 * whose second finger down cancels a tap. Either detector may be null.
 */
public class ScaleTextureView extends TextureView
{
	private SimpleGestureFilter mSingleDetector = null;
	private ScaleGestureDetector mScaleDetector = null;

	public ScaleTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSingleGestureDetector(SimpleGestureFilter detector) {
		mSingleDetector = detector;
	}

	public void setScaleGestureDetector(ScaleGestureDetector detector) {
		mScaleDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleDetector != null) {
			mScaleDetector.onTouchEvent(event);
		}
		if (mSingleDetector != null) {
			mSingleDetector.onTouchEvent(event);
		}
		// Always returning true keeps the rest of the gesture coming to this view, even when both
		// detectors are null.
		return true;
	}
}
