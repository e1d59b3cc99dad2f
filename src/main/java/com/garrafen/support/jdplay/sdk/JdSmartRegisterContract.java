/*
 * Presenter/View contract for registering an account, either by vendor and app id or by email,
 * password and nickname; a success returns the email and password.
 */
package com.garrafen.support.jdplay.sdk;

public interface JdSmartRegisterContract {

    interface Presenter {
        void register(String vendor, String appId);

        void register(String vendor, String email, String psw, String nickName);
    }

    interface View {
        void onRegisterFail(int code, String msg);

        void onRegisterSuccess(String email, String psw);
    }
}
