/*
 * Generic outcome callback: success without data, or failure with a tip.
 */
package com.garrafen.jdmusicsdk.callback;

public interface JdCallBack {
    void onSuccess();
    void onFail(String tip);

}
