/*
 * Runs the full-screen live view and event playback screen for one camera chosen from the app's
 * camera list, driving a native session through JniIntf. Lifecycle callbacks open and close that
 * session: onResume calls connect, which arms a 500 ms timer, and onPause, onStop and onDestroy
 * call disconnect unless the settings screen is open. Each timer tick posts to mHandler, and
 * onTimer then reopens the session when flagged, refreshes status text, record indicator and
 * icons, and sends at most one queued device query. Session callbacks reach the same handler and
 * pass query replies to endAction. Button taps, joystick moves and pinch gestures become custom
 * controls, recording, snapshot and zoom calls on the current session id.
 */
package com.alronix.pawbolife;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alronix.uicontrols.ActionDef;
import com.alronix.uicontrols.BaseActivity;
import com.alronix.uicontrols.GuideViewAdapter;
import com.alronix.uicontrols.JoystickView;
import com.alronix.uicontrols.ScaleTextureView;
import com.alronix.util.AppRTCAudioManager;
import com.alronix.util.DialogUtil;
import com.midenex.util.CalendarUtil;
import com.midenex.util.DatabaseHelper;
import com.midenex.util.NetworkCheck;
import com.midenex.util.Util;
import com.midenex.wftl.DeviceInfo;
import com.midenex.wftl.JniIntf;
import com.midenex.wftl.SessionInfo;
import com.midenex.widget.SimpleGestureFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * mHandler is the single entry point for both session callbacks and timer ticks, so the state here
 * is driven from the main thread. mCameraActived, mRetryType and mRecState decide which overlay,
 * buttons and record icon are shown.
 */
public class LiveActivity extends BaseActivity implements SimpleGestureFilter.SimpleGestureListener, ScaleGestureDetector.OnScaleGestureListener, ViewPager.OnPageChangeListener
{
	//Activity request code
	public static final int REQUEST_CODE_SETTINGS = 100;
	/**
	 * Both request codes come back through onActivityResult, which clears the settings flag for
	 * either one.
	 */
	public static final int REQUEST_CODE_SNAPSHOT = 101;

	//Tick & interval
	public static final int GET_DEVINFO_INTERVAL = 5000;
	/**
	 * Passed to native_start_record as its length limit; 24 * 60 * 60 * 1000 = 86,400,000 ms,
	 * which still fits in an int.
	 */
	public static final int RECORD_MAX_ELAPSE = 24 * 60 * 60 * 1000; // 24 hours
	private boolean mPaused = false; //Paused flag
	private boolean mShowProgress = false;
	private Timer mTimer = null; //timer
	private TimerTask mTimerTask = null; //timer
	private boolean mTimerActive = false; //timer flag
	private Date mDate = new Date();
	/**
	 * Stays 0 until the first device-info query; onTimer treats 0 as "query now", which is how
	 * onSingleTapUp and ActiveCamera force an early refresh.
	 */
	private long mGetDevInfoTick = 0; //tick for "get device info" interval
	/**
	 * Set by showWarning; for 1500 ms afterwards both updateStateInfo overloads return at once, so
	 * the warning text stays visible.
	 */
	private long mShowWarningTick = 0; //warning mode
	
	//Record state
	public static final int REC_STATE_NONE = 0;
	/**
	 * Order matters: toggleRecord stops when the state is at most PENDING_START and starts only
	 * from NORMAL, and onTimer promotes PENDING_START to RECORDING once the session reports local
	 * recording. NONE is set when the device reports no storage.
	 */
	public static final int REC_STATE_NORMAL = 1;
	public static final int REC_STATE_RECORDING = 2;
	public static final int REC_STATE_PENDING_START = 3;
	public static final int REC_STATE_PENDING_STOP = 4;
	public static final int REC_STATE_MEMORY_FULL = 5;
	
	//Action flags
	public static final int ACTION_FLAG_GETDEVINFO = 0x01;
	/**
	 * Bits kept in mActionFlags: doAction sets one when its query is sent and endAction clears it
	 * when the reply arrives.
	 */
	public static final int ACTION_FLAG_MANUALRECSTART = 0x02;
	public static final int ACTION_FLAG_MANUALRECSTOP = 0x04;
	public static final int ACTION_FLAG_GETLOCKSTATE = 0x10;

	//Retry type & auto connect counter
	public static final int RETRY_TYPE_NONE = 0;
	/**
	 * Retry types double as ranks in ShowRetryView: a new overlay replaces the current one only
	 * when its value is higher, so NETWORKERR (6) outranks all others.
	 */
	public static final int RETRY_TYPE_BUSY = 1;
	public static final int RETRY_TYPE_CONNBREAK = 2;
	public static final int RETRY_TYPE_WRONGPWD = 3;
	public static final int RETRY_TYPE_HELPOFDISCONNECT = 4;
	public static final int RETRY_TYPE_HELPOFWRONGPWD = 5;
	public static final int RETRY_TYPE_NETWORKERR = 6;
	/**
	 * -1 until the first ShowRetryView call; connect treats it like NONE because it tests
	 * mRetryType <= 0.
	 */
	private int mRetryType = -1;
	/**
	 * Counted up by the reconnect button and reset to 0 by onTimer once it sees a live session.
	 */
	private int mRetryCounter = 0;

	//Pet camera ctrl & tick
	private long[] mPetCtrlTick = new long[JniIntf.CUSTOM_CTRL_PETCAM_TOTAL]; //used to limit specific camera ctrl send frequency
	/**
	 * Lock bits come from the low word of a GETLOCKSTATE reply; applyLockState acts on the other
	 * bits only when the STATE bit is set.
	 */
	public static final int PETCAM_LOCK_FLAG_STATE = 0x0001;
	public static final int PETCAM_LOCK_FLAG_SPEAKER = 0x0002;
	public static final int PETCAM_LOCK_FLAG_LIGHTCHASE = 0x0004;
	public static final int PETCAM_LOCK_FLAG_ACCESSORY = 0x0008;

	//Recv channel & stream
	private int mRecvChannel = 0;
	/**
	 * Base receive mode handed to ChangeRecvMode; initialize adds or removes the playback bit, and
	 * ChangeRecvMode adds its own bits only to a local copy, so this field keeps the base value.
	 */
	private int mRecvMode = 3;

	static int type = 6;

	private ImageButton[] btnlist;
	private ScaleTextureView live_view;
	private boolean mPlayback = false; //Playback mode
	/**
	 * Index into the app's event list; any value of 0 or more from the "play" extra switches the
	 * screen into playback mode.
	 */
	private int mPlayCursor = -1; //Event list index

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Landscape and full-screen are set before initialize inflates the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initialize();

		// Connecting waits for permissions: askForPermission calls connect itself when they are
		// already granted, and onPermissionsGranted does so otherwise.
		askForPermission();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// setIntent must come first, since initialize reads its extras from getIntent(); a new
		// intent naming the same camera leaves the screen unchanged.
		setIntent(intent);
		initialize();
	}

	/**
	 * Linear scan of the app's camera list with Util.CompareDID; returns the index of the first
	 * match, or -1 when none matches or the list is empty.
	 */
	int FindCameraInExistList(String did)
	{
		int i;
		int n = mApp.GetCameraList().size();

		for(i = 0; i < n; i++)
		{
			if(Util.CompareDID(mApp.GetCameraList().get(i).getDID(), did))
				break;
		}

		return i >= n ? -1 : i;
	}

	/**
	 * Picks the camera from the "guest" DID extra when it is non-empty, otherwise from the
	 * "focused" index. Only a valid position different from mPos rebuilds the screen, and the
	 * previous camera is first deactivated with a thumbnail refresh. The session itself is not
	 * opened here; connect and onTimer do that once permissions and the surface are ready.
	 */
	private void initialize()
	{
		int pos = -1;
		String did = getIntent().getStringExtra("guest");

		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		//Initialize pet camera
		mApp = (JCameraApp)getApplication();

		if(did != null && !did.isEmpty())
			pos = FindCameraInExistList(did);
		else
			pos = getIntent().getIntExtra("focused", -1);

		if(pos >= 0 && pos != mPos)
		{
			if(mPos >= 0)
				ActiveCamera(false, true);

			mPos = pos;

			setContentView(R.layout.live);
			mStateInfo = (TextView)findViewById(R.id.state_info);

			mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			keepScreenOn(true);

			//read in some parameters
			mRecvChannel = getIntent().getIntExtra("channel", 0);
			mPlayCursor = getIntent().getIntExtra("play", -1);
			mPlayback = (mPlayCursor >= 0);
			// Playback adds bit 8 to the receive mode, live removes it. ChangeRecvMode adds its own
			// bits on top.
			if(mPlayback)
				mRecvMode |= JniIntf.SESSION_MODE_PLAYBACK;
			else
				mRecvMode &= ~JniIntf.SESSION_MODE_PLAYBACK;

			mCamera = mApp.GetCamera(mPos); //get current camera
			live_view = (ScaleTextureView)findViewById(R.id.live_view2);
			mRecButton = (ImageButton)findViewById(R.id.btn_rec);
			mRecButton.setOnClickListener(this);
			// Forced, so the record button gets its icon even when mRecState already equals
			// NORMAL.
			updateRecIndicator(REC_STATE_NORMAL, true);

			// Routes session callbacks to mHandler, which drops callbacks whose session id differs
			// from the current camera's.
			JniIntf.set_session_notifier(mHandler);
			if (mCamera != null)
				updateDevFlag(mCamera.getFlag(), true);

			mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			initializeLayout(mLandscape);
			mSingleDetector = new SimpleGestureFilter(this, this);
			mSingleDetector.setMode(1);

			mScaleDetector = new ScaleGestureDetector(this, this);

			live_view.setSingleGestureDetector(mSingleDetector);
			live_view.setScaleGestureDetector(mScaleDetector);

			// When offline at start, ShowRetryView turns any request into the network-error
			// overlay because mNetworkEnabled is false.
			mNetworkEnabled = NetworkCheck.isNetworkAvailable(this);
			if(! mNetworkEnabled)
				updateStateInfo(R.string.warning_networkerror, RETRY_TYPE_NONE);
			mShowPreview = false;

			// The waiting animation hides the control buttons until the stream is up.
			ShowWaitingAnimation(true);
		}
	}

	/**
	 * Persists 0 under "show_guide_view", so showGuideViewIfNecessary skips the guide on later
	 * connects; ResetPetCamera sets it back to 1.
	 */
	void hideGuideView()
	{
		findViewById(R.id.layout_guideview).setVisibility(View.GONE);
		mShowGuideView = false;
		Util.setSharedInt(this, "show_guide_view", 0);
	}

	/**
	 * Built only once, on first need: three inflated pages go to GuideViewAdapter, and this
	 * activity listens for page changes to move the dots.
	 */
	void initializeGuideView()
	{
		if(mGuideViewPager == null)
		{
			mGuideViewPager = (ViewPager)findViewById(R.id.pager);
			mGuideViewList = new ArrayList<View>();

			View view1 = getLayoutInflater().inflate(R.layout.guideview_page1, null);
			mGuideViewList.add(view1);
			View view2 = getLayoutInflater().inflate(R.layout.guideview_page2, null);
			mGuideViewList.add(view2);
			View view3 = getLayoutInflater().inflate(R.layout.guideview_page3, null);
			mGuideViewList.add(view3);

			mGuideAdapter = new GuideViewAdapter(mGuideViewList);
			mGuideViewPager.setAdapter(mGuideAdapter);
			mGuideViewPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * Highlights the dot for idx among the three page dots and relabels the skip button on the
	 * last page (idx 2).
	 */
	void updatePageCtrl(int idx)
	{
		int[] id = new int[] {R.id.page_0, R.id.page_1, R.id.page_2};

		for(int i = 0; i < id.length; i++)
		{
			if(i == idx)
			{
				findViewById(id[i]).setBackgroundResource(R.drawable.page_dot_1);
			}
			else
			{
				findViewById(id[i]).setBackgroundResource(R.drawable.page_dot_0);
			}
		}

		((Button)findViewById(R.id.btn_skip)).setText(idx == 2 ? R.string.got_it : R.string.skip);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

	@Override
	public void onPageSelected(int position)
	{
		updatePageCtrl(position);
	}

	@Override
	public void onPageScrollStateChanged(int state){}

	/**
	 * Creates the bright-screen wake lock on first use and acquires it only if not already held;
	 * turning off releases it and drops the reference, so the next call creates a fresh one.
	 */
	private void keepScreenOn(boolean on)
	{
		if(on)
		{
			if(mWakeLock == null && mPowerManager != null)
				mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Alronix");
			if(mWakeLock != null && !mWakeLock.isHeld())
				mWakeLock.acquire();
		}
		else if(mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	boolean isHeadSetPlugged()
	{
		return ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only records the orientation; the layout is not rebuilt here.
		mLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	void initializeLayout(boolean landscape)
	{
		// The order of this array fixes the btnlist indexes used elsewhere: 0 is the mic, 1 to 4
		// are ring, feed, snap and rec, 5 is settings and 6 is the laser.
		int[] viewid = new int[] {R.id.btn_mic, R.id.btn_ring, R.id.btn_feed, R.id.btn_snap, R.id.btn_rec, R.id.btn_setting,
				R.id.btn_laser, R.id.btn_home, R.id.btn_show_toy, R.id.btn_hide_toy, R.id.btn_dice, R.id.btn_num1,
				R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8,
				R.id.btn_mute};

		if(btnlist == null)
			btnlist = new ImageButton[viewid.length];
		for(int i = 0; i < viewid.length; i++)
		{
			btnlist[i] = (ImageButton)findViewById(viewid[i]);
			btnlist[i].setOnClickListener(this);
		}
		findViewById(R.id.btn_dice).setVisibility(View.GONE);

		//Hold the mic button to talk
		btnlist[0].setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				enableTalk(true);
				return true;
			}
		});
		btnlist[0].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
					enableTalk(false);
				return false;
			}
		});
		//Hold the setting button to start calibration
		btnlist[5].setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				mCalibrationStep = JniIntf.LASER_CALIBRATION_START;
				CalibrationCtrl(mCalibrationStep, 0);
				return true;
			}
		});

		rightMargin = ((RelativeLayout.LayoutParams)btnlist[0].getLayoutParams()).rightMargin;
		bottomMargin = ((RelativeLayout.LayoutParams)btnlist[0].getLayoutParams()).bottomMargin;

		//Place the 4 buttons after the mic button around it
		int escape = getResources().getDimensionPixelSize(R.dimen.setting_icon_escape);
		int snapWidth = getResources().getDrawable(R.drawable.ic_snap_0).getIntrinsicWidth();
		int snapHeight = getResources().getDrawable(R.drawable.ic_snap_0).getIntrinsicHeight();
		float micSpace = getResources().getDrawable(R.drawable.ic_mic_0).getIntrinsicWidth() * 1.1f;
		float[] offsetX = {0.0f, snapWidth + escape, micSpace, micSpace};
		float[] offsetY = {micSpace, micSpace, escape + snapHeight, 0.0f};

		// Each button is aligned to the parent's bottom right, so a larger rightMargin moves it
		// left and a larger bottomMargin moves it up: ring sits above the mic, feed above and to
		// the left, snap to the left and one snap height plus escape up, and rec directly to the
		// left.
		for(int i = 0; i < 4; i++)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			params.rightMargin = (int)(rightMargin + offsetX[i]);
			params.bottomMargin = (int)(bottomMargin + offsetY[i]);
			btnlist[i + 1].setLayoutParams(params);
		}

		joystick = (JoystickView)findViewById(R.id.joystickView);
		joystick.setEnabled(true);
		joystick.setOnJoystickMoveListener(new JoystickView.OnJoystickMoveListener()
		{
			@Override
			public void onJoyStickMove(double x, double y)
			{
				// Each axis is scaled by 127 before packing, so 1.0 becomes 127 and -0.5 becomes
				// -63 after the int cast; moves are sent only while the session reports a
				// connection.
				if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
					postJoyStickMove((int)(x * 127), (int)(y * 127), 0);
			}

			@Override
			public void onJoyStickReset()
			{
				mPetCtrlTick[JniIntf.CUSTOM_CTRL_PETCAM_JOYSTICK] = 0; // the release is never throttled, or the laser keeps moving
				// The release sends a centred position with param2 2, unlike the 0 or 1 that
				// toggleJoyStick sends.
				if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
					postJoyStickMove(0, 0, 2);
			}

			@Override
			public void onValueChanged(int angle, int power, int direction) {}
		}, 100L);

		findViewById(R.id.btn_reconnect).setOnClickListener(this);
		findViewById(R.id.btn_toggle).setOnClickListener(this);
		findViewById(R.id.btn_input).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_home2).setOnClickListener(this);
		findViewById(R.id.btn_support).setOnClickListener(this);
		findViewById(R.id.btn_resetapp).setOnClickListener(this);
		findViewById(R.id.btn_back2retry).setOnClickListener(this);
		findViewById(R.id.ic_reconnect).setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		// Both icons start hidden; onTimer shows them once session info is available.
		showUserIcon(false);
		showWeakLink(false);
	}

	//
	// Playback
	//
	private boolean mActionPending = false;
	/**
	 * True while the live or playback stream is active; ActiveCamera and ActivePlayback compare
	 * each request against it and do nothing when they match.
	 */
	private boolean mCameraActived = false;
	/**
	 * Asks onTimer to activate on its next tick, used when the surface is not ready yet or the
	 * session was found closed.
	 */
	private boolean mCameraAutoActive = false;
	private boolean mNetworkEnabled = false;

	//
	// Display
	//
	private TextView mStateInfo = null;
	private boolean mLandscape = false;
	private JCamera mCamera;
	/**
	 * Single pending device query; onTimer queues at most one per tick and runs it through
	 * doAction.
	 */
	private int mActionToDo = ActionDef.ACTION_NONE;
	private int mActionFlags = 0;
	/**
	 * One-shot flags, each cleared when onTimer queues its action; ActiveCamera sets mGetNickName
	 * again on every activation.
	 */
	private boolean mSendUTCTime = true;
	private boolean mGetNickName = true;
	private boolean mCheckUpgrade = true;
	private boolean mGetLockState = true;
	/**
	 * Last lock bits received; updateLockState re-applies them only when they change.
	 */
	private int mLockFlags = 0;
	private ImageButton mRecButton = null;

	private String mRecordFilePath;
	private int mRecState = REC_STATE_NONE;
	private JCameraApp mApp = null;

	PowerManager.WakeLock mWakeLock = null;
	PowerManager mPowerManager = null;
	/**
	 * Reused buffer filled by native_get_session_info; onTimer reads record state, record time,
	 * frame rate, bitrate and online count from it.
	 */
	private SessionInfo mSessionInfo = new SessionInfo();
	private DeviceInfo mDeviceInfo = new DeviceInfo();
	private StringBuilder mStringBuilder = new StringBuilder(256);
	private SimpleGestureFilter mSingleDetector = null;
	private ScaleGestureDetector mScaleDetector = null;
	protected boolean mPermissionGranted = false;
	
	private int mDevFlags = JniIntf.DEV_FLAG_DEFAULT;
	/**
	 * Index of the current camera in the app's list, -1 until initialize accepts one.
	 */
	private int mPos = -1;

	/**
	 * The same Intent and Bundle are reused for every launch of SettingsActivity.
	 */
	private final Intent mIntent = new Intent();
	private final Bundle mBundle = new Bundle();

	// joystick
	private int rightMargin, bottomMargin;
	private JoystickView joystick = null;

	// settings
	private boolean mShowSettings = false;
	private boolean mPermissionDenied = true;

	// snapshot
	private String mPreviewPath = null;
	/**
	 * Set after a snapshot call succeeds; onTimer hands the file to ShowPreview once it exists.
	 */
	private boolean mShowPreview = false;

	// retry
	private boolean mDeviceBusy = false;

	// motion ctrl
	private boolean mAudioMute = false;
	private boolean mShowJoyStick = true;
	private boolean mShowToys = false;

	// sound effects
	private boolean mPlaySound = false;
	private long mPlaySoundTick = 0;
	MediaPlayer mRingTone = null;

	private boolean[] bindingFlags = new boolean[3];
	private boolean mFullscreen = false;
	private boolean showinputpwd = false;

	// guide view
	private boolean mShowGuideView = false;
	ArrayList<View> mGuideViewList = null;
	GuideViewAdapter mGuideAdapter = null;
	ViewPager mGuideViewPager = null;

	//Scale factor
	static final int SCALE_COORDINATE_DEN = 4096;
	static final int SCALE_FACTOR_MAX = 4;
	private float m_nCurrentScaleFactor = 1.0f;
	/**
	 * Snapped factor of 1, 2 or 4 actually sent to the device, while m_nCurrentScaleFactor holds
	 * the raw pinch value.
	 */
	private int m_nActualScaleFactor = 1;
	private float m_nCurrentCenterX = 0.0f;		// range: [0-SCALE_COORDINATE_DEN]
	private float m_nCurrentCenterY = 0.0f;
	
	/*********************************************************************************
	 * 
	 * Handle session notification
	 * 
	 */
	
	private void updateLockState(int lockFlags)
	{
		// Re-applies only on a change; applyLockState only hides controls, so a cleared bit leaves
		// already hidden controls as they are.
		if(mLockFlags != lockFlags)
		{
			mLockFlags = lockFlags;
			applyLockState();
		}
	}

	private void hideButton(int id)
	{
		// Swaps in a placeholder background and disables the button instead of changing its
		// visibility; EnableButtons can enable it again, which is why onTimer and toggleFullscreen
		// re-run applyLockState.
		ImageButton btn = (ImageButton)findViewById(id);

		if (btn != null)
		{
			btn.setBackgroundResource(R.drawable.ic_dummy);
			btn.setEnabled(false);
		}
	}

	/**
	 * Acts only when the STATE bit is set: settings is then always hidden, and the laser with the
	 * joystick, mute, and the toy controls follow their own bits. Example: flags 0x0005 hide
	 * settings, laser and joystick; flags 0x0004 alone hide nothing.
	 */
	private void applyLockState()
	{
		if ((mLockFlags & PETCAM_LOCK_FLAG_STATE) != 0)
		{
			hideButton(R.id.btn_setting);
			if ((mLockFlags & PETCAM_LOCK_FLAG_LIGHTCHASE) != 0)
			{
				hideButton(R.id.btn_laser);
				if (joystick != null) joystick.setVisibility(View.GONE);
			}
			if ((mLockFlags & PETCAM_LOCK_FLAG_SPEAKER) != 0)
			{
				hideButton(R.id.btn_mute);
			}
			if ((mLockFlags & PETCAM_LOCK_FLAG_ACCESSORY) != 0)
			{
				findViewById(R.id.layout_toys).setVisibility(View.GONE);
				findViewById(R.id.btn_show_toy).setVisibility(View.GONE);
				findViewById(R.id.layout_toys).setVisibility(View.GONE);
			}
		}
	}

    //handle messages from session
	private Handler mHandler = new Handler()
	{
		// Session callbacks carry the session id in arg1; a callback is handled when no camera is
		// set or the id matches the current session, so late callbacks from an older session are
		// dropped.
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case JniIntf.SESSION_CBMSG_OPEN:
				case JniIntf.SESSION_CBMSG_CLOSE:
				case JniIntf.SESSION_CBMSG_VERIFY:
				case JniIntf.SESSION_CBMSG_ERROR:
					if (!(mCamera != null && mCamera.getSessionId() != msg.arg1))
					{
						int success = 0;
						switch(msg.what)
						{
							case JniIntf.SESSION_CBMSG_OPEN: //connected
								success = (msg.arg2 > 0 ? 1 : 0);
								// OPEN and VERIFY report success as arg2 > 0; on failure the
								// reactive mode -1 raises the connection-broken overlay and -2 the
								// wrong-password overlay through ShowRetryView.
								updateStateInfo(success > 0 ? R.string.connected : R.string.connect_fail, success > 0 ? RETRY_TYPE_NONE : -1);
								break;
							case JniIntf.SESSION_CBMSG_VERIFY: //authority
								success = (msg.arg2 > 0 ? 1 : 0);
								updateStateInfo(success > 0 ? R.string.auth_success : R.string.auth_failed, success > 0 ? RETRY_TYPE_NONE : -2);
								break;
							case JniIntf.SESSION_CBMSG_ERROR: //connection lost
								updateStateInfo(R.string.connection_lost, -1);
								break;
						}
						// Any failure, including CLOSE with arg2 <= 0, hides the waiting
						// animation; only ERROR also deactivates the stream, writing a thumbnail
						// in live mode.
						if(msg.what == JniIntf.SESSION_CBMSG_ERROR || msg.arg2 <= 0)
						{
							ShowProcessDialog(false);
							if(msg.what == JniIntf.SESSION_CBMSG_ERROR)
							{
								//Reconnect session...
								if(mPlayback)
									ActivePlayback(false, 0);
								else
									ActiveCamera(false, true);
							}
						}
					}
					break;
				case JniIntf.SESSION_CBMSG_IOCTRL:
					if (!(mCamera != null && mCamera.getSessionId() != msg.arg1))
					{
						// IOCTRL callbacks carry the reply type in arg2 and a packed value in obj.
						endAction(msg.arg2, (Integer)msg.obj);
					}
					break;
				case JniIntf.SESSION_CBMSG_NOTIFY:
					if(Util.GetLoWord(msg.arg2) == JniIntf.NOTIFY_EVENT_VIDEOPREREOLLED)
					{
						ShowProcessDialog(false);
					}
					break;
				// Timer ticks arrive here from the Timer thread, so onTimer runs on the main
				// thread.
				case JniIntf.APP_TIMER_EVENT:
					onTimer();
					break;
			}
		}
	};

	void disconnect()
	{
		// The stream is deactivated (live mode writes a thumbnail) before the session closes, and
		// the id is set to -1 so later calls treat it as closed. Repeated calls stay cheap:
		// ActiveCamera stops at once when already inactive and the close is skipped for id -1.
		if(mPlayback)
			ActivePlayback(false, 0);
		else
			ActiveCamera(false, true);
		if(mCamera != null && mCamera.getSessionId() >= 0)
		{
			JniIntf.native_close_session(mCamera.getSessionId(), false);
			mCamera.setSessionId(-1);
		}
		keepScreenOn(false);

		stopTimer();
		
		if(audioManager != null)
		{
			audioManager.stop();
			audioManager = null;
		}
	}
	
	void connect()
	{
		// Re-acquires the wake lock and leaves full-screen mode before anything else.
		keepScreenOn(true);
		
		mFullscreen = false;
		mNetworkEnabled = NetworkCheck.isNetworkAvailable(this);
		// The network is checked first so ShowRetryView can switch to the network-error overlay,
		// or clear it once the network is back.
		if(mNetworkEnabled == false || mRetryType == RETRY_TYPE_NETWORKERR)
			ShowRetryView(RETRY_TYPE_NONE);
		// Reactivation starts only with no retry overlay up (mRetryType 0 or the initial -1) and
		// settings closed.
		if(mRetryType <= 0 && !mShowSettings) //only when auth is ok
			reactiveCameraIfNecessary();
		
		// The audio manager is created once per connect and dropped by disconnect.
		if(audioManager == null)
		{
			audioManager = AppRTCAudioManager.create(this);
			audioManager.start(new AppRTCAudioManager.AudioManagerEvents()
			{
				@Override
				public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices)
				{
					onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
				}
			});
			audioManager.updateAudioDeviceState();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Util.trace("Live onStart");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Util.trace("Live OnStop");
		if(!mShowSettings) //Settings use the session, as in onPause
			disconnect();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Util.trace("Live onPause");
		
		// Settings keeps using the open session, so leaving for it must not disconnect.
		if(!mShowSettings)
		{
			disconnect();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Util.trace("Live onResume:" + mCameraAutoActive + "settings" + mShowSettings + "retry" + mRetryType);
		
		// Without permissions the connect call is left to onPermissionsGranted.
		if(!mShowSettings && mPermissionGranted)
		{
			connect();
		}
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
		Util.trace("Live onDestroy");
		
        //Stop timer
		disconnect();

		// The global notifier is cleared only if it still points here, so a newer screen that
		// registered its own handler keeps it.
		if(JniIntf.get_session_notifier() == mHandler)
			JniIntf.set_session_notifier(null);

		live_view.setSingleGestureDetector(null);
		live_view.setScaleGestureDetector(null);
		if(mRingTone != null)
			mRingTone.release();

		mStringBuilder = null;
		mSessionInfo = null;
		mTimer = null;
		mTimerTask = null;
		mHandler = null;
    }

    /*
     * 
     * UI EVENTS
     * 
     */
    
    private void postIRControl(int id)
    {
		// The IR code sent is the button's index in this array: dice sends 0, num1 sends 1, up to
		// num8 sending 8; an id not listed sends nothing.
		int[] viewid = new int[] {R.id.btn_dice, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8};

    	for(int i = 0; i < viewid.length; i++)
    	{
    		if(id == viewid[i])
    		{
    			postPetCameraCtrl(JniIntf.CUSTOM_CTRL_PETCAM_IRCONTROL, i, 0);
    			break;
    		}
    	}
    }
    
	/**
	 * Click dispatch for every view that registered this activity as its listener; always returns
	 * true.
	 */
	@Override
	public boolean onMenuItemSelected(int id)
	{
		switch(id)
		{
			case R.id.btn_dice:
			case R.id.btn_num1:
			case R.id.btn_num2:
			case R.id.btn_num3:
			case R.id.btn_num4:
			case R.id.btn_num5:
			case R.id.btn_num6:
			case R.id.btn_num7:
			case R.id.btn_num8:
				postIRControl(id);
				break;
			case R.id.btn_input:
				// Password entry works only while the wrong-password overlay is up; an empty field
				// is ignored, and the overlay is cleared and the session reopened only when the
				// database update succeeds.
				if(mRetryType == RETRY_TYPE_WRONGPWD)
				{
					String pwd = ((EditText)findViewById(R.id.edit_input)).getEditableText().toString();
					if(pwd != null && ! pwd.isEmpty())
					{
						if(mCamera != null)
						{
							mCamera.setPassword(pwd);
							if(SaveCamera(mCamera, true) >= 0)
							{
								hideSoftKeyboard();
								ShowRetryView(RETRY_TYPE_NONE);
								RefreshCamera();
							}
						}
					}
				}
				break;
			case R.id.btn_toggle:
				if(mRetryType == RETRY_TYPE_WRONGPWD)
				{
					EditText et = (EditText)findViewById(R.id.edit_input);
					showinputpwd = !showinputpwd;
					if(showinputpwd)
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					else
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case R.id.btn_support:
				openSupportURL();
				break;
			case R.id.btn_reconnect:
				// Ignored when no overlay is shown; otherwise clears the overlay and reopens
				// through RefreshCamera.
				if(mRetryType != RETRY_TYPE_NONE)
				{
					mRetryCounter++;
					ShowRetryView(RETRY_TYPE_NONE);
					RefreshCamera(); //Start reconnecting
				}
				break;
			case R.id.btn_home:
			case R.id.btn_home2:
				finish();
				break;
			case R.id.btn_rec:
				toggleRecord();
				break;
			case R.id.btn_mute:
				toggleMute();
				break;
			case R.id.btn_laser:
				toggleJoyStick();
				break;
			case R.id.btn_ring:
				postPetCameraCtrl(JniIntf.CUSTOM_CTRL_PETCAM_RING, 0, 0); //Turn on the ring
				break;
			case R.id.btn_feed:
				postPetCameraCtrl(JniIntf.CUSTOM_CTRL_PETCAM_FEED, 0, 0);
				break;
			case R.id.btn_setting:
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ShowSettings();
					}
				});
				
				break;
			case R.id.btn_snap:
				// A snapshot is refused without a session, while an earlier one still waits for
				// its file, or while settings is open; the shutter sound plays before the call,
				// even if it then fails.
				if(mCamera != null && mCamera.getSessionId() >= 0 && !mShowPreview && !mShowSettings)
				{
					String path = getSnapshotPath();
					
					playEffects(R.raw.camshot);
					if(JniIntf.native_snapshot(mCamera.getSessionId(), 80, path) >= 0)
					{
						mPreviewPath = path;
						mShowPreview = true;
					}
					else
						DialogUtil.showToast(this, R.string.snap_fail);
				}
				break;
			case R.id.btn_cancel:
				mCalibrationStep = JniIntf.LASER_CALIBRATION_STOP;
				CalibrationCtrl(mCalibrationStep, 0);
				break;
			case R.id.btn_next:
				// Advances the calibration step and clamps it at LASER_CALIBRATION_STOP; only the
				// step that reaches STOP sends flag 1, while btn_cancel sends STOP with flag 0.
				mCalibrationStep++;
				if(mCalibrationStep >= JniIntf.LASER_CALIBRATION_STOP)
					mCalibrationStep = JniIntf.LASER_CALIBRATION_STOP;

				CalibrationCtrl(mCalibrationStep, (mCalibrationStep == JniIntf.LASER_CALIBRATION_STOP ? 1 : 0));
				break;
			case R.id.btn_skip:
				hideGuideView();
				break;
			case R.id.btn_back2retry:
				// Help overlays return to the overlay they came from; mRetryType is reset first
				// because ShowRetryView ignores a type that ranks at or below the current one, and
				// both help types rank above WRONGPWD and CONNBREAK.
				if(mRetryType == RETRY_TYPE_HELPOFWRONGPWD)
				{
					mRetryType = RETRY_TYPE_NONE;
					ShowRetryView(-2);
				}
				else if(mRetryType == RETRY_TYPE_HELPOFDISCONNECT)
				{
					mRetryType = RETRY_TYPE_NONE;
					ShowRetryView(-1);
				}
				break;
			case R.id.btn_resetapp:
				resetApp();
				break;
			case R.id.ic_reconnect: //Help of the retry view shown
				// WRONGPWD (3) leads to HELPOFWRONGPWD (5) and CONNBREAK (2) to HELPOFDISCONNECT
				// (4); both rank higher, so ShowRetryView accepts them.
				if(mRetryType == RETRY_TYPE_WRONGPWD || mRetryType == RETRY_TYPE_CONNBREAK)
					ShowRetryView(mRetryType == RETRY_TYPE_WRONGPWD ? -5 : -4);
				break;
			case R.id.btn_show_toy:
			case R.id.btn_hide_toy:
				toggleToys();
				break;
			default:
				break;
		}

		return true;
	}

	void openSupportURL()
	{
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.vendor.example/support");  
        intent.setData(content_url);  
        startActivity(intent);
	}

	/**
	 * Compares against the mic button only, so ShowButtons runs just when the button set's
	 * visibility has to change.
	 */
	private void showButtonIfNecessary()
	{
		int visibility = !(mShowProgress || mRetryType != RETRY_TYPE_NONE || mFullscreen) ? View.VISIBLE : View.GONE;

		if(btnlist[0].getVisibility() != visibility)
			ShowButtons(!(mShowProgress || mRetryType != RETRY_TYPE_NONE || mFullscreen));
	}
	
	/**
	 * Flips mute only while the session reports a connection, but refreshes the icon either way so
	 * it matches mAudioMute.
	 */
	private void toggleMute()
	{
		if(mCamera != null)
		{
			if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
			{
				mAudioMute = !mAudioMute;
				JniIntf.native_set_mute(mCamera.getSessionId(), mAudioMute);
			}

			ImageButton btn = (ImageButton)findViewById(R.id.btn_mute);
			if(btn != null) btn.setImageResource(mAudioMute ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
		}
	}
	
	/**
	 * ShowButtons makes every button visible, so the lock state is re-applied afterwards to hide
	 * locked controls again.
	 */
	private void toggleFullscreen()
	{
		mFullscreen = !mFullscreen;
		ShowButtons(!(mShowProgress || mRetryType != RETRY_TYPE_NONE || mFullscreen));
		applyLockState();
	}
	
	@Override
	public void onSingleTapUp()
	{
		// Taps are ignored while settings, a retry overlay or the waiting animation is up.
		if(!mShowSettings && mRetryType == RETRY_TYPE_NONE && ! mShowProgress)
		{
			toggleFullscreen();
			mGetDevInfoTick = 0; //enforce to get device info
		}
	}

	@Override
	public void onDoubleTap() {}

	@Override
	public void onSwipe(int direction) {}

	/**
	 * Works from the state the session reports: with local recording on it stops and sends the
	 * file to the media scanner; with it off and mRecState at NORMAL it starts a new file. A start
	 * passes through RECORDING to PENDING_START, and onTimer moves it to RECORDING once the
	 * session confirms. Without a session nothing changes, but the stop sound still plays.
	 */
	private void toggleRecord()
	{
		if(mCamera != null)
		{
			int playsnd = 0;

			if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
			{
				if(mSessionInfo.getLocalRecord() != 0)
				{
					// Every state up to PENDING_START counts here, so a stop tap during a pending
					// start is honoured.
					if(mRecState <= REC_STATE_PENDING_START)
					{
						updateRecIndicator(REC_STATE_PENDING_STOP, false);
						JniIntf.native_stop_record(mCamera.getSessionId());
						scanFileAsync(mRecordFilePath);
					}
				}
				else if(mRecState >= REC_STATE_NORMAL && mRecState < REC_STATE_RECORDING)
				{
					mRecordFilePath = getRecordPath();
					updateRecIndicator(REC_STATE_RECORDING, false);
					JniIntf.native_start_record(mCamera.getSessionId(), mRecordFilePath, RECORD_MAX_ELAPSE, 0);
					updateRecIndicator(REC_STATE_PENDING_START, false);

					playsnd = 1;
				}
				else if(mRecState == REC_STATE_MEMORY_FULL)
				{
					showWarning(R.string.sdmemfull);
					updateRecIndicator(REC_STATE_MEMORY_FULL, false);
				}
			}

			// The start sound plays only when a start was issued; every other path plays the stop
			// sound.
			playEffects(playsnd > 0 ? R.raw.camstart : R.raw.camstop);
		}
	}

	/**
	 * Swaps the show-toy button and the toy panel; the dice button stays hidden either way.
	 */
	private void toggleToys()
	{
		mShowToys = !mShowToys;
		if(mShowToys)
		{
			findViewById(R.id.btn_show_toy).setVisibility(View.GONE);
			findViewById(R.id.layout_toys).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.layout_toys).setVisibility(View.GONE);
			findViewById(R.id.btn_show_toy).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btn_dice).setVisibility(View.GONE);
	}

	/**
	 * Switching manual control on sends a centred move with param2 0 and the laser icon; switching
	 * it off sends param2 1 and the auto-laser icon. The joystick shows only when no overlay,
	 * waiting animation or full-screen mode hides it.
	 */
	private void toggleJoyStick()
	{
		mShowJoyStick = !mShowJoyStick;
		if(mShowJoyStick)
		{
			btnlist[6].setImageResource(R.drawable.ic_laser);
			postJoyStickMove(0, 0, 0);
		}
		else
		{
			btnlist[6].setImageResource(R.drawable.ic_laser_auto);
			postJoyStickMove(0, 0, 1);
		}
		joystick.setVisibility(mShowJoyStick && !mShowProgress && mRetryType == RETRY_TYPE_NONE && !mFullscreen ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The laser counts as locked only when both STATE and LIGHTCHASE are set, matching
	 * applyLockState. The joystick is hidden when disabled, locked, covered by an overlay, waiting
	 * animation or full screen, or when the session is not connected; onTimer disables it whenever
	 * the session reports a nonzero PTZ state.
	 */
	private void enableJoyStick(boolean enabled)
	{
		int connected = JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo);

		int locked = mLockFlags & PETCAM_LOCK_FLAG_STATE;
		if (locked != 0)
			locked = (mLockFlags & PETCAM_LOCK_FLAG_LIGHTCHASE);

		this.mShowJoyStick = enabled;
		if (locked != 0)
		{
			hideButton(R.id.btn_laser);
		}
		else
		{
			if(mShowJoyStick)
				btnlist[6].setBackgroundResource(R.drawable.ic_laser);
			else
				btnlist[6].setBackgroundResource(R.drawable.ic_laser_auto);
		}
		joystick.setVisibility(!mShowJoyStick || locked != 0 || mShowProgress || mRetryType != RETRY_TYPE_NONE || mFullscreen || connected <= 0 ? View.GONE : View.VISIBLE);
	}

	private void enableTalk(final boolean enable)
	{
		if(mCamera != null)
		{
			findViewById(R.id.icon_talk).setVisibility(enable ? View.VISIBLE : View.GONE);
			// The talk switch is sent 200 ms later and checks the session again then; the talk
			// icon changes at once.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
						JniIntf.native_set_talk(mCamera.getSessionId(), enable, false);
				}
			}, 200);
		}
	}
	
	/**
	 * Shows the calibration overlay while step is below LASER_CALIBRATION_STOP and sends step and
	 * flag to the camera when connected. Steps 0, 1 and 2 each show one target marker, and step 2
	 * changes the hint and relabels next as save.
	 */
	private void CalibrationCtrl(int step, int flag)
	{
		findViewById(R.id.layout_calib).setVisibility((step < JniIntf.LASER_CALIBRATION_STOP) ? View.VISIBLE : View.GONE);
		if (mCamera != null)
		{
			if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
			{
				//Send control to pet camera
				JniIntf.native_custom_control(mCamera.getSessionId(), JniIntf.CUSTOM_CTRL_PETCAM_LASER_CALIBRATION, step, flag);
			}
		}

		switch(step)
		{
			case 0:
				findViewById(R.id.ic_left_top).setVisibility(View.VISIBLE);
				findViewById(R.id.ic_center).setVisibility(View.GONE);
				findViewById(R.id.ic_right_bottom).setVisibility(View.GONE);
				((TextView)findViewById(R.id.text_calib_hint)).setText(R.string.calib_hint_move);
				((Button)findViewById(R.id.btn_next)).setText(R.string.next);
				break;
			case 1:
				findViewById(R.id.ic_left_top).setVisibility(View.GONE);
				findViewById(R.id.ic_center).setVisibility(View.VISIBLE);
				findViewById(R.id.ic_right_bottom).setVisibility(View.GONE);
				((TextView)findViewById(R.id.text_calib_hint)).setText(R.string.calib_hint_move);
				((Button)findViewById(R.id.btn_next)).setText(R.string.next);
				break;
			case 2:
				findViewById(R.id.ic_left_top).setVisibility(View.GONE);
				findViewById(R.id.ic_center).setVisibility(View.GONE);
				findViewById(R.id.ic_right_bottom).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.text_calib_hint)).setText(R.string.calib_hint_save);
				((Button)findViewById(R.id.btn_next)).setText(R.string.save);
				break;
		}
	}
	
	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so stopTimer drops both Timer and task
	 * and this method builds new ones; mTimerActive keeps a running timer from being scheduled
	 * twice. The task only posts APP_TIMER_EVENT, leaving the work to the main thread.
	 */
	private void startTimer(long delay, long interval)
	{
		if(!mTimerActive)
		{
			if(mTimer == null) mTimer = new Timer();
			if(mTimerTask == null)
			{
				mTimerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						Message msg = new Message();
						msg.what = JniIntf.APP_TIMER_EVENT;
						mHandler.sendMessage(msg);
					}
				};
			}
			mTimer.schedule(mTimerTask, delay, interval);
			mTimerActive = true;
		}
	}
	
	private void stopTimer()
	{
		if(mTimerActive)
		{
			if(mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
				mTimerTask = null;
			}
			mTimerActive = false;
		}
	}
	
	/**
	 * Adds the audio-send bit only while talk is on, in live mode, on a device without the
	 * multichannel flag, strips it otherwise, and always adds the exclusive bit. The caller's mode
	 * is untouched because stream is a local copy.
	 */
	private void ChangeRecvMode(int channel, int stream)
	{
		if(mCamera != null)
		{
			int talk = JniIntf.native_get_talk(mCamera.getSessionId());
			
			if(talk > 0 && !mPlayback && (mDevFlags & JniIntf.DEV_FLAG_ENABLE_MULTICHANNEL) == 0)
				stream = stream | JniIntf.SESSION_MODE_AUDIO_SEND;
			else
				stream = stream & ~JniIntf.SESSION_MODE_AUDIO_SEND;

			stream = stream | JniIntf.SESSION_MODE_EXCLUSIVE;
			
			JniIntf.native_set_recv_mode(mCamera.getSessionId(), channel, stream);
			Util.trace("Change channel: " + channel + ", mode: "+ stream);
		}
	}

	boolean isReactiveNecessary()
	{
		// Reactivation is wanted only when flagged and with settings closed.
		return !mShowSettings && mCameraAutoActive;
	}

	private int mCalibrationStep = -1;

	/**
	 * Runs on each timer tick. In playback it reopens when flagged, or starts the pending event
	 * once session and surface are ready and then refreshes the time label. In live mode it
	 * reopens when flagged and the surface exists, or else polls the session and refreshes
	 * overlays, status, queued queries and record state.
	 */
	void onTimer()
	{
		// Nothing happens without a camera, network or permissions; the timer keeps running, so
		// work resumes on a later tick.
		if(mCamera == null || ! mNetworkEnabled || !mPermissionGranted)
			return;

		if(mPlayback)
		{
			if(isReactiveNecessary())
			{
				ActivePlayback(true, mPlayCursor);
				mCameraAutoActive = false;
			}
			else
			{
				if(JniIntf.native_get_session_info(mCamera.getSessionId(), null) > 0)
				{
					ShowProcessDialog(false);
					// Playback needs both a connected session and the texture surface before
					// PLAY_CTRL_START is sent, and it is sent only once per activation.
					if(mActionPending && live_view.getSurfaceTexture() != null)
					{
						JniIntf.native_play_event(mCamera.getSessionId(), mApp.getEventIdx(mPlayCursor), JniIntf.PLAY_CTRL_START, new Surface(live_view.getSurfaceTexture()));
						mPaused = false;
						mActionPending = false;
					}
				}
			
				if(! mShowProgress)
					updateState();
			}
		}
		else if(isReactiveNecessary()) //reactive...
		{
			// Reactivation waits for the texture surface and the flag stays set until it exists;
			// an already prerolled session is not reopened.
			if(live_view.getSurfaceTexture() != null)
			{
				if(JniIntf.native_check_session(mCamera.getSessionId(), mCamera.getDID()) != JniIntf.SESSION_STATE_PREROLLED)
					ActiveCamera(true, false);
				mCameraAutoActive = false;
			}
		}
		else if(mSessionInfo != null)
		{
			int connected = JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo);
			if(connected > 0)
				updateDevFlag(mSessionInfo.getFlag(), false);

			// While the waiting animation is up, only a prerolled session ends it; the rest of the
			// refresh waits for a later tick.
			if(mShowProgress)
			{
				if(connected == JniIntf.SESSION_STATE_PREROLLED)
					ShowProcessDialog(false);
			}
			else if(connected > 0 && mSessionInfo != null)
			{
				showButtonIfNecessary();
				if(connected == JniIntf.SESSION_STATE_PREROLLED)
					showGuideViewIfNecessary();
				// Bitrate is multiplied by 8 and divided by 1024 for display, so 64000 shows as
				// 500; the 1-based channel appears only for multichannel devices, and a positive
				// peer id shows the relay label instead of p2p.
				updateStateInfo((mDevFlags & JniIntf.DEV_FLAG_ENABLE_MULTICHANNEL) != 0 ? String.format(getResources().getString(R.string.live_stateinfo_format1), (mSessionInfo.getPeerID() > 0 ? getResources().getString(R.string.relay) : getResources().getString(R.string.p2p)), mRecvChannel + 1, mSessionInfo.getFramerate(), mSessionInfo.getBitrate() * 8 / 1024) :
					String.format(getResources().getString(R.string.live_stateinfo_format2), (mSessionInfo.getPeerID() > 0 ? getResources().getString(R.string.relay) : getResources().getString(R.string.p2p)), mSessionInfo.getFramerate(), mSessionInfo.getBitrate() * 8 / 1024), RETRY_TYPE_NONE);
				if(mShowPreview && Util.fileExists(mPreviewPath))
				{
					ShowPreview(mPreviewPath);
					mShowPreview = false;
				}

				// One query per tick in priority order: device info first after each activation,
				// then the upgrade check (once, only when prerolled and the guide is closed), lock
				// state, UTC time and nickname, then device info again every GET_DEVINFO_INTERVAL
				// * 2 = 10000 ms.
				if(mActionToDo == ActionDef.ACTION_NONE)
				{
					if(mGetDevInfoTick == 0) //First
					{
						mActionToDo = ActionDef.ACTION_GET_DEVINFO;
						mGetDevInfoTick = Util.getSystemTick();
					}
					else if(mCheckUpgrade && connected == JniIntf.SESSION_STATE_PREROLLED && !mShowGuideView)
					{
						mActionToDo = ActionDef.ACTION_CHECK_UPGRADE;
						mCheckUpgrade = false;
					}
					else if(mGetLockState)
					{
						mActionToDo = ActionDef.ACTION_GET_LOCKSTATE;
						mGetLockState = false;
					}
					else if(mSendUTCTime)
					{
						mActionToDo = ActionDef.ACTION_SET_UTCTIME;
						mSendUTCTime = false;
					}
					else if(mGetNickName)
					{
						mActionToDo = ActionDef.ACTION_GET_NICKNAME;
						mGetNickName = false;
					}
					else if(Util.getSystemTick() - mGetDevInfoTick >= GET_DEVINFO_INTERVAL * 2)
					{
						mActionToDo = ActionDef.ACTION_GET_DEVINFO;
						mGetDevInfoTick = Util.getSystemTick();
					}
				}

				// A queued action waits while settings is open, because mActionToDo is reset only
				// after doAction runs.
				if(mActionToDo != ActionDef.ACTION_NONE && ! mShowSettings)
				{
					doAction(mActionToDo);
					mActionToDo = ActionDef.ACTION_NONE;
				}

				if(mRecState == REC_STATE_PENDING_START && mSessionInfo.getLocalRecord() != 0)
					mRecState = REC_STATE_RECORDING;
				if(mRecState == REC_STATE_PENDING_STOP && mSessionInfo.getLocalRecord() == 0)
					updateRecIndicator(REC_STATE_NORMAL, false);

				if(mSessionInfo.getLocalRecord() != 0)
				{
					if(mRecState <= REC_STATE_RECORDING)
						updateRecIndicator(REC_STATE_RECORDING, false);

					TextView tv = (TextView)findViewById(R.id.text_rectime);
					tv.setVisibility(mFullscreen ? View.GONE : View.VISIBLE);
					// Record time from milliseconds: 3,725,000 ms gives elapse 3725 s and min 62,
					// shown as 01:02:05.
					int elapse = mSessionInfo.getRecordElapse() / 1000, min = elapse / 60;
					tv.setText(String.format("%02d:%02d:%02d", (min / 60), (min % 60), (elapse % 60)));
				}
				else
				{
					// A recording that stopped on the device side without a tap still resets the
					// indicator and scans its file.
					if(mRecState  == REC_STATE_RECORDING)
					{
						updateRecIndicator(REC_STATE_NORMAL, false);

						if(mRecordFilePath != null)
							scanFileAsync(mRecordFilePath);
					}

					TextView tv = (TextView)findViewById(R.id.text_rectime);
					tv.setVisibility(View.GONE);
				}
				
				if(mRetryCounter > 0)
				{
					mRetryCounter = 0;
				}
			}

			// The user icon shows when more than one client is online and the weak-link icon when
			// the frame rate is 5 or lower; both stay hidden under the guide or the waiting
			// animation.
			showUserIcon(connected > 0 && mSessionInfo.getOnlineNum() > 1 && !mShowGuideView && !mShowProgress);
			showWeakLink(connected > 0 && mSessionInfo.getFramerate() <= 5 && !mShowGuideView && !mShowProgress);
			enableJoyStick(connected > 0 && mSessionInfo.getPTZState() != 0 ? false : true);
			// Re-applied on every tick so device-reported locks take effect and survive
			// ShowButtons and EnableButtons.
			applyLockState();
		}
	}

	void showUserIcon(boolean show)
	{
		// Hidden in full screen regardless of show; visibility is written only when it changes.
		int visibility = show && ! mFullscreen ? View.VISIBLE : View.GONE;
		if(findViewById(R.id.icon_user).getVisibility() != visibility)
			findViewById(R.id.icon_user).setVisibility(visibility);
	}

	void showWeakLink(boolean show)
	{
		int visibility = show && ! mFullscreen ? View.VISIBLE : View.GONE;
		if(findViewById(R.id.icon_link).getVisibility() != visibility)
			findViewById(R.id.icon_link).setVisibility(visibility);
	}

	/**
	 * Queues an action for onTimer and re-registers mHandler as notifier so the reply reaches
	 * endAction; nothing happens without a camera.
	 */
	void goingToDo(int action)
	{
		if(mCamera != null)
		{
			if(JniIntf.get_session_notifier() != mHandler)
				JniIntf.set_session_notifier(mHandler);
			mActionToDo = action;
		}
	}

	/**
	 * Needs storage, audio-recording and phone-state permissions; connect also needs the network
	 * flag that initialize set. A denial closes the screen through onPermissionsDenied.
	 */
	protected void askForPermission()
	{
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

		if (EasyPermissions.hasPermissions(this, perms))
		{
			//If permission granted manually
			mPermissionGranted = true;
			if(mPermissionGranted && mNetworkEnabled)
				connect();
		}
		else
		{
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this, getString(R.string.barcodescan), 129, perms);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
	{
		mPermissionGranted = true;
		if(mPermissionGranted && mNetworkEnabled)
			connect();
	}
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
	{
		finish();
	}

	/**
	 * Each tracked query clears all pending flags, then sets its own bit only when the native send
	 * returns 0 or more, so at most one query is tracked at a time. The record, time and action-1
	 * commands are sent without tracking.
	 */
	void doAction(int action)
	{
		if(action == ActionDef.ACTION_GET_DEVINFO)
		{
			if(mActionFlags != 0)
				mActionFlags = 0;

			//Get device info
			int ret = JniIntf.native_send_ioctrl(mCamera.getSessionId(), JniIntf.IOCTRL_GET_DEVINFO, 0, 0);
			if(ret >= 0)
				mActionFlags |= ACTION_FLAG_GETDEVINFO;
		}
		else if(action == ActionDef.ACTION_GET_LOCKSTATE)
		{
			if(mActionFlags != 0)
				mActionFlags = 0;

			int ret = JniIntf.native_custom_control(mCamera.getSessionId(), JniIntf.CUSTOM_CTRL_PETCAM_GETLOCKSTATE, 0, 0);
			if(ret >= 0)
				mActionFlags |= ACTION_FLAG_GETLOCKSTATE;
		}
		else if(action == ActionDef.ACTION_REC_START)
		{
			JniIntf.native_send_ioctrl(mCamera.getSessionId(), JniIntf.IOCTRL_MANUAL_REC_START, mRecvChannel, 0);
		}
		else if(action == ActionDef.ACTION_REC_STOP)
		{
			JniIntf.native_send_ioctrl(mCamera.getSessionId(), JniIntf.IOCTRL_MANUAL_REC_STOP, mRecvChannel, 0);
		}
		else if(action == 1)
		{
			JniIntf.native_custom_control(mCamera.getSessionId(), JniIntf.CUSTOM_CTRL_PETCAM_GETEMOTION, 0, 0);
		}
		else if(action == ActionDef.ACTION_SET_UTCTIME)
		{
			// CalendarUtil returns milliseconds; dividing by 1000 gives whole seconds.
			long now = CalendarUtil.getNowTime().getTime() / 1000; //current time in seconds
			JniIntf.native_set_timedate(mCamera.getSessionId(), now);
		}
		else if(action == ActionDef.ACTION_GET_NICKNAME)
		{
			if(mActionFlags != 0)
				mActionFlags = 0;
			if(JniIntf.native_send_ioctrl(mCamera.getSessionId(), JniIntf.IOCTRL_GET_NICK_NAME, 0, 0) >= 0)
				mActionFlags |= ACTION_FLAG_GETDEVINFO;
		}
		else if(action == ActionDef.ACTION_AUTH_ADMIN)
		{
			if(mActionFlags != 0)
				mActionFlags = 0;
			if(JniIntf.native_auth_admin(mCamera.getSessionId(), "123456") >= 0)
				mActionFlags |= ActionDef.ACTION_FLAG_AUTHADMIN;
		}
		else if(action == ActionDef.ACTION_CHECK_UPGRADE)
		{
			if(mActionFlags != 0)
				mActionFlags = 0;
			if(JniIntf.native_fw_upgrade_check(mCamera.getSessionId(), "download.vendor.example/query_product.php", Util.byteToInt(new byte[]{0, 0, 1, 0})) >= 0)
				mActionFlags |= ActionDef.ACTION_FLAG_CHECKUPGRADE;
		}
	}

	/**
	 * Handles a reply by its type in msgtype; obj carries a value whose layout depends on that
	 * type.
	 */
	void endAction(int msgtype, int obj)
	{
		if(msgtype == JniIntf.IOCTRL_GET_DEVINFO) //device info
		{
			mActionFlags &= ~ACTION_FLAG_GETDEVINFO;
			if(JniIntf.native_get_device_info(mCamera.getSessionId(), mDeviceInfo) >= 0)
			{
				// With storage reported, a full card sets MEMORY_FULL and warns; otherwise the
				// button returns to NORMAL unless recording is running. A total of 0 or less sets
				// NONE, which leaves the record icon unchanged.
				if(mDeviceInfo.getTotalSpace() > 0 && mDeviceInfo.isMemoryFull())
				{
					updateRecIndicator(REC_STATE_MEMORY_FULL, false);
					showWarning(R.string.sdmemfull);
				}
				else if(mDeviceInfo.getTotalSpace() > 0 && mRecState < REC_STATE_RECORDING)
					updateRecIndicator(REC_STATE_NORMAL, false);
				else if(mDeviceInfo.getTotalSpace() <= 0)
				{
					updateRecIndicator(REC_STATE_NONE, false);
				}
			}
		}
		else if(msgtype == JniIntf.IOCTRL_GET_NICK_NAME) //nick name
		{
			mActionFlags &= ~ACTION_FLAG_GETDEVINFO;
			String lpData = JniIntf.native_get_nick_name(mCamera.getSessionId());
			// Blank or whitespace-only names are ignored; a valid name is saved to the database as
			// received, untrimmed.
			if(lpData != null && lpData.trim().length() > 0)
			{
				mCamera.setName(lpData);
				SaveCamera(mCamera, true);
			}
		}
		else if(msgtype == JniIntf.IOCTRL_AUTH_ADMIN) //admin auth
		{
			mActionFlags &= ~ActionDef.ACTION_FLAG_AUTHADMIN;
		}
		else if(msgtype == JniIntf.IOCTRL_UPGRADE_CHECK) //upgrade check
		{
			// A positive obj opens SettingsActivity on the new-version page.
			if(obj > 0) ShowNewVersion();
			mActionFlags &= ~ActionDef.ACTION_FLAG_CHECKUPGRADE;
		}
		else if(msgtype == JniIntf.IOCTRL_CUSTOM_CONTROL) //custom control response
		{
			// Replies to control 4 (action 1) are ignored.
			// Lock-state replies carry CUSTOM_CTRL_PETCAM_GETLOCKSTATE, and their low word becomes the
			// lock flags.
			int what = Util.GetHiWord(obj);
			if(what != JniIntf.CUSTOM_CTRL_PETCAM_GETEMOTION)
			{
				if(what == JniIntf.CUSTOM_CTRL_PETCAM_GETLOCKSTATE)
					updateLockState(Util.GetLoWord(obj));
			}
		}
		else if(msgtype == 31) //device busy
		{
			// Handled once: the stream stops without a thumbnail and the busy overlay is shown;
			// mDeviceBusy then keeps non-negative requests at BUSY until ActiveCamera opens the
			// session again.
			if(!mDeviceBusy)
			{
				if(mPlayback)
					ActivePlayback(false, 0);
				else
					ActiveCamera(false, false);
				mDeviceBusy = true;
				ShowRetryView(-3);
			}
		}
	}

	void showGuideViewIfNecessary()
	{
		// Shown when the shared "show_guide_view" value is nonzero and the guide is not already
		// up; onTimer calls this only once the session is prerolled.
		if(!mShowGuideView && Util.getSharedInt(this, "show_guide_view") != 0)
		{
			initializeGuideView();
			findViewById(R.id.layout_guideview).setVisibility(View.VISIBLE);
			mShowGuideView = true;
		}
	}
	
	/**
	 * Adopts the flags when they differ or when forced, then copies mDevFlags into the camera
	 * object if it differs, keeping both in step.
	 */
	void updateDevFlag(int flags, boolean forecable)
	{
		if(mDevFlags != flags || forecable)
		{
			mDevFlags = flags;
		}

		if(mCamera != null && mCamera.getFlag() != mDevFlags)
			mCamera.setFlag(mDevFlags);
	}

	/**
	 * Playback status line: event time, the 1-based channel when below IPC_MAX_CHANNELS, then
	 * elapsed/total as mm:ss rounded to the nearest second, with negative native values counted as
	 * 0. Example: 59,600 ms elapsed and 125,400 ms total give 01:00/02:05.
	 */
	void updateState()
	{
		if (mCamera != null)
		{
			if (JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) > 0)
			{
				long timestamp = mApp.getEventTime(mPlayCursor);
				int nChannel = mApp.getEventChannel(mPlayCursor);
				
				// The event time is in seconds; without one mDate keeps its previous value.
				if (timestamp > 0) mDate.setTime(timestamp * 1000);

				int elapse = JniIntf.native_playback_elapse(mCamera.getSessionId());
				int duration = JniIntf.native_playback_duration(mCamera.getSessionId());

				elapse = (elapse < 0 ? 0 : elapse) + 500;
				duration = ((duration < 0 ? 0 : duration) + 500);
				elapse /= 1000;
				duration /= 1000;
				
				if (mStringBuilder != null)
				{
					mStringBuilder.setLength(0);
					mStringBuilder.append(CalendarUtil.convertDateTimeToString(mDate, "yyyy-MM-dd HH:mm:ss  "));
					if(nChannel < JniIntf.IPC_MAX_CHANNELS)
					{
						mStringBuilder.append(getResources().getString(R.string.state_CH));
						mStringBuilder.append((nChannel + 1) + " ");
					}
					if (elapse / 60 < 10)
						mStringBuilder.append(0);
					mStringBuilder.append(elapse / 60);
					mStringBuilder.append(":");

					if (elapse % 60 < 10)
						mStringBuilder.append(0);
					mStringBuilder.append(elapse % 60);

					mStringBuilder.append("/");

					if ((duration / 60) < 10)
						mStringBuilder.append(0);
					mStringBuilder.append(duration / 60);
					mStringBuilder.append(":");

					if ((duration % 60) < 10)
						mStringBuilder.append(0);
					mStringBuilder.append(duration % 60);
					updateStateInfo(mStringBuilder.toString(), RETRY_TYPE_NONE);
				}
			}
			else
				updateStateInfo(R.string.connection_lost, -1);
		}
	}

	/**
	 * Records the requested state in mShowProgress, but when showing on a session that is already
	 * prerolled only the animation is skipped. The animation call runs every time, even without a
	 * change.
	 */
	void ShowProcessDialog(boolean show)
	{
		if(mShowProgress != show)
		{
			mShowProgress = show;
			if(mShowProgress)
			{
				if(JniIntf.native_get_session_info(mCamera.getSessionId(), mSessionInfo) == JniIntf.SESSION_STATE_PREROLLED)
					show = false;
				if(show) updateStateInfo(R.string.connting2yourcamera, RETRY_TYPE_NONE);
			}
		}
		ShowWaitingAnimation(show);
	}
	
	void updateStateInfo(String str, int reactiveMode)
	{
		// Status text is skipped for 1500 ms after showWarning, and so is the retry-view update
		// that follows it.
		if(mShowWarningTick > 0 && Util.getSystemTick() - mShowWarningTick < 1500)
			return;
		if(mStateInfo != null)
		{
			mStateInfo.setText(str);
			mStateInfo.setTextColor(getResources().getColor(R.color.state_text_normal));
		}
		ShowRetryView(reactiveMode);
	}

	void updateStateInfo(int strID, int reactiveMode)
	{
		// Same 1500 ms window as the String overload.
		if(mShowWarningTick > 0 && Util.getSystemTick() - mShowWarningTick < 1500)
			return;
		if(mStateInfo != null)
		{
			mStateInfo.setText(strID);
			mStateInfo.setTextColor(getResources().getColor(R.color.state_text_normal));
		}
		ShowRetryView(reactiveMode);
	}
	
	void showWarning(int strID)
	{
		if(mStateInfo != null)
		{
			mStateInfo.setText(strID);
			mStateInfo.setTextColor(getResources().getColor(R.color.state_text_error));
		}
		// Starts the window in which updateStateInfo leaves this error text in place.
		mShowWarningTick = Util.getSystemTick();
	}
	
	void playpause(boolean paused)
	{
		// PAUSE or RESUME is sent only on a real change of state.
		if(paused != mPaused)
		{
			mPaused = paused;
			if(mPaused == true)
				JniIntf.native_play_event(mCamera.getSessionId(), mApp.getEventIdx(mPlayCursor), JniIntf.PLAY_CTRL_PAUSE, null);
			else
				JniIntf.native_play_event(mCamera.getSessionId(), mApp.getEventIdx(mPlayCursor), JniIntf.PLAY_CTRL_RESUME, null);
		}
	}
	
	/**
	 * Moves the cursor one step and clamps it to 0..size-1; at either end the cursor stays put and
	 * nothing restarts. Example: cursor 4 of 5 events with next gives 5, clamped back to 4, so no
	 * call is made. Otherwise the old event stops before the new one opens.
	 */
	void playnext(boolean nextplay)
	{
		if (mPlayback && mCamera.getSessionId() >= 0)
		{
			int current = mPlayCursor;
			int max = mApp.GetEventList().size() - 1;

			if (nextplay)
				current += 1;
			else
				current -= 1;

			current = (current < max ? current : max);
			current = (current > 0 ? current : 0);

			if (current != mPlayCursor)
			{
				ActivePlayback(false, mPlayCursor); //Stop it
				mPlayCursor = current;
				ActivePlayback(true, mPlayCursor); //Play next
			}
		}
	}

	//
	// UI CONTROL
	//
	private void resetApp()
	{
		// The stream stops (no thumbnail) and the timer ends before the camera record is deleted.
		ActiveCamera(false, false); //Stop live thread...
		
		//Stop timer thread
		stopTimer();
		ResetPetCamera();
	}

	void ShowSettings()
	{
		// setShowSettingFlag(true) keeps onPause and onStop from disconnecting so settings can use
		// the open session; onActivityResult clears it.
		if(!mShowSettings)
		{
			mBundle.putSerializable("focused", mPos);
			mBundle.putSerializable("view", SettingsActivity.VIEW_TYPE_SETTINGS);
			mIntent.putExtras(mBundle);
			mIntent.setClass(this, SettingsActivity.class);

			setShowSettingFlag(true);
			startActivityForResult(mIntent, REQUEST_CODE_SETTINGS);
		}
	}

	void ShowNewVersion()
	{
		// Same launch path as ShowSettings, opening the new-version page instead.
		if(!mShowSettings)
		{
			mBundle.putSerializable("focused", mPos);
			mBundle.putSerializable("view", SettingsActivity.VIEW_TYPE_NEWVERSION);
			mIntent.putExtras(mBundle);
			mIntent.setClass(this, SettingsActivity.class);

			setShowSettingFlag(true);
			startActivityForResult(mIntent, REQUEST_CODE_SETTINGS);
		}
	}

	/**
	 * An existing file goes to the media scanner and clears the pending flag; a missing file stays
	 * pending for a later tick.
	 */
	void ShowPreview(String path)
	{
		if(Util.fileExists(path))
		{
			scanFileAsync(path);
			mShowPreview = false;
		}
		else
		{
			mPreviewPath = path;
			mShowPreview = true;
		}
	}
	
	void ShowWaitingAnimation(boolean show)
	{
		// Buttons stay hidden while the animation, a retry overlay or full screen is up, and the
		// main background stays up with the animation or any overlay.
		ShowButtons(!(show || mRetryType != RETRY_TYPE_NONE || mFullscreen));

		if(show)
		{
			AnimationDrawable frameAnimation = (AnimationDrawable)findViewById(R.id.ani_connecting).getBackground();
			findViewById(R.id.layout_connecting).setVisibility(View.VISIBLE);
			if(frameAnimation != null) frameAnimation.start();
		}
		else
		{
			AnimationDrawable frameAnimation = (AnimationDrawable)findViewById(R.id.ani_connecting).getBackground();
			if(frameAnimation != null) frameAnimation.stop();
			findViewById(R.id.layout_connecting).setVisibility(View.GONE);
		}
		
		ShowMainBg(show || mRetryType != RETRY_TYPE_NONE);
	}
	
	void ShowMainBg(boolean show)
	{
		findViewById(R.id.layout_main_bg).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void EnableButtons(boolean enable)
	{
		// Enables or disables every button in btnlist, locked ones included, and hides the
		// joystick and user icon when disabled or while waiting.
		if(btnlist != null)
		{
			for(int i = 0; i < btnlist.length; i++)
			{
				btnlist[i].setEnabled(enable);
			}
		}
		if(joystick != null) joystick.setVisibility(!enable || mShowProgress || !mShowJoyStick ? View.GONE : View.VISIBLE);
		if(!enable || mShowProgress)
			findViewById(R.id.icon_user).setVisibility(View.GONE);
	}
	
	void ShowButtons(boolean show)
	{
		// One visibility goes to all buttons, then dice is kept hidden; the joystick follows only
		// with manual control on and no waiting animation.
		if(btnlist != null)
		{
			for(int i = 0; i < btnlist.length; i++)
			{
				btnlist[i].setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

		findViewById(R.id.btn_dice).setVisibility(View.GONE);
		if(joystick != null) joystick.setVisibility(!show || mShowProgress || !mShowJoyStick ? View.GONE : View.VISIBLE);
		if(!show)
		{
			findViewById(R.id.icon_user).setVisibility(View.GONE);
			findViewById(R.id.text_rectime).setVisibility(View.GONE);
		}
	}

	void ShowRetryView(int reactiveMode)
	{
		//Negative modes request a retry view, others clear it unless the device is busy
		int retryType = RETRY_TYPE_CONNBREAK;
		// -5 gives wrong-password help, -4 disconnect help, -3 busy, -2 wrong password, and any
		// other negative the connection-broken overlay; 0 or more clears it, or keeps BUSY while
		// the device is busy. No network overrides all of these.
		if(reactiveMode < 0)
		{
			if(reactiveMode == -5)
				retryType = RETRY_TYPE_HELPOFWRONGPWD;
			else if(reactiveMode == -4)
				retryType = RETRY_TYPE_HELPOFDISCONNECT;
			else if(reactiveMode == -3)
				retryType = RETRY_TYPE_BUSY;
			else if(reactiveMode == -2)
				retryType = RETRY_TYPE_WRONGPWD;
		}
		else
		{
			retryType = mDeviceBusy ? RETRY_TYPE_BUSY : RETRY_TYPE_NONE;
		}
		if(!mNetworkEnabled)
			retryType = RETRY_TYPE_NETWORKERR;

		// A new overlay is dropped when one of equal or higher rank is up: with CONNBREAK (2)
		// shown, -2 raises WRONGPWD (3), but with WRONGPWD shown, -1 is ignored. Overlays are also
		// held back while settings and the guide both show; clearing to NONE always passes.
		if((retryType != RETRY_TYPE_NONE && mRetryType != RETRY_TYPE_NONE && mRetryType >= retryType)
			|| (retryType != RETRY_TYPE_NONE && mShowSettings && mShowGuideView))
			return;

		if(mRetryType != retryType)
		{
			switch(retryType)
			{
				case RETRY_TYPE_NONE:
					findViewById(R.id.layout_overlay).setVisibility(View.GONE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.GONE);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_connectionbroke);
					break;
				case RETRY_TYPE_BUSY:
					findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_overlay).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_retry).setVisibility(View.GONE);
					findViewById(R.id.layout_input).setVisibility(View.GONE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.GONE);
					((TextView)findViewById(R.id.title_reconnect)).setText(R.string.connection_busy);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_connectionbroke);
					break;
				case RETRY_TYPE_CONNBREAK:
					findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_overlay).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_retry).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_input).setVisibility(View.GONE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.GONE);
					((TextView)findViewById(R.id.title_reconnect)).setText(R.string.connection_broke);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_connectionbroke);
					break;
				case RETRY_TYPE_WRONGPWD:
					findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_overlay).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_retry).setVisibility(View.GONE);
					findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.GONE);
					((TextView)findViewById(R.id.title_reconnect)).setText(R.string.wrong_password);
					((EditText)findViewById(R.id.edit_input)).setText(null);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_pawbopassword);
					break;
				case RETRY_TYPE_HELPOFDISCONNECT:
				case RETRY_TYPE_HELPOFWRONGPWD:
					findViewById(R.id.layout_overlay).setVisibility(View.GONE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.VISIBLE);
					findViewById(R.id.text_support).setVisibility(retryType == RETRY_TYPE_HELPOFWRONGPWD ? View.GONE : View.VISIBLE);
					findViewById(R.id.btn_support).setVisibility(retryType == RETRY_TYPE_HELPOFWRONGPWD ? View.GONE : View.VISIBLE);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_connectionbroke);
					break;
				case RETRY_TYPE_NETWORKERR:
					findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_overlay).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_retry).setVisibility(View.GONE);
					findViewById(R.id.layout_input).setVisibility(View.GONE);
					findViewById(R.id.layout_retryinfo).setVisibility(View.GONE);
					((TextView)findViewById(R.id.title_reconnect)).setText(R.string.warning_networkerror);
					((ImageView)findViewById(R.id.ic_reconnect)).setImageResource(R.drawable.ic_connectionbroke);
					break;
			}
			// Buttons are enabled only when no overlay remains, and the main background follows
			// the overlay and waiting state.
			mRetryType = retryType;
			EnableButtons(mRetryType == RETRY_TYPE_NONE);
			ShowMainBg(mShowProgress || mRetryType != RETRY_TYPE_NONE);
		}
	}

	/*
	 * 
	 * Update widget UI
	 * 
	 */
	void ResetPetCamera()
	{
		// Clears every camera held in memory, deletes this camera's row with errors ignored,
		// re-arms the guide for the next setup and opens the wizard in place of this screen.
		mApp.ClearCameraList();
		
		try
		{
			DatabaseHelper.delete(this, (int)mCamera.getUniqueId());
		}
		catch(Exception e) {}

		Util.setSharedInt(this, "show_guide_view", 1);
		
		Intent intent = new Intent(this, WizardActivity.class);
		intent.putExtra("focused", -1);
		intent.putExtra("view", WizardActivity.WIZARD_VIEW_TYPE_IFNETWORKREADY);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Writes name, DID and password to TabCameras, updating by unique id when bExists, otherwise
	 * inserting and storing the new row id in the camera. Returns -1 when camera is null or the
	 * database call throws.
	 */
	long SaveCamera(JCamera camera, boolean bExists)
	{
		long result = -1;

		ContentValues values = new ContentValues();
		if(camera != null)
		{
			values.put("cam_name", camera.getName());
			values.put("cam_did", camera.getDID());
			values.put("cam_pwd", camera.getPassword());

			try
			{
				if(bExists)
					result = DatabaseHelper.update(this, "TabCameras", values, (int)camera.getUniqueId());
				else
				{
					result = DatabaseHelper.insert(this, "TabCameras", values);
					if(result >= 0) camera.setUniqueId(result);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void hideSoftKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	void ShowChannelSelector(int channelnum)
	{
		// Offered only for more than one channel; the choice becomes mRecvChannel and is applied
		// at once through ChangeRecvMode.
		if(channelnum > 1)
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.select_channel)
			.setSingleChoiceItems(R.array.menu_channels, mRecvChannel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(mRecvChannel != whichButton)
						mRecvChannel = whichButton;

					ChangeRecvMode(mRecvChannel, mRecvMode);
					dialog.dismiss();
				}
			})
			.create().show();
		}
	}

	void ShowStreamSelector(int streamnum)
	{
		// Offered only for more than one stream; the choice is stored in mRecvChannel and applied
		// through ChangeRecvMode.
		if(streamnum > 1)
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.select_stream)
			.setSingleChoiceItems(R.array.menu_streams, mRecvChannel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(mRecvChannel != whichButton)
						mRecvChannel = whichButton;

					ChangeRecvMode(mRecvChannel, mRecvMode);
					dialog.dismiss();
				}
			})
			.create().show();
		}
	}
	
	void RefreshCamera()
	{
		// Closes the current session but keeps its id, leaving ActiveCamera or ActivePlayback to
		// check it and open a new one; live mode without a surface defers to onTimer through
		// mCameraAutoActive.
		if(mCamera != null && mCamera.getSessionId() >= 0)
		{
			JniIntf.native_close_session(mCamera.getSessionId(), false);
			mCameraActived = false;
		}
		
		if(mPlayback)
			ActivePlayback(true, mPlayCursor);
		else
		{
			if(live_view.getSurfaceTexture() != null)
				ActiveCamera(true, false);
			else
				mCameraAutoActive = true;
		}
	}

	/**
	 * Builds the Pictures folder path with strFolder and, unless only the folder is wanted,
	 * appends a yyyyMMddHHmmss timestamp and .jpg, so two shots in the same second get the same
	 * name.
	 */
	public static String getSnapshotPath(String strFolder, boolean bForFolder)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String folder;
		StringBuilder sb = new StringBuilder();
		String strFileTitle = formatter.format(new Date());

		folder = Util.getExternalStoragePath(Environment.DIRECTORY_PICTURES);
		sb.append(folder).append("/" + strFolder + "/");
		if(! bForFolder)
			sb.append(strFileTitle).append(".jpg");

		return sb.toString();
	}
	
	public static String getSnapshotPath()
	{
		// The folder is created first; the file path is then built with a fresh timestamp.
		String path = getSnapshotPath("Alronix Life", true);
		Util.createDirIfNotExists(path);

		path = getSnapshotPath("Alronix Life", false);

		return path;
	}

	/**
	 * Same scheme as getSnapshotPath, under DCIM with an .mp4 name.
	 */
	public static String getRecordPath(String strFolder, boolean bForFolder)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String folder;
		StringBuilder sb = new StringBuilder();
		String strFileTitle = formatter.format(new Date());

		folder = Util.getExternalStoragePath(Environment.DIRECTORY_DCIM);
		sb.append(folder).append("/" + strFolder + "/");
		if(! bForFolder)
			sb.append(strFileTitle).append(".mp4");

		return sb.toString();
	}
	
	public static String getRecordPath()
	{
		String path = getRecordPath("Alronix Life", true);
		Util.createDirIfNotExists(path);
		
		path = getRecordPath("Alronix Life", false);

		return path;
	}

	public void scanFileAsync(String filename)  
	{ 
		// Asks the media scanner to index the file so it appears in gallery apps.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filename)));
		sendBroadcast(scanIntent);
	} 

	/**
	 * Reads the DATA column of the first row. managedQuery leaves the cursor to the activity, so
	 * it is closed here only before ICE_CREAM_SANDWICH.
	 */
	String getFilePathFromUri(Uri uri)
	{
		String result = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if(cursor != null)
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			// 最后根据索引值获取图片路径
			result = cursor.getString(column_index);

			if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				cursor.close();
		}

		return result;
	}

	// for settings
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes reset the settings flag; a settings result with a nonzero "resetapp" extra
		// resets the app, and every other result reactivates the camera.
		if(requestCode == REQUEST_CODE_SETTINGS || requestCode == REQUEST_CODE_SNAPSHOT)
		{
			setShowSettingFlag(false);
			if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SETTINGS && data != null && data.getIntExtra("resetapp", 0) != 0)
				resetApp();
			else
				reactiveCameraIfNecessary();
		}
	}

	/*
	 * 
	 * Playback
	 * 
	 */
	
	private void reactiveCameraIfNecessary()
	{
		// The camera is loaded lazily; with none at mPos nothing is started.
		if(mCamera == null)
		{
			mCamera = mApp.GetCamera(mPos); //get current camera
			if(mCamera == null)
				return;
		}
		int connid = mCamera.getSessionId();
		// A session found closed clears mCameraActived, and any inactive camera is flagged for
		// onTimer to reopen on its next tick.
		if(mCameraActived && (connid < 0 || JniIntf.native_check_session(connid, mCamera.getDID()) < 0)) //check connection
			mCameraActived = false;
		if(!mCameraActived)
			mCameraAutoActive = true;

		//handle
		if(JniIntf.get_session_notifier() != mHandler)
			JniIntf.set_session_notifier(mHandler);
		// 500 ms delay and period; startTimer ignores the call when already running.
		startTimer(500, 500);
	}
	
	/**
	 * Live mode only. Activating reopens the session if needed, binds it to the texture surface,
	 * reapplies mute and receive mode and resets busy, warning and device-info state; deactivating
	 * unbinds the surface and, with bForceToRefresh, writes a thumbnail and marks the camera
	 * updated.
	 */
	void ActiveCamera(boolean bActive, boolean bForceToRefresh)
	{
		if(mCamera == null || mPlayback)
			return;

		//Camera UniqueId
		int connid = mCamera.getSessionId();
		// A stale active flag is cleared first so a closed session can be reopened.
		if(mCameraActived && (connid < 0 || JniIntf.native_check_session(connid, mCamera.getDID()) < 0)) //check connection
			mCameraActived = false;

		do
		{
			// The do/while(false) lets this break skip every state update when the camera is
			// already in the requested state.
			if(bActive == mCameraActived)
				break;

			if(bActive)
			{
				//re-open session if needed
				if(connid < 0 || JniIntf.native_check_session(connid, mCamera.getDID()) < 0)
					connid = JniIntf.native_open_session(mCamera.getDID(), mCamera.getPassword(), mApp.getP2PConnectFlags());

				if(connid >= 0)
				{
					JniIntf.native_active(connid, new Surface(live_view.getSurfaceTexture()), null);
					JniIntf.native_set_mute(connid, mAudioMute);
				}

				if(mCamera.getSessionId() != connid)
					mCamera.setSessionId(connid);
				if(connid >= 0) ChangeRecvMode(mRecvChannel, mRecvMode);
				mShowWarningTick = 0;
				mGetDevInfoTick = 0;
				mDeviceBusy = false;
			}
			else if(connid >= 0)
			{
				String thumb = null;

				if(bForceToRefresh) //Generate thumbnail only when needed
				{
					Util.createDirIfNotExists(JCameraApp.getThumbnailPath(mCamera.getDID(), true));
					thumb = JCameraApp.getThumbnailPath(mCamera.getDID(), false);
					mCamera.setUpdated(true);
				}

				JniIntf.native_active(connid, null, thumb);
			}

			// Runs on every real change: record icon reset, nickname re-queued on activation,
			// pending snapshot dropped, and the waiting animation shown only while activating.
			updateRecIndicator(REC_STATE_NORMAL, false);
			mCameraActived = bActive;
			mGetNickName |= mCameraActived; //re-get nickname
			mShowPreview = false;
			ShowProcessDialog(bActive);
			EnableButtons(mRetryType == RETRY_TYPE_NONE);
		}
		while(false);
	}

	/**
	 * Playback only: activating opens the session if needed and sets mActionPending so onTimer
	 * starts the event once a surface exists; deactivating stops the current event.
	 */
	void ActivePlayback(boolean bActive, int nCursor)
	{
		//Camera UniqueId
		int connid = mCamera.getSessionId();

		if(mPlayback)
		{
			if(bActive && JniIntf.get_session_notifier() != mHandler)
				JniIntf.set_session_notifier(mHandler);
			if(bActive != mCameraActived)
			{
				if(bActive)
				{
					if(connid < 0 || JniIntf.native_check_session(connid, mCamera.getDID()) < 0) //check session state
						connid = JniIntf.native_open_session(mCamera.getDID(), mCamera.getPassword(), mApp.getP2PConnectFlags());

					if(mCamera.getSessionId() != connid)
						mCamera.setSessionId(connid);
					if(connid >= 0) ChangeRecvMode(mRecvChannel, mRecvMode);
					mActionPending = true;
				}
				else if(connid >= 0)
				{
					JniIntf.native_play_event(connid, mApp.getEventIdx(mPlayCursor), JniIntf.PLAY_CTRL_STOP, null);
					mActionPending = false;
				}

				mCameraActived = bActive;
				ShowProcessDialog(bActive);
			}
		}
	}

	private AppRTCAudioManager audioManager = null;
	
    private void onAudioManagerDevicesChanged(
			final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {

		//Device is hot plugged...
	}

	void setShowSettingFlag(boolean bShow)
	{
		// The tap detector is turned off too, so taps do not toggle full screen while settings is
		// open.
		mShowSettings = bShow;
		mSingleDetector.setEnabled(!bShow);
	}

	void updateRecIndicator(int recState, boolean bForce)
	{
		boolean modify = false;
		int resid = 0;

		// The icon changes only on a state change, when forced, or for RECORDING, which onTimer
		// refreshes each tick. NONE and MEMORY_FULL have no icon, so they update mRecState but
		// keep the current image.
		if(mRecState != recState || recState == REC_STATE_RECORDING || bForce)
		{
			switch(recState)
			{
				case REC_STATE_NORMAL:
					resid = R.drawable.ic_record;
					break;
				case REC_STATE_RECORDING:
					resid = R.drawable.ic_recording;
					break;
				case REC_STATE_PENDING_START:
					resid = R.drawable.ic_record;
					break;
				case REC_STATE_PENDING_STOP:
					resid = R.drawable.ic_recording;
					break;
			}

			modify = (resid != 0);
			if(modify) mRecButton.setImageResource(resid);
			mRecState = recState;
		}
	}

	void playEffects(int rawid)
	{
		// Any previous player is released before a new one is created, so only one effect plays at
		// a time.
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + rawid);
		if(uri == null)
			return;
		if (mRingTone != null)
		{
			mRingTone.stop();
			mRingTone.release();
			mRingTone = null;
		}
		mRingTone = MediaPlayer.create(this, uri);
		mRingTone.start();
	}

	/*
	 * 
	 * APIs for pet camera
	 * 
	 */
	void postPetCameraCtrl(int cid, int param, int param2)
	{
		// Per-control rate limit: feed at most every 3000 ms, joystick every 250 ms, all others
		// unthrottled. The tick is stored only when a control is sent, so with the joystick sent
		// at 1000 ms a move at 1100 is dropped and one at 1260 goes out. cid must be below
		// CUSTOM_CTRL_PETCAM_TOTAL.
		long now = Util.getSystemTick();
		long[] limit = new long[JniIntf.CUSTOM_CTRL_PETCAM_TOTAL];

		for(int i = 0; i < limit.length; i++)
		{
			if(i == JniIntf.CUSTOM_CTRL_PETCAM_FEED)
				limit[i] = 3000;
			else if(i == JniIntf.CUSTOM_CTRL_PETCAM_JOYSTICK)
				limit[i] = 250; // too fast!
			else
				limit[i] = 0;
		}

		if(limit[cid] == 0 || (now - mPetCtrlTick[cid]) >= limit[cid])
		{
			//Send control to pet camera
			JniIntf.native_custom_control(mCamera.getSessionId(), cid, param, param2);
			mPetCtrlTick[cid] = now;
		}
	}

	void postJoyStickMove(int x, int y, int param2)
	{
		//Low bits carry the resolution (100), x goes to bits 16-23, y to bits 24-31
		int param = 0x64 | ((x & 0xff) << 16) | ((y & 0xff) << 24);
		postPetCameraCtrl(JniIntf.CUSTOM_CTRL_PETCAM_JOYSTICK, param, param2);
	}

	/*
	 * 
	 * Scale/Translation
	 * 
	 */

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// The zoom centre is taken only on a pinch starting from 1x, in 0..4096 units of the view:
		// a focus at (960, 540) on a 1920x1080 view gives (2048, 2048). The running factor is
		// multiplied by each step and clamped to 1..4.
		float width = live_view.getWidth(), height = live_view.getHeight();
		
		if(m_nActualScaleFactor == 1)
		{
			m_nCurrentCenterX = detector.getFocusX() * SCALE_COORDINATE_DEN / width;
			m_nCurrentCenterY = detector.getFocusY() * SCALE_COORDINATE_DEN / height;
		}

		m_nCurrentScaleFactor *= detector.getScaleFactor();
		m_nCurrentScaleFactor = Math.max(1.0f, Math.min(m_nCurrentScaleFactor, SCALE_FACTOR_MAX));
		
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// Pinches are refused without a session, with a snapshot pending or while settings is
		// open.
		if(mCamera == null || mCamera.getSessionId() < 0 || mShowPreview || mShowSettings)
			return false;

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		// Snaps the pinch factor: below 1.5 to 1, 1.5 up to 3 to 2, and 3 or more to 4, so 2.7
		// sends 2. The snapped factor and the stored centre go to the device, and the zoom icon is
		// updated to match.
		if(m_nCurrentScaleFactor < 1.5)
			m_nActualScaleFactor = 1;
		else if(m_nCurrentScaleFactor >= 1.5 && m_nCurrentScaleFactor < 3.0f)
			m_nActualScaleFactor = 2;
		else if(m_nCurrentScaleFactor >= 3.0f)
			m_nActualScaleFactor = 4;

		ImageView btn = (ImageView)findViewById(R.id.icon_zoom);
		if(m_nActualScaleFactor == 2)
			btn.setImageResource(R.drawable.ic_zoom2x);
		else if(m_nActualScaleFactor == 4)
			btn.setImageResource(R.drawable.ic_zoom4x);
		else
			btn.setImageResource(R.drawable.ic_zoom1x);
		
		JniIntf.native_set_scale(mCamera.getSessionId(), m_nActualScaleFactor, (int)m_nCurrentCenterX, (int)m_nCurrentCenterY);
	}

}
