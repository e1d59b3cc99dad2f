/*
 * Presenter/View contract for the device's binders. queryQQBinders answers with BinderInfo items,
 * and unQQBinders has its own onUnbindSuccess and onUnbindFail callbacks.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.support.jdplay.entity.BinderInfo;

import java.util.List;

public interface JdGetQQBindersContract {

    interface Presenter {
        void queryQQBinders();

        void unQQBinders();
    }

    interface View {
        void onOperationFail(int code, String msg);

        void onQuerySuccess(List<BinderInfo> binders);

        void onUnbindSuccess();

        void onUnbindFail(int code, String msg);
    }
}
