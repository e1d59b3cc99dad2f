// Stand-in for Firebase Cloud Messaging's service base class (served only by Google's Maven
// repository, which can't be reached): a platform Service to which the messaging platform hands a
// new token and the received messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    /**
     * Null here; Firebase's own gives a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
