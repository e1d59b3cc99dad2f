/*
 * Backs a device-details screen. It reads the selected device from the JdDeviceManager singleton
 * and hands it to the view, and it renames the device through an asynchronous JdPlayRequest whose
 * callback reports back to the same view. Timeout, failure and offline messages are loaded once in
 * the constructor, so each callback can reuse them. Results reach the view only through its
 * callback methods, and no method returns a value.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;

public class JdDeviceDetailsPresenter implements JdDeviceDetailsContract.Presenter {

    private static final String TAG = "JdDeviceDetailsPresenter";

    /**
     * These messages are resolved from resources at construction. The callbacks pass them to
     * onOperationFail with code -2 for timeout, -1 for failure and -3 for offline.
     */
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    /**
     * Overwritten on every getJdDeviceInfo call, and null whenever the manager has no selected
     * device.
     */
    private JdDeviceInfo mJdDeviceInfo;
    private Context mContext;
    private JdDeviceDetailsContract.View mView;

    public JdDeviceDetailsPresenter(Context mContext, JdDeviceDetailsContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;

        mTimeOut = this.mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = this.mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = this.mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void getJdDeviceInfo() {
        // The selection is read afresh on each call rather than reused from the field, so repeated
        // calls follow any change of selection.
        mJdDeviceInfo = JdDeviceManager.getInstance(mContext).getSelectedDevice();
        if (mJdDeviceInfo != null) {
            mView.onGetJdDeviceInfoSuccess(mJdDeviceInfo);
        } else {
            // Having no selected device is reported as a generic failure with code -1, using a
            // separate get_device_fail message.
            mView.onOperationFail(-1, mContext.getResources().getString(R.string.get_device_fail));
        }
    }

    @Override
    public void setDeviceName(String deviceName) {
        reNameDevice(deviceName);
    }

    /**
     * 重命名设备
     *
     * @param deviceName
     */
    private void reNameDevice(String deviceName) {
        // The name is passed as the request payload unchanged, and nothing here checks it for null
        // or empty.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_DEVICE_NAME, deviceName, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent event) {
                // onSuccess only means a reply arrived. The event's isSuccess flag decides between
                // the success callback and a -1 failure.
                if (event.isSuccess()) {
                    mView.onSetDeviceNameSuccess();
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
        }).doRequest();
    }

}
