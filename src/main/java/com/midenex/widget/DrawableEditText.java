/*
 * An EditText whose side drawables act as buttons. onTouchEvent compares where a finger lifted
 * with the compound padding on each side, and when the spot lies on a side that has a drawable, it
 * passes that side to the listener instead of the text field.
 */
package com.midenex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports a tap on one of its compound drawables to its DrawableClickListener.
 */
public class DrawableEditText extends EditText {
	/**
	 * While null, taps on the drawables are ordinary text-field touches.
	 */
	private DrawableClickListener clickListener = null;

	public interface DrawableClickListener {
		public static enum DrawablePosition { LEFT, TOP, RIGHT, BOTTOM };

		public void onClick(DrawablePosition target);
	}

	public DrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * A release inside a drawable's strip goes to the listener and is consumed; any other touch is
	 * handled as usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			// The array order is left, top, right, bottom.
			Drawable[] drawables = getCompoundDrawables();
			float x = event.getX();
			float y = event.getY();
			DrawableClickListener.DrawablePosition target = null;
			// Sides are tried left, right, top, bottom, so a release in a corner goes to the side
			// drawable. Each strip is that side's compound padding, which covers the drawable and
			// its gap. Example: width 400 with right padding 60 means x from 340 counts as RIGHT.
			if(drawables[0] != null && x < getCompoundPaddingLeft())
				target = DrawableClickListener.DrawablePosition.LEFT;
			else if(drawables[2] != null && x >= getWidth() - getCompoundPaddingRight())
				target = DrawableClickListener.DrawablePosition.RIGHT;
			else if(drawables[1] != null && y < getCompoundPaddingTop())
				target = DrawableClickListener.DrawablePosition.TOP;
			else if(drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom())
				target = DrawableClickListener.DrawablePosition.BOTTOM;
			if(target != null) {
				clickListener.onClick(target);
				// Returning true keeps the release away from the EditText's own touch handling.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
