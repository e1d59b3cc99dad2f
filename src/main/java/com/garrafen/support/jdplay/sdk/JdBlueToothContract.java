/*
 * Presenter/View contract for the device's Bluetooth name and password. Each set or get has a
 * matching View success callback, and failures go to onOperationFail.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdBlueToothContract {

    interface Presenter {
        void setBluetoothName(String name);

        void getBluetoothName();

        void setBuetoothPwd(String pwd);

        void getBluetoothPWd();
    }

    interface View {
        void onOperationFail(int code, String msg);

        void onSetNameSuccess();

        void onGetBluetoothNameSuccess(String name);

        void onSetPwdSuccess();

        void onGetBluetoothPwdSuccess(String pwd);
    }
}
