package com.ixretro.tocopush;

import android.content.Context;
import android.content.Intent;

import com.ixretro.pushlibrary.SharedUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Push over DPS: init gets a token from the push server (or registers the stored one again),
 * stores it as DPS_TOKEN and starts DPS_Service, which receives the pushes for it.
 */
public class TOCOPushDPS extends TOCOPush {
    private TOCOPushDPS(Context context) {
        super(context);
    }

    public static String tocoSDKVersion() {
        return "1.0";
    }

    public static TOCOPushDPS getDPSInstance(Context context) {
        return new TOCOPushDPS(context);
    }

    @Override
    String token() {
        return SharedUtils.getString(context, "DPS_TOKEN");
    }

    @Override
    int init() {
        // Sends the stored token, which is "" before the first registration.
        Map<String, Object> m = command("register", token());
        m.put("type", "dps");
        JSONObject reply = request(m);
        int ret = ERROR_CONNECT;
        if (reply != null) {
            ret = reply.optInt("ret", ERROR_CONNECT);
        }
        if (ret == 0) {
            // Stored only on success, so a failed register keeps the old token. A reply without
            // "token" stores "".
            SharedUtils.setString(context, "DPS_TOKEN", reply.optString("token"));
            // Started after the token is stored, so the service can find it.
            context.startService(new Intent(context, DPS_Service.class));
        }
        return ret;
    }
}
