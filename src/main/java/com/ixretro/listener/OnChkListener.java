package com.ixretro.listener;

import java.util.Map;

/**
 * Result of a subscription check: every subscribed did with its channel, never null; called on
 * the push library's thread.
 */
public interface OnChkListener {
    /**
     * Listeners must hand results to the main thread before touching views.
     */
    void onChkResult(Map<String, String> didToChannel, int errorCode);
}
