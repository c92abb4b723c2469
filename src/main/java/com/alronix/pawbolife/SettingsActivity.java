/*
 * Builds one of two pages from the "view" extra, and both work on the inherited mCamera. The
 * settings page lists name and DID rows and a Reset row, whose confirmation returns the reset
 * request to the caller. The firmware page shows the current and new versions and the release
 * notes, read from the SDK for the camera's session. Its upgrade button asks goingToDo to run
 * ACTION_UPGRADE_PROC. doAction sends the request and marks it pending in mActionFlags, and
 * endAction clears the mark when the IOCTRL_UPGRADE_PROC reply arrives and shows the outcome.
 */
package com.alronix.pawbolife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alronix.uicontrols.ActionActivity;
import com.alronix.uicontrols.ActionDef;
import com.midenex.wftl.JniIntf;
import com.midenex.wftl.VersionInfo;
import com.midenex.widget.GroupedTextView;
import com.midenex.widget.LabelTextView;

/**
 * Settings of the camera whose session LiveActivity keeps open ("focused"). "view" 0 shows its
 * name and DID and a Reset row; 12 shows the new firmware found by the upgrade check. Reset
 * returns RESULT_OK with "resetapp" 1; back returns RESULT_CANCELED.
 */
public class SettingsActivity extends ActionActivity {

	public final static int VIEW_TYPE_SETTINGS = 0;
	public final static int VIEW_TYPE_NEWVERSION = 12;

	public final static int VIEW_CTLID_NAME = 1;
	public final static int VIEW_CTLID_DID = 2;
	public final static int VIEW_CTLID_RESET = 3;

	/**
	 * Above ActionDef's codes, so onTimer runs it and it collides with none of them.
	 */
	public final static int ACTION_UPGRADE_PROC = 15;

	private int mType = VIEW_TYPE_SETTINGS;
	private VersionInfo mVersionInfo = new VersionInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mType = getIntent().getIntExtra("view", VIEW_TYPE_SETTINGS);

		// The title follows the page type; any value other than 12 gives the settings page.
		setBackToolbar(mType == VIEW_TYPE_NEWVERSION ? R.string.settings_fw_title : R.string.settings_title);

		if (mType == VIEW_TYPE_NEWVERSION) {
			findViewById(R.id.settings_group).setVisibility(View.GONE);
			findViewById(R.id.settings_fw_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_fw_upgrade).setOnClickListener(this);
			updateVersionInfo();
		} else {
			GroupedTextView group = (GroupedTextView)findViewById(R.id.settings_group);
			// With no camera, the rows keep a null value.
			addRow(group, VIEW_CTLID_NAME, R.string.settings_name, mCamera != null ? mCamera.getName() : null);
			addRow(group, VIEW_CTLID_DID, R.string.settings_did, mCamera != null ? mCamera.getDID() : null);
			LabelTextView reset = addRow(group, VIEW_CTLID_RESET, R.string.settings_reset, null);
			reset.setButtonStyle();
			reset.setOnClickListener(this);
		}
	}

	/**
	 * Every row after the first gets a spacer, so the group's first row has none above it.
	 */
	LabelTextView addRow(GroupedTextView group, int id, int label, String value) {
		LabelTextView row = new LabelTextView(this, getLayoutInflater());
		row.setId(id);
		row.setLabel(label);
		row.setText(value);
		if (group.getChildCount() > 0)
			row.showSpacer();
		group.addView(row);
		return row;
	}

	/**
	 * The upgrade check that LiveActivity ran left the firmware info with the session.
	 */
	void updateVersionInfo() {
		if (mCamera != null && JniIntf.native_fw_upgrade_info(mCamera.getSessionId(), mVersionInfo) >= 0) {
			((TextView)findViewById(R.id.settings_fw_current)).setText(String.format(getString(R.string.settings_fw_current), versionString(mVersionInfo.GetCurrentVersion())));
			((TextView)findViewById(R.id.settings_fw_new)).setText(String.format(getString(R.string.settings_fw_new), versionString(mVersionInfo.GetNewVersion())));
			((TextView)findViewById(R.id.settings_fw_notes)).setText(mVersionInfo.GetRelnotes());
		}
	}

	/**
	 * One byte a part, the highest first: 0x02010005 gives "2.1.0.5".
	 */
	static String versionString(int v) {
		return String.format("%d.%d.%d.%d", (v >> 24) & 0xFF, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
	}

	@Override
	public boolean onMenuItemSelected(int id) {
		// Both the Reset row and the upgrade button reach here through BaseActivity.onClick, keyed
		// by their view ids.
		switch (id) {
		case VIEW_CTLID_RESET:
			showPromptForReset();
			break;
		case R.id.settings_fw_upgrade:
			((TextView)findViewById(R.id.settings_fw_result)).setText(null);
			goingToDo(ACTION_UPGRADE_PROC);
			break;
		}
		return true;
	}

	void showPromptForReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.settings_reset_confirm);
		builder.setNegativeButton(R.string.cancel, null);
		// Only the OK button ends the activity; Cancel just closes the dialog and leaves the page
		// as it was.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("resetapp", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void ShowProcessDialog(boolean show) {
		// The guard skips calls that repeat the current state, so the progress bar and the button
		// change only when the state flips; the button stays disabled while the progress shows.
		if (mShowProgress != show) {
			showCenterProgressbar(show);
			findViewById(R.id.settings_fw_upgrade).setEnabled(!show);
			mShowProgress = show;
		}
	}

	/**
	 * The upgrade's reply comes as IOCTRL_UPGRADE_PROC; a send that fails ends at once.
	 */
	@Override
	protected boolean doAction(int action) {
		if (action == ACTION_UPGRADE_PROC) {
			// Any flags left from an earlier action are dropped before the upgrade's mark is set.
			if (mActionFlags != 0) mActionFlags = 0;
			if (JniIntf.native_fw_upgrade_proc(mCamera.getSessionId(), mCamera.getPassword()) >= 0)
				mActionFlags |= ActionDef.ACTION_FLAG_CHECKUPGRADE;
			else
				showUpgradeResult(-1);
		}
		return true;
	}

	/**
	 * ActionActivity's handler passes the reply's IOCTRL code first, then its result.
	 */
	@Override
	protected void endAction(int action, int result) {
		if (action == JniIntf.IOCTRL_UPGRADE_PROC) {
			mActionFlags &= ~ActionDef.ACTION_FLAG_CHECKUPGRADE;
			showUpgradeResult(result);
		}
		// The progress stays only while some action is still pending; once no flags are left, it
		// is hidden.
		if (mActionFlags == 0) ShowProcessDialog(false);
	}

	/**
	 * A result of 0 or more means the camera took the new firmware; the versions are read again.
	 */
	void showUpgradeResult(int result) {
		ShowProcessDialog(false);
		((TextView)findViewById(R.id.settings_fw_result)).setText(result >= 0 ? R.string.settings_fw_upgrading : R.string.settings_fw_failed);
		if (result >= 0) {
			findViewById(R.id.settings_fw_upgrade).setVisibility(View.GONE);
			updateVersionInfo();
		}
	}
}
