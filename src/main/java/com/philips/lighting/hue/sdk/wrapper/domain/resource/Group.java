package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;

import java.util.List;

/** A group of lights on the bridge; group "0" holds every light. */
public class Group {

    private final String identifier;

    /**
     * The identifier is all this object holds; its name and lights come from native code on each
     * call.
     */
    public Group(final String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** @return the group's name, as the bridge has it */
    public native String getName();

    /** @return the identifiers of the group's lights, as the bridge has them */
    public native List<String> getLightIds();

    /** Applies the action, such as a LightState, to the group's lights, without waiting for the answer. */
    public void apply(final Action action) {
        // No callback, so the answer is not reported.
        apply(action, null);
    }

    public void apply(final Action action, final BridgeResponseCallback callback) {
        // The action is passed as given. For group "0", that means every light.
        applyNative(action, callback);
    }

    private native void applyNative(Action action, BridgeResponseCallback callback);
}
