/*
 * A lazily created singleton holding one update callback. Each request captures the callback
 * current at that moment, sends a device-payload JdPlay request with no value, and routes the
 * string reply according to its action.
 */
package com.garrafen.support.jdplay.sdk.manager;

import android.text.TextUtils;

import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayStringCallback;

/**
 * Firmware update of the selected device. Setting a callback asks the device whether an update
 * is out; startUpdate has the device install it.
 */
public class DeviceUpdateManager {

    private static DeviceUpdateManager sInstance;
    /**
     * The only listener; a later setUpdateCallBack replaces it.
     */
    private UpdateCallBack mUpdateCallBack;

    public static synchronized DeviceUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceUpdateManager();
        }
        return sInstance;
    }

    public void setUpdateCallBack(UpdateCallBack callBack) {
        mUpdateCallBack = callBack;
        // Setting a callback starts the update check at once, so the check's answer goes to this
        // callBack.
        request(JdPlay.DEVICE_CHECK_UPDATE);
    }

    /** Drops callBack if it is the one set, so the manager holds no screen that has gone. */
    public void removeUpdateCallBack(UpdateCallBack callBack) {
        if (mUpdateCallBack == callBack) {
            mUpdateCallBack = null;
        }
    }

    public void startUpdate() {
        request(JdPlay.DEVICE_START_UPDATE);
    }

    private void request(final int action) {
        // Captured when the request starts, so a callback set or removed later does not change
        // where this request's answer goes.
        final UpdateCallBack callBack = mUpdateCallBack;
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, action, null, new JdplayStringCallback() {
            @Override
            public void onSuccess(String info) {
                // A start-update reply is passed on as a message whatever its text. For the check,
                // an empty or null reply means no update, and any other text goes to onHasUpdate
                // as it is.
                if (action == JdPlay.DEVICE_START_UPDATE) {
                    callBack.onUpdateMsg(info);
                } else if (TextUtils.isEmpty(info)) {
                    callBack.onNoUpdate();
                } else {
                    callBack.onHasUpdate(info);
                }
            }

            @Override
            public void onFail() {
                // Failure and timeout share onUpdateMsg with the start-update reply, each with its
                // own fixed text.
                callBack.onUpdateMsg("操作失败");
            }

            @Override
            public void onTimeOut() {
                callBack.onUpdateMsg("请求超时");
            }

            @Override
            public void onDeviceDisConnected() {
                callBack.onNoDevice();
            }
        }).doRequest();
    }

    /**
     * onNoUpdate and onHasUpdate are reached only from the check. onUpdateMsg carries start-update
     * replies and the failure and timeout texts of either request.
     */
    public interface UpdateCallBack {
        void onUpdateMsg(String msg);

        void onNoDevice();

        void onNoUpdate();

        void onHasUpdate(String msg);
    }
}
