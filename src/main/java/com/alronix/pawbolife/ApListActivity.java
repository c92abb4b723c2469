/*
 * Links a camera's setup endpoint to a chosen Wi-Fi network through a chain of HTTP commands. On
 * start it asks for the camera info to get an ID. If an ID comes back, it requests the
 * access-point list and shows it. Picking an open network sends set_wifi at once; any other
 * network first opens a password sub-view. Every request goes through SendHttpRequest, and
 * handleHttpResponse either starts the next step or changes the sub-view, keyed by the action
 * code. mSubView, mSelectedAp and mDIDOfAP carry state between these callbacks.
 */
package com.alronix.pawbolife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alronix.uicontrols.BaseActivity;
import com.midenex.wftl.WLANInfo;
import com.midenex.widget.EditTextView;
import com.midenex.widget.GroupedTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApListActivity extends BaseActivity {
    /**
     * Sub-view codes held in mSubView; SUBVIEW_NONE hides all three layouts and is also what is
     * shown while a request is in flight.
     */
    public static final int SUBVIEW_NONE = 0;
    public static final int SUBVIEW_LIST = 1;
    public static final int SUBVIEW_INPUT = 2;
    public static final int SUBVIEW_GETFAIL = 3;

    private ListView mListView	= null;
    private ApListAdapter mAdapter	= null;
    /**
     * Backing list for mAdapter; the adapter edits this same list when it is cleared or added to.
     */
    private ArrayList<WLANInfo> mScaned	= new ArrayList<WLANInfo>();
    /**
     * Adapter index of the entry picked in the list, -1 until the first pick; doSetWifiAp and the
     * input sub-view both read it.
     */
    private int mSelectedAp = -1;
    private boolean mShowProgress = false;
    /**
     * Sub-view the user should see once no request is running; ShowProcessDialog restores it when
     * the progress indicator is hidden.
     */
    private int mSubView = SUBVIEW_NONE;
    /**
     * Camera ID parsed from the get_caminfo reply, handed back as the "didofap" extra after the
     * Wi-Fi is set.
     */
    private String mDIDOfAP = null;

    //////////////////////////////////////////////////////////////////////////
    // AP View
    //
    private Toolbar toolbar;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.aplist);

        // Set topbar content
        showBackBtn(true);

        // Add AP Ssid editbox
        GroupedTextView gTextView = (GroupedTextView)findViewById(R.id.grouped_view);
        // The ids 3 and 4 given here are the ones findViewById(3) and findViewById(4) look up
        // below, so they must stay matched; the SSID box is read-only because its text is filled
        // from the picked entry.
        gTextView.addInputBoxView(3, null, null, false);
        ((EditTextView)findViewById(3)).setDrawables(R.drawable.ic_setupwifisymbol, 0, 0, 0);
        ((EditTextView)findViewById(3)).setReadOnly();

        // Add AP password editbox
        GroupedTextView gTextView1 = (GroupedTextView)findViewById(R.id.grouped_view1);
        gTextView1.addInputBoxView(4, R.string.password, null, true);
        ((EditTextView)findViewById(4)).setDrawables(R.drawable.ic_setuppasswordsymbol, 0, 0, 0);
        ((EditTextView)findViewById(4)).enableToogleSecurity(true, R.drawable.ic_displaypassword);

        Button button = (Button)findViewById(R.id.apply);
        button.setText(R.string.next);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In the failure sub-view the button acts as retry and restarts the whole chain
                // from the ID request, not just the scan.
                if ( mSubView == SUBVIEW_GETFAIL ) {
                    switchSubView(SUBVIEW_LIST);
                    doGetDID();
                    return;
                }

                if ( mSubView == SUBVIEW_INPUT ) {
                    String input = ((EditTextView)findViewById(4)).getText();
                    // An empty password is ignored and the user stays on the input sub-view.
                    if ( input.length() <= 0 ) {
                        return;
                    }

                    doSetWifiAp(mSelectedAp, input);
                }
            }
        });

        ((TextView)findViewById(R.id.top_hint)).setText(R.string.choose_wifiap);

        mListView = (ListView)this.findViewById(R.id.strlist);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
            {
                if (mAdapter.getItem(position) == null) {
                    return;
                }

                // save the selected AP
                mSelectedAp = position;

                // Open networks need no password and are sent at once; every other encryption type
                // goes to the password sub-view first.
                if ( mAdapter.getItem(position).GetEncrypt() == WLANInfo.kWifiEncryptNone ) {
                    doSetWifiAp(mSelectedAp, null);
                    return;
                }

                // switch to input password view
                switchSubView(SUBVIEW_INPUT);
            }
        });

        mAdapter = new ApListAdapter(this, mScaned);
        mListView.setAdapter(mAdapter);

        // The list sub-view is set before the first request so that hiding the progress indicator
        // later restores the list rather than SUBVIEW_NONE.
        switchSubView(SUBVIEW_LIST);
        doGetDID();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showBackBtn(boolean enable)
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
     * From the password sub-view, back returns to the list and rescans, starting again from the ID
     * request; anywhere else it closes the activity.
     */
    @Override
    public void onBackPressed()
    {
        if ( mSubView == SUBVIEW_INPUT ) {
            switchSubView(SUBVIEW_LIST);
            doGetDID();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing when the code is already current, so repeated calls do not redo the layout or
     * reset the hint.
     */
    void switchSubView(int view)
    {
        if ( mSubView == view )
            return;

        showView(view);

        mSubView = view;
    }

    void showView(int view)
    {
        switch ( view ) {
            case SUBVIEW_NONE:
                findViewById(R.id.layout_list).setVisibility(View.GONE);
                findViewById(R.id.layout_input).setVisibility(View.GONE);
                findViewById(R.id.layout_btn).setVisibility(View.GONE);
                break;

            case SUBVIEW_LIST:
                findViewById(R.id.layout_btn).setVisibility(View.GONE);
                findViewById(R.id.layout_input).setVisibility(View.GONE);
                findViewById(R.id.layout_list).setVisibility(View.VISIBLE);

                ((TextView)findViewById(R.id.top_hint)).setText(R.string.choose_wifiap);
                break;

            case SUBVIEW_INPUT:
                findViewById(R.id.layout_list).setVisibility(View.GONE);
                findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_input).setVisibility(View.VISIBLE);

                // mSelectedAp is set by the list click before this sub-view is shown, and the
                // read-only SSID box is filled from that entry.
                WLANInfo ap = mAdapter.getItem(mSelectedAp);
                if ( ap != null ) {
                    ((EditTextView)findViewById(3)).setText(ap.GetSSID());
                }

                ((Button)findViewById(R.id.apply)).setText(R.string.next);
                ((TextView)findViewById(R.id.top_hint)).setText(R.string.inputappwd);
                break;

            case SUBVIEW_GETFAIL:
                findViewById(R.id.layout_list).setVisibility(View.GONE);
                findViewById(R.id.layout_input).setVisibility(View.GONE);
                findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);

                ((Button)findViewById(R.id.apply)).setText(R.string.retry);
                ((TextView)findViewById(R.id.top_hint)).setText(view == SUBVIEW_GETFAIL ? R.string.nowifiapfound : R.string.hint_setwififailed);
                break;
        }
    }

    /**
     * Shown state is tracked so a repeat call is a no-op, as when a chained request asks for the
     * indicator while it is already up. While shown, every sub-layout is hidden; on hide, the
     * layout for mSubView returns, which may have changed while the request ran.
     */
    void ShowProcessDialog(boolean show)
    {
        if ( mShowProgress == show )
            return;

        showCenterProgressbar(show);
        showView(show ? SUBVIEW_NONE : mSubView);

        mShowProgress = show;
    }

    //////////////////////////////////////////////////////////////////////////
    // AP list view control
    //
    static class ApListAdapter extends ArrayAdapter<WLANInfo> {
        /**
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        public ApListAdapter(Activity activity, List<WLANInfo> aps) {
            super(activity, 0, aps);
        }

        public final class ViewHolder {
            public TextView text;
        }

        /**
         * Recycled rows reuse the ViewHolder kept in the view's tag, so the label lookup happens
         * once per row view; each row shows only the SSID.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = (Activity) getContext();

            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflator = activity.getLayoutInflater();
                convertView = inflator.inflate(R.layout.tzitem, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text_label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WLANInfo apinfo = getItem(position);
            String ssid =  apinfo.GetSSID();
            holder.text.setText(ssid);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // AP handling
    //
    public static final int AP_ACTION_NONE = 0;
    public static final int AP_ACTION_GETWIFI = 1;
    public static final int AP_ACTION_SETWIFI = 2;
    public static final int AP_ACTION_GETDID = 3;
    /**
     * Base endpoint for every command; the system property, when set, replaces the default.
     */
    public static final String RequestURL = System.getProperty("camera.setup.url", "http://192.168.1.1:80/api.cgi");

    void doGetDID()
    {
        String cmd = String.format("%s?cmd=get_caminfo", RequestURL);
        SendHttpRequest(AP_ACTION_GETDID, cmd);
    }

    /**
     * Plain text search, not XML parsing: the reply must contain "caminfo", and the ID is the text
     * between the first <id> and the first </id>. For <caminfo><id>AB12</id></caminfo>, start
     * becomes the index of <id> plus 4 and the result is "AB12". A null reply, a missing tag, or
     * </id> before <id> gives null, which handleHttpResponse treats as failure.
     */
    String parseDID(String xmldata)
    {
        if ( xmldata == null )
            return null;

        if ( xmldata.contains("caminfo") == false ) {
            return null;
        }

        int start = xmldata.indexOf("<id>");
        int end = xmldata.indexOf("</id>");
        if ( start >= 0 && end > start ) {
            start += "<id>".length();
            return xmldata.substring(start, end);
        }

        return null;
    }

    void doScanAp()
    {
        String cmd = String.format("%s?cmd=get_aplist2", RequestURL);
        SendHttpRequest(AP_ACTION_GETWIFI, cmd);
    }

    /**
     * apid must be a valid adapter index. pass is only read for WEP and WPA types, so open
     * networks may pass null. The SSID and password are URL-encoded so characters such as & or
     * space do not split the query.
     */
    void doSetWifiAp(int apid, String pass)
    {
        WLANInfo ap = mAdapter.getItem(apid);

        String cmd = String.format("%s?cmd=set_wifi", RequestURL);

        String staParam = String.format("ssid=%s&w80211=1&channel=0&channel_width=0&dhcp=1&ddns=1&reboot=1", Uri.encode(ap.GetSSID()));

        String apParam;
        // All four WPA/WPA2 variants map to the same security parameters; an unknown type gives an
        // empty apParam, so the query ends with a bare &.
        switch (ap.GetEncrypt()) {
            case WLANInfo.kWifiEncryptNone:
                apParam = "security_mode=0";
                break;

            case WLANInfo.kWifiEncryptWEP:
                apParam = String.format("security_mode=1&wep_auth=1&wep_encrypt=1&wep_key=%s", Uri.encode(pass));
                break;

            case WLANInfo.kWifiEncryptWPATKIP:
            case WLANInfo.kWifiEncryptWPAAES:
            case WLANInfo.kWifiEncryptWPA2TKIP:
            case WLANInfo.kWifiEncryptWPA2AES:
                apParam = String.format("security_mode=4&wpa_alg=2&wpa_key=%s&wpa_key_renew=3600", Uri.encode(pass));
                break;

            default:
                apParam = "";
                break;
        }

        cmd += "&";
        cmd += staParam;
        cmd += "&";
        cmd += apParam;

        SendHttpRequest(AP_ACTION_SETWIFI, cmd);
    }

    /**
     * Every field is required: a missing key throws JSONException, and each numeric field is read
     * as a string, then parsed to int.
     */
    WLANInfo getWLANInfo(JSONObject jobj) throws JSONException
    {
        WLANInfo info = new WLANInfo();
        info.SetSSID(jobj.getString("ssid"));
        info.SetEncrypt(Integer.parseInt(jobj.getString("encrypt")));
        info.SetMode(Integer.parseInt(jobj.getString("mode")));
        info.SetSignal(Integer.parseInt(jobj.getString("signal")));
        info.SetState(Integer.parseInt(jobj.getString("status")));
        return info;
    }

    /**
     * Clearing through the adapter empties mScaned too; if an entry fails to parse, the entries
     * added before it stay in the list.
     */
    void updateApList(JSONArray jarray) throws JSONException
    {
        mAdapter.clear();

        for ( int i = 0; i < jarray.length(); i++ ) {
            JSONObject jobj = jarray.getJSONObject(i);
            if ( jobj != null ) {
                mAdapter.add(getWLANInfo(jobj));
            }
        }

        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Shows the progress indicator, then issues an async GET on a fresh client. Both outcomes
     * reach handleHttpResponse with the action captured here, which is how one handler tells the
     * replies apart; a success body is decoded with the platform default charset.
     */
    void SendHttpRequest(final int action, final String cmd)
    {
        ShowProcessDialog(true);

        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.get(cmd, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                String bodystr = new String(content);
                handleHttpResponse(true, action, bodystr);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error){
                handleHttpResponse(false, action, null);
            }
        });
    }

    /**
     * Drives the chain: ID reply, then scan request, then list; or pick, then set_wifi, then
     * finish. Branches that return early skip the final ShowProcessDialog(false): after a good ID
     * the scan starts with the indicator still up, and after set_wifi the activity finishes.
     */
    void handleHttpResponse(boolean ok, final int action, String response)
    {
        if ( ok ) {
            if (  action == AP_ACTION_GETWIFI ) {
                if ( response != null ) {
                    JSONArray results = null;

                    try {
                        JSONObject jObject = new JSONObject(response);
                        results = jObject.getJSONArray("ap_list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A parse failure leaves results null and, like an empty ap_list, shows the
                    // failure sub-view with its retry button.
                    if ( results == null || results.length() == 0 ) {
                        switchSubView(SUBVIEW_GETFAIL);
                    }
                    else {
                        switchSubView(SUBVIEW_LIST);

                        try {
                            updateApList(results);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if ( action == AP_ACTION_SETWIFI ) {
                // setup intent with DID
                Intent result = new Intent();
                result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The caller gets RESULT_OK with the camera ID from the first step; a failed
                // set_wifi reports result code 100 instead.
                result.putExtra("didofap", mDIDOfAP);

                setResult(RESULT_OK, result);
                finish();

                return;
            }
            else if ( action == AP_ACTION_GETDID ) {
                mDIDOfAP = parseDID(response);
                if ( mDIDOfAP == null ) {
                    switchSubView(SUBVIEW_GETFAIL);
                }
                else {
                    doScanAp();
                    return;
                }
            }
        }
        else {
            // A network failure on either fetch step shows the retry sub-view.
            if ( action == AP_ACTION_GETWIFI || action == AP_ACTION_GETDID ) {
                switchSubView(SUBVIEW_GETFAIL);
            }
            else if ( action == AP_ACTION_SETWIFI ) {
                Intent result = new Intent();
                result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                setResult(100, result);
                finish();
            }
        }

        // Reached on every path that stays on this screen, including a scan reply with a null
        // body, which leaves the current sub-view unchanged.
        ShowProcessDialog(false);
    }
}
