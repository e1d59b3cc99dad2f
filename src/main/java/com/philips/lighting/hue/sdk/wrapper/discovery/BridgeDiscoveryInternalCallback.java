/*
 * Package-private contract through which discovery results reach a callback;
 * BridgeDiscoveryCallback implements it.
 */
package com.philips.lighting.hue.sdk.wrapper.discovery;

import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;

import java.util.List;

interface BridgeDiscoveryInternalCallback {

    public void onInternalFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode);
}
