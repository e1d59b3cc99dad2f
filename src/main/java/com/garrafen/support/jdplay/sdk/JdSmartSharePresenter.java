/*
 * Sends two sharing commands to the device through JdPlayRequest. notifyShareResult forwards a
 * share result, and quitShareHome asks to leave a shared home. Each passes the caller's JSON
 * string unchanged as the payload. Results go to the view: only code 0 is success, and other codes
 * go to the fail method with the event data. Disconnect, timeout and failure become -3, -2 and -1,
 * with messages loaded in the constructor.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;

public class JdSmartSharePresenter implements JdSmartShareContract.Presenter {

    private Context mContext;
    private JdSmartShareContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdSmartSharePresenter(Context context, JdSmartShareContract.View view) {
        mContext = context;
        mView = view;

        // Read once so every callback reuses the same resource text.
        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void notifyShareResult(String deviceId, String jsonStr){
        // jsonStr is sent as given; its contents are not checked here.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SHARE_RESULT, jsonStr, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent data) {
                // Code 0 is the only success value; any other code, negative or positive, is
                // reported as a failure, and quitShareHome follows the same rule.
                if (data.getCode() == 0) {
                    mView.onNotifyShareSuccess();
                } else {
                    mView.onNotifyShareFail(data.getCode(), data.getData());
                }
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onNotifyShareFail(-3,mOff_Line);
            }

            @Override
            public void onTimeOut() {
                mView.onNotifyShareFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onNotifyShareFail(-1,mOperation_Fail);
            }
        }).doRequest();
    }

    @Override
    public void quitShareHome(String jsonStr){
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_QUIT_SHARE, jsonStr, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent data) {
                if (data.getCode() == 0) {
                    mView.onQuitShareSuccess();
                } else {
                    mView.onQuitShareFail(data.getCode(), data.getData());
                }
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onQuitShareFail(-3,mOff_Line);
            }

            @Override
            public void onTimeOut() {
                mView.onQuitShareFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onQuitShareFail(-1,mOperation_Fail);
            }
        }).doRequest();
    }

}
