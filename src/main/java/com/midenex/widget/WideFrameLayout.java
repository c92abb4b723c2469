/*
 * A FrameLayout that forces its measured size to a fixed width-to-height ratio, 16:9 by default.
 * The two ratio fields are read only in onMeasure, which derives one dimension from the other and
 * hands both to FrameLayout as exact sizes.
 */
package com.midenex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 指定アスペクト比のFrameLayoutです。
 * @see #setHorizontalRatio
 * @see #setVerticalRatio
 *
 */
public class WideFrameLayout extends FrameLayout {

    /**
     * "横幅"部分のアスペクト比
     */
    int mHorizontalRatio = 16;
    /**
     * "縦幅"部分のアスペクト比
     */
    int mVerticalRatio = 9;

    public WideFrameLayout(Context context) {
        super(context);
    }

    public WideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WideFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * "横幅"部分のアスペクト比を設定します。
     * @param horizontalRatio アスペクト比
     */
    public void setHorizontalRatio(int horizontalRatio) {
        // Nothing here requests a new layout, so the new ratio takes effect at the next measure
        // pass.
        mHorizontalRatio = horizontalRatio;
    }

    /**
     * "横幅"部分のアスペクト比を取得します。
     * @return アスペクト比
     */
    public int getHorizontalRatio() {
        return mHorizontalRatio;
    }

    /**
     * "縦幅"部分のアスペクト比を設定します。
     * @param verticalRatio アスペクト比
     */
    public void setVerticalRatio(int verticalRatio) {
        mVerticalRatio = verticalRatio;
    }

    /**
     * "縦幅"部分のアスペクト比を取得します。
     * @return アスペクト比
     */
    public int getVerticalRatio() {
        return mVerticalRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int   width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int   height = MeasureSpec.getSize(heightMeasureSpec);
        // An exact width wins. For example, a width of 320 at 16:9 gives a height of 9*320/16 =
        // 180. Multiplying before the integer division keeps the result precise.
        if ((widthMode == MeasureSpec.EXACTLY) && (width > 0)) {
            // "横幅"がEXACTLYの場合、横幅が優先される
            height = (mVerticalRatio * width / mHorizontalRatio);
        }
        else if ((heightMode == MeasureSpec.EXACTLY) && (height > 0)) {
            // "縦幅"がEXACTLYの場合、縦幅が優先される。
            width = (mHorizontalRatio * height / mVerticalRatio);
        }
        else {
            // どちらもEXACTLYでない場合、領域に収まる方に合わせる。
            if ((width / mHorizontalRatio) < (height / mVerticalRatio)) {
                // The width is the tighter side here, so the height is scaled down from it.
                height = mVerticalRatio * width / mHorizontalRatio;
            }
            else {
                // For example, with 400 by 150 available, 400/16=25 is not below 150/9=16, so the
                // width becomes 16*150/9 = 266 after truncation.
                width = mHorizontalRatio * height / mVerticalRatio;
            }
        }
        // Both sizes are passed as EXACTLY, so the children are measured inside the
        // ratio-constrained box rather than the parent's original specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
