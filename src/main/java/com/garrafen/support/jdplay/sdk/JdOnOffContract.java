/*
 * Presenter/View contract for switching the device on or off and reading whether it is on.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdOnOffContract {

    interface Presenter {
        void powerOnOrOff(boolean on);

        void queryDeviceStatus();
    }

    interface View {
        void onSwitchOnOrOffSuccess();

        void onOperationFail(int code, String msg);

        void onDeviceStatus(boolean on);
    }
}
