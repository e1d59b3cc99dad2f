package com.ixretro.listener;

/**
 * Result of a push init; called on the push library's thread.
 */
public interface OnInitListener {
    /**
     * Listeners must hand results to the main thread before touching views.
     */
    void onInitResult(boolean result, int errorCode);
}
