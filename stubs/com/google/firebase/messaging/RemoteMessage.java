// Stand-in for Firebase Cloud Messaging's received message (served only by Google's Maven
// repository, which can't be reached): the message's data as key-value pairs.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase's takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
