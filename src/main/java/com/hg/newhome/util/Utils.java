package com.hg.newhome.util;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

public class Utils {

    /**
     * In milliseconds, applied to both the connect and the read.
     */
    private static final int TIMEOUT = 10000;

    /** The media type of a JSON request body sent with okhttp. */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts params, a form body ("k=v&k2=v2") sent as it is, to url and returns the reply's body.
     * An HTTP error answers "error " and the status code.
     */
    public static String getContent(String url, String params) throws IOException {
        return getContent(url, params, TIMEOUT);
    }

    public static String getContent(String url, String params, int timeout) throws IOException {
        // params must already be URL-encoded; they are sent unchanged.
        return post(url, params, "application/x-www-form-urlencoded; charset=utf-8", timeout);
    }

    /** Posts json, a JSON body, to url and returns the reply's body, as getContent does with a form. */
    public static String getContentJson(String url, String json) throws IOException {
        return post(url, json, "application/json; charset=utf-8", TIMEOUT);
    }

    /**
     * The body is always sent as UTF-8. Any status but 200, even another 2xx, answers "error "
     * plus the code, e.g. "error 404", and that reply's body is not read. Connection failures
     * throw IOException.
     */
    private static String post(String url, String body, String type, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit applies on its own, so with the 10 s default a call can take about 20 s.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            // This makes the connection send a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "error " + code;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read blocks until data arrives and returns -1 at the end of the stream, which
                // ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset it declares.
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs on the early error return and on exceptions as well.
            conn.disconnect();
        }
    }

    /**
     * A door lock's code as the lock protocol carries it: the digits' bytes as typed, unchanged (a
     * copy); the lock compares them with its own code.
     */
    public static byte[] encrypt(byte[] code) {
        // A null code throws NullPointerException. Changes to the returned array leave code
        // untouched.
        return code.clone();
    }

    /**
     * The app's device type (model/DeviceType) of a gateway device, from its ZigBee device id and, for
     * an alarm sensor (IAS zone, 0x0402), its zone type. IR blaster and PM sensor have the gateway's
     * own ids 0x0F01 and 0x0F02.
     */
    public static int getFebitType(DeviceInfo info) {
        // Any device id not listed answers UNKNOWN.
        switch (info.getDeviceId()) {
            case 0x0002: return DeviceType.SWITCH;
            case 0x0004: return DeviceType.SCENE_SWITCH;
            case 0x0009: return DeviceType.SOCKET;
            case 0x000A: return DeviceType.DOOR_LOCK;
            case 0x0100: return DeviceType.ONOFF_LIGHT;
            case 0x0101: return DeviceType.DIMMABLE_LIGHT;
            case 0x0102: return DeviceType.COLOR_LIGHT;
            case 0x010C: return DeviceType.TEMPERATURE_LIGHT;
            case 0x0202: return DeviceType.CURTAIN;
            case 0x0301: return DeviceType.THERMOSTAT;
            case 0x0302: return DeviceType.HUMIDITY_TEMPERATURE;
            case 0x0F01: return DeviceType.INFRARED;
            case 0x0F02: return DeviceType.PM_SENSOR;
            // This must stay the last case. An unlisted zone type falls out of the inner switch to
            // the UNKNOWN return, and a case added below would catch that fall-through instead.
            case 0x0402:
                switch (info.getZoneType()) {
                    case 0x000D: return DeviceType.HUMAN_BODY;
                    case 0x0015: return DeviceType.DOOR_SENSOR;
                    case 0x0028: return DeviceType.SMOKE_SENSOR;
                    case 0x002A: return DeviceType.WATER_SENSOR;
                    case 0x002B: return DeviceType.CO_SENSOR;
                    case 0x002C: return DeviceType.SOS;
                    case 0x002D: return DeviceType.SHAKE_SENSOR;
                    case 0x010F: return DeviceType.DEFENSE_REMOTE_CONTROL;
                }
        }
        return DeviceType.UNKNOWN;
    }

    /** Sensors and door locks: the devices a task can be triggered by. */
    public static boolean isSensorDoorlock(short deviceId) {
        // Takes the raw ZigBee device id, not the app's type. The ids match getFebitType: 0x0402
        // alarm sensors, 0x000A door lock, 0x0302 humidity-temperature, 0x0F02 PM sensor.
        return deviceId == 0x0402 || deviceId == 0x000A || deviceId == 0x0302 || deviceId == 0x0F02;
    }

    /** The icon of a room picture name (R.array.room_pics), -1 for an unknown name. */
    public static int getRoomIcon(String pic) {
        // The literal is compared first, so a null pic answers -1 without throwing.
        if ("sittingroom".equals(pic)) {
            return R.drawable.sittingroom;
        } else if ("bedroom".equals(pic)) {
            return R.drawable.bedroom;
        } else if ("kitchen".equals(pic)) {
            return R.drawable.kitchen;
        } else if ("study".equals(pic)) {
            return R.drawable.study;
        }
        // -1 is never a valid resource id; check for it before using the result.
        return -1;
    }

    /** The large picture of a room, on the room's screen; -1 for an unknown name. */
    public static int getRoomIconLarge(String pic) {
        // Takes the same names as getRoomIcon.
        if ("sittingroom".equals(pic)) {
            return R.drawable.sittingroom_large;
        } else if ("bedroom".equals(pic)) {
            return R.drawable.bedroom_large;
        } else if ("kitchen".equals(pic)) {
            return R.drawable.kitchen_large;
        } else if ("study".equals(pic)) {
            return R.drawable.study_large;
        }
        return -1;
    }

    /** The icon of a device type, -1 for a type without one. */
    public static int getDeviceIcon(int type) {
        // Several types share one icon. UNKNOWN and any type not listed answer -1.
        switch (type) {
            case DeviceType.COLOR_LIGHT:
            case DeviceType.TEMPERATURE_LIGHT:
            case DeviceType.DIMMABLE_LIGHT:
            case DeviceType.ONOFF_LIGHT:
                return R.drawable.kind_light;
            case DeviceType.SCENE_SWITCH:
            case DeviceType.SWITCH:
            case DeviceType.DIMMABLE_SWITCH:
                return R.drawable.kind_switch;
            case DeviceType.SOCKET:
                return R.drawable.kind_socket;
            case DeviceType.CURTAIN:
            case DeviceType.CURTAIN_PUSHER:
                return R.drawable.kind_curtain;
            case DeviceType.SOUND_LIGHT_ALERT:
            case DeviceType.HUMAN_BODY:
            case DeviceType.DOOR_SENSOR:
            case DeviceType.WATER_SENSOR:
            case DeviceType.SMOKE_SENSOR:
            case DeviceType.CO_SENSOR:
            case DeviceType.GAS_SENSOR:
            case DeviceType.SOS:
            case DeviceType.DEFENSE_REMOTE_CONTROL:
            case DeviceType.SHAKE_SENSOR:
                return R.drawable.kind_alarm;
            case DeviceType.HUMIDITY_TEMPERATURE:
            case DeviceType.MEASURE:
            case DeviceType.LIGHT_SENSOR:
            case DeviceType.PM_SENSOR:
                return R.drawable.kind_meter;
            case DeviceType.DOOR_LOCK:
                return R.drawable.kind_lock;
            case DeviceType.REMOTE_CONTROL:
            case DeviceType.INFRARED:
                return R.drawable.kind_remote;
            case DeviceType.THERMOSTAT:
            case DeviceType.XINFENG_CONTROL:
                return R.drawable.kind_climate;
            case DeviceType.MUSIC:
                return R.drawable.kind_music;
            case DeviceType.MATTRESS:
                return R.drawable.kind_mattress;
        }
        return -1;
    }
}
