package com.garrafen.jdmusicsdk.entity;

/**
 * 当前媒体信息: the song the player holds, its position and length in ms, and whether it plays.
 */
public class JdMediaInfo {
    public EglSong eglSong;
    /**
     * progress and duration share milliseconds, e.g. progress 30000 of duration 120000 is 25%
     * played.
     */
    public int progress;
    public int duration;
    public boolean playing;

    public EglSong getEglSong() {
        return eglSong;
    }

    public int getProgress() {
        return progress;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }
}
