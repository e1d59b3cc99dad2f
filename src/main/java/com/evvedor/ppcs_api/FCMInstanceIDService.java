package com.evvedor.ppcs_api;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hg.newhome.APP;
import com.ixretro.pushlibrary.SharedUtils;

import org.json.JSONObject;

public class FCMInstanceIDService extends FirebaseMessagingService {


    private static final String TAG = "febit";

    /**
     * Stores the refreshed FCM token in shared preferences.
     *
     * @param deviceToken the new FCM registration token
     */
    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        // The token is stored under the key FCM_TOKEN, and each refresh overwrites the previously
        // stored value.
        SharedUtils.setString(this.getApplicationContext(), "FCM_TOKEN", deviceToken);
        Log.e(TAG, " fcm Token : " + deviceToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String payload = null;
        try {
            String encodeStr = remoteMessage.getData().get("payload");

            // The payload entry arrives Base64 encoded, and the decoded bytes are read as text with
            // the platform default charset. A missing entry or text that is not Base64 throws, and
            // the catch below absorbs it.
            byte[] decoded = Base64.decode(encodeStr.getBytes(), Base64.DEFAULT);
            payload = new String(decoded);
            // All backslashes are stripped before parsing, so {\"id\":\"a\"} becomes {"id":"a"}.
            payload = payload.replace("\\", "");

            Long ts = -1L;
            // An empty payload skips parsing. Non-JSON text or a missing key throws, and the catch
            // below absorbs it.
            if (payload != null && !payload.equals("")) {
                JSONObject payloadJson = new JSONObject(payload);
                String id = payloadJson.getString("id");
                int mode = payloadJson.getInt("mode");
                ts = payloadJson.getLong("ts");
                String recid = payloadJson.getString("recid");
                APP.getInstance().doorBellNotification(id, mode, ts);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // This logs after the try, so the decoded text is shown even when parsing failed, and null
        // when decoding failed.
        Log.e(TAG, " fcm payload : " + payload);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);

        //发送上行消息成功时调用此方法
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        //发送上行消息失败时调用此方法
    }

}
