/*
 * A vertical container that builds its own rows. Each addInputBoxView call makes an EditTextView,
 * sets its id, label or plain input style, hint and masking, and adds it at full width, so rows
 * appear in call order.
 */
package com.midenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A vertical group of rows, framed by Appearance.app_group_view_border when one is set. Each row
 * after the first shows its spacer line.
 */
public class GroupedTextView extends LinearLayout {

	public GroupedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 0 means no frame, so the layout's own background stays.
		if(Appearance.app_group_view_border != 0)
			setBackgroundResource(Appearance.app_group_view_border);
	}

	/**
	 * Adds an input row with the given view id. Without a label the editor takes the whole row.
	 */
	public void addInputBoxView(int id, Integer label, String hint, boolean security) {
		EditTextView view = new EditTextView(getContext(), LayoutInflater.from(getContext()));
		// The id is how a screen finds this row later with findViewById.
		view.setId(id);
		if(label != null)
			view.setLabel(label);
		else
			view.setInputBoxStyle();
		if(hint != null)
			view.setHint(hint);
		view.setSecurityInput(security);
		// The first row gets no spacer, so lines only fall between rows.
		if(getChildCount() > 0)
			view.showSpacer();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
