/*
 * Sets up the shared JdPlay service for the app. initialize registers a screen on/off receiver,
 * builds a user agent and a random user ID, then calls JdPlay init followed by start. getVersion
 * and setDebugLevel pass straight through to JdPlay's static methods. Callers reach the manager
 * through getInstance, which creates one instance lazily.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.garrafen.support.jdplay.api.JdPlay;

import java.util.Random;

public class JdPlayManager {

    private static final String TAG = "JdPlayManager";
    private Context mContext;
    private static JdPlayManager mInstance;

    public static JdPlayManager getInstance() {
        if (mInstance == null) {
            mInstance = new JdPlayManager();
        }
        return mInstance;
    }

    public void initialize(Context context) {

        mContext = context;

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);

        // Fallback user agent, kept if the package lookup below throws.
        String userAgent = "com.example.test/V1.0 (Phone; Android19)";
        try {
            // Built as package/versionCode (Phone; AndroidN) from the live package info and SDK
            // level, e.g. versionCode 3 on SDK 28 gives "<package>/3 (Phone; Android28)".
            userAgent = mContext.getPackageName() + "/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + " (Phone; Android" + Build.VERSION.SDK_INT + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // nextInt(999999) yields 0 to 999998, so the ID lies between 9000000 and 9999998 and
        // always has seven digits; a new one is drawn on every initialize call.
        String userID = String.valueOf((new Random().nextInt(999999) + 9000000));
        Log.d(TAG, "initialize: userID=" + userID);
        // JdPlay receives the context, ID and agent here, before start is called below.
        JdPlay.getInstance().init(mContext, userID, userAgent, 0);

        JdPlay.getInstance().start();
    }

    public String getVersion() {
        return JdPlay.getVersion();
    }
    public void setDebugLevel(int level) {
        JdPlay.setDebugLevel(level);
    }

}
