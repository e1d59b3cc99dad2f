package com.philips.lighting.hue.sdk.wrapper.domain;

/** The kinds of domain objects; the native code passes them by their int value (the ordinal). */
public enum DomainType {
    /**
     * Native code passes these by ordinal, so keep the constants in this order.
     */
    LIGHT_POINT,
    LIGHT_SOURCE,
    MULTI_SOURCE_LUMINAIRE,
    COMPOUND_DEVICE,
    LIGHT_STATE;

    /** @return the type with the given value, or null if there is none */
    public static DomainType fromValue(final int value) {
        // The range check comes first, so an unknown value from native code gives null instead of
        // an exception.
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
