/*
 * Builds a device request for the songs stored on the device. The constructor sets the payload
 * type, the action and the "json" format, and packs pageSize, pageIndex and modeKey into a JSON
 * argument string. processResponse passes a reply to the base class only when the reply text
 * contains the mode key. onResponse then treats an empty reply as a failure and hands any other
 * text, unparsed, to onSuccess.
 */
package com.garrafen.support.jdplay.request.operate;

import android.text.TextUtils;

import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.request.AbsBaseJdPlayRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqLocalSongsRequest extends AbsBaseJdPlayRequest {
    protected final String TAG = "ReqLocalSongsRequest";
    private ReqLocalSongsRequest.CallBackLocalSongs mCallBack;
    private final String CMD = "getStorageSongs";
    private final String FORMAT = "json";
    private String mModeKey;

    public ReqLocalSongsRequest(String modeKey, int pageSize, int pageIndex, ReqLocalSongsRequest.CallBackLocalSongs callBack) {
        super(callBack);
        mCallBack = callBack;
        setType(JdPlay.PAYLOAD_TYPE_DEVICE);
        setAction(JdPlay.DEVICE_GET_STORAGE_SONGS);
        setFormat(FORMAT);
        mModeKey = modeKey;
        try {
            JSONObject object = new JSONObject();

            object.put("pageSize", pageSize);
            object.put("pageIndex", pageIndex);
            object.put("modeKey", modeKey);


            // If putting a value throws, this call is skipped and the request has no arguments;
            // the exception is only printed.
            setArgs(object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Only responses that mention this request's mode key are handled
    @Override
    protected boolean processResponse(int type, int action, String msg, int responseMsgId) {
        if (msg.contains(mModeKey)){
             return super.processResponse(type, action, msg, responseMsgId);
        }
        return false;

    }

    /**
     * onSuccess receives the raw reply text, while the onFail used in onResponse comes from the
     * base ICallBack.
     */
    public interface CallBackLocalSongs extends AbsBaseJdPlayRequest.ICallBack<String> {
        void onSuccess(String modeInfo);
    }

    @Override
    protected void onResponse(int type, int action, String msg) {
        // TextUtils.isEmpty is true for both null and "", so either case goes to onFail.
        if (TextUtils.isEmpty(msg)) {
            mCallBack.onFail();
            return;
        }
        mCallBack.onSuccess(msg);
    }
}
