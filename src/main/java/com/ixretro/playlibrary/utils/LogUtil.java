/*
 * Passes the tag and message straight to Android's Log at info or error level.
 */
package com.ixretro.playlibrary.utils;

import android.util.Log;

/**
 * The player library's log.
 */
public class LogUtil {

    public static void LOGI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
