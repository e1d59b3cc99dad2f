/*
 * Turns the device screen on or off and reads back its shutdown status, each as one asynchronous
 * JdPlayRequest whose outcome goes to the view. Both methods map the callback outcomes to the same
 * view calls. A rejected event or a failure gives code -1 with the operation-failed text. A
 * timeout gives -2 with the timeout text, and a disconnected device gives -3 with the offline
 * text. The three messages are read from resources once in the constructor, so the context must be
 * usable at construction.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;
import com.garrafen.support.jdplay.request.JdplayStringCallback;

public class JdOnOffPresenter implements JdOnOffContract.Presenter {
    private static final String TAG = "JdOnOffPresenter";
    private JdOnOffContract.View mView;
    private Context mContext;

    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    /**
     * The callbacks only read the three cached strings, so they do not use the context after
     * construction.
     */
    public JdOnOffPresenter(Context context, JdOnOffContract.View mView) {
        this.mContext = context;
        this.mView = mView;
        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void powerOnOrOff(final boolean isShow) {
        // isShow true sends "screenOn" and false sends "screenOff". Both share the same callback
        // mapping.
        JdPlayRequest playRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_DEVICE_STATUS, isShow ? "screenOn" : "screenOff", new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent event) {
                // The request can complete but still carry a rejected event. That case is reported
                // exactly like onFail, with code -1.
                if (event.isSuccess()) {
                    mView.onSwitchOnOrOffSuccess();
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }

            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2, mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1, mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3, mOff_Line);
            }
        });
        playRequest.doRequest();
    }

    @Override
    public void queryDeviceStatus() {
        // The payload is null because this query carries no argument.
        JdPlayRequest playRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_SHUTDOWN_STATUS, null, new JdplayStringCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty or null result is reported as an operation failure, not as a status.
                if (!TextUtils.isEmpty(result)) {
                    // The result is parsed as an integer and only the value 1 passes true to
                    // onDeviceStatus. For example "1" gives true, while "0" or "2" give false.
                    mView.onDeviceStatus(Integer.parseInt(result) == 1);
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }

            }

            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2, mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1, mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3, mOff_Line);
            }
        });
        playRequest.doRequest();
    }
}
