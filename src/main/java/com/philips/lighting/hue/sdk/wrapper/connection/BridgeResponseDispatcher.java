package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;

import java.util.ArrayList;

/** Hands a return code to a callback. */
public class BridgeResponseDispatcher {

    /** Calls the callback, if there is one, on the current thread. */
    public static void dispatch(final BridgeResponseCallback callback, final Bridge bridge,
            final ReturnCode returnCode) {
        // A null callback means nobody wants the answer, and the code is dropped.
        if (callback != null) {
            // Fresh lists on each call, so a callback may keep or change them without affecting
            // another.
            callback.handleCallback(bridge, returnCode, new ArrayList<ClipResponse>(), new ArrayList<HueError>());
        }
    }
}
