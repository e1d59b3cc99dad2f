package com.garrafen.support.jdplay.request;

/**
 * A request whose subclass handles the reply text alone.
 */
public abstract class AbsJdPlayRequest extends AbsBaseJdPlayRequest {

    public AbsJdPlayRequest(AbsBaseJdPlayRequest.ICallBack callback) {
        super(callback);
    }

    @Override
    protected void onResponse(int type, int action, String result) {
        // type and action are dropped here; subclasses see only the result text.
        onResponse(result);
    }

    protected abstract void onResponse(String result);
}
