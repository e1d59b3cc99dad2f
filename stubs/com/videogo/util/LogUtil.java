package com.videogo.util;

import android.util.Log;

/** The camera SDK's logger. */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
