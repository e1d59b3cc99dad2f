package com.philips.lighting.hue.sdk.wrapper;

import android.util.Log;

/** The SDK's log, written to the Android log. */
public class HueLog {

    /**
     * Passes straight to Log.w, with no filtering of its own.
     */
    public static void w(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void e(final String tag, final String message) {
        Log.e(tag, message);
    }
}
