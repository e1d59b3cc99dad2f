/*
 * Presenter/View contract for one device's details. getJdDeviceInfo answers with a JdDeviceInfo,
 * setDeviceName with a bare success, and failures come through onOperationFail.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

public interface JdDeviceDetailsContract {

    interface Presenter {
        void getJdDeviceInfo();

        void setDeviceName(String deviceName);
    }

    interface View {
        void onGetJdDeviceInfoSuccess(JdDeviceInfo info);

        void onOperationFail(int code, String msg);

        void onSetDeviceNameSuccess();
    }
}
