/*
 * A mutable bean: each field has a getter and a setter, and nothing here checks ranges or nulls,
 * so metadata may be unset.
 */
package com.garrafen.support.jdplay.api.data;

/**
 * Play state of the selected device. playstate 1 means playing; duration and position are in
 * milliseconds.
 */
public class MediaStates {
    private int volume;
    private MediaMetadata metadata;
    private int duration;
    private int position;
    private int playstate;
    private String playmode;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Together with duration this gives progress. Position 30000 of duration 120000 is 25 percent,
     * the unit JdPlayControlContract.seekTo takes. A duration of 0 has to be checked before
     * dividing.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlaystate() {
        return playstate;
    }

    public void setPlaystate(int playstate) {
        this.playstate = playstate;
    }

    public String getPlaymode() {
        return playmode;
    }

    public void setPlaymode(String playmode) {
        this.playmode = playmode;
    }
}
