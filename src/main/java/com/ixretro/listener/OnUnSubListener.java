package com.ixretro.listener;

/**
 * Result of a push unsubscription; called on the push library's thread.
 */
public interface OnUnSubListener {
    /**
     * Listeners must hand results to the main thread before touching views.
     */
    void onUnSubResult(boolean result, int errorCode);
}
