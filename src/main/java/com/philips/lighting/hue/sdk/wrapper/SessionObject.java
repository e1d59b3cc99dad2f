package com.philips.lighting.hue.sdk.wrapper;

/**
 * Base of the SDK objects that have a counterpart in the native core.
 */
public abstract class SessionObject {

    /** The handle of the counterpart in the native core, 0 when there is none. */
    private final long sessionKey;

    protected SessionObject() {
        // An object without a native counterpart carries handle 0.
        this(0);
    }

    protected SessionObject(final long sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Brings this object in line with its counterpart in the native core. */
    public abstract void syncNative();
}
