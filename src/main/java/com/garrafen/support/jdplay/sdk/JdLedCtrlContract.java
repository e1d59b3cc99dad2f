/*
 * Presenter/View contract for the device's LED. Brightness and night mode each have a query,
 * answered by onLedBrigth or onLedNigthMode, and a set with its own success callback.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdLedCtrlContract {

    interface Presenter {
        void queryLedBrigth();

        void queryLedMode();

        void setLedBrigth(int value);

        void openLedNigthMode(boolean enable);
    }

    interface View {
        void onOperationFail(int code, String msg);

        void onLedBrigth(int brigth);

        void onLedNigthMode(boolean on);

        void onSetLedBrigthSuccess();

        void onSetLedNigthModeSuccess();
    }
}
