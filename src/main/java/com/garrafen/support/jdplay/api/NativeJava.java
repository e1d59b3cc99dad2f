/*
 * Thin static bridge to a native library: each public method logs its call under the SL-NativeJava
 * tag, then calls a matching native function and, for the IP list, returns that function's string.
 */
package com.garrafen.support.jdplay.api;

import android.util.Log;

public class NativeJava {
    private static final String TAG = "SL-NativeJava";

    public static String getIPList() {
        String ip = nativegetIPList();
        Log.d(TAG, "getIPList ip="+ip);
        return ip;
    }

    public static void startMosquitto() {
        Log.d(TAG, "startMosquitto");
        nativeStart();
    }

    public static void stopMosquitto() {
        Log.d(TAG, "stopMosquitto");
        nativeStop();
    }

    private static native void nativeStart();

    private static native void nativeStop();

    private static native String nativegetIPList();

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("jdplay2");
    }
}
