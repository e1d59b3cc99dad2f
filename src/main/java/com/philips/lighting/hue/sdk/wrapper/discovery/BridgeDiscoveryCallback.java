/*
 * Hands discovery results to user code: onInternalFinished wraps the bridge list and return code
 * in a Runnable given to CallbackWrapper's post, and that Runnable calls onFinished with both
 * unchanged.
 */
package com.philips.lighting.hue.sdk.wrapper.discovery;

import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.uicallback.CallbackWrapper;

import java.util.List;

/** Callback to listen for events during the bridge discovery process */
public abstract class BridgeDiscoveryCallback extends CallbackWrapper implements BridgeDiscoveryInternalCallback {

    /**
     * Final, so subclasses only implement onFinished and cannot bypass the post step.
     */
    @Override
    final public void onInternalFinished(final List<BridgeDiscoveryResult> bridges,
            final ReturnCode returnCode) {
        post(new Runnable() {

            @Override
            public void run() {
                onFinished(bridges, returnCode);
            }
        });
    }

    public abstract void onFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode);
}
