/*
 * Holds a text, a flag for whether it may be interrupted and an int type alongside the TYPE_
 * constants; setTtsType accepts any int.
 */
package com.garrafen.jdmusicsdk.entity;

public class TTS {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ASR = 1;
    public static final int TYPE_WAKE_UP = 2;

    /**
     * Stays null until setTts is called.
     */
    private String tts;

    private boolean canInterrupt;

    /**
     * Defaults to 0, which equals TYPE_NONE.
     */
    private int ttsType;


    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public boolean isCanInterrupt() {
        return canInterrupt;
    }

    public void setCanInterrupt(boolean canInterrupt) {
        this.canInterrupt = canInterrupt;
    }

    public int getTtsType() {
        return ttsType;
    }

    public void setTtsType(int ttsType) {
        this.ttsType = ttsType;
    }
}
