/*
 * Static wrappers that each publish one media action to JdPlay's default target on the DC topic
 * type. Each returns publishMedia's result unchanged.
 */
package com.garrafen.support.jdplay.api;

/**
 * Media commands for the selected device, published through JdPlay.
 */
public class JdPlayMediaPlayer {

    private static int publish(int action, String value) {
        // String payloads go through the five-argument publishMedia with a trailing 0; int
        // payloads use the four-argument form below.
        return JdPlay.publishMedia(JdPlay.TARGET_DEFAULT, JdPlay.TOPIC_TYPE_DC, action, value, 0);
    }

    private static int publish(int action, int value) {
        return JdPlay.publishMedia(JdPlay.TARGET_DEFAULT, JdPlay.TOPIC_TYPE_DC, action, value);
    }

    public static int setDatasource(String source) {
        return publish(JdPlay.MEDIA_DATASOURCE, source);
    }

    public static int play() {
        // Commands without a value send an empty string as the payload.
        return publish(JdPlay.MEDIA_PLAY, "");
    }

    public static int pause() {
        return publish(JdPlay.MEDIA_PAUSE, "");
    }

    public static int next() {
        return publish(JdPlay.MEDIA_NEXT, "");
    }

    public static int prev() {
        return publish(JdPlay.MEDIA_PREV, "");
    }

    /**
     * mode is one of "REPEAT_ALL", "REPEAT_ONE", "SHUFFLE" and "SINGLE".
     */
    public static int setPlayMode(String mode) {
        return publish(JdPlay.MEDIA_PLAYMODE, mode);
    }

    public static int setVolume(int volume) {
        return publish(JdPlay.MEDIA_VOLUME, volume);
    }

    /**
     * @param position milliseconds from the start of the song
     */
    public static int seek(int position) {
        // A caller holding a percent must convert it to milliseconds first: 25 percent of a 240000
        // ms song is 60000.
        return publish(JdPlay.MEDIA_SEEK, position);
    }

    public static int setDatasourceIndex(int index) {
        return publish(JdPlay.MEDIA_DATASOURCE_INDEX, index);
    }
}
