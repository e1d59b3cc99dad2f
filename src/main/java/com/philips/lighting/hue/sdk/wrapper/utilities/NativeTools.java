package com.philips.lighting.hue.sdk.wrapper.utilities;

import java.nio.charset.StandardCharsets;

/** Helpers for the values the native code passes. */
public class NativeTools {

    /** @return the UTF-8 bytes as a String, or null for null */
    public static String BytesToString(final byte[] bytes) {
        // Malformed UTF-8 sequences become replacement characters rather than throwing.
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }
}
