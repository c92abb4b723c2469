/*
 * Walks the user through adding a networked camera inside one activity, swapping in one screen
 * layout at a time. mType names the current screen, and stacklist holds the screens to return to.
 * buildView builds each screen, and clicks reach onApply, onCheckTrue, onCheckFalse,
 * onRightBtnPressed or onHyperLink, which either call switchView or start a scan, device-list or
 * access-point-list activity whose answer comes back through onActivityResult. Wi-Fi provisioning
 * runs in native code between startSmartConfig and stopSmartConfig, with results sent to
 * mSearchHandler and a countdown driven by onTimer. Once a device ID and password are known,
 * doAction sends native commands and endAction chains them (time zone, then a password change or a
 * nickname read, then naming if needed), and onApply on the finish screen saves the camera.
 */
package com.alronix.pawbolife;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.alronix.uicontrols.ActionActivity;
import com.alronix.uicontrols.ActionDef;
import com.alronix.util.DialogUtil;
import com.alronix.util.WifiManagerUtil;
import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;
import com.midenex.wftl.JniIntf;
import com.midenex.wftl.SearchInfo;
import com.midenex.wftl.TimeZoneInfo;
import com.midenex.widget.Appearance;
import com.midenex.widget.EditTextView;
import com.midenex.widget.GroupedTextView;

import java.util.Stack;
import java.util.TimeZone;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Implements AutoLinkOnClickListener so that taps on the readme screen's custom-linked text reach
 * onAutoLinkTextClick.
 */
public class WizardActivity extends ActionActivity implements AutoLinkOnClickListener {

	/**
	 * Name given to the camera when the naming screen is submitted with an empty box.
	 */
	public final static String DEF_PAWCARE_NAME = "PETCAM";

	/**
	 * Ids passed to addInputBoxView and later given to findViewById to read back what was typed.
	 */
	public final static int VIEW_CTLID_NAME = 1;
	public final static int VIEW_CTLID_DID = 2;
	public final static int VIEW_CTLID_PWD = 3;
	public final static int VIEW_CTLID_PWD2 = 4;

	/**
	 * Request codes for the scanner, device-list and access-point-list activities, and ids handled
	 * by onMenuItemSelected. An access-point result is relaunched under VIEW_CTLID_LANSEARCH, so
	 * both searches end in the same onActivityResult branch.
	 */
	public final static int VIEW_CTLID_QRSCAN = 5;
	public final static int VIEW_CTLID_SEARCH = 4;
	public final static int VIEW_CTLID_INPUT = 6;
	public final static int VIEW_CTLID_LANSEARCH = 7;
	public final static int VIEW_CTLID_APMODE = 8;

	public final static int VIEW_CTLID_WPS = 9;

	public final static int VIEW_CTLID_HINTOFWPS = 10;
	public final static int VIEW_CTLID_HINTOFWAITGREEN = 11;

	public final static int VIEW_CTLID_SMARTCFG = 12;

	/**
	 * Screen types stored in mType and stacklist. back and back2view only rebuild values from
	 * WIZARD_VIEW_TYPE_IFNETWORKREADY to WIZARD_VIEW_TYPE_RESET. buildView only changes the layout
	 * for types that have a case and leaves the current content for the rest.
	 */
	public final static int WIZARD_VIEW_TYPE_IFNETWORKREADY = 0;

	public final static int WIZARD_VIEW_TYPE_LANSEARCHQRSCAN = 1;
	public final static int WIZARD_VIEW_TYPE_LANSEARCHLIST = 2;

	public final static int WIZARD_VIEW_TYPE_QRSCAN = 3;
	public final static int WIZARD_VIEW_TYPE_ENTERDEVPWD = 4;

	public final static int WIZARD_VIEW_TYPE_IFWPSENABLED = 5;
	public final static int WIZARD_VIEW_TYPE_GUIDEOFWPS = 6;
	public final static int WIZARD_VIEW_TYPE_GUIDEOFAP = 7;

	public final static int WIZARD_VIEW_TYPE_DEVAPLIST = 8;
	public final static int WIZARD_VIEW_TYPE_ENTERWIFIPWD = 9;

	public final static int WIZARD_VIEW_TYPE_WAITGREEN = 10;
	public final static int WIZARD_VIEW_TYPE_NAMING = 11;

	public final static int WIZARD_VIEW_TYPE_CHANGEPWD = 12;

	public final static int WIZARD_VIEW_TYPE_SMARTCFG_MAIN = 13;
	public final static int WIZARD_VIEW_TYPE_SMARTCFG_HELP = 14;
	public final static int WIZARD_VIEW_TYPE_SMARTCFG_RESET = 15;
	public final static int WIZARD_VIEW_TYPE_SMARTCFG_AP = 16;
	public final static int WIZARD_VIEW_TYPE_SMARTCFG_WAIT = 17;
	public final static int WIZARD_VIEW_TYPE_SMARTCFG_FINISH = 18;

	public final static int WIZARD_VIEW_TYPE_README = 19;
	public final static int WIZARD_VIEW_TYPE_NEEDSUPPORT = 20;
	public final static int WIZARD_VIEW_TYPE_FINISH = 21;
	public final static int WIZARD_VIEW_TYPE_RESET = 22;

	// Variables Area....................................	

	private PermissionHelper permissionHelper;
	/**
	 * Fetched again by showBackBtn after every setContentView, because each layout brings its own
	 * toolbar.
	 */
	private Toolbar toolbar;
	/**
	 * Reassigned in the buildView cases that add or hide input boxes, so it refers to a container
	 * of the most recently built layout.
	 */
	private GroupedTextView groupedView;
	private int mType = 0;
	/**
	 * Outcome shown on the result screens. A value of 0 or more means success. -2 means onVerify
	 * rejected the password. Any other negative means nothing was found or the connection failed.
	 */
	private int mResult = 0;

	/**
	 * History of the screens left through switchView. back pops it one step (or a few for smart
	 * config), and back2view unwinds it to a chosen screen.
	 */
	Stack<Integer> stacklist = new Stack<Integer>();

	/**
	 * Text taken from the input screens or from the Wi-Fi state, held until doAction or
	 * startSmartConfig sends it.
	 */
	private String mStrDevName = null;
	private String mStrNewPWD = null;
	private String mStrWifiSSID = null;
	private String mStrWifiPWD = null;
	private String mStrWifiMode = null;
	/**
	 * Created on first use by the access-point screen or updateApInfo; later uses only refresh it
	 * with getConnectionInfo.
	 */
	private WifiManagerUtil	wifiMgrUtil = null;

	/**
	 * True between startSmartConfig and stopSmartConfig. It keeps either call from acting twice
	 * and makes mSearchHandler ignore search messages that arrive after stopping.
	 */
	private boolean mSmartConfigEnabled = false;
	/**
	 * DID reported by smart config or by a device-list search that found a single device. Null
	 * means nothing was found, which sets mResult to -1.
	 */
	private String mSearchedCamDID = null;
	/**
	 * Remaining countdown ticks, and whether onTimer should count them down or pass the tick to
	 * the base class.
	 */
	private int mWaitTick = 0;
	private boolean mShowWaitTick = false;
	/**
	 * DID chosen from the access-point list, sent as the "searchdid" extra so the device list
	 * looks for that device.
	 */
	private String mDIDOfAP = null;
	/**
	 * Reused for every time-zone command; created on the first one.
	 */
	private TimeZoneInfo mTimeZoneInfo = null;

	// Functions Area....................................

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// These Appearance values are static widget-library settings, so they are set before
		// buildView creates any widgets.
		Appearance.app_group_view_border = R.drawable.evtlistbg;
		Appearance.app_editor_text_color = Color.BLACK;
		Appearance.app_editor_hint_color = getResources().getColor(R.color.hint_color);

		initalizeIfNecessary();
		// The first screen comes from the "view" extra and defaults to the network-ready question.
		mType = getIntent().getIntExtra("view", WIZARD_VIEW_TYPE_IFNETWORKREADY);

		String [] perms = {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE,
		};

		// Requests location and Wi-Fi state permissions with request code 129. buildView runs
		// straight after without waiting for the answer.
		EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 129, perms)
				.setPositiveButtonText(R.string.ok)
				.setNegativeButtonText(R.string.cancel)
				.setTheme(R.style.BaseActivityTheme)
				.build());

		buildView(mType);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from elsewhere may have changed the joined network, so the access-point screen
		// reads the SSID and encryption again.
		if (mType == WIZARD_VIEW_TYPE_SMARTCFG_AP) {
			updateApInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true stops any running provisioning without moving to a result screen.
		stopSmartConfig(true);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only from the first screen. Screens refused by isBackPermitted
		// send the whole task to the background. The support screen returns to the access-point
		// guide and drops everything stacked above it.
		if (mType == WIZARD_VIEW_TYPE_IFNETWORKREADY) {
			super.onBackPressed();
		} else if (!isBackPermitted(mType)) {
			moveTaskToBack(false);
		} else {
			if (mType == WIZARD_VIEW_TYPE_NEEDSUPPORT) {
				back2view(WIZARD_VIEW_TYPE_GUIDEOFAP);
			} else {
				if (mType == WIZARD_VIEW_TYPE_SMARTCFG_WAIT) {
					stopSmartConfig(true);
				}
				back();
			}
		}
	}

	public void back() {
		// Popping the smart-config waiting screen also pops the entry below it, and the
		// access-point entry below that. Example: on the smart-config result with stack [0, 13,
		// 16, 17], this pops 17, then 16, then 13, and rebuilds the power-on screen. back pushes
		// nothing, so the screen being left is not recorded.
		int prev = -1;
		if (stacklist.size() > 0) {
			prev = stacklist.pop();
			if (prev == WIZARD_VIEW_TYPE_SMARTCFG_WAIT) {
				prev = stacklist.pop();
				if (prev == WIZARD_VIEW_TYPE_SMARTCFG_AP) prev = stacklist.pop();
			}
		}
		// Rebuilds only for a known screen type that differs from the current one. When the stack
		// was empty, prev stays -1 and the screen is left as it is.
		if (prev >= WIZARD_VIEW_TYPE_IFNETWORKREADY &&
			prev <= WIZARD_VIEW_TYPE_RESET && mType != prev) {
			mType = prev;
			buildView(prev);
		}
	}

	public void back2view(int view) {
		// Pops until the requested screen comes off. If it is not on the stack, the stack ends
		// empty and the last popped entry (the bottom one) is shown. Example: with stack [0, 1, 5,
		// 7], asking for 7 pops only 7, rebuilds the access-point guide and leaves [0, 1, 5].
		int prev = -1;
		while (stacklist.size() > 0) {
			prev = stacklist.pop();
			if (prev == view) break;
		}
		if (prev >= WIZARD_VIEW_TYPE_IFNETWORKREADY &&
			prev <= WIZARD_VIEW_TYPE_RESET && mType != prev) {
			mType = prev;
			buildView(prev);
		}
	}

	public void showBackBtn(boolean show) {
		// The toolbar belongs to the layout just set, so it is looked up and registered as the
		// support action bar each time. The navigation arrow calls onBackPressed, so it follows
		// the same rules as the back key.
		toolbar = (Toolbar)findViewById(R.id.toptoolbar);
		toolbar.setTitle(R.string.add_alronix);
		if (show) {
			toolbar.setNavigationIcon(R.drawable.ic_previous);
		} else {
			toolbar.setNavigationIcon(null);
		}
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		toolbar.setOnMenuItemClickListener(toolBarListener);
	}

	public void showRightBtn(boolean show, int resid) {
		// Shows or hides the right-hand button when the current layout has one. A resid of 0 keeps
		// the current image, and clicks go to this activity's click handling.
		ImageButton btn = (ImageButton)findViewById(R.id.btn_right);
		if (btn != null) {
			btn.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show && resid != 0) btn.setImageResource(resid);
			btn.setOnClickListener(this);
		}
	}

	public void switchView(int view, boolean back) {
		if (mType != view) {
			// Pushes the screen being left so back can return to it; asking for the screen already
			// shown does nothing.
			stacklist.push(mType);
			mType = view;
			buildView(view);
		}
	}

	public void adjustIconSize() {
		// header takes half of the display height
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_header);
		WindowManager wm = getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		// Sets the header height to half the display height, e.g. a 1920-pixel-tall display gives
		// 960. The LinearLayout parameters assume the header sits in a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(size.y * 0.5f));
		if (layout != null) layout.setLayoutParams(params);
	}
	
	public void showBtmUndelineHint(int textid, boolean underline) {
		TextView hint = (TextView)findViewById(R.id.btm_hint);
		hint.setText(textid);

		// Toggles only the underline bit and keeps the paint's other flags. Only the underlined
		// form takes clicks, and those end up in onHyperLink through the btm_hint id.
		int flags = hint.getPaint().getFlags();
		if (underline) {
			hint.getPaint().setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
			hint.setOnClickListener(this);
		} else {
			hint.getPaint().setFlags(flags & (~Paint.UNDERLINE_TEXT_FLAG));
			hint.setOnClickListener(null);
		}
	}

	public void buildView(int nViewType) {
		// The new layout shows no progress indicator, so the flag is reset to keep
		// ShowProcessDialog's change test in step. Each case below inflates a fresh layout, which
		// discards typed text and listeners from the previous screen.
		if (mShowProgress) mShowProgress = false;

		switch (nViewType) {
		// The query layout serves the three yes/no screens. What btn_yes and btn_no do is decided
		// by onCheckTrue and onCheckFalse from mType.
		case WIZARD_VIEW_TYPE_IFNETWORKREADY:
			setContentView(R.layout.wizard_query);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboconnectwifiap);

			((TextView)findViewById(R.id.top_hint)).setText(R.string.ifnetworkready);

			Button btn = (Button)findViewById(R.id.btn_yes);
			btn.setText(R.string.yes);
			btn.setOnClickListener(this);

			btn = (Button)findViewById(R.id.btn_no);
			btn.setText(R.string.no);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_LANSEARCHQRSCAN:
			setContentView(R.layout.wizard_query);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_addpetcam);

			((TextView)findViewById(R.id.top_hint)).setText(R.string.lansearchorqr);

			btn = (Button)findViewById(R.id.btn_yes);
			btn.setText(R.string.lansearch);
			btn.setOnClickListener(this);

			btn = (Button)findViewById(R.id.btn_no);
			btn.setText(R.string.barcodescan);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_ENTERDEVPWD:
			setContentView(R.layout.wizard_input);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawbopassword);
			
			((TextView)findViewById(R.id.top_hint)).setText(R.string.inputdevpwd);
	    	// The box gets id VIEW_CTLID_PWD, which onApply uses to read the device password.
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.addInputBoxView(VIEW_CTLID_PWD, R.string.password, null, true);
	        EditTextView etv = (EditTextView)findViewById(VIEW_CTLID_PWD);
	        if (etv != null) {
		        etv.setDrawables(R.drawable.ic_setuppasswordsymbol, 0, 0, 0);
		        etv.enableToogleSecurity(true, R.drawable.ic_displaypassword);
	        }
			btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_IFWPSENABLED:
			setContentView(R.layout.wizard_query);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_wifiaphaswps);
			
			((TextView)findViewById(R.id.top_hint)).setText(R.string.ifwpsenabled);

			btn = (Button)findViewById(R.id.btn_yes);
			btn.setText(R.string.yes);
			btn.setOnClickListener(this);

			btn = (Button)findViewById(R.id.btn_no);
			btn.setText(R.string.no);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_GUIDEOFWPS:
			setContentView(R.layout.wizard_guide);
			showBackBtn(isBackPermitted(nViewType));

			((TextView)findViewById(R.id.guide_title)).setText(R.string.title_wpsmode);
			((ImageView)findViewById(R.id.guide_icon)).setImageResource(R.drawable.ic_wifisetupwps);
			((TextView)findViewById(R.id.guide_text)).setText(R.string.hint_wpsmode);

			btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_GUIDEOFAP:
			setContentView(R.layout.wizard_guide);
			showBackBtn(isBackPermitted(nViewType));

			((TextView)findViewById(R.id.guide_title)).setText(R.string.title_apmode);
			((ImageView)findViewById(R.id.guide_icon)).setImageResource(R.drawable.ic_wifisetupdirect);
			((TextView)findViewById(R.id.guide_text)).setText(R.string.hint_apmode);

			btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_NAMING:
			setContentView(R.layout.wizard_input);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboneedname);

			((TextView)findViewById(R.id.top_hint)).setText(R.string.name_your_pet);

			groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.VISIBLE);
	    	groupedView.addInputBoxView(VIEW_CTLID_NAME, R.string.pet_name, null, false);

			btn = (Button)findViewById(R.id.apply);
			btn.setOnClickListener(this);
			btn.setText(R.string.next);
			break;
		case WIZARD_VIEW_TYPE_WAITGREEN:
			setContentView(R.layout.wizard_wait);
			// In onApply, this screen opens the device list with mDIDOfAP as the DID to search
			// for.
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			findViewById(R.id.top_icon).setVisibility(View.GONE);
			((TextView)findViewById(R.id.top_hint)).setText(R.string.hint_setwifisuccess);
			break;

		case WIZARD_VIEW_TYPE_CHANGEPWD:
			setContentView(R.layout.wizard_changepwd);
			showBackBtn(isBackPermitted(nViewType));
			((TextView)findViewById(R.id.top_hint)).setText(R.string.change_def_pwd);
			findViewById(R.id.layout_subtitle).setVisibility(View.VISIBLE);
			findViewById(R.id.btm_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.btm_space).setVisibility(View.GONE);

	    	// The two boxes sit in separate containers; onApply requires their texts to match
	    	// before changing the password.
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.addInputBoxView(VIEW_CTLID_PWD, R.string.new_pwd, null, true);
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view1);
	    	groupedView.addInputBoxView(VIEW_CTLID_PWD2, R.string.confirm_pwd, null, true);
	    	
			btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_MAIN:
			setContentView(R.layout.wizard_hint);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			// The underlined hint opens the reset screen through onHyperLink.
			showBtmUndelineHint(R.string.light_is_noton, true);
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.GONE);

			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboredlightblink);
      		
      		((TextView)findViewById(R.id.top_hint)).setText(R.string.power_on_alronix);

	    	btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_HELP:
			setContentView(R.layout.wizard_help);
			showBackBtn(isBackPermitted(nViewType));
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_RESET:
			setContentView(R.layout.wizard_hint);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboreset);
      		
      		((TextView)findViewById(R.id.top_hint)).setText(R.string.reset_alronix);
	    	btn = (Button)findViewById(R.id.apply);
	    	// The reset screen hides its only button, so back is the only way off it.
	    	btn.setVisibility(View.GONE);
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_AP:
			setContentView(R.layout.wizard_changepwd);
			showBackBtn(isBackPermitted(nViewType));

			// The first box only displays the joined network's SSID, which is null when Wi-Fi is
			// off. The second box takes the Wi-Fi password, which onApply reads.
			if (wifiMgrUtil == null) {
				wifiMgrUtil = new WifiManagerUtil(this);
			} else {
				wifiMgrUtil.getConnectionInfo();
			}
			mStrWifiSSID = wifiMgrUtil.getWifiStatus() ? wifiMgrUtil.getSSID() : null;
			mStrWifiMode = wifiMgrUtil.getCurrentEncryptString();
			
			((TextView)findViewById(R.id.top_hint)).setText(R.string.alronix_needs_wifi);

			groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.addInputBoxView(VIEW_CTLID_PWD, null, null, true);

	        etv = (EditTextView)findViewById(VIEW_CTLID_PWD);
	        etv.setDrawables(R.drawable.ic_setupwifisymbol, 0, 0, 0);
	        etv.setSecurityInput(false);
	        etv.setReadOnly();
	        etv.setText(mStrWifiSSID);

	        findViewById(R.id.layout_subtitle).setVisibility(View.VISIBLE);
	        ((TextView)findViewById(R.id.text_subtitle)).setText(R.string.warning_smartcfg_no5g);
	        ((TextView)findViewById(R.id.text_subtitle)).setTextColor(getResources().getColor(R.color.color_darkred));

	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view1);
	    	groupedView.addInputBoxView(VIEW_CTLID_PWD2, R.string.enter_wifi_pwd, null, true);

	        etv = (EditTextView)findViewById(VIEW_CTLID_PWD2);
	        etv.setDrawables(R.drawable.ic_setuppasswordsymbol, 0, 0, 0);
	        etv.enableToogleSecurity(true, R.drawable.ic_displaypassword);
	        etv.setHint(R.string.enter_wifi_pwd);

			btn = (Button)findViewById(R.id.apply);
			btn.setText(R.string.next);
			btn.setOnClickListener(this);
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_WAIT:
			setContentView(R.layout.wizard_wait);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			
			((TextView)findViewById(R.id.top_hint)).setText(R.string.alronix_connecting);
			break;
		case WIZARD_VIEW_TYPE_SMARTCFG_FINISH:
			setContentView(R.layout.wizard_hint);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			// Shows the part of the found DID before its first hyphen. With a negative mResult the
			// button leads to the WPS question instead of password entry.
			if (mSearchedCamDID != null) {
				((TextView)findViewById(R.id.top_hint)).setText(R.string.alronix_found_did);
				((TextView)findViewById(R.id.btm_hint)).setText(exractSecInfoFromDid(mSearchedCamDID));
				((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawbofound);
			} else {
				((TextView)findViewById(R.id.top_hint)).setText(R.string.alronix_not_found);
				((TextView)findViewById(R.id.btm_hint)).setText(null);
				((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawbonotfound);
			}
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.GONE);

	    	btn = (Button)findViewById(R.id.apply);
			btn.setOnClickListener(this);
			btn.setText(mResult < 0 ? R.string.advanced_setup : R.string.next);
			break;

		case WIZARD_VIEW_TYPE_NEEDSUPPORT:
			setContentView(R.layout.wizard_hint);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));
			
			((TextView)findViewById(R.id.top_hint)).setText(R.string.hint_setwififailed);
			((TextView)findViewById(R.id.btm_hint)).setText(null);
			((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawbonotfound);

	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.GONE);
	    	
			btn = (Button)findViewById(R.id.apply);
			btn.setOnClickListener(this);
			btn.setText(R.string.support);
			break;

		case WIZARD_VIEW_TYPE_FINISH:
			setContentView(R.layout.wizard_hint);
			adjustIconSize();
			showBackBtn(isBackPermitted(nViewType));

			// Success shows the camera's name, -2 shows the wrong-password message, and any other
			// negative shows the offline message.
			if (mResult >= 0) {
				((TextView)findViewById(R.id.top_hint)).setText(String.format(getResources().getString(R.string.hint_success), mCamera.getName()));
				((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboenjoyit);
			} else if (mResult == -2) {
				((TextView)findViewById(R.id.top_hint)).setText(R.string.hint_failed);
				((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawbopasswordwrong);
			} else if (mResult < 0) {
				((TextView)findViewById(R.id.top_hint)).setText(R.string.dev_offline);
				((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_pawboisoffline);
			}
	    	groupedView = (GroupedTextView)findViewById(R.id.grouped_view);
	    	groupedView.setVisibility(View.GONE);

	    	btn = (Button)findViewById(R.id.apply);
			btn.setOnClickListener(this);
			btn.setVisibility(View.VISIBLE);
			// With OK, onApply saves the camera; with retry, onApply goes back.
			btn.setText(mResult >= 0 ? R.string.ok : R.string.retry);
			break;

		case WIZARD_VIEW_TYPE_README:
			setContentView(R.layout.wizard_readme);
			showBackBtn(isBackPermitted(nViewType));

			// Only text matching the custom pattern becomes a link, and taps on it reach
			// onAutoLinkTextClick.
			AutoLinkTextView autoLinkTextView = (AutoLinkTextView) findViewById(R.id.guide_text);
			autoLinkTextView.setCustomRegex(getResources().getString(R.string.hint_hypertext));
			autoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
			autoLinkTextView.enableUnderLine();
			autoLinkTextView.setCustomModeColor(getResources().getColor(R.color.hypertext_color));
			autoLinkTextView.setAutoLinkOnClickListener(this);
			autoLinkTextView.setAutoLinkText(getResources().getString(R.string.hint_old_app));

	    	btn = (Button)findViewById(R.id.apply);
			btn.setOnClickListener(this);
			btn.setText(R.string.tips_home);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the text before the first hyphen, e.g. "ABC-123456-XYZ" gives "ABC". It returns null
	 * for null input, for no hyphen, or for a hyphen as the first character.
	 */
	String exractSecInfoFromDid(String did) {
		if (did != null) {
			int p = did.indexOf('-');
			if (p > 0) return did.substring(0, p);
		}
		return null;
	}

	/**
	 * A DID longer than 21 characters counts as the older kind and sends the flow to the readme
	 * screen. With the 32-character cap on scanned input, lengths 22 to 32 take that route.
	 */
	boolean isOldDID(String did) {
		if (did != null &&
			did.length() > 21) return true;
		return false;
	}

	/**
	 * Writes name, DID and password to the cameras table. A known camera is updated by its unique
	 * id cast to int. A new one is inserted and takes the returned row id if that id is
	 * non-negative. The result is -1 for a null camera or when the database call throws, and in
	 * that case the updated flag is not set.
	 */
	long SaveCamera(JCamera cam, boolean existed) {
		ContentValues values = new ContentValues();
		long id = -1L;
		if (cam != null) {
			values.put("cam_name", cam.getName());
			values.put("cam_did", cam.getDID());
			values.put("cam_pwd", cam.getPassword());
			try {
				if (existed) {
					id = DatabaseHelper.update(this, "TabCameras", values, (int)cam.getUniqueId());
				} else {
					id = DatabaseHelper.insert(this, "TabCameras", values);
					if (id >= 0) cam.setUniqueId(id);
				}
				cam.setUpdated(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    Util.trace("request" + requestCode + "result" + resultCode);
	    mIntent.removeExtra("searchdid"); // mIntent is reused: a finished search's DID goes with it
	    // On RESULT_OK each request code is handled below. Result code 100 from the access-point
	    // or LAN search means no device was found.
	    if (resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
		    case VIEW_CTLID_QRSCAN:
		    	String did = null;
		    	if (intent != null) did = intent.getStringExtra("qrcode");
		    	if (resultCode == Activity.RESULT_OK) {
					// A scanned code must be 1 to 32 characters. A newer DID is stored on the
					// shared import camera and leads to password entry.
					if (did != null && did.length() > 0 && did.length() <= 32) {
						if (isOldDID(did)) {
							switchView(WIZARD_VIEW_TYPE_README, false);
						} else {
							mApp.getImportCamera().setDID(did);
	    					switchView(WIZARD_VIEW_TYPE_ENTERDEVPWD, false);
						}
					} else {
						DialogUtil.showToast(this, R.string.invalid_camera_info);
					}
				}
			    break;
		    case VIEW_CTLID_SMARTCFG:
		   	 	if (resultCode == Activity.RESULT_OK) {
		   	 		mSearchedCamDID = intent != null ? intent.getStringExtra("selection") : null;
		   	 		if (isOldDID(mSearchedCamDID)) {
		   	 			switchView(WIZARD_VIEW_TYPE_README, false);
		   	 		} else {
		   	 			mResult = mSearchedCamDID != null ? 0 : -1;
		   	 			switchView(WIZARD_VIEW_TYPE_SMARTCFG_FINISH, false);
		   	 		}
		   	 	}
		   	 	break;
		    case VIEW_CTLID_LANSEARCH:
		    	// One device found by the list takes priority and goes to the result screen.
		    	// Otherwise the user's selection goes straight to password entry.
		    	String theOnlyOne = intent != null ? intent.getStringExtra("theonlyone") : null;
		    	String selection = intent != null ? intent.getStringExtra("selection") : null;
		    	if (resultCode == Activity.RESULT_OK) {
		    		if (theOnlyOne != null && theOnlyOne.length() > 0 && theOnlyOne.length() <= 32) {
		    			mSearchedCamDID = theOnlyOne;
		    			if (isOldDID(mSearchedCamDID)) {
		    				switchView(WIZARD_VIEW_TYPE_README, false);
		    			} else {
		    				mResult = mSearchedCamDID != null ? 0 : -1;
		    				switchView(WIZARD_VIEW_TYPE_SMARTCFG_FINISH, false);
		    			}
		    		} else if (selection != null && selection.length() > 0 && selection.length() <= 32) {
		    			if (isOldDID(selection)) {
		    				switchView(WIZARD_VIEW_TYPE_README, false);
		    			} else {
		    				mApp.getImportCamera().setDID(selection);
		    				switchView(WIZARD_VIEW_TYPE_ENTERDEVPWD, false);
		    			}
		    		} else {
		    			DialogUtil.showToast(this, R.string.invalid_camera_info);
		    		}
		    	}
		    	break;
		    case VIEW_CTLID_APMODE:
		   	 	if (resultCode == Activity.RESULT_OK) {
		   	 		// An access-point result does not end the flow. The device list is started
		   	 		// again with the access point's DID under the LAN-search request code, so the
		   	 		// final answer arrives in that branch.
		   	 		mDIDOfAP = intent != null ? intent.getStringExtra("didofap") : null;
		   	 		if (isOldDID(mDIDOfAP)) {
		   	 			switchView(WIZARD_VIEW_TYPE_README, false);
		   	 		} else {
		   	 			// look for the device that was set up through its access point
		   	 			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		   	 			mIntent.setClass(this, DevListActivity.class);
		   	 			mIntent.putExtra("searchdid", mDIDOfAP);
		   	 			startActivityForResult(mIntent, VIEW_CTLID_LANSEARCH);
		   	 		}
		    	}
		    	break;
		    }
	    } else if (resultCode == 100 &&
	    		   (requestCode == VIEW_CTLID_APMODE || requestCode == VIEW_CTLID_LANSEARCH)) {
	    	// no device was found
	    	switchView(WIZARD_VIEW_TYPE_NEEDSUPPORT, false);
	    }
	}

	void openSupportURL() {
		// Opens a fixed support web address in whatever app handles VIEW intents.
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse("http://www.vendor.example/support");   
        intent.setData(content_url);  
        startActivity(intent);
	}

	@Override
	public boolean onMenuItemSelected(int id) {
    	// The id is either a request code from above or a layout view id. Every id, known or not,
    	// returns true.
    	switch(id) {
        case VIEW_CTLID_QRSCAN:
        	mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	mIntent.setClass(this, ScanActivity.class);
	    	startActivityForResult(mIntent, id);
			break;
        case VIEW_CTLID_LANSEARCH:
        	mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	mIntent.setClass(this, DevListActivity.class);
	    	startActivityForResult(mIntent, id);
	        break;
        case VIEW_CTLID_APMODE:
    		switchView(WIZARD_VIEW_TYPE_GUIDEOFAP, false);
	        break;
    	case VIEW_CTLID_WPS:
    		switchView(WIZARD_VIEW_TYPE_GUIDEOFWPS, false);
	        break;
        case R.id.apply:
        	onApply();
            break;
        case R.id.btn_no:
        	onCheckFalse();
            break;
        case R.id.btn_yes:
        	onCheckTrue();
            break;
        case R.id.btn_right:
        	onRightBtnPressed();
            break;
        case R.id.btm_hint:
        	onHyperLink();
            break;
        default:
		}

		return true;
	}

    public void onRightBtnPressed() {
    	// Only the power-on screen (opens help) and the support screen (opens the support
    	// activity) respond; other screens ignore this button.
    	switch (mType) {
    	case WIZARD_VIEW_TYPE_SMARTCFG_MAIN:
    		switchView(WIZARD_VIEW_TYPE_SMARTCFG_HELP, false);
    		break;
    	case WIZARD_VIEW_TYPE_NEEDSUPPORT:
    		Intent intent = new Intent(this, SupportActivity.class);
    		intent.putExtra("back2home", false);
    		startActivity(intent);
    		break;
    	}
    }

    public void onHyperLink() {
    	// The underlined hint leads from the power-on screen to the reset screen, and from the
    	// smart-config result to the WPS question.
    	switch (mType) {
    	case WIZARD_VIEW_TYPE_SMARTCFG_MAIN:
    		switchView(WIZARD_VIEW_TYPE_SMARTCFG_RESET, false);
    		break;
        case WIZARD_VIEW_TYPE_SMARTCFG_FINISH:
    		switchView(WIZARD_VIEW_TYPE_IFWPSENABLED, false);
			break;
		}    	
    }

    public void onCheckTrue() {
    	// Yes on the first screen starts smart config, yes on the WPS question opens the WPS
    	// guide, and yes on the search-or-scan screen opens the device list.
    	switch (mType) {
    	case WIZARD_VIEW_TYPE_IFNETWORKREADY:
    		switchView(WIZARD_VIEW_TYPE_SMARTCFG_MAIN, false);
    		break;
    	case WIZARD_VIEW_TYPE_IFWPSENABLED:
    		switchView(WIZARD_VIEW_TYPE_GUIDEOFWPS, false);
    		break;
    	case WIZARD_VIEW_TYPE_LANSEARCHQRSCAN:
    		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mIntent.setClass(this, DevListActivity.class);
			startActivityForResult(mIntent, VIEW_CTLID_LANSEARCH);    	
    		break;
    	}    	
    }

    public void onCheckFalse() {
    	// No on the first screen offers LAN search or QR scan, no on the WPS question opens the
    	// access-point guide, and no on the search-or-scan screen opens the scanner.
    	switch (mType) {
    	case WIZARD_VIEW_TYPE_IFNETWORKREADY:
    		switchView(WIZARD_VIEW_TYPE_LANSEARCHQRSCAN, false);
    		break;
    	case WIZARD_VIEW_TYPE_IFWPSENABLED:
    		switchView(WIZARD_VIEW_TYPE_GUIDEOFAP, false);
    		break;
    	case WIZARD_VIEW_TYPE_LANSEARCHQRSCAN:
    		mIntent.setClass(this, ScanActivity.class);
	    	startActivityForResult(mIntent, VIEW_CTLID_QRSCAN);
    		break;
    	}    	
    }

    public boolean checkPassword(String pwd) {
        // 6 to 16 letters and digits, not all digits and not all letters
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
    	// Example: "abc123" passes, while "123456", "abcdef" and the five-character "a1b2c" all
    	// fail.
    	return pwd.matches(regex);
    }

    JCamera FindCameraInExistList(String did) {
    	// Linear scan using Util.CompareDID. Returns the list entry at the matching index through
    	// GetCamera, or null when no entry matches.
    	JCamera cam = null;
    	int pos = 0, count = mApp.GetCameraList().size();
        while (pos < count) {
        	cam = mApp.GetCameraList().get(pos);
        	if (Util.CompareDID(cam.getDID(), did)) break;
        	pos++;
        }
        return pos < count ? mApp.GetCamera(pos) : null;
    }

    public void onApply() {
    	boolean bRet = false;
    	switch (mType) {
    	case WIZARD_VIEW_TYPE_README:
    		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    		finish();
    		break;
    	case WIZARD_VIEW_TYPE_NEEDSUPPORT:
    		Intent intent = new Intent(this, SupportActivity.class);
    		intent.putExtra("back2home", false);
    		startActivity(intent);
    		break;
    	case WIZARD_VIEW_TYPE_SMARTCFG_AP:
	    	// Nothing happens while no SSID is known. The switch to the waiting screen comes
	    	// before startSmartConfig because ShowProcessDialog(true) starts the countdown only
	    	// when mType is already the waiting screen.
	    	if (mStrWifiSSID != null) {
	    		mStrWifiPWD = ((EditTextView)findViewById(VIEW_CTLID_PWD2)).getText();
	    		if (mStrWifiPWD == null) {
	    			DialogUtil.showToast(this, R.string.invalid_pwd);
	    		} else {
		    		switchView(WIZARD_VIEW_TYPE_SMARTCFG_WAIT, false);
					startSmartConfig(mStrWifiSSID, mStrWifiPWD, mStrWifiMode);
	    		}
	    	}
    		break;
    	case WIZARD_VIEW_TYPE_FINISH:
			if (mResult >= 0) {
				// Taking the id of an existing entry makes SaveCamera update that row instead of
				// adding a second one. After a successful save, the in-memory entry is updated or
				// the new camera is appended, and only then does the main activity come to the
				// top.
				JCamera cam = FindCameraInExistList(mCamera.getDID());
				if (cam != null) mCamera.setUniqueId(cam.getUniqueId());
				long id = SaveCamera(mCamera, cam != null);
				if (id >= 0L) {
					bRet = true;
					if (cam != null) {
						cam.setName(mCamera.getName());
						cam.setPassword(mCamera.getPassword());
						cam.setUpdated(true);
					} else {
						bRet = mApp.GetCameraList().add(mCamera);
					}
				}

		        if (bRet) {
					startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
		        }
			} else if (mResult == -2) {
		        // After a wrong password, the open native session is closed and the id set to -1;
		        // back then returns to the previous screen.
		        if (mCamera.getSessionId() >= 0) {
					JniIntf.native_close_session(mCamera.getSessionId(), false);
					mCamera.setSessionId(-1);
		        }
		        
		        back();
			} else {
				back();
			}
    		break;

    	case WIZARD_VIEW_TYPE_CHANGEPWD:
			mStrNewPWD = ((EditTextView)findViewById(VIEW_CTLID_PWD)).getText();
    		String confirmPwd = ((EditTextView)findViewById(VIEW_CTLID_PWD2)).getText();
    		// Both boxes must hold the same text and pass checkPassword before the change command
    		// is sent.
    		if (mStrNewPWD != null && mStrNewPWD.compareTo(confirmPwd) == 0 && checkPassword(mStrNewPWD)) {
    			goingToDo(ActionDef.ACTION_CHANGE_PWD);
    		} else {
    			DialogUtil.showToast(this, R.string.invalid_pwd);
    		}
    		break;
    	case WIZARD_VIEW_TYPE_NAMING:
			mStrDevName = ((EditTextView)findViewById(VIEW_CTLID_NAME)).getText();
			// An empty name falls back to the default. The shared import camera is used when no
			// camera is set yet.
			if (mStrDevName == null || mStrDevName.length() == 0) mStrDevName = DEF_PAWCARE_NAME;
    		if (mCamera == null) mCamera = mApp.getImportCamera();
			goingToDo(ActionDef.ACTION_SET_NICKNAME);
    		break;
    	case WIZARD_VIEW_TYPE_ENTERDEVPWD:
    		String pwd = ((EditTextView)findViewById(VIEW_CTLID_PWD)).getText();
    		// An empty password is ignored. Otherwise the command chain starts with the time zone,
    		// and endAction carries it on.
    		if (pwd.length() > 0) {
		    	if (mCamera == null) mCamera = mApp.getImportCamera();
		    	mCamera.setPassword(pwd);
		    	// set the time zone first
		    	goingToDo(ActionDef.ACTION_SET_UTCTIME);
    		}
    		break;
    	case WIZARD_VIEW_TYPE_GUIDEOFWPS:
    	case WIZARD_VIEW_TYPE_WAITGREEN:
    		// Both screens open the device list; the wait screen also passes mDIDOfAP as the DID
    		// to search for.
    		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		mIntent.setClass(this, DevListActivity.class);
    		if (mType == WIZARD_VIEW_TYPE_WAITGREEN) mIntent.putExtra("searchdid", mDIDOfAP);
    		startActivityForResult(mIntent, VIEW_CTLID_LANSEARCH);
    		break;
    	case WIZARD_VIEW_TYPE_GUIDEOFAP:
    		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		mIntent.setClass(this, ApListActivity.class);
    		startActivityForResult(mIntent, VIEW_CTLID_APMODE);
    		break;
    	case WIZARD_VIEW_TYPE_SMARTCFG_MAIN:
    		switchView(WIZARD_VIEW_TYPE_SMARTCFG_AP, false);
    		break;
    	case WIZARD_VIEW_TYPE_SMARTCFG_FINISH:
    		// A found DID leads to password entry; nothing found leads to the WPS question.
    		if (mResult >= 0) {
        		mApp.getImportCamera().setDID(mSearchedCamDID);
    			switchView(WIZARD_VIEW_TYPE_ENTERDEVPWD, false);
    		} else {
    			switchView(WIZARD_VIEW_TYPE_IFWPSENABLED, false);
    		}
    		break;
		}
	}

	@Override
    public void ShowProcessDialog(boolean bShow) {
		// Each screen shows progress its own way, and every branch acts only when the state
		// changes. The password and naming screens show a centre progress bar and hide the apply
		// button, the password-change screen only shows the progress bar, and the smart-config
		// waiting screen runs a 90-tick countdown. The keep-screen-on flag follows bShow on every
		// screen.
		if (mType == WIZARD_VIEW_TYPE_ENTERDEVPWD ||
			mType == WIZARD_VIEW_TYPE_NAMING) {
			if (mShowProgress != bShow) {
				showCenterProgressbar(bShow);
				findViewById(R.id.apply).setVisibility(bShow?View.GONE:View.VISIBLE);
				mShowProgress = bShow;
			}
		} else if (mType == WIZARD_VIEW_TYPE_CHANGEPWD) {
			if (mShowProgress != bShow) {
				showCenterProgressbar(bShow);
				mShowProgress = bShow;
			}
		} else if (mType == WIZARD_VIEW_TYPE_SMARTCFG_WAIT) {
			if (mShowProgress != bShow) {
				showWaitTick(bShow, 90);
				mShowProgress = bShow;
			}
        } else {
        	if (mShowProgress != bShow) {
        		mShowProgress = bShow;
        	}
        }
 		if (bShow) {
 			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		} else {
 			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		}
	}

	void showWaitTick(boolean show, int tick) {
		// The first value is drawn at once, and onTimer counts down from there.
		mShowWaitTick = show;
		mWaitTick = tick;
		if (show) {
			startTimer(1000L, 1000L);
			updateWaitTick();
		} else {
			stopTimer();
		}
	}

	void updateWaitTick() {
		// Two digits with a leading zero, e.g. 5 shows as "05" and 90 as "90".
		String txt = String.format("%02d", mWaitTick);
		((TextView)findViewById(R.id.text_wait)).setText(txt);
	}

	void updateApInfo() {
		// Repeats the access-point screen's Wi-Fi read and updates the SSID box when the current
		// layout has one.
		if (wifiMgrUtil == null) {
			wifiMgrUtil = new WifiManagerUtil(this);
		} else {
			wifiMgrUtil.getConnectionInfo();
		}
		mStrWifiSSID = wifiMgrUtil.getWifiStatus() ? wifiMgrUtil.getSSID() : null;
		mStrWifiMode = wifiMgrUtil.getCurrentEncryptString();
		EditTextView ctl = (EditTextView)findViewById(VIEW_CTLID_PWD);
		if (ctl != null) ctl.setText(mStrWifiSSID);
	}

	@Override
	protected void onTimer() {
		// Each tick decrements first. Starting from 90, the first tick shows 89 and the 90th tick
		// reaches 0. At zero on the waiting screen, the result is decided from whatever DID has
		// arrived, and then the countdown stops. Ticks outside a countdown go to the base class.
		if (mShowWaitTick) {
			if (--mWaitTick > 0) {
				updateWaitTick();
			} else {
				if (mType == WIZARD_VIEW_TYPE_SMARTCFG_WAIT) {
		    		mResult = mSearchedCamDID != null ? 0 : -1;
					if (isOldDID(mSearchedCamDID)) {
						switchView(WIZARD_VIEW_TYPE_README, false);
					} else {
						switchView(WIZARD_VIEW_TYPE_SMARTCFG_FINISH, false);
					}
				}
				showWaitTick(false, 0);
			}
		} else {
			super.onTimer();
		}
	}
	
	void showWaitAnimation(boolean start) {
		// Starts or stops the top icon's frame animation, and skips a null drawable.
		AnimationDrawable animationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.top_icon)).getDrawable();
		if (animationDrawable != null) {
			if (start) animationDrawable.start();
			else animationDrawable.stop();
		}
	}
	
    @Override
    protected void onConnectFailed() {
    	// A failed connection during the password step ends on the finish screen with -1, shown as
    	// offline.
    	if (mType == WIZARD_VIEW_TYPE_ENTERDEVPWD) {
    		ShowProcessDialog(false);
    		mResult = -1;
			switchView(WIZARD_VIEW_TYPE_FINISH, false);
    	}
    }

    @Override
    protected void onVerify(boolean success) {
    	// A rejected password ends on the finish screen with -2, whose retry button goes back.
    	if (mType == WIZARD_VIEW_TYPE_ENTERDEVPWD && !success) {
    		ShowProcessDialog(false);
    		mResult = -2;
			switchView(WIZARD_VIEW_TYPE_FINISH, false);
    	}
    }

	/**
	 * Back is refused on these screens. showBackBtn also hides the toolbar arrow for them, and
	 * onBackPressed sends the task to the background instead.
	 */
	public boolean isBackPermitted(int view) {
		switch (view) {
		case WIZARD_VIEW_TYPE_ENTERDEVPWD:
		case WIZARD_VIEW_TYPE_IFWPSENABLED:
		case WIZARD_VIEW_TYPE_ENTERWIFIPWD:
		case WIZARD_VIEW_TYPE_FINISH:
		case WIZARD_VIEW_TYPE_SMARTCFG_WAIT:
		case WIZARD_VIEW_TYPE_SMARTCFG_FINISH:
		case WIZARD_VIEW_TYPE_NAMING:
		case WIZARD_VIEW_TYPE_CHANGEPWD:
		case WIZARD_VIEW_TYPE_README:
			return false;
		}
		return true;
	}

	void showMessageBox(int prompt, DialogInterface.OnClickListener listener) {
		AlertDialog dialog;
		// Builds an OK-only dialog with no title, centres the message text on the shown dialog,
		// and calls show again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(prompt);
		builder.setPositiveButton(R.string.ok, listener);
		dialog = builder.show();
		((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	// ////////////////////////////////////
	// Click Listeners

    private Toolbar.OnMenuItemClickListener toolBarListener = new Toolbar.OnMenuItemClickListener() {
		// Consumes every toolbar menu click without acting on it.
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return true;
		}
	};

    String getLocalTimezone() {
		// Uses the raw offset, which leaves out daylight saving. Example: +19800000 ms gives 330
		// minutes and "GMT+05:30"; -18000000 ms gives -300 and "GMT-05:00".
		TimeZone tz = TimeZone.getDefault();
		int tmzone = (tz.getRawOffset() / 60000);
		String txt = tmzone > 0 ? "+" : "-";
		tmzone = Math.abs(tmzone);
		txt = "GMT" + txt + String.format("%02d:%02d", tmzone / 60, tmzone % 60);
		return txt;
    }

	@Override
	protected boolean doAction(int action) {
		// Each branch clears mActionFlags, then sets the command's bit only when the native send
		// returns non-negative, so a failed send leaves the flags at zero. All sends use mCamera's
		// current session.
		if (action == ActionDef.ACTION_GET_NICKNAME) {
			// ioctrl 51, answered in endAction(51) where the nick name is read
			if (mActionFlags != 0) mActionFlags = 0;
			if (JniIntf.native_send_ioctrl(mCamera.getSessionId(), JniIntf.IOCTRL_GET_NICK_NAME, 0L, 0L) >= 0) {
				mActionFlags |= ActionDef.ACTION_FLAG_GET;
			}
		} else if (action == ActionDef.ACTION_SET_UTCTIME) {
			if (mActionFlags != 0) mActionFlags = 0;
            if (mTimeZoneInfo == null) mTimeZoneInfo = new TimeZoneInfo();
            mTimeZoneInfo.SetZone(getLocalTimezone());
            if (JniIntf.native_set_timezone_info(mCamera.getSessionId(), mTimeZoneInfo) >= 0) {
            	mActionFlags |= ActionDef.ACTION_FLAG_SETTIMEZONE;
            }
        } else if (action == ActionDef.ACTION_SET_NICKNAME) {
			if (mActionFlags != 0) mActionFlags = 0;
			if (JniIntf.native_set_nick_name(mCamera.getSessionId(), mStrDevName) >= 0) {
				mActionFlags |= ActionDef.ACTION_FLAG_SET;
			}
		} else if (action == ActionDef.ACTION_CHANGE_PWD) {
			// The change is sent only for a non-empty new password, with the camera's current
			// password as the old one.
			if (mStrNewPWD != null && mStrNewPWD.length() > 0) {
				if (mActionFlags != 0) mActionFlags = 0;
				if (JniIntf.native_change_pwd(mCamera.getSessionId(), mCamera.getPassword(), mStrNewPWD, false) >= 0) {
					mActionFlags |= ActionDef.ACTION_FLAG_CHANGEPWD;
				}
			}
		}
		return true;
	}

	@Override
	protected void endAction(int action, int result) {
		// Keyed by ioctrl codes, not ActionDef codes. The branches that start the next command
		// return early so progress stays visible. Otherwise progress is hidden once no flag bits
		// remain.
		if (action == JniIntf.IOCTRL_SET_TIMEZONE) {
			// time zone set
			if (mActionFlags != 0) mActionFlags &= ~ActionDef.ACTION_FLAG_SETTIMEZONE;
			if (mType == WIZARD_VIEW_TYPE_ENTERDEVPWD) {
				// A password other than the default moves on to reading the nickname; the default
				// leads to the password-change screen.
				if (mCamera.getPassword().compareTo("123456") != 0) {
					goingToDo(ActionDef.ACTION_GET_NICKNAME);
					return;
				}
				// still the default password, ask for a new one
				switchView(WIZARD_VIEW_TYPE_CHANGEPWD, false);
			}
        } else if (action == JniIntf.IOCTRL_GET_NICK_NAME) {
        	if (mActionFlags != 0) mActionFlags &= ~ActionDef.ACTION_FLAG_GET;
			// A non-blank nickname finishes successfully with that name; a blank or missing one
			// opens the naming screen.
			if (mType == WIZARD_VIEW_TYPE_ENTERDEVPWD || mType == WIZARD_VIEW_TYPE_CHANGEPWD) {
				String nick = JniIntf.native_get_nick_name(mCamera.getSessionId());
				if (nick != null && nick.trim().length() > 0) {
					mCamera.setName(nick);
					mResult = 0;
					switchView(WIZARD_VIEW_TYPE_FINISH, false);
				} else {
					switchView(WIZARD_VIEW_TYPE_NAMING, false);
				}
			}
		} else if (action == JniIntf.IOCTRL_SET_NICK_NAME) {
			// nick name set
			if (mActionFlags != 0) mActionFlags &= ~ActionDef.ACTION_FLAG_SET;
			// The name confirmed by the device is stored on the camera, and the flow goes to the
			// finish screen with success.
			if (mType == WIZARD_VIEW_TYPE_NAMING) {
				mCamera.setName(mStrDevName);
				mResult = 0;
				switchView(WIZARD_VIEW_TYPE_FINISH, false);
			}
		} else if (action == JniIntf.IOCTRL_CHANGE_PWD) {
			// password changed
			if (mActionFlags != 0) mActionFlags &= ~ActionDef.ACTION_FLAG_CHANGEPWD;
			// The new password is stored on the camera before the nickname is read, so the later
			// save uses it.
			if (mType == WIZARD_VIEW_TYPE_CHANGEPWD) {
				mCamera.setPassword(mStrNewPWD);
				goingToDo(ActionDef.ACTION_GET_NICKNAME);
				return;
			}
		}
		if (mActionFlags == 0) ShowProcessDialog(false);
	}

	void startSmartConfig(String ssid, String pwd, String mode) {
		// Clears any earlier DID, registers mSearchHandler for native search messages, starts
		// provisioning, and shows the countdown.
		if (!mSmartConfigEnabled) {
			mSearchedCamDID = null;
			JniIntf.set_search_notifier2(mSearchHandler);
			JniIntf.native_smart_config_start(ssid, pwd, mode, 89000);
			ShowProcessDialog(true);
			mSmartConfigEnabled = true;
		}
	}

	void stopSmartConfig(boolean quitView) {
		// The notifier is cleared only if it still points at this handler.
		// ShowProcessDialog(false) runs before any screen switch so the waiting screen's countdown
		// stops while mType still names it. With quitView false, the flow moves to the readme or
		// result screen depending on the DID.
		if (mSmartConfigEnabled) {
			JniIntf.native_smart_config_stop();
			if (JniIntf.get_search_notifier2() == mSearchHandler) {
				JniIntf.set_search_notifier2(null);
			}
			ShowProcessDialog(false);
			mSmartConfigEnabled = false;
			if (!quitView) {
	    		mResult = mSearchedCamDID != null ? 0 : -1;
	    		if (isOldDID(mSearchedCamDID)) {
	    			switchView(WIZARD_VIEW_TYPE_README, false);
	    		} else {
	    			switchView(WIZARD_VIEW_TYPE_SMARTCFG_FINISH, false);
	    		}
			}
		}
	}

	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A timeout stops provisioning with whatever DID is held. A success or finish message
			// with a non-empty DID records it and stops. Messages with no DID, or any message
			// after stopping, leave everything unchanged.
			switch (msg.what) {
			case JniIntf.IPC_SEARCH_TIMEOUT:
				stopSmartConfig(false);
				break;
			case JniIntf.IPC_SEARCH_OK:
			case JniIntf.IPC_SEARCH_FINISH:
				if (mSmartConfigEnabled) {
					SearchInfo info = (SearchInfo)msg.obj;
					if (info != null && info.getDID() != null && info.getDID().length() > 0) {
				        mSearchedCamDID = info.getDID();
						stopSmartConfig(false);
					}
				}
		        break;
			}
		}
	};

	@Override
	public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
		// Opens a fixed app-store page for another app, whichever matched text was tapped.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alronix.pawlink")));
	}

	void initalizeIfNecessary() {
	}

}
