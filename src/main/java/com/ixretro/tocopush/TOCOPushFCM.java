package com.ixretro.tocopush;

import android.content.Context;

import java.util.Map;

/**
 * Push over the messaging service: init registers the app's messaging token with the push server,
 * which then sends the pushes for its subscribed dids to that token.
 */
public class TOCOPushFCM extends TOCOPush {
    private final String appName;
    private final String fcmToken;

    private TOCOPushFCM(Context context, String appName, String fcmToken) {
        super(context);
        this.appName = appName;
        // Null becomes "", so the isEmpty checks in call, ret and init never meet null.
        this.fcmToken = fcmToken == null ? "" : fcmToken;
    }

    public static String tocoSDKVersion() {
        return "1.0";
    }

    public static TOCOPushFCM getFCMInstance(Context context, String appName, String fcmToken) {
        return new TOCOPushFCM(context, appName, fcmToken);
    }

    @Override
    String token() {
        return fcmToken;
    }

    @Override
    int init() {
        // Without a messaging token there is nothing to register, and no request is sent.
        if (fcmToken.isEmpty()) {
            return ERROR_NOT_INITIALIZED;
        }
        Map<String, Object> m = command("register", fcmToken);
        m.put("type", "fcm");
        m.put("app", appName);
        return ret(request(m));
    }
}
