/*
 * Reads and writes the device's Bluetooth name and password on behalf of a view. The public
 * contract methods delegate to private helpers, each of which sends one JdPlayRequest and maps its
 * callback to the view. A good reply calls a success method. A timeout, failure or disconnected
 * device calls onOperationFail with -2, -1 or -3 and a message loaded in the constructor. Two
 * callback styles are used: JdplayCallback judges success by the event's own flag, while
 * JdplayStringCallback judges it by the returned text.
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

public class JdBluetoothPresenter implements JdBlueToothContract.Presenter {

    private static final String TAG = "JdBluetoothPresenter";
    private JdBlueToothContract.View mView;
    private Context mContext;
    /**
     * Loaded once at construction so each failure callback only passes a stored string.
     */
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdBluetoothPresenter(Context context, JdBlueToothContract.View view) {
        mContext = context;
        mView = view;
        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void setBluetoothName(String name) {
        setBtName(name);
    }

    @Override
    public void getBluetoothName() {
        loadBlueToothName();
    }

    private void setBtName(final String name) {
        // Success here is the event's own flag; the reply data is not examined.
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_BT_NAME, name, new JdplayCallback() {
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
            public void onSuccess(JdplayEvent event) {
                if (event.isSuccess()) {
                    mView.onSetNameSuccess();
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        });
        // Both setters give their requests a timeout of 3000; the getters set none.
        jdPlayRequest.setTimeOut(3000);
        jdPlayRequest.doRequest();
    }

    private void loadBlueToothName() {
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_BT_NAME, null, new JdplayStringCallback() {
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
            public void onSuccess(String eventData) {
                // Any non-empty text is passed to the view as the name; an empty reply counts as
                // failure.
                if (!TextUtils.isEmpty(eventData)) {
                    mView.onGetBluetoothNameSuccess(eventData);
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        });
        jdPlayRequest.doRequest();
    }

    @Override
    public void setBuetoothPwd(String pwd) {
        setBtPwd(pwd);
    }

    @Override
    public void getBluetoothPWd() {
        loadBlueToothPwd();
    }

    private void setBtPwd(final String pwd) {
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_BT_PWD, pwd, new JdplayStringCallback() {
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
            public void onSuccess(String eventData) {
                // Success only when the device echoes back exactly the password that was sent; pwd
                // must not be null, since equals is called on it.
                if (pwd.equals(eventData)) {
                    mView.onSetPwdSuccess();
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        });
        jdPlayRequest.setTimeOut(3000);
        jdPlayRequest.doRequest();
    }

    private void loadBlueToothPwd() {
        JdPlayRequest request = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_BT_PWD, null, new JdplayCallback() {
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
            public void onSuccess(JdplayEvent event) {
                // The event's data is passed on as the password without checking that it is
                // non-empty.
                if (event.isSuccess()) {
                    mView.onGetBluetoothPwdSuccess(event.getData());
                } else {
                    mView.onOperationFail(-1, mOperation_Fail);
                }
            }
        });
        request.doRequest();
    }
}
