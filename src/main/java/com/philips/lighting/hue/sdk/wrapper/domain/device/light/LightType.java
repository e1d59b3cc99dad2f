package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

/** What a light can do; the native code passes it by its int value (the ordinal). */
public enum LightType {
    /**
     * Native code passes the ordinal, so keep this order.
     */
    COLOR,
    COLOR_TEMPERATURE,
    DIMMABLE,
    ON_OFF;

    /** @return the type with the given value, or null if there is none */
    public static LightType fromValue(final int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
