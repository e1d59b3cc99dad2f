/*
 * Base for one request/reply exchange. doRequest hands the request to JdPlayRequestManager when
 * JdPlay reports an online selected device; the manager calls onStartRequest to arm the timeout,
 * publishes, stores the message id, and later routes a reply with that id to processResponse. The
 * timeout thread and processResponse both check the shared isFinished flag, and each posts its
 * result through a main-looper Handler, so onResponse and onTimeOut run on the main thread.
 */
package com.garrafen.support.jdplay.request;

import android.os.Handler;
import android.os.Looper;

import com.garrafen.support.jdplay.api.JdPlay;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基础请求
 *
 */
public abstract class AbsBaseJdPlayRequest {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private final String TAG = AbsBaseJdPlayRequest.class.getSimpleName();
    /**
     * 默认超时时间为10s
     */
    public static final int DEFAULT_TIME_OUT = 1000 * 10;

    private int action;

    private int msgId;

    private int type;
    /**
     * 请求的数据
     */
    @Deprecated
    private String format;
    private String args;

    /**
     * Milliseconds given to Thread.sleep; it is read when the timeout thread starts, so setTimeOut
     * has to be called before doRequest to take effect.
     */
    private int timeOut = DEFAULT_TIME_OUT;

    /**
     * Atomic because the timeout thread and the message-delivery path both read and write it.
     */
    protected AtomicBoolean isFinished = new AtomicBoolean(false);//是否完成此次请求

    protected Handler mHandler;
    private ICallBack mCallBack;

    public AbsBaseJdPlayRequest(ICallBack callback) {
        mCallBack = callback;
    }

    public boolean isFinished() {
        return isFinished.get();
    }

    /**
     * When offline the request is neither queued nor timed, and onDeviceDisConnected runs on the
     * caller's thread.
     */
    public void doRequest() {
        if (JdPlay.getInstance().isOnlineSelectDevice()) {
            JdPlayRequestManager.getInstance().sendRequest(this);
        } else if (mCallBack != null) {
            mCallBack.onDeviceDisConnected();
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * 处理数据的回调
     */
    protected abstract void onResponse(int type, int action, String result);

    /**
     * 开始请求，超时后回调onTimeOut
     */
    protected void onStartRequest() {
        // One thread per request sleeps for the full timeout even if the reply arrives early; on
        // waking it acts only when a callback exists and no reply has set isFinished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeOut);
                    if (mCallBack != null && !isFinished.get()) {
                        isFinished.set(true);
                        createHandler();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onTimeOut();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void createHandler() {
        if (mHandler != null) {
            return;
        }
        // Both branches bind to the main looper: off the main thread it is named explicitly, on it
        // the no-argument Handler takes the current one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            mHandler = new Handler();
        }
    }

    /**
     * Returns false only for a different id, so the manager keeps the request pending; a matching
     * id returns true even after a timeout, letting the manager drop it, but onResponse is posted
     * only if nothing finished it first.
     */
    protected boolean processResponse(final int type, final int action, final String result, int responseMsgId) {
        if (getMsgId() != responseMsgId) {
            return false;
        }
        createHandler();
        //不给后续的runnable执行了
        if (!isFinished.get()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(type, action, result);
                }
            });
        }
        // Set after posting, so a later reply with the same id finds the request finished and is
        // not delivered again.
        isFinished.set(true);
        return true;
    }

    /**
     * T is whatever onSuccess receives; JdPlayRequest passes either the raw reply string or a
     * JdplayEvent, depending on the callback's class.
     */
    public interface ICallBack<T> {
        /**
         * 成功
         */
        void onSuccess(T t);

        /**
         * 失败
         */
        void onFail();

        /**
         * 超时
         */
        void onTimeOut();

        /**
         * 设备未连接
         */
        void onDeviceDisConnected();
    }
}
