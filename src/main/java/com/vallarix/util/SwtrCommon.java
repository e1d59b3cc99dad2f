package com.vallarix.util;

import java.nio.charset.StandardCharsets;

public class SwtrCommon {
    /** Sends 120 test tones before each packet when true. */
    public static boolean DEBUG_TEST_FREQ = false;

    /** The word's UTF-8 bytes; a null word gives no bytes, which the player refuses to send. */
    public static byte[] string2Bytes(String word) {
        // An empty array, not null, comes back for a null word.
        return word == null ? new byte[0] : word.getBytes(StandardCharsets.UTF_8);
    }
}
