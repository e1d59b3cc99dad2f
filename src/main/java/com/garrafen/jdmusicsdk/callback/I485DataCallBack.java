/*
 * Receives incoming data as one string through onReceiverData.
 */
package com.garrafen.jdmusicsdk.callback;

public interface I485DataCallBack {
    void onReceiverData(String str);
}
