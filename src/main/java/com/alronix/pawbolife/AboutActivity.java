/*
 * Fills the About screen in portrait: the application label from the package manager goes into
 * about_name, and the installed version name, formatted by about_version, goes into about_version.
 * setBackToolbar comes after setContentView because it looks up the layout's toptoolbar.
 */
package com.alronix.pawbolife;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alronix.uicontrols.BaseActivity;

/**
 * The app's name and version name, both read from the package manager. Started from the drawer's
 * Info.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);

		setBackToolbar(R.string.about_title);

		PackageManager pm = getPackageManager();
		((TextView)findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(pm));
		// If the package lookup throws NameNotFoundException, only the stack trace is printed and
		// the version view keeps the layout's own text.
		try {
			String version = pm.getPackageInfo(getPackageName(), 0).versionName;
			((TextView)findViewById(R.id.about_version)).setText(String.format(getString(R.string.about_version), version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
