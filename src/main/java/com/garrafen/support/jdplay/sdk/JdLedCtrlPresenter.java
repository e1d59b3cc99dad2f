/*
 * Reads and sets the device LED brightness and night mode, each call issuing one asynchronous
 * JdPlayRequest whose callback reports to the view. Queries return the value as a decimal string
 * that is parsed here. Setters send the value as a decimal string and check the event's isSuccess
 * flag. Night mode is written as 1 for on and 0 for off, and only a read of 1 counts as on. Every
 * timeout, failure or disconnect goes to onOperationFail with -2, -1 or -3 and a message loaded in
 * the constructor.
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

public class JdLedCtrlPresenter implements JdLedCtrlContract.Presenter {

    private static final String TAG = "JdLedCtrlPresenter";
    private Context mContext;
    private JdLedCtrlContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdLedCtrlPresenter(Context context, JdLedCtrlContract.View view) {
        this.mContext = context;
        this.mView = view;

        mTimeOut = this.mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = this.mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = this.mContext.getResources().getString(R.string.on_device_off);
    }

    /**
     * 查询亮度
     */
    @Override
    public void queryLedBrigth() {
        // The brightness query sends no payload, and the value arrives as text in onSuccess.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_LED_BRIGHT, null, new JdplayStringCallback() {
            @Override
            public void onSuccess(String content) {
                // An empty reply is a -1 failure, not a brightness of zero.
                if (TextUtils.isEmpty(content)) {
                    mView.onOperationFail(-1, mOperation_Fail);
                } else {
                    // The reply must be a plain decimal integer such as "80". Any other text makes
                    // Integer.valueOf throw NumberFormatException before the view is called.
                    Integer brigth = Integer.valueOf(content);
                    mView.onLedBrigth(brigth);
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
        }).doRequest();
    }

    /**
     * 查询当前模式
     */
    @Override
    public void queryLedMode() {
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_LED_MODE, null, new JdplayStringCallback() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    mView.onOperationFail(-1, mOperation_Fail);
                } else {
                    // Only 1 means night mode is on: "1" gives true, while "0" or any other number
                    // gives false. Non-numeric text throws, as in queryLedBrigth.
                    int mode = Integer.valueOf(content);
                    mView.onLedNigthMode(mode == 1 ? true : false);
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
        }).doRequest();
    }

    /**
     * 设置灯光亮度
     *
     * @param value
     */
    @Override
    public void setLedBrigth(int value) {
        // The brightness is sent as its decimal text, so 50 becomes "50". No range is enforced
        // here.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_LED_BRIGHT, value + "", new JdplayCallback() {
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

            @Override
            public void onSuccess(JdplayEvent result) {
                // A reply flagged unsuccessful is reported like onFail, with code -1.
                if (result.isSuccess()) {
                    mView.onSetLedBrigthSuccess();
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        }).doRequest();
    }

    /**
     * 开启夜灯模式
     *
     * @param enable
     */
    @Override
    public void openLedNigthMode(boolean enable) {
        // true is sent as "1" and false as "0", the same encoding queryLedMode reads back.
        int value = enable ? 1 : 0;
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_LED_MODE, value + "", new JdplayCallback() {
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

            @Override
            public void onSuccess(JdplayEvent result) {
                // As with brightness, the isSuccess flag decides between the success callback and
                // a -1 failure.
                if (result.isSuccess()) {
                    mView.onSetLedNigthModeSuccess();
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        }).doRequest();
    }

}
