/*
 * Shows the saved cameras as the home screen and keeps each camera's connection state current with
 * a one-second timer that calls native session functions. Each tick runs refreshOnTimer, which may
 * open a refresh window: startRefresh marks the target cameras and sets step 1, the same tick then
 * opens or checks sessions through updateCameraState, and later ticks in step 2 recheck until
 * REFRESH_TIMEOUTS ends the window. mLastRefreshCamra narrows a refresh to one list index, and
 * setting mLastRefreshTime to 0 makes the next tick start one at once. The camera list comes from
 * the application object and is handed to the adapter, so every state change or removal is
 * followed by an adapter notify. A three-page guide pager can cover the list until its Skip button
 * hides it; otherwise showMainView chooses between the list and an empty-list panel.
 */
package com.alronix.pawbolife;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.alronix.uicontrols.BaseActivity;
import com.alronix.uicontrols.GuideViewAdapter;
import com.alronix.uicontrols.SwipeListView;
import com.alronix.util.DialogUtil;
import com.midenex.util.DatabaseHelper;
import com.midenex.util.Util;
import com.midenex.wftl.JniIntf;
import com.midenex.widget.Appearance;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SwipeListView.RemoveListener, ViewPager.OnPageChangeListener{
	/**
	 * Compared with differences of Util.getSystemTick in refreshOnTimer; once this much time has
	 * passed since mLastRefreshTime, a new refresh starts, but only if the "push" setting is above
	 * 0.
	 */
	static final long AUTO_REFRESH_TIME = 60000;	//60 seconds
	/**
	 * Length of one refresh window, measured from mRefreshStartTime; when it has passed,
	 * refreshOnTimer calls stopRefresh.
	 */
	static final long REFRESH_TIMEOUTS = 5000;
	private DrawerLayout mDrawerLayout;
	private Toolbar mToolbar;
	private ActionBarDrawerToggle mDrawerToggle;
	
	private JCameraApp mApp = null;
	
	/**
	 * List positions from taps and swipes are used as direct indexes into this list, so callers
	 * range-check them first.
	 */
	private ArrayList<JCamera> mCameras = null;
	private JCameraListAdapter mAdapter = null;
	private SwipeListView mListView = null;
	private boolean mRefreshEnabled = false;
	/**
	 * 0 is idle, 1 means the next tick opens sessions (updateCameraState with open true), and 2
	 * means later ticks only check existing sessions.
	 */
	private int mRefreshStep = 0;
	private long mRefreshStartTime = 0;
	/**
	 * Reused for every LiveActivity start; only the "focused" extra is put, so each start
	 * overwrites the previous position.
	 */
	private final Intent mIntent = new Intent();
	private final Bundle mBundle = new Bundle();
	/**
	 * 0 means a refresh is due on the next tick whatever the "push" setting is; startRefresh sets
	 * it to the current tick.
	 */
	private long mLastRefreshTime = 0;
	/**
	 * -1 targets every camera; a list index limits startRefresh and updateCameraState to that one
	 * camera.
	 */
	private int mLastRefreshCamra = -1;
	/**
	 * One-shot flag: the next tick invalidates the adapter and clears it.
	 */
	private boolean mRefreshList = true;
	
	private Handler mTimerHandler = new Handler();
	/**
	 * refreshOnTimer runs first so a refresh it starts (step 1) gets its open pass in this same
	 * tick. Example: idle with mLastRefreshTime 0 → startRefresh sets step 1 →
	 * updateCameraState(true, true) opens sessions → step 2, so later ticks call
	 * updateCameraState(false, true).
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			refreshOnTimer();
			
			if(mRefreshStep >= 1) {
				updateCameraState(mRefreshStep == 1, true);
				setRefreshStep(2);
			}
			
			if(mRefreshList == true) {
				// The notify is skipped while the list is hidden by the guide or the empty panel,
				// but the flag is cleared anyway.
				if(mAdapter != null && mListView.getVisibility() == View.VISIBLE) {
					mAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetInvalidated();
				}
				mRefreshList = false;
			}

			// Reposting at the end keeps a single chain of posts, which stopTimer cancels by
			// removing the pending one.
			mTimerHandler.postDelayed(this,1000);
		}
	};
	
	// Session notifications are received but not acted upon here.
	private Handler mSessionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};	
	
	private boolean mShowGuideView = false;
	ArrayList<View> mGuideViewList = null;
	GuideViewAdapter mGuideAdapter = null;
	ViewPager mGuideViewPager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		// These Appearance fields are static, so the sizes apply to every user of that class, not
		// only this screen.
		Appearance.app_label_text_size = 15;
		Appearance.app_label_value_size = 15;
		Appearance.app_editor_text_size = 15;

		mToolbar = (Toolbar)findViewById(R.id.toptoolbar);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.dl_left);

		mToolbar.setTitle(R.string.home);
		mToolbar.setNavigationIcon(R.drawable.ic_menu);
		
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setElevation(0);
		
		// The navigation icon toggles the left drawer directly, opening it when closed and closing
		// it when open.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				else
					mDrawerLayout.openDrawer(Gravity.LEFT);
			}			
		});
		
		// Clicks go to this activity; the ids set here are the ones onMenuItemSelected(int)
		// switches on.
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		findViewById(R.id.btn_faq).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);
		
		mApp = (JCameraApp)getApplication();
		if(mApp != null)
			mCameras = mApp.GetCameraList();
		
		mApp.LoadCameraListIfNecessary();
		
		mListView = (SwipeListView)this.findViewById(R.id.list_view);		
		mAdapter = new JCameraListAdapter(this,mListView,mCameras);
		mListView.setAdapter(mAdapter);
		mListView.setRemoveListener(this);
		
		// The native layer and session notifier are set up before startTimer, because the first
		// ticks already open sessions through JniIntf.
		JniIntf.native_initialize(4);
		JniIntf.native_media_initialize(this);
		JniIntf.set_session_notifier(mSessionHandler);
		
		startTimer();
		
		DialogUtil.checkNetwork(this);
	}

	public void startTimer(){
		mTimerHandler.postDelayed(mRunnable,1000);	
	}

	public void stopTimer(){
		mTimerHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Ending the refresh and the timer stops native session checks while the screen is hidden;
		// onResume restarts the timer.
		stopRefresh();
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The live view's Reset clears the list while this screen stays below the wizard.
		mApp.LoadCameraListIfNecessary();
		
		if(JniIntf.get_session_notifier() != mSessionHandler)
			JniIntf.set_session_notifier(mSessionHandler);
		
		// The guide shows until its Skip stores 0 in "show_top_guide_view".
		if(showGuideViewIfNecessary() == true) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.layout_jump).setVisibility(View.GONE);
		}else{
			showMainView();		
		}

		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}		
		
		// Clearing these makes the first tick after return refresh every camera at once, even with
		// "push" at 0.
		mRefreshList = true;
		mLastRefreshTime = 0;
		mLastRefreshCamra = -1;
		stopTimer(); // once, also when onCreate started it
		startTimer();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stopRefresh();
		stopTimer();
		
		// The adapter is detached before the application's list is cleared, so the list view does
		// not draw from a list being emptied.
		mListView.setAdapter(null);
		mApp.ClearCameraList();
		

		// Each notifier is cleared only if it still points at this screen's handler, so one set by
		// another screen is left in place.
		if(JniIntf.get_search_notifier() == mTimerHandler) {
			JniIntf.set_search_notifier(null);
		}
		if(JniIntf.get_session_notifier() == mSessionHandler) {
			JniIntf.set_session_notifier(null);
		}
		
		JniIntf.native_media_finalize();
	}	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}	
	
	@Override
	public boolean onMenuItemSelected(int id) {
		Intent intent = null;
		
		switch(id) {
		case R.id.apply:
		case R.id.btn_right:
			// The wizard is started with focused -1 and view 0; onActivityResult only forwards to
			// super, so the request codes in this switch have no effect here.
			mApp.cleanImortCamera();
			intent = new Intent(this,WizardActivity.class);
			intent.putExtra("focused", -1);
			intent.putExtra("view",0);
			startActivityForResult(intent,100);
			break;
			
		case R.id.btn_home:
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
			
		case R.id.btn_help:
			startActivityForResult(new Intent(this,SupportActivity.class),101);
			break;
			
		case R.id.btm_hint:
		case R.id.btn_faq:
			startActivityForResult(new Intent(this, FaqActivity.class),102);
			break;			
			
		case R.id.btn_info:
			startActivityForResult(new Intent(this, AboutActivity.class),105);
			break;
			
		case R.id.btn_skip:
		{
			hideGuideView();
			showMainView();
			break;
		}
		}

		// Returns false for every id, handled or not.
		return false;
	}	

	@Override
	public boolean onMenuItemSelected(int id,Object objVal) {
		if(id==R.id.btn_play){
			int position = (Integer)objVal;
			JCamera camera = null;
			
			// Out-of-range positions skip all handling and go straight to the base class.
			if((position<0)||(position>=mCameras.size()))
				return super.onMenuItemSelected(id,objVal);
			
			camera = mCameras.get(position);
			// State 2 queues a refresh of this camera alone: mLastRefreshTime 0 makes the next
			// tick call startRefresh, which marks only this index.
			if(camera.getState() == 2) {
				mLastRefreshTime = 0;
				mLastRefreshCamra = position;
			}else if(camera.getState() == 4) {
				// State 4 is what updateCameraState sets when a session check returns
				// SESSION_STATE_AUTHFAILED.
				ShowPromptForInputPassword(position);
			}else{
				mBundle.putSerializable("focused", position);
				mIntent.putExtras(mBundle);
				mIntent.setClass(this,LiveActivity.class);
				startActivity(mIntent);
			}
		}
		
		return super.onMenuItemSelected(id,objVal);
	}		
	
	/**
	 * Writes name, DID and password to "TabCameras": an update keyed by the unique id when edit is
	 * true, otherwise an insert whose new id becomes the camera's unique id. Returns -1 for a null
	 * camera or when the database call throws before id is assigned.
	 */
	long SaveCamera(JCamera camera,boolean edit) {
		ContentValues initialValues = new ContentValues();
		long id = -1;
		
		if(camera != null) {
			initialValues.put("cam_name",camera.getName());
			initialValues.put("cam_did",camera.getDID());
			initialValues.put("cam_pwd",camera.getPassword());
			try{
				if(edit == true)
					id = DatabaseHelper.update(this, "TabCameras", initialValues, (int)camera.getUniqueId());
				else{
					id = DatabaseHelper.insert(this,"TabCameras",initialValues);
					if(id >= 0)
						camera.setUniqueId(id);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return id;
	}	
	
	/**
	 * Does nothing while a refresh window is open, so repeated calls within REFRESH_TIMEOUTS do
	 * not restart the window.
	 */
	void startRefresh(boolean force) {
		if(mRefreshEnabled == false) {
			mRefreshEnabled = true;
			mRefreshStartTime = Util.getSystemTick();
			mLastRefreshTime = Util.getSystemTick();
			
			// Marks targets with state 1 before the open pass; with mLastRefreshCamra 2, only
			// index 2 is marked.
			for(int i=0;i<mCameras.size();i++) {
				if((mLastRefreshCamra < 0) || (i == mLastRefreshCamra))
					if(mCameras.get(i).getState() != 1)
						mCameras.get(i).setState(1);
			}
			
			mAdapter.notifyDataSetInvalidated();
			// Step 1 makes the caller's tick run updateCameraState with open true.
			setRefreshStep(1);
		}
	}
	
	void stopRefresh() {
		if(mRefreshEnabled == true) {
			mRefreshEnabled = false;
			setRefreshStep(0);
			// A refresh of one camera is done once, unless a tap has queued the next one.
			if(mLastRefreshTime != 0)
				mLastRefreshCamra = -1;
		}
	}
	
	/**
	 * Three cases: an open window past REFRESH_TIMEOUTS is closed; an open window in step 2 just
	 * redraws; with no window, a light check runs and redraws only if something changed.
	 */
	void refreshOnTimer() {
		boolean refreshed = false;
		
		if((mRefreshEnabled == true) && ((Util.getSystemTick() - mRefreshStartTime) >= REFRESH_TIMEOUTS)) {
			stopRefresh();
		}else if(mRefreshEnabled == true) {
			if(mRefreshStep == 2) {
				refreshed = true;
			}
		}else if(updateCameraState(false,false) == true) {
			refreshed = true;
		}
		if(refreshed == true)
			mAdapter.notifyDataSetInvalidated();
		
		// mLastRefreshTime 0 starts a refresh regardless of "push"; a timed refresh every
		// AUTO_REFRESH_TIME needs "push" above 0.
		if((mRefreshEnabled == false) && ((mLastRefreshTime == 0) || ((Util.getSystemTick() - mLastRefreshTime) >= AUTO_REFRESH_TIME))) {
			if((Util.getSharedInt(this, "push") > 0) || (mLastRefreshTime == 0))
				startRefresh(true);
		}
	}	
	

	/**
	 * Synchronized, so a step written from another thread is seen by the timer.
	 */
	public synchronized void setRefreshStep(int step) {
		if(mRefreshStep != step)
			mRefreshStep = step;
	}	
	
	/**
	 * open true opens a session where none exists, checks an existing one and reopens it if the
	 * check fails. checked true rechecks cameras in state 1 or 3. With both false, only state 1 is
	 * rechecked. Returns true if any session id or state changed.
	 */
	boolean updateCameraState(boolean open,boolean checked) {
		int result;
		int cnt = 0,sessionId = -1;
		int state = 0;
		boolean updated = false;
		if(mCameras != null)
			cnt = mCameras.size();
		
		for(int i=0;i<cnt;i++) {
			if((mLastRefreshCamra >= 0) && (i != mLastRefreshCamra))
				continue;
			sessionId = mCameras.get(i).getSessionId();
			// Starts at 2, which stays when neither the open nor the check succeeds.
			if(open == true) {
				state = 2;
				if(sessionId < 0) {
					sessionId = JniIntf.native_open_session(mCameras.get(i).getDID(), mCameras.get(i).getPassword());
					if(sessionId >= 0)
						state = 1;
				}else{
					result = JniIntf.native_check_session(sessionId, mCameras.get(i).getDID());
					if(result > 0)
						state = 3;
					else if(result == 0)
						state = 1;
					else {
						// session check failed, open a new one
						sessionId = JniIntf.native_open_session(mCameras.get(i).getDID(), mCameras.get(i).getPassword());
						if(sessionId >= 0)
							state = 1;
					}
				}
				if(sessionId != mCameras.get(i).getSessionId()) {
					mCameras.get(i).setSessionId(sessionId);
					if(updated == false)
						updated = true;
				}
				if(state != mCameras.get(i).getState()) {
					mCameras.get(i).setState(state);
					if(updated == false)
						updated = true;
				}
			}else if(checked == true) {
				if(sessionId >= 0) {
					int cstate = mCameras.get(i).getState();

					state = cstate;
					
					if(cstate == 1) {
						result = JniIntf.native_check_session(sessionId, mCameras.get(i).getDID());
						if(result > 0)
							state = 3;
						else if(result < 0)
							state = (result == JniIntf.SESSION_STATE_AUTHFAILED) ? 4 : 2;
					}else if(cstate == 3) {
						result = JniIntf.native_check_session(sessionId, mCameras.get(i).getDID());
						if(result == 0)
							state = 1;
						else if(result < 0)
							state = (result == JniIntf.SESSION_STATE_AUTHFAILED) ? 4 : 2;
					}
				}else
					state = 0;
				if(state != mCameras.get(i).getState()) {
					mCameras.get(i).setState(state);
					if(updated == false)
						updated = true;
				}				
			}else{
				if(sessionId >= 0) {
					int cstate = mCameras.get(i).getState();
					
					if(cstate == 1) {
						result = JniIntf.native_check_session(sessionId, mCameras.get(i).getDID());
						if(result > 0)
							state = 3;
						else if(result == 0)
							state = cstate;
						else
							state = (result == JniIntf.SESSION_STATE_AUTHFAILED) ? 4 : 2;
					}else
						state = cstate;
				}else
					state = 0;
				if(state != mCameras.get(i).getState()) {
					mCameras.get(i).setState(state);
					if(updated == false)
						updated = true;
				}
			}
		}
		
		return updated;
	}	
	
	/**
	 * The range check guards a stale swipe position; the dialog keeps this position and the camera
	 * object for its OK handler.
	 */
	void showPromptForDelete(final int position) {
		if((position >= 0) && (position < mCameras.size())) {
			final JCamera cam = mCameras.get(position);
			String title = String.format(getResources().getString(R.string.del_alronix),cam.getName());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(title);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Session, database row and thumbnail file are removed before the list entry,
					// since cam still holds the DID and ids they need.
					if(mCameras.get(position).getSessionId() >= 0)
						JniIntf.native_close_session(cam.getSessionId(), true);
					try {
						DatabaseHelper.delete(MainActivity.this,(int)cam.getUniqueId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					String str = JCameraApp.getThumbnailPath(cam.getDID(), false);
					if(Util.fileExists(str)==true)
						Util.deleteFile(str);
					mCameras.remove(position);
					mAdapter.notifyDataSetChanged();
					
					// After the last camera is deleted this switches to the empty-list panel.
					showMainView();
				}
			});
			builder.show();
		}
	}	

	
	/**
	 * The camera is taken from the adapter by position when the dialog is built, so the OK handler
	 * edits that same object.
	 */
	void ShowPromptForInputPassword(final int pos) {
		final View enterPWDView = LayoutInflater.from(this).inflate(R.layout.input_pwd, null);
		final JCamera cam = mAdapter.getItem(pos);
		
		TextView textView = (TextView)enterPWDView.findViewById(R.id.edittextpwd);
		textView.setText(null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(enterPWDView);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText)enterPWDView.findViewById(R.id.edittextpwd);
				String pwd = editText.getEditableText().toString();
				
				// An empty entry leaves the stored password and session untouched.
				if((pwd != null) && (pwd.isEmpty() == false)) {
					cam.setPassword(pwd);
					if(SaveCamera(cam,true) >= 0) {
						// Because the DID is unchanged, we don't have to refresh the thumbnail file name
				    	
				    	// reconnect to simulate the camera was offline and online again.
				    	if(cam.getSessionId() >= 0) {
							JniIntf.native_close_session(cam.getSessionId(), false);
							cam.setSessionId(-1);
						}
						// Queues a refresh of this camera alone, which reopens the session with
						// the new password on the next tick.
						mLastRefreshTime = 0;
						mLastRefreshCamra = pos;
					}
				}
			}
		});
		builder.show();		
	}


	@Override
	public void removeItem(SwipeListView.RemoveDirection direction, int position) {
		// Only a left swipe asks to delete; other directions are ignored.
		if(direction == SwipeListView.RemoveDirection.LEFT)
			showPromptForDelete(position);		
	}	
	
	void showMainView() {
		// An empty list shows the panel with an underlined hint that, clicked, opens the FAQ
		// through the btm_hint case.
		if(mCameras.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.layout_jump).setVisibility(View.VISIBLE);
			showBtmUndelineHint(R.string.read_before_add_alronix,true);			
			findViewById(R.id.iv_jump).setBackgroundResource(R.drawable.ic_jumbotron_0);
		}else{
			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_jump).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Only the underline bit of the paint flags is set or cleared, so other flags are kept; the
	 * click listener is attached only when underlined.
	 */
	public void showBtmUndelineHint(int res_id,boolean underline) {
		TextView textView = (TextView)findViewById(R.id.btm_hint);
		textView.setText(res_id);
		int flag = textView.getPaint().getFlags();
		
		if(underline == true) {
			flag |= Paint.UNDERLINE_TEXT_FLAG;
			textView.getPaint().setFlags(flag);
			textView.setOnClickListener(this);
		}else{
			flag &= ~Paint.UNDERLINE_TEXT_FLAG;
			textView.getPaint().setFlags(flag);
			textView.setOnClickListener(null);
		}
	}

	void hideGuideView() {
		findViewById(R.id.layout_guideview).setVisibility(View.GONE);
		mShowGuideView = false;
		// Writing 0 makes showGuideViewIfNecessary return false on later resumes.
		Util.setSharedInt(this,"show_top_guide_view",0);
	}
	
	void initializeGuideView() {
		View view;
		
		// Builds the pager and its three pages only once; later calls do nothing.
		if(mGuideViewPager == null) {
			mGuideViewPager = (ViewPager) findViewById(R.id.pager);
			mGuideViewList = new ArrayList<View>();
 
			view = getLayoutInflater().inflate(R.layout.topguideview_page1, null);
			mGuideViewList.add(view);
			view = getLayoutInflater().inflate(R.layout.topguideview_page2, null);
			mGuideViewList.add(view);
			view = getLayoutInflater().inflate(R.layout.topguideview_page3, null);
			mGuideViewList.add(view);
 
			mGuideAdapter = new GuideViewAdapter(mGuideViewList);
			mGuideViewPager.setAdapter(mGuideAdapter);
			mGuideViewPager.setOnPageChangeListener(this);
			
			findViewById(R.id.btn_skip).setOnClickListener(this);
			updatePageCtrl(0);
		}
	}

	void updatePageCtrl(int index) {
		// One dot per guide page, in page order; this array must match the pages added in
		// initializeGuideView.
		int id[] = {R.id.page_0,R.id.page_1,R.id.page_2};
		for(int i = 0;i<id.length;i++) {
			if(i == index)
				findViewById(id[i]).setBackgroundResource(R.drawable.page2_dot_1);
			else
				findViewById(id[i]).setBackgroundResource(R.drawable.page2_dot_0);
		}
		// Skip shows only on the last page: for index 1, dot page_1 is highlighted and Skip is
		// hidden.
		findViewById(R.id.btn_skip).setVisibility((index == 2) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onPageScrollStateChanged(int index) {
	}
 
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
 
	@Override
	public void onPageSelected(int index) {
		updatePageCtrl(index);
	}	
	
	boolean showGuideViewIfNecessary() {
		// Any non-zero stored value shows the guide.
		mShowGuideView = (Util.getSharedInt(this, "show_top_guide_view") != 0);
		if(mShowGuideView == true) {
			initializeGuideView();
			findViewById(R.id.layout_guideview).setVisibility(View.VISIBLE);
		}
		return mShowGuideView;
	}
	
}
