/*
 * Shows the support text and a button that opens the support page in whatever app handles a VIEW
 * of that address. Back either returns to the home screen or, when started by the wizard, only
 * closes this screen.
 */
package com.alronix.pawbolife;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.alronix.uicontrols.BaseActivity;

/**
 * How to get help: a short text and a button opening the support page. Started from the drawer's
 * Help and from the wizard's support buttons, which pass "back2home" false.
 */
public class SupportActivity extends BaseActivity {

	private boolean mBack2Home = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.support);

		// When the extra is absent it counts as true, so the drawer's entry need not pass it.
		mBack2Home = getIntent().getBooleanExtra("back2home", true);

		setBackToolbar(R.string.support_title);

		findViewById(R.id.support_open).setOnClickListener(this);
	}

	/**
	 * With back2home true the home screen comes to the front: CLEAR_TOP finishes whatever lies
	 * above the existing MainActivity instead of starting a second one.
	 */
	@Override
	public void onBackPressed() {
		if (mBack2Home) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// finish runs on both paths; with back2home false, the screen below this one comes back.
		finish();
	}

	@Override
	public boolean onMenuItemSelected(int id) {
		if (id == R.id.support_open)
			openSupportURL();
		return true;
	}

	void openSupportURL() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.vendor.example/support");
		intent.setData(content_url);
		startActivity(intent);
	}
}
