// Stand-in for the callback of the device's music player service (another program, bound over AIDL):
// the service answers a call, or reports a playback event, with a code and two strings.
package com.garrafen.support.jdbase;

public interface JdbaseCallback {
    void onResult(int code, String data1, String data2);
}
