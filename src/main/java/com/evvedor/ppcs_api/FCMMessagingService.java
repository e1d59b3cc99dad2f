package com.evvedor.ppcs_api;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.ixretro.pushlibrary.SharedUtils;

import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "febit";

    /**
     * Stores the refreshed FCM token in shared preferences.
     *
     * @param deviceToken the new FCM registration token
     */
    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        // Stored under FCM_TOKEN, and each refresh replaces the previous token.
        SharedUtils.setString(this.getApplicationContext(), "FCM_TOKEN", deviceToken);
        Log.e(TAG, " fcm Token : " + deviceToken);


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            String encodeStr = remoteMessage.getData().get("payload");

            // The payload entry is Base64 text, and it is read back with the platform default
            // charset. A missing entry or text that is not Base64 throws, and the catch below
            // absorbs it.
            byte[] decoded = Base64.decode(encodeStr.getBytes(), Base64.DEFAULT);
            String payload = new String(decoded);
            // Every backslash is removed so escaped quotes parse as plain JSON quotes, for example
            // {\"mode\":1} becomes {"mode":1}.
            payload = payload.replace("\\", "");

            // This logs before parsing, so the decoded text appears even if parsing then throws.
            Log.e(TAG, " fcm payload : " + payload);

            Long ts = -1L;
            // An empty payload skips parsing. Missing keys or invalid JSON throw and are caught
            // below.
            if (payload != null && !payload.equals("")) {
                JSONObject payloadJson = new JSONObject(payload);

                // 获取当前消息的推送消息内容相关信息
                String id = payloadJson.getString("id");
                int mode = payloadJson.getInt("mode");
                // Only modes 0 through 3 are recognized, and any other value fetches the unknown
                // string resource.
                if (mode != 0 && mode != 1 && mode != 2 && mode != 3) {
                    getString(R.string.unknown);
                }
                ts = payloadJson.getLong("ts");
                String recid = payloadJson.getString("recid");
                APP.getInstance().doorBellNotification(id, mode, ts);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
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
