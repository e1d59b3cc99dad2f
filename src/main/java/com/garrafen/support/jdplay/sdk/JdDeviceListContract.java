/*
 * Presenter/View contract for the device list and the selected device. The Presenter answers
 * queries directly, and the View receives the list on each change.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

import java.util.List;

public interface JdDeviceListContract {

    interface Presenter {
        void selectDevice(String deviceId);

        JdDeviceInfo getSelectedDevice();

        List<JdDeviceInfo> getDeviceList();

        String getSelectedDeviceUuid();

        void onDestroy();
    }

    interface View {
        void onJdDeviceInfoChange(List<JdDeviceInfo> devices);
    }
}
