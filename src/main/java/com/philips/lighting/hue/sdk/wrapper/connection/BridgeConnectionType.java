package com.philips.lighting.hue.sdk.wrapper.connection;

/** The connections over which a request may go to the bridge. */
public enum BridgeConnectionType {
    LOCAL,
    LOCAL_REMOTE;

    /**
     * The ordinal is what native code sees, so reordering the constants changes their meaning.
     */
    public int getValue() {
        return ordinal();
    }
}
