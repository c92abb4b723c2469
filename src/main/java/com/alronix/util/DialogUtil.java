/*
 * Static helpers for user feedback: long toasts from text or a string resource, a progress dialog
 * that the caller keeps and later passes to dismissDialog, and a centered warning alert shown only
 * when NetworkCheck reports no network.
 */
package com.alronix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alronix.pawbolife.R;
import com.midenex.util.NetworkCheck;

public class DialogUtil {

    public static void showToast(Context act, String msg){
        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context act, int id){
        Toast.makeText(act, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when act is null, so callers must handle a null handle; dismissDialog accepts
     * that null.
     */
    public static ProgressDialog showDialog(Activity act, String msg){
        if(act != null) {
            ProgressDialog pdlgProgresse = new ProgressDialog(act);
            pdlgProgresse.setMessage(msg);
            pdlgProgresse.show();
            return pdlgProgresse;
        }else{
            return null;
        }
    }

    public static void dismissDialog(ProgressDialog dlg){
        if(dlg!=null)
            dlg.dismiss();
    }

    static public void checkNetwork(Activity act) {
        if (!NetworkCheck.isNetworkAvailable(act)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(R.string.warning_networkerror);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        // Left empty; an AlertDialog button closes the dialog after its listener
                        // runs, so tapping OK just closes the warning.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dlgWarning = builder.show();
            // The message TextView exists only once the dialog has been shown, so it is looked up
            // after builder.show().
            TextView message = (TextView) dlgWarning.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);
            dlgWarning.show();
        }
    }
}
