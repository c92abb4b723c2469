/*
 * Provides a SurfaceView that passes each touch event to an optional gesture filter and always
 * reports the event as handled.
 */
package com.midenex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class LiveView extends SurfaceView {
	private SimpleGestureFilter singleDetector = null;
	
	public LiveView(Context context) { super(context); }
	public LiveView(Context context, AttributeSet attrs) { super(context, attrs); }
	public LiveView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
	}
	
	public void setSingleGestureDetector(SimpleGestureFilter gesture) {
		singleDetector = gesture;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(singleDetector != null) {
			singleDetector.onTouchEvent(event);
		}
		// Returning true even with no filter set keeps this view receiving the later move and up
		// events of the same gesture.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception thrown by the base drawing is swallowed, so it does not propagate out of
		// the draw pass.
		try {
			super.onDraw(canvas);
		}
		catch(Exception ex) {
		}
	}
	
}
