/*
 * Queries the QQ binders of the device and unbinds them, each through one asynchronous
 * JdPlayRequest that reports to the view. The query reply is a JSON string that JsonUtils turns
 * into a BinderInfo list. An empty reply and an empty list both fail with code -1 but carry
 * different messages. Unbinding has its own success and failure callbacks on the view. Timeouts,
 * failures and disconnects from either request share onOperationFail with codes -2, -1 and -3.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.entity.BinderInfo;
import com.garrafen.support.jdplay.internal.JsonUtils;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;
import com.garrafen.support.jdplay.request.JdplayStringCallback;

import java.util.List;

public class JdGetQQBindersPresenter implements JdGetQQBindersContract.Presenter {

    private static final String TAG = "JdGetQQBindersPresenter";

    private Context mContext;
    private JdGetQQBindersContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    public JdGetQQBindersPresenter(Context context, JdGetQQBindersContract.View view) {
        this.mContext = context;
        this.mView = view;

        mTimeOut = this.mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = this.mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = this.mContext.getResources().getString(R.string.on_device_off);
    }

    /**
     * 获取所有QQ绑定者
     */
    @Override
    public void queryQQBinders() {
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_GET_BINDERS, "1", new JdplayStringCallback() {
            @Override
            public void onSuccess(String content) {
                // An empty reply is a -1 failure with the generic operation-failed message.
                if (TextUtils.isEmpty(content)) {
                    mView.onOperationFail(-1, mOperation_Fail);
                } else {
                    // A reply that parses to null or to no entries is reported with the no_load
                    // string instead, still as code -1.
                    List<BinderInfo> list = JsonUtils.jsonToArrayList(content, BinderInfo.class);
                    if (list == null || list.size() == 0) {
                        mView.onOperationFail(-1, mContext.getString(R.string.no_load));
                    } else {
                        mView.onQuerySuccess(list);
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
     * 解除QQ绑定者
     */
    @Override
    public void unQQBinders() {
        // No payload is sent with the unbind request.
        new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_QQ_UNBINDERS, null, new JdplayCallback() {
            @Override
            public void onSuccess(JdplayEvent result) {
                // Unlike the other requests, success here means code 0 rather than isSuccess(). A
                // non-zero code goes to onUnbindFail with that code, not to onOperationFail.
                if (result.getCode() == 0) {
                    mView.onUnbindSuccess();
                } else {
                    mView.onUnbindFail(result.getCode(), "解绑失败");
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
