package com.ixretro.tocopush;

import android.content.Context;

import com.ixretro.listener.OnChkListener;
import com.ixretro.listener.OnInitListener;
import com.ixretro.listener.OnSubListener;
import com.ixretro.listener.OnUnSubListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The push server's address and key (settings dps.host, dps.port, dps.key), and what DPS and
 * messaging push share: a token registered with the server, and the doorbell dids subscribed to
 * it. Each request is one JSON line on a new connection, answered by one JSON line whose "ret" is 0
 * or a negative error. Listeners are called on the library's own thread.
 */
public abstract class TOCOPush {
    /**
     * Returned when there is no token, in which case no request is made at all.
     */
    static final int ERROR_NOT_INITIALIZED = -1;
    /**
     * Returned when the server can't be reached, or when its reply has no "ret".
     */
    static final int ERROR_CONNECT = -7;

    /**
     * One thread for every instance, DPS and FCM alike. Requests run one at a time, in the order
     * they were made, so an unsubscribe can't overtake the subscribe made before it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    final Context context;

    TOCOPush(Context context) {
        // The application context, so an instance, and the tasks it queues, don't hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static String getServerHost() {
        return System.getProperty("dps.host", "push.doorbell.example");
    }

    public static int getServerPort() {
        // Integer.getInteger gives 32100 when dps.port is unset or not a number.
        return Integer.getInteger("dps.port", 32100);
    }

    public static String getServerKey() {
        return System.getProperty("dps.key", "");
    }

    /** The token the pushes are delivered to, "" when there is none. */
    abstract String token();

    /** Registers the token with the push server: 0 or an error. */
    abstract int init();

    /**
     * The listener is called on the executor thread, not the caller's; success means ret is 0.
     */
    public void tocoPushInit(final OnInitListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int ret = init();
                listener.onInitResult(ret == 0, ret);
            }
        });
    }

    public void tocoPushDeInit() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a token, call sends nothing. The result is not reported either way.
                call("unregister", null, 0);
            }
        });
    }

    public void tocoPushSubscribe(final String did, final int channel, final OnSubListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int ret = ret(call("sub", did, channel));
                listener.onSubResult(ret == 0, ret);
            }
        });
    }

    public void tocoPushUnSubscribe(final String did, final int channel, final OnUnSubListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int ret = ret(call("unsub", did, channel));
                listener.onUnSubResult(ret == 0, ret);
            }
        });
    }

    public void tocoPushChkSubscribe(final String did, final int channel, final OnChkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = call("chk", did, channel);
                // A missing reply, or one without "subs", leaves the map empty, and ret(reply)
                // gives the reason.
                Map<String, String> subs = new HashMap<>();
                JSONObject list = null;
                if (reply != null) {
                    list = reply.optJSONObject("subs");
                }
                if (list != null) {
                    for (Iterator<String> it = list.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // optString gives the text form of a value that isn't a string.
                        subs.put(key, list.optString(key));
                    }
                }
                listener.onChkResult(subs, ret(reply));
            }
        });
    }

    private JSONObject call(String cmd, String did, int channel) {
        // No token means no request; ret() then turns the null into ERROR_NOT_INITIALIZED.
        if (token().isEmpty()) {
            return null;
        }
        Map<String, Object> m = command(cmd, token());
        m.put("did", did);
        m.put("ch", channel);
        return request(m);
    }

    /** A request of the command for the token; its other fields are put by the caller. */
    static Map<String, Object> command(String cmd, String token) {
        Map<String, Object> m = new HashMap<>();
        m.put("cmd", cmd);
        m.put("token", token);
        return m;
    }

    /** The server's reply, or null when it can't be reached. */
    static JSONObject request(Map<String, Object> m) {
        // Every request carries the key; this replaces any "key" the caller put.
        m.put("key", getServerKey());
        // One connection per request, closed by try-with-resources once the reply line is read.
        try (Socket socket = new Socket()) {
            // 5 s to connect, then 10 s for each read of the reply.
            socket.connect(new InetSocketAddress(getServerHost(), getServerPort()), 5000);
            socket.setSoTimeout(10000);
            // The request is a single JSON line, ended by a newline, like the one-line reply read
            // below.
            socket.getOutputStream().write((new JSONObject(m) + "\n").getBytes(StandardCharsets.UTF_8));
            // If the server closes without replying, readLine gives null and parsing fails. That
            // failure, like any other here, gives null.
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        } catch (Exception e) {
            return null;
        }
    }

    /** A reply's code: ERROR_NOT_INITIALIZED without a token, ERROR_CONNECT without a reply. */
    int ret(JSONObject reply) {
        if (reply == null) {
            // A null reply without a token means nothing was sent.
            return token().isEmpty() ? ERROR_NOT_INITIALIZED : ERROR_CONNECT;
        }
        // A reply without "ret" counts as unreachable.
        return reply.optInt("ret", ERROR_CONNECT);
    }
}
