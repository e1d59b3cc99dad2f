/*
 * Generic request built from a type, action and argument string. When the base class delivers the
 * reply string, it goes to the callback unchanged for a JdplayStringCallback, and is otherwise
 * parsed into a JdplayEvent.
 */
package com.garrafen.support.jdplay.request;

import android.util.Log;

import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.internal.JsonUtils;

/**
 * 通用请求
 *
 */
public class JdPlayRequest extends AbsJdPlayRequest {
    /**
     * Kept here because the base class's callback field is private; the same object is also passed
     * to super.
     */
    private AbsBaseJdPlayRequest.ICallBack mCallback;

    private String TAG = JdPlayRequest.class.getSimpleName();

    /**
     * Without a callback the reply is only logged.
     */
    public JdPlayRequest(int type, int action, String args) {
        this(type, action, args, null);
    }

    public JdPlayRequest(int type, int action, String args, AbsBaseJdPlayRequest.ICallBack cb) {
        super(cb);
        setType(type);
        setAction(action);
        setArgs(args);
        mCallback = cb;
    }

    @Override
    protected void onResponse(String result) {
        Log.d(TAG, "onResponse>>>" + result + " cls=" + getClass().getSimpleName());
        if (mCallback == null) {
            return;
        }
        if (mCallback instanceof JdplayStringCallback) {
            Log.d(TAG, "onResponse>>> string");
            mCallback.onSuccess(result);
        } else {
            Log.d(TAG, "onResponse>>> JdplayEvent");
            JdplayEvent jdplayEvent = null;
            try {
                jdplayEvent = JsonUtils.jsonToObject(result, JdplayEvent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // jsonToObject returns null for empty text or a parse error, so such replies still
            // reach onSuccess, wrapped as JdplayEvent(0, result).
            if (jdplayEvent != null) {
                mCallback.onSuccess(jdplayEvent);
            } else {
                mCallback.onSuccess(new JdplayEvent(0, result));
            }
        }
    }
}
