package com.ixretro.listener;

/**
 * Result of a push subscription; called on the push library's thread.
 */
public interface OnSubListener {
    /**
     * Listeners must hand results to the main thread before touching views.
     */
    void onSubResult(boolean result, int errorCode);
}
