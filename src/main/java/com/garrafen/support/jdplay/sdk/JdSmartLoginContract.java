/*
 * Presenter/View contract for a device account. login takes a vendor, a user and a password, while
 * logout and getLoginInfo take a device uuid. Each has its own success and failure callbacks.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdSmartLoginContract {

    interface Presenter {
        void login(String vendor, String usr, String pwd);

        void logout(String deviceUUID);

        void getLoginInfo(String deviceUUID);
    }

    interface View {
        void onLoginSuccess();

        void onLoginFail(int code, String msg);

        void onLogoutSuccess();

        void onLogoutFail(int code, String msg);

        void onLoginInfo(String info);

        void onGetLoginInfoFail(int code, String msg);
    }
}
