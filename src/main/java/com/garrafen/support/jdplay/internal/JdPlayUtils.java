/*
 * Network and URL helpers for the JdPlay SDK. activeNetwork reads the system's active network, and
 * isWifiActive and isConnectingToInternet build on it. getWIFISSID asks WifiManager only after
 * isWifiActive passes. md5 and convertDmsUrl hand off to other classes.
 */
package com.garrafen.support.jdplay.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.sdk.JdSmartRegisterPresenter;

public class JdPlayUtils {

    /**
     * Null when the system has no connectivity service or no active network, so every caller
     * checks for null.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs a connected network whose type is Wi-Fi; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks only that the active network is connected, of any type.
        return info != null && info.isConnected();
    }

    /**
     * Null when not on Wi-Fi.
     */
    public static String getWIFISSID(Context context) {
        if (!isWifiActive(context)) {
            return null;
        }
        // Taken from the application context, so the manager holds no activity context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public static String md5(String text) {
        // Delegates to JdSmartRegisterPresenter.md5.
        return JdSmartRegisterPresenter.md5(text);
    }

    /**
     * The URL under which the SDK's media server offers a local file to the device.
     */
    public static String convertDmsUrl(String localPath) {
        return JdPlay.dmsPathToUrl(localPath);
    }
}
