/*
 * Runs one camera command at a time over a native session, on a plain Activity that also routes
 * view clicks and works around an API 26 orientation check. onCreate selects the camera from the
 * "focused" extra. onResume starts a one-second Timer and registers mHandler with the native
 * layer. goingToDo ensures a session, stores the pending action and raises mShowProgress. Ticks
 * and native callbacks all arrive on mHandler: onTimer runs the pending action through doAction
 * once the session reports ready, and IOCTRL replies reach endAction. Clicks on views using this
 * listener become onMenuItemSelected calls keyed by view id.
 */
package com.alronix.uicontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alronix.pawbolife.JCamera;
import com.alronix.pawbolife.JCameraApp;
import com.alronix.pawbolife.R;
import com.midenex.wftl.JniIntf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class ActionBaseActivity extends Activity implements View.OnClickListener
{
	protected JCameraApp mApp = null;
	protected JCamera 	 mCamera = null;
	protected int 		 mPos = 0;
	
	protected final Intent mIntent = new Intent();
	protected final Bundle mBundle = new Bundle();
	
	protected int mActionToDo = ActionDef.ACTION_NONE;		
	/**
	 * Starts as ACTION_NONE, which is zero, the empty flag mask.
	 */
	protected int mActionFlags = ActionDef.ACTION_NONE;
	
	protected boolean mShowProgress = false;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The orientation fix must run before super.onCreate, since that is where API 26 rejects a
		// fixed orientation for a translucent or floating activity.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			fixOrientation();
		}
		
		super.onCreate(savedInstanceState);
		
        mApp = (JCameraApp)getApplication();
        
        Intent intent = getIntent();
    	// A missing extra gives 0, the first camera; -1 selects the camera being imported.
    	mPos = intent.getIntExtra("focused", 0);
    	
        if (mPos == -1) { // Import IPC into camera list; mPos = -1
        	mCamera = mApp.getImportCamera();
        } else {
        	mCamera = mApp.GetCamera(mPos);
        }
    }
	
	@Override
    protected void onPause()
	{		
		super.onPause();
		
		stopTimer();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// startTimer ignores a running timer, so this one-second period stays in force even when
		// goingToDo later asks for 500 and 1000.
		startTimer(1000, 1000L);
		
		if (JniIntf.get_session_notifier() != mHandler) {
			JniIntf.set_session_notifier(mHandler);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		stopTimer();
		
		// Cleared only if still ours, so a handler registered later by another screen is left in
		// place.
		if (JniIntf.get_session_notifier() == mHandler) {
			JniIntf.set_session_notifier(null);
		}
	}
	
	@Override
    public void setRequestedOrientation(int requestedOrientation)
	{
        // Translucent or floating activities on API 26 must not request an orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			
        } else {
        	// Reached on every API level other than 26, and for opaque activities on 26; otherwise
        	// the request is dropped without error.
        	super.setRequestedOrientation(requestedOrientation);
        }
    }
	
	private boolean isTranslucentOrFloating()
	{
        // Stays false when any reflective step throws, so the workaround is skipped instead of the
        // screen failing.
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window styleable array so the theme's window attributes can be
            // resolved for this activity.
            final int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            // Calls the hidden static ActivityInfo.isTranslucentOrFloating with those attributes;
            // the null receiver fits a static method.
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
			e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
	
	private boolean fixOrientation()
	{
        try {
            // Overwrites the orientation held in the private mActivityInfo field of Activity;
            // returns false if the field cannot be reached.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
			e.printStackTrace();
            return false;
        }
    }

	protected Timer 	 mTimer = null;
	protected TimerTask  mTimerTask = null;
	/**
	 * Ignores calls while a timer runs, so the first delay and period hold until stopTimer.
	 */
	protected void startTimer(long delay, long period) {
		if (mTimer == null ) {
			mTimer = new Timer();
			if (mTimerTask == null) {
				mTimerTask = new TimerTask()
				{
					// Runs on the Timer thread, so it posts APP_TIMER_EVENT instead of calling
					// onTimer directly.
					public void run() {
						Message msg = new Message();
						msg.what = JniIntf.APP_TIMER_EVENT;
						mHandler.sendMessage(msg);
					}
				};
			}
			if (mTimerTask != null) {
				mTimer.schedule(mTimerTask, delay, period);
			}
		}
	}
	/**
	 * Nulls both because a cancelled Timer cannot schedule again; the next startTimer builds a new
	 * pair.
	 */
	protected void stopTimer() {  
		if (mTimer != null) { 
			mTimer.cancel();
			mTimer= null;
			mTimerTask = null;
		}		
	}
	
	/*
	 * 连接不存在，重新连接
	 */
	protected void activeIfNecessary()
	{
		if (mCamera != null) {
			// 检测连接是否存在
			int sid = mCamera.getSessionId();
			// A negative id or a failed native check triggers a new open with the camera's DID,
			// password and the app's P2P flags.
			if (sid < 0 || JniIntf.native_check_session(sid, mCamera.getDID()) < 0) {
				sid = JniIntf.native_open_session(mCamera.getDID(), mCamera.getPassword(),
					mApp.getP2PConnectFlags());
			}
			if (mCamera.getSessionId() != sid) { // 连接已建立，设置Session ID
				// A negative result from the open is stored as well, so the next call tries again.
				mCamera.setSessionId(sid);
			}
		}
	}
	
	/*
	 * 会话管理，调用native接口执行子类的命令
	 */
	protected void goingToDo(int action)
	{
		// Without a camera the request is dropped and no progress is raised.
		if (mCamera != null) {
			if (JniIntf.get_session_notifier() != mHandler) {
				JniIntf.set_session_notifier(mHandler);		
			}
			// 检测连接是否存在，否则重新连接
			activeIfNecessary();
			// 设置需要执行的onTimer任务
			mActionToDo = action;
			// 显示进度条
			ShowProcessDialog(true);
			// 设置onTimer周期
			startTimer(500, 1000);
		}
	}
	
	/*
	 * 记录进度状态
	 */
	public void ShowProcessDialog(boolean show)
	{
		// Records state only; no view changes here.
		if (mShowProgress != show) {		
			mShowProgress = show;
		}
	}
	
	protected void showCenterProgressbar(boolean show)
	{
		// In layouts without progress_bar_center the lookup returns null and nothing happens; GONE
		// makes the hidden bar take no space.
		ProgressBar cp = (ProgressBar) findViewById(R.id.progress_bar_center);
		if (cp != null) {
			cp.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	protected boolean doAction(int action)
	{
		return false;
	}
	
	protected void endAction(int action, int result)
	{
		// action: the IOCTRL code of the reply
		// result: the result that the camera gave
		if (mActionFlags == ActionDef.ACTION_NONE) {
			ShowProcessDialog(false);
		}
	}
	
	protected void cancelAction()
	{	
		// Also stops ticks, so goingToDo or onResume must restart the timer.
		ShowProcessDialog(false);	
		
		stopTimer();
	}
	
	protected void onVerify(boolean verified)
	{
	
	}
	
	protected void onConnectFailed()
	{
		// The true argument lowers mShowProgress, so later ticks stop checking the failed session.
		ShowMessageBox(R.string.connect_fail, true);
	}
	
	/*
	 * 定期检测连接状态，调用子类继承的doAction
	 */
	protected void onTimer()
	{
		if (mShowProgress) {
			if (mCamera != null ) {
				// Negative reports a failure, zero a session still connecting that is polled again
				// next tick, positive a ready session.
				int state = JniIntf.native_get_session_info(mCamera.getSessionId(), null);
				if (state < 0) {
					onConnectFailed();
				} else if (state > 0) {
					// Example: goingToDo(ACTION_SET_CONFIG) stores 2; the first tick with state
					// above zero calls doAction(2) and resets to 0, so the command is issued once.
					if (mActionToDo > ActionDef.ACTION_NONE) {
						doAction(mActionToDo);
						mActionToDo = ActionDef.ACTION_NONE;
					}
				}
			}
		}
	}
	
	/*
	 * 消息处理，状态，错误处理
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case JniIntf.APP_TIMER_EVENT:
				onTimer();
				break;

			case JniIntf.SESSION_CBMSG_OPEN:
			case JniIntf.SESSION_CBMSG_CLOSE:
			case JniIntf.SESSION_CBMSG_ERROR:
				
				if (mCamera == null || mCamera.getSessionId() == msg.arg1) {
					   
				}
				break;
				
			case JniIntf.SESSION_CBMSG_VERIFY:
				// Only callbacks for this camera's session, or for any session when there is no
				// camera, reach onVerify; an arg2 above zero means verified.
				if (mCamera == null || mCamera.getSessionId() == msg.arg1) 
				onVerify(msg.arg2 > 0);
				break;
		    	
		    // arg1 is the session id, arg2 the reply's IOCTRL code, and obj its result as an Integer.
		    // Messages for other sessions are ignored while a camera is set.
		    case JniIntf.SESSION_CBMSG_IOCTRL:
		    	// The cast unboxes obj, so it must be a non-null Integer.
		    	if (mCamera == null || mCamera.getSessionId() == msg.arg1) 
				endAction(msg.arg2, (Integer)msg.obj);
		    	break;
			}
		}
	};
	
	/*
	 * 弹出通用消息对话框
	 */
	public void ShowMessageBox(int messageId, boolean showProgress)
	{
		if (showProgress) {
			ShowProcessDialog(false);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok, null);
		// The message TextView exists only once the dialog is shown, so it is centred after
		// builder.show().
		AlertDialog alt = builder.show();
		TextView tv = (TextView)alt.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
		alt.show();
	}
	
	public void ShowMessageBox(String message, boolean showProgress)
	{
		if (showProgress) {
			ShowProcessDialog(false);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog alt = builder.show();
		TextView tv = (TextView)alt.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
		alt.show();
	}
	
	/*
	 * 弹出通用确定对话框
	 */
	public void ShowExitMessage(int messageId)
	{		
		// Progress is lowered unconditionally, since OK finishes the screen.
		ShowProcessDialog(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{				
					finish();
				}
		});
		AlertDialog alt = builder.show();
		TextView tv = (TextView)alt.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
		alt.show();
	}
	
	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Routes by view id; the base onMenuItemSelected handles no id and returns false.
		onMenuItemSelected(v.getId());
	}
	
	public boolean onMenuItemSelected(int itemId) {
	
		return false;
	}
}
