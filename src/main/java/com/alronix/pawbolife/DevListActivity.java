/*
 * Runs a native device search and returns a found ID to the caller. With a "searchdid" extra it
 * waits for that one ID behind a visible countdown; without it, it lists what was found. Results
 * arrive as Handler messages from JniIntf: IPC_SEARCH_OK adds a new ID, and IPC_SEARCH_TIMEOUT
 * ends the search through stopSearch. stopSearch picks the outcome from the count found. In list
 * mode, zero shows a hint, one is returned at once and several are listed. In single-ID mode the
 * activity always finishes with a result.
 */
package com.alronix.pawbolife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alronix.uicontrols.ActionActivity;
import com.alronix.util.DialogUtil;
import com.midenex.util.Util;
import com.midenex.wftl.JniIntf;

import java.util.ArrayList;
import java.util.List;

public class DevListActivity extends ActionActivity {

	private ListView	  mListView	= null;
    private DevListAdapter mAdapter	= null;
    /**
     * True between startSearch and stopSearch; it makes repeat calls of either do nothing and
     * makes the handler drop results that arrive outside a search.
     */
    private boolean		  mSearchEnabled = false;
    /**
     * IDs found in the current search, and in list mode also the backing list of mAdapter.
     */
    private ArrayList<String> mSearched = new ArrayList<String>();
    /**
     * Non-null when the launching intent carried "searchdid"; it selects single-ID mode
     * throughout.
     */
    private String		  mSearchDID = null;
    /**
     * Countdown value shown in single-ID mode, lowered once per timer tick.
     */
    private int			  mWaitTick = 0;
	private boolean		  mShowWaitTick = false;

    //
    // Handler that receives the search notifications from the native layer
    //
    private Handler mSearchHandler = new Handler() {
		// Handler() binds to the thread that creates the activity, so native notifications are
		// handled on the UI thread. A found ID is kept only if a search is running, the ID is
		// non-empty, and it matches neither an earlier result nor a camera already in the app's
		// list.
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case JniIntf.IPC_SEARCH_OK:
					if ( mSearchEnabled ) {
						String did = (String)msg.obj;
						if ( did != null && did.length() > 0 ) {
							if ( FindCameraInSearchedList(did) < 0 ) {
								if ( FindCameraInExistList(did) < 0 )
									mSearched.add(did);
							}
						}
					}
					
					break;
					
				case JniIntf.IPC_SEARCH_TIMEOUT:
					// The list is redrawn only when something was found; stopSearch then chooses
					// the outcome from the count.
					if ( mSearched.size() > 0 ) {
						ShowCameraSearchResult();
					}
					
					stopSearch(false);
					break;
			}
		}
	};

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.mSearchDID = getIntent().getStringExtra("searchdid");

        // Single-ID mode uses only the wait layout, so mListView and mAdapter stay null; later
        // code checks the mode or null before touching them.
        if ( isSearchingForTheOnlyOne() ) {
            setContentView(R.layout.wizard_wait);
        }

        else {
            setContentView(R.layout.camlist);
            ((ImageView)findViewById(R.id.top_icon)).setImageResource(R.drawable.ic_searchpawbo);
            adjustIconSize();

            findViewById(R.id.apply).setOnClickListener(this);
        }

        showBackBtn(!isSearchingForTheOnlyOne());

        if ( ! isSearchingForTheOnlyOne() ) {
            mListView = (ListView)this.findViewById(R.id.strlist);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
                {
                    if (DevListActivity.this.mAdapter.getItem(position) == null) {
                        return;
                    }

                    // Check if the camera is exist
                    if ( FindCameraInExistList(mAdapter.getItem(position)) >= 0 ) {
                        // The app's camera list is checked again at click time; a known camera
                        // gets a toast and the screen stays open.
                        DialogUtil.showToast(DevListActivity.this, R.string.camera_exist);
                        return;
                    }

                    Intent result = new Intent();

                    result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The chosen ID goes back to the caller as "selection" with RESULT_OK.
                    result.putExtra("selection", DevListActivity.this.mAdapter.getItem(position));

                    setResult(RESULT_OK, result);
                    finish();
                }

            });
            mAdapter = new DevListAdapter(this, mSearched);
            mListView.setAdapter(mAdapter);
        }

        startSearch();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the search through stopSearch, which can itself finish the
		// activity with a result.
		stopSearch(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
        // In single-ID mode back does not close the screen; the task is moved to the background
        // instead.
        if ( ! isSearchingForTheOnlyOne() )
            super.onBackPressed();
        else
            moveTaskToBack(false);
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        // Both items restart the search; startSearch ignores the call while one is running.
        switch (id) {
            case R.id.apply:
                startSearch();
                break;

            case R.id.hint_right:
                startSearch();
                break;

            default:
        }

        return true;
    }

    boolean isSearchingForTheOnlyOne()
    {
        return mSearchDID != null;
    }

    public void adjustIconSize()
    {
        RelativeLayout lIcon = (RelativeLayout)findViewById(R.id.layout_header);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The header takes half the screen height, e.g. a 1920 px tall display gives 960 px.
        LinearLayout.LayoutParams param_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(size.y * 0.5f));

        if(lIcon != null) {
            lIcon.setLayoutParams(param_view);
        }
    }

    public void showBackBtn(boolean rolloback)
    {
        toolbar = (Toolbar) findViewById(R.id.toptoolbar);
        toolbar.setTitle(R.string.add_alronix);
        toolbar.setNavigationIcon(R.drawable.ic_previous); //add back button
        setSupportActionBar(toolbar); //setup action bar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Linear scan with Util.CompareDID that returns the index or -1. With three entries and a
     * match at index 1 the loop breaks at 1; with no match, i ends at 3, equal to count, so the
     * result is -1.
     */
    int FindCameraInSearchedList(String did)
	{
		int i, count = mSearched.size();
		for ( i = 0; i < count; i++  ) {
			if ( Util.CompareDID(mSearched.get(i), did) )
				break;
		}

		return i >= count ? -1 : i;
	}
    
    /**
     * Same scan over the app's camera list, which is fetched again on every pass.
     */
    int FindCameraInExistList(String did)
    {
		JCameraApp app = (JCameraApp)getApplication();
    	int i = 0, count = app.GetCameraList().size();
    	for ( i = 0; i < count; i++  ) {
    		JCamera camera = app.GetCameraList().get(i);
    		if ( Util.CompareDID(camera.getDID(), did) )
    			break;
    	}
    	
    	return i >= count ? -1 : i;
    }

	/**
	 * Only refreshes the list; in single-ID mode there is no adapter and nothing happens.
	 */
	void ShowCameraSearchResult()
	{
		if ( mAdapter != null ) {
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}
	}

	public void showRightBtn(boolean b, int resid)
	{
		// Only visibility changes, and resid is not read; nothing happens if the layout is absent.
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_apply);
		if ( layout != null )
			layout.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears earlier results and registers mSearchHandler before the native search starts, so no
	 * notification is missed. Single-ID mode passes 55000 and shows a 60-second countdown; list
	 * mode passes 3000 and shows the header with a centered progress indicator.
	 */
	void startSearch()
	{
        if ( mSearchEnabled == false ) {
			mSearched.clear();

			showRightBtn(false, 0);
			JniIntf.set_search_notifier(mSearchHandler);
			setHintText(R.string.waitforsearch);

			if ( isSearchingForTheOnlyOne() ) {
				JniIntf.native_search_start(0, 55000);
				showWaitTick(true, 60);
			}
			else {
				JniIntf.native_search_start(0, 3000);

				findViewById(R.id.layout_list).setVisibility(View.GONE);
				findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
				showCenterProgressbar(true);
			}

			mSearchEnabled = true;
		}
	}

	void stopSearch(boolean outOfTime)
	{
		if ( mSearchEnabled ) {
			JniIntf.native_search_stop();
			
			// The notifier is cleared only if it is still this handler, so one registered since by
			// another screen is left in place.
			if ( JniIntf.get_search_notifier() == mSearchHandler )
				JniIntf.set_search_notifier(null);
			
			// Single-ID mode always finishes: RESULT_OK with "theonlyone" set to the target ID if
			// it was found, otherwise result code 100.
			if ( isSearchingForTheOnlyOne() ) {
				showWaitTick(false, 0);
				if ( mSearched.size() > 0 && FindCameraInSearchedList(mSearchDID) >= 0  ) {
					Intent result = new Intent();
					result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					result.putExtra("theonlyone", mSearchDID);
					setResult(RESULT_OK, result);
					finish();
				}
				else {
					Intent result = new Intent();
					result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					setResult(100, result);
					finish();
				}
			}
			else {
				showCenterProgressbar(false);

				// List mode: no result shows the header with a hint; exactly one result is
				// returned at once as "theonlyone" without asking; two or more show the list.
				if ( mSearched.size() <= 0 ) {
					findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_list).setVisibility(View.GONE);
					
					setHintText(R.string.nodevfound);
				}
				else if ( mSearched.size() == 1 ) {
					Intent result = new Intent();
					result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					result.putExtra("theonlyone", mAdapter.getItem(0));
					setResult(RESULT_OK, result);
					finish();
				}
				else {
					findViewById(R.id.layout_header).setVisibility(View.GONE);
					findViewById(R.id.layout_list).setVisibility(View.VISIBLE);

					ShowCameraSearchResult();
					setHintText(R.string.choosedev);
				}
			}
			
			// Runs on every path, including those that called finish, so the flag is always
			// cleared.
			showRightBtn(true, R.string.search_again);
			mSearchEnabled = false;
		}
	}
	
	/**
	 * updateWaitTick is called right away so the starting value appears before the first tick.
	 */
	void showWaitTick(boolean enabled, int seconds)
	{
		mShowWaitTick = enabled;
		mWaitTick = seconds;
		if ( enabled ) {
			startTimer(1000, 1000);
			updateWaitTick();
		}
		else {
			stopTimer();
		}
	}
	
	void updateWaitTick()
	{

		// Two-digit and zero-padded: 60 shows "60", 7 shows "07".
		String text = String.format("%02d", mWaitTick);
		((TextView)findViewById(R.id.text_wait)).setText(text);
	}
	
	@Override
	protected void onTimer()
	{
		// Each tick lowers the count by one. Starting from 60, the 15th tick reaches 45 and
		// empties mSearched, so IDs found before then do not count; the 60th tick reaches 0 and
		// ends the search. Ticks outside the countdown go to the base class.
		if ( mShowWaitTick ) {
			--mWaitTick;
			
			if ( mWaitTick > 0 ) {
				updateWaitTick();
				if ( mWaitTick == 45 ) 
					mSearched.clear();
			}
			else {
				stopSearch(true);
			}
		}
		else {
			super.onTimer();
		}
	}
    
	//////////////////////////////////////////////////////////////////////////
    // Device list view control
    //
	static class DevListAdapter extends ArrayAdapter<String> {
    	public DevListAdapter(Activity activity, List<String> dids) {
    		super(activity, 0, dids);
		}
		
		public final class ViewHolder {
    		public TextView text;
		}
		
	    /**
	     * Returns the text before the first '-', e.g. "ABC-123" gives "ABC"; it returns null if
	     * the ID is null, has no '-', or starts with one.
	     */
	    public String exractSecInfoFromDid(String uid) {
	    	if ( uid != null ) {
    	    	int pos = uid.indexOf('-');
    	    	if ( pos > 0 ) {
    	    		return uid.substring(0, pos);
    	    	}
	    	}
    	    
	    	return null;
	    }

		public View getView(int position, View convertView, ViewGroup parent) {	    	
			Activity activity = (Activity) getContext();
			
		    ViewHolder holder;
		    
		    if (convertView == null) {
		    	LayoutInflater inflator = activity.getLayoutInflater();
		    	convertView = inflator.inflate(R.layout.tzitem, null);
		    	
		    	holder = new ViewHolder();
		    	holder.text = (TextView) convertView.findViewById(R.id.text_label);
	        
	        	convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        String did = getItem(position);
	        String secInfo = exractSecInfoFromDid(did);
	        // Each row shows only that prefix, so an ID without a '-' appears as an empty row.
	        holder.text.setText(secInfo);
	        
	        return convertView;
		}
		
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	}
}
