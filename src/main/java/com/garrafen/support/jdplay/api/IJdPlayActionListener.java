package com.garrafen.support.jdplay.api;

/**
 * Called back by the native library; the names and signatures are bound to it.
 */
public interface IJdPlayActionListener {

    void onDevicesStateChange();

    void onMessageArrived(int msgId, long timestamp, short flag, int type, int action, String json);

    void onCreateGroup(int size, String flags, String data);

    void onLeaveGroup(int size, int ledcolor, String flags, String data);

    /**
     * The only callback that returns a value; the String goes back to the native caller, so the
     * return type must stay.
     */
    String onJoinGroup(int size, int ledcolor, String flags, String data);

    void onPublished(String topic, int action);

    void onPublishFailed(String topic, int action);

    void onMMPlayEvent(int event, int position);
}
