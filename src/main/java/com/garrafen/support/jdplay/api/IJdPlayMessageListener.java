package com.garrafen.support.jdplay.api;

/**
 * flag carries the message id of the request a reply answers.
 */
public interface IJdPlayMessageListener {

    /**
     * To match a reply to its request, compare flag with the msgId the request used.
     */
    void onMessageArrived(int msgId, long timestamp, short flag, int type, int action, String value);

    void onPublished(String topic, int action);

    void onPublishFailed(String topic, int action);

    void onMMPlayEvent(int event, int position);
}
