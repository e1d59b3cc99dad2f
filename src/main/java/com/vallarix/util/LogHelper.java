/*
 * Forwards debug messages to the Android log under the given tag.
 */
package com.vallarix.util;

import android.util.Log;

public class LogHelper {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
