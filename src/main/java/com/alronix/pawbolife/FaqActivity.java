package com.alronix.pawbolife;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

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

		Toolbar toolbar = (Toolbar)findViewById(R.id.toptoolbar);
		toolbar.setTitle(R.string.faq_title);
		toolbar.setNavigationIcon(R.drawable.ic_previous);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
