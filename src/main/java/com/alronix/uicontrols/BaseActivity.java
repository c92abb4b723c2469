/*
 * Gives the app's activities shared helpers: one click listener that turns a click into an
 * onMenuItemSelected call, a toolbar set up as a back bar, and optional hint and centre progress
 * views. It also carries runtime permission results to EasyPermissions, which passes them on to a
 * subclass's onPermissionsGranted and onPermissionsDenied overrides.
 */
package com.alronix.uicontrols;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alronix.pawbolife.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: routes clicks by view id and hands permission results to
 * EasyPermissions, which reports them to the PermissionCallbacks below.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks
{
	/**
	 * A view with a tag (a list row's button carries its position) goes to onMenuItemSelected(id,
	 * tag); any other view to onMenuItemSelected(id).
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			onMenuItemSelected(v.getId(), tag);
		} else {
			onMenuItemSelected(v.getId());
		}
	}

	/**
	 * These defaults ignore the click and return false; onClick does not look at the returned
	 * value.
	 */
	public boolean onMenuItemSelected(int itemId) {
		return false;
	}

	public boolean onMenuItemSelected(int itemId, Object objVal) {
		return false;
	}

	/**
	 * The layout's toptoolbar becomes the action bar, titled, with a back arrow that acts as Back.
	 */
	protected void setBackToolbar(int titleResId) {
		// The layout must contain toptoolbar; without it, findViewById returns null and the next
		// line throws.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toptoolbar);
		toolbar.setTitle(titleResId);
		toolbar.setNavigationIcon(R.drawable.ic_previous);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow goes through onBackPressed, so an override such as SupportActivity's
				// also runs for it.
				onBackPressed();
			}
		});
	}

	/**
	 * Layouts without top_hint are left as they are.
	 */
	protected void setHintText(int resId) {
		TextView tv = (TextView) findViewById(R.id.top_hint);
		if (tv != null) {
			tv.setText(resId);
		}
	}

	/**
	 * GONE frees the bar's space. Layouts without progress_bar_center are left as they are.
	 */
	protected void showCenterProgressbar(boolean show) {
		ProgressBar cp = (ProgressBar) findViewById(R.id.progress_bar_center);
		if (cp != null) {
			cp.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions sorts the results into granted and denied and calls this activity's
		// callbacks; the empty defaults below are overridden where a screen asks for permissions.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
	}
}
