/*
 * Sends smart-account login, logout and login-info commands to the device through JdPlayRequest
 * and maps each outcome to a view callback. All three requests use the device payload type and
 * differ only in command and payload. Each callback set follows one scheme. A code of zero or more
 * is success, and a negative code goes to the fail method with the event data. The request's
 * disconnect, timeout and failure cases map to -3, -2 and -1, with messages loaded once in the
 * constructor.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;

import org.json.JSONObject;

public class JdSmartLoginPresenter implements JdSmartLoginContract.Presenter {

    private Context mContext;
    private JdSmartLoginContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdSmartLoginPresenter(Context context, JdSmartLoginContract.View view) {
        mContext = context;
        mView = view;

        // Loaded once here so every callback reuses the same resource text.
        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void login(String vendor, String usr, String pwd){
        try{
            // The payload is a JSON object of vendor, usr and pwd, e.g.
            // {"vendor":"v","usr":"u","pwd":"p"}.
            JSONObject jobj =new JSONObject();
            jobj.put("vendor", vendor);
            jobj.put("usr", usr);
            jobj.put("pwd", pwd);
            new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SMART_LOGIN, jobj.toString(),
                    new JdplayCallback() {
                @Override
                public void onSuccess(JdplayEvent data) {
                    // Any non-negative code counts as success, unlike the register and share
                    // presenters, which need exactly 0.
                    if (data.getCode() >= 0) {
                        mView.onLoginSuccess();
                    } else {
                        mView.onLoginFail(data.getCode(), data.getData());
                    }
                }

                @Override
                public void onDeviceDisConnected() {
                    mView.onLoginFail(-3,mOff_Line);
                }

                @Override
                public void onTimeOut() {
                    mView.onLoginFail(-2,mTimeOut);
                }

                @Override
                public void onFail() {
                    mView.onLoginFail(-1,mOperation_Fail);
                }
            }).doRequest();

        }catch (Exception e){
            // A JSON error lands here, so no request is sent and the view gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    public void logout(String deviceUUID){
        // The payload is the raw device UUID string, not JSON; getLoginInfo sends it the same way.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SMART_LOGOUT, deviceUUID, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent data) {
                if (data.getCode() >= 0) {
                    mView.onLogoutSuccess();
                } else {
                    mView.onLogoutFail(data.getCode(), data.getData());
                }
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onLogoutFail(-3,mOff_Line);
            }

            @Override
            public void onTimeOut() {
                mView.onLogoutFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onLogoutFail(-1,mOperation_Fail);
            }
        }).doRequest();
    }

    @Override
    public void getLoginInfo(String deviceUUID){
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SMART_LOGINFO, deviceUUID, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent data) {
                if (data.getCode() >= 0) {
                    // On success the event data itself is the login info handed to the view.
                    mView.onLoginInfo(data.getData());
                } else {
                    mView.onGetLoginInfoFail(data.getCode(), data.getData());
                }
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onGetLoginInfoFail(-3,mOff_Line);
            }

            @Override
            public void onTimeOut() {
                mView.onGetLoginInfoFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onGetLoginInfoFail(-1,mOperation_Fail);
            }
        }).doRequest();
    }
}
