package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

/** How a compound light passes a state to its light points: one by one, or all in one stream. */
public enum CompoundLightUpdateMode {
    UNICAST,
    STREAMING;

    /**
     * Native code uses the ordinal, so keep the constants in this order.
     */
    public int getValue() {
        return ordinal();
    }

    /** @return the mode with the given value, or null if there is none */
    public static CompoundLightUpdateMode fromValue(final int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
