package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

import java.util.Map;

/** A scene on the bridge: the states it gives its lights when it is recalled. */
public class Scene {

    private final String identifier;

    public Scene(final String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The callback may come back on any thread, or on the caller's thread when the type is null.
     */
    public void recall(final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback) {
        if (allowedConnectionType == null) {
            // A null type fails at once, before reaching the native core.
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            recallNative(callback);
        }
    }

    private native void recallNative(BridgeResponseCallback callback);

    public native String getName();

    /** @return the state the scene gives each of its lights, by the light's identifier */
    public native Map<String, LightState> getLightStates();

    /** Renames the scene and gives it these lights with these states. */
    public void update(final String name, final Map<String, LightState> lightStates,
                       final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback) {
        if (allowedConnectionType == null) {
            // A null type fails at once on the caller's thread, and the scene is left unchanged.
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            // lightStates is keyed by light identifier, as getLightStates gives it.
            updateNative(name, lightStates, callback);
        }
    }

    private native void updateNative(String name, Map<String, LightState> lightStates, BridgeResponseCallback callback);
}
