package com.philips.lighting.hue.sdk.wrapper.domain;

/** The outcome of an SDK call or of a request to the bridge. */
public enum ReturnCode {
    SUCCESS,
    /** A bridge discovery is already running. */
    BUSY,
    MISSING_DISCOVERY_METHODS,
    /**
     * This is what the wrapper gives at once when no allowed connection type is passed.
     */
    NOT_ALLOWED,
    NULL_PARAMETER,
    WRONG_PARAMETER,
    NOT_SUPPORTED,
    /** The bridge has no resource (light, group or scene) with the given identifier. */
    NOT_FOUND
}
