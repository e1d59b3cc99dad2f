/*
 * Presenter/View contract for reporting a device share result and quitting a shared home. Each
 * takes a JSON string and has its own success and failure callbacks.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdSmartShareContract {

    interface Presenter {
        void notifyShareResult(String deviceId, String jsonStr);

        void quitShareHome(String jsonStr);
    }

    interface View {
        void onNotifyShareSuccess();

        void onNotifyShareFail(int code, String msg);

        void onQuitShareSuccess();

        void onQuitShareFail(int code, String msg);
    }
}
