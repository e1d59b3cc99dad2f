/*
 * Loads the device's list of selectable modes and switches between them, each as one asynchronous
 * JdPlayRequest reporting to the view. The mode list comes back as a JSON string, which is parsed
 * into key/value maps and handed to the view together with the current mode. Switching sends the
 * mode string as given. Failures use codes -1, -2 and -3 for failed, timed-out and offline
 * requests, with messages loaded from resources in the constructor.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;
import com.garrafen.support.jdplay.request.JdplayStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JdDeviceModePresenter implements JdDeviceModeContract.Presenter {

    private static final String TAG = "JdDeviceModePresenter";

    private Context mContext;
    private JdDeviceModeContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdDeviceModePresenter(Context mContext, JdDeviceModeContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;

        mTimeOut = this.mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = this.mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = this.mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void getDeviceModeDatas() {
        loadDeviceMode();
    }

    @Override
    public void switchMode(String mode) {
        setDeviceMode(mode);
    }

    /**
     * 获取模式列表
     */
    private void loadDeviceMode() {
        // The mode query sends no payload, and the reply is delivered as a raw string.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_DEVICE_MODE, null, new JdplayStringCallback() {
            @Override
            public void onSuccess(String string) {
                // A null or empty reply is a -1 failure with a fixed literal message, not the
                // resource string.
                if (TextUtils.isEmpty(string)) {
                    mView.onOperationFail(-1, "数据为空!");
                } else {
                    try {
                        JSONObject jobj = new JSONObject(string);
                        // deviceModes is required, and a missing or non-array field throws
                        // JSONException. currentMode is optional and comes back null when absent.
                        JSONArray deviceModes = jobj.getJSONArray("deviceModes");
                        String currentMode = jobj.optString("currentMode", null);
                        List<Map<String, String>> datas = new ArrayList<>();
                        for (int i = 0; i < deviceModes.length(); i++) {
                            JSONObject modeObj = deviceModes.getJSONObject(i);
                            Map<String, String> jdModel = new HashMap<>();
                            // Missing fields become empty strings, so each map always holds both
                            // entries.
                            String modeKey = modeObj.optString("modeKey", "");
                            String modeName = modeObj.optString("modeName", "");

                            Log.d(TAG, "::modeKey>>>" + modeKey + ">>>" + "modeName>>>" + modeName);

                            // Each mode reaches the view as a map with the mode key under "key"
                            // and the mode name under "value". For example,
                            // {"modeKey":"a","modeName":"A"} becomes key=a, value=A.
                            jdModel.put("value", modeName);
                            jdModel.put("key", modeKey);
                            datas.add(jdModel);
                        }
                        // An empty deviceModes array reaches the view as a null list rather than
                        // an empty one, still paired with currentMode.
                        mView.onDeviceModeDatasSuccess(datas.size() <= 0 ? null : datas, currentMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
     * 设置模式
     *
     * @param mode
     */
    private void setDeviceMode(String mode) {
        // The mode string goes out unchanged. A reply whose isSuccess flag is false is reported as
        // -1, the same as onFail.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_DEVICE_MODE, mode, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent result) {
                if (result.isSuccess()) {
                    mView.onSwitchModeSuccess();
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
