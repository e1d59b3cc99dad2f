/*
 * Presenter/View contract for sending Wi-Fi credentials to a device by sound wave; a success
 * carries the device's uuid.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdPlayNetConfigContract {

    interface Presenter {
        void sendNetConfig(String ssid, String password);

        void onDestroy();
    }

    interface View {
        void onNetConfigFail(int code, String msg);

        void onSoundWaveStart(int duration);

        void onSoundWaveEnd();

        void onNetConfigSuccess(String uuid);
    }
}
