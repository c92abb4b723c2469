/*
 * Reads the phone's Wi-Fi state. The constructor caches the current connection through
 * getConnectionInfo, and getSSID, getWifiStatus and getCurrentEncryptString all answer from that
 * cached WifiInfo, so a caller that wants fresh answers calls getConnectionInfo first.
 * getCurrentEncryptString also matches the cached name against the latest scan results to read the
 * network's security.
 */
package com.alronix.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi connection as the wizard needs it. The getters answer from the connection read
 * by the constructor or the last getConnectionInfo.
 */
public class WifiManagerUtil {

    private final WifiManager mWifiManager;
    /**
     * Changed only by getConnectionInfo, so it keeps the connection as it was at the last call.
     */
    private WifiInfo mWifiInfo = null;

    public WifiManagerUtil(Context context) {
        // The service is looked up through the application context, not the context passed in.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        getConnectionInfo();
    }

    public WifiInfo getConnectionInfo() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo;
    }

    /**
     * True when Wi-Fi is on and the phone is on a network.
     */
    public boolean getWifiStatus() {
        // Both checks are needed because Wi-Fi can be on with no network joined, which getSSID
        // reports as null.
        return mWifiManager.isWifiEnabled() && getSSID() != null;
    }

    /**
     * The network's name without the quotes Android puts around it; null when on no network.
     */
    public String getSSID() {
        String ssid = mWifiInfo != null ? mWifiInfo.getSSID() : null;
        // Android gives "<unknown ssid>" when the name cannot be read, so that value counts as no
        // network, the same as null or empty.
        if (ssid == null || ssid.isEmpty() || ssid.equals("<unknown ssid>"))
            return null;
        // Example: "\"Home\"" becomes Home. The length check keeps a lone quote, which both starts
        // and ends with a quote, from being cut. A name not wrapped in quotes is returned
        // unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /**
     * The network's security in WLANInfo.GetEncryptStr's words ("None", "WEP", "WPA/TKIP",
     * "WPA2/AES"...), read from the scan result of that name; null when none has it.
     */
    public String getCurrentEncryptString() {
        String ssid = getSSID();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (ssid == null || results == null)
            return null;
        // The first scan result with the same name decides, and later ones with that name are not
        // looked at.
        for (ScanResult r : results) {
            if (ssid.equals(r.SSID)) {
                String cap = r.capabilities != null ? r.capabilities : "";
                // WEP is tested first, so a capability string naming WEP wins over any WPA mention
                // in it.
                if (cap.contains("WEP"))
                    return "WEP";
                // RSN is WPA2's name in newer capability strings.
                String wpa = (cap.contains("WPA2") || cap.contains("RSN")) ? "WPA2" : cap.contains("WPA") ? "WPA" : null;
                if (wpa == null)
                    return "None";
                // Example: "[WPA2-PSK-CCMP][ESS]" gives WPA2/AES and "[WPA-PSK-TKIP]" gives
                // WPA/TKIP. Any WPA string without CCMP counts as TKIP.
                return wpa + (cap.contains("CCMP") ? "/AES" : "/TKIP");
            }
        }
        // Also null when the joined network is not in the latest scan results.
        return null;
    }
}
