/*
 * The vertical LinearLayout that row widgets extend. Its showSpacer does nothing, so only rows
 * that override it draw a line when a group asks for one.
 */
package com.midenex.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The base of the row widgets: a vertical LinearLayout that holds the row's spacer line above its
 * content.
 */
public class RootLayout extends LinearLayout {

	public RootLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Shows the row's spacer line. Rows that have one override this.
	 */
	public void showSpacer() {
	}
}
