package com.videogo.openapi;

/** The camera SDK's message codes. */
public class EZConstants {
    /**
     * Only three of the SDK's real-play message codes are defined in this stub.
     */
    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        public static final int MSG_REALPLAY_STOP_SUCCESS = 104;
    }
}
