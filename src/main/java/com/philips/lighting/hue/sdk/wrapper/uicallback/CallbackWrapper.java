package com.philips.lighting.hue.sdk.wrapper.uicallback;

import android.os.Handler;
import android.os.Looper;

/** Base of the callbacks that are answered on the main (UI) thread. */
public abstract class CallbackWrapper {

    /**
     * Bound to the main looper, so tasks run on the UI thread whichever thread builds the wrapper
     * or posts to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread. */
    protected void post(final Runnable task) {
        // Returns at once. The task runs later, after whatever is already queued on the main
        // thread.
        handler.post(task);
    }
}
