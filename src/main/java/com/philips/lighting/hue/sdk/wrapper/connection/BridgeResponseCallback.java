package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;

import java.util.List;

/** Gets the bridge's answer to a request, on any thread: the main thread is not assumed. */
public abstract class BridgeResponseCallback {

    /**
     * Through BridgeResponseDispatcher, responses and errors arrive as empty lists, never null.
     */
    public abstract void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> responses,
            List<HueError> errors);
}
