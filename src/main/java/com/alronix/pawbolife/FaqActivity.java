/*
 * Shows the FAQ layout in portrait with a back toolbar; setBackToolbar comes after setContentView
 * because it finds toptoolbar in that layout.
 */
package com.alronix.pawbolife;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alronix.uicontrols.BaseActivity;

/**
 * A scrolling page of questions and answers, all held by the layout. Started from the drawer's FAQ
 * and the empty list's hint.
 */
public class FaqActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.faq);

		setBackToolbar(R.string.faq_title);
	}
}
