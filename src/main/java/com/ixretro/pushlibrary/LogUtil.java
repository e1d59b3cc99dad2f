/*
 * Forwards to Android's Log; LOGE ignores its flag and writes at error level.
 */
package com.ixretro.pushlibrary;

import android.util.Log;

/**
 * The push library's log.
 */
public class LogUtil {

    public static void LOGE(String tag, String msg, boolean flag) {
        Log.e(tag, msg);
    }

    public static void LOGI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
