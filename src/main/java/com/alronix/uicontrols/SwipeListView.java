/*
 * Watches touches in onInterceptTouchEvent so that a slide starting on a row's button is still
 * seen, and records where the finger went down and which row lies there. Once startSlide decides
 * the move is sideways, the row's content scrolls by the finger's offset. On lifting, the row
 * snaps back, and if the offset exceeded a third of the list width the listener is told.
 */
package com.alronix.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways. The row follows the finger; let go past a third
 * of the list's width, the RemoveListener gets the direction and the row's position, and the row
 * slides back either way (the listener decides whether it goes).
 */
public class SwipeListView extends ListView
{
	public enum RemoveDirection {
		LEFT, RIGHT
	}

	public interface RemoveListener {
		public void removeItem(RemoveDirection direction, int position);
	}

	private RemoveListener mRemoveListener = null;
	private final int mTouchSlop;
	private float mDownX = 0, mDownY = 0;
	private int mSlidePosition = INVALID_POSITION;
	private View mItemView = null;
	private boolean mSliding = false;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	/**
	 * Sees every touch that starts on the list, also on a row's button, and takes over the
	 * touch once it turns into a sideways slide.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
			// pointToPosition gives an adapter position while getChildAt wants an index among the
			// visible children, hence the subtraction; position 12 with 10 as the first visible is
			// child 2.
			mItemView = (mSlidePosition == INVALID_POSITION) ? null : getChildAt(mSlidePosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSlide(ev)) {
				return true;
			}
			break;
		}
		// Until a slide starts, the list's own decision stands, so taps and scrolls work as usual.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mItemView != null) {
			int dx = (int) (ev.getX() - mDownX);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mSliding && startSlide(ev)) {
					// The list stops its own tap, press and scroll handling of this touch.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSliding) {
					// scrollTo moves the content opposite to its argument, so -dx makes the row
					// follow the finger: dx 50 scrolls to -50 and shifts the row 50 px right.
					mItemView.scrollTo(-dx, 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				View itemView = mItemView;
				// The row is dropped before the listener runs, so the next touch starts with no
				// row chosen.
				mItemView = null;
				if (mSliding) {
					mSliding = false;
					itemView.scrollTo(0, 0);
					// A cancelled touch never removes; on a 900 px wide list, the finger must end
					// more than 300 px from where it went down.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3 && mRemoveListener != null) {
						mRemoveListener.removeItem(dx < 0 ? RemoveDirection.LEFT : RemoveDirection.RIGHT, mSlidePosition);
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A slide starts when the finger has gone sideways past the touch slop, more than up or down.
	 */
	private boolean startSlide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
		if (mItemView != null && !mSliding && dx > mTouchSlop && dx > dy) {
			mSliding = true;
			// A drawer or pager around the list must not take the slide over.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mSliding;
	}
}
