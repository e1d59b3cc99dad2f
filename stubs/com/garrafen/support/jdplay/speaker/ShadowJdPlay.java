package com.garrafen.support.jdplay.speaker;

import android.net.Uri;
import android.util.Log;

import com.garrafen.support.jdplay.api.IJdPlayActionListener;
import com.garrafen.support.jdplay.api.JdPlay;
import com.vallarix.jni.WaveDecode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the native library jdplay2 behind JdPlay: a local network of speakers simulated in
 * memory, loaded from speakers.json each time the SDK starts (nativeInit). Speakers on the network
 * are reported while the phone's network is up; a request published to one is answered by type and
 * action on the network thread after a short latency, under the request's message id (the high 16
 * bits of nativePublishString's result). Speakers not yet on the network join when they hear a
 * sound-wave setup carrying the home network's SSID and password, and report its code as swRand.
 */
@Implements(JdPlay.class)
public class ShadowJdPlay {
    private static final String TAG = "SpeakerStandIn";
    private static final int LATENCY_MS = 50;
    /** Where the phone's media server offers local files. */
    private static final String DMS_ROOT = "http://127.0.0.1:8192/dms";

    private interface Task {
        void run() throws Exception;
    }

    static volatile JSONObject sWorld;
    private static volatile List<Speaker> sSpeakers = new ArrayList<>();
    private static volatile ScheduledExecutorService sNet;
    private static volatile IJdPlayActionListener sListener;
    private static volatile boolean sNetUp;
    private static volatile String sSelected;
    private static int sMsgId;
    private static final ByteArrayOutputStream sHeard = new ByteArrayOutputStream();
    private static boolean sEarReady;

    @Implementation
    protected static synchronized int nativeInit(String appName, String userAgent) {
        // The old network falls silent before the new one starts.
        if (sNet != null) {
            sNet.shutdownNow();
            try {
                sNet.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        sNet = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "speaker-net");
            t.setDaemon(true);
            return t;
        });
        try (InputStream in = ShadowJdPlay.class.getResourceAsStream("speakers.json")) {
            sWorld = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<Speaker> speakers = new ArrayList<>();
            JSONArray list = sWorld.getJSONArray("speakers");
            for (int i = 0; i < list.length(); i++) {
                speakers.add(new Speaker(list.getJSONObject(i)));
            }
            sSpeakers = speakers;
            // Message ids go on counting when the SDK starts again in the same process, so a late
            // reply to an earlier request never meets a new one under its id.
            if (sMsgId == 0) {
                sMsgId = sWorld.getInt("firstMsgId");
            }
        } catch (Exception e) {
            throw new IllegalStateException("speakers.json", e);
        }
        sHeard.reset();
        sEarReady = false;
        sListener = null;
        sNetUp = false;
        sSelected = null;
        return 0;
    }

    @Implementation
    protected static void nativeSetDebugLevel(int level) {
    }

    @Implementation
    protected static int nativeSetActionListener(IJdPlayActionListener listener) {
        sListener = listener;
        return 0;
    }

    @Implementation
    protected static String nativeGetVersion() {
        return sWorld.optString("version");
    }

    @Implementation
    protected static int nativeAppOnNetChange(int up) {
        sNetUp = up == 1;
        devicesChanged();
        return 0;
    }

    @Implementation
    protected static String nativeGetDeviceStatesInfo() {
        JSONArray devices = new JSONArray();
        try {
            for (Speaker speaker : sSpeakers) {
                if (speaker.state.getBoolean("onNetwork")) {
                    devices.put(speaker.info(sNetUp));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "device list", e);
        }
        return devices.toString();
    }

    @Implementation
    protected static int nativeSelectDevice(String devid) {
        sSelected = devid;
        return speaker(devid) == null ? -1 : 0;
    }

    @Implementation
    protected static String nativeDmsPathToUrl(String uriPath) {
        return DMS_ROOT + Uri.encode(uriPath, "/");
    }

    /**
     * A publish to a speaker that is not on a reachable network fails at once; otherwise the
     * speaker handles it and its reply, if any, arrives under the new message id.
     */
    @Implementation
    protected static int nativePublishString(String deviceId, final String topicType, final int type,
                                             final int action, final String resource, int flags, int msgid) {
        final Speaker speaker = speaker(JdPlay.TARGET_DEFAULT.equals(deviceId) ? sSelected : deviceId);
        if (!sNetUp || speaker == null || !speaker.state.optBoolean("onNetwork")) {
            post(() -> sListener.onPublishFailed(topicType, action));
            return -1;
        }
        final int id = nextMsgId();
        post(() -> {
            String reply = speaker.handle(type, action, resource);
            if (reply != null) {
                deliver(id, type, action, reply);
            }
        });
        return id << 16;
    }

    /**
     * Pulls the speaker's plug: it stops answering, while the device list still shows it.
     */
    public static void unplug(String uuid) {
        speaker(uuid).plugged = false;
    }

    /**
     * The speakers' microphones: PCM the phone plays near them, decoded as the sound-wave setup.
     */
    public static synchronized void hear(byte[] pcm) {
        if (!sEarReady) {
            WaveDecode.init(7000, 2, 44100, 44100);
            sEarReady = true;
        }
        sHeard.write(pcm, 0, pcm.length);
        byte[] heard = sHeard.toByteArray();
        int size = WaveDecode.getFrameSize();
        int used = 0;
        for (; used + size <= heard.length; used += size) {
            if (WaveDecode.fillData(Arrays.copyOfRange(heard, used, used + size)) == 1) {
                final String word = new String(WaveDecode.getCodeResult(), StandardCharsets.UTF_8);
                post(() -> join(word));
            }
        }
        sHeard.reset();
        sHeard.write(heard, used, heard.length - used);
    }

    private static void join(String word) throws Exception {
        String[] parts = word.split("\n");
        JSONObject wifi = sWorld.getJSONObject("wifi");
        if (parts.length != 3 || !parts[0].equals(wifi.getString("ssid"))
                || !parts[1].equals(wifi.getString("password"))) {
            return;
        }
        for (Speaker speaker : sSpeakers) {
            if (!speaker.state.getBoolean("onNetwork")) {
                speaker.state.put("onNetwork", true).put("swRand", parts[2]);
            }
        }
        devicesChanged();
    }

    private static synchronized int nextMsgId() {
        int id = sMsgId;
        sMsgId = id % 0xFFFF + 1;
        return id;
    }

    private static Speaker speaker(String uuid) {
        for (Speaker speaker : sSpeakers) {
            if (speaker.state.optString("uuid").equals(uuid)) {
                return speaker;
            }
        }
        return null;
    }

    private static void post(final Task task) {
        sNet.schedule(() -> {
            try {
                if (sListener != null) {
                    task.run();
                }
            } catch (Exception e) {
                Log.e(TAG, "speaker task", e);
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private static void deliver(int id, int type, int action, String value) {
        sListener.onMessageArrived(id, System.currentTimeMillis(), (short) id, type, action, value);
    }

    static void devicesChanged() {
        post(() -> sListener.onDevicesStateChange());
    }

    /** A message the speaker sends of its own accord, under message id 0. */
    static void event(final int type, final int action, final String value) {
        post(() -> deliver(0, type, action, value));
    }
}
