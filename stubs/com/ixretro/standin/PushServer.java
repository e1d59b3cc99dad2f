// Stand-in for the doorbell maker's push server, which can't be had here: a TCP server on loopback
// that speaks JSON lines. It hands out DPS tokens, registers messaging tokens (unregistering drops a
// token's subscriptions; a DPS token stays valid), keeps each token's subscribed doorbell dids, and turns a doorbell's ring into a push for every token subscribed to
// it: streamed to a DPS connection that listens for the token (kept until one does), or put in the
// messaging outbox, which stands for the messaging platform's delivery. start() publishes its
// address and key as the settings dps.host, dps.port and dps.key.
package com.ixretro.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class PushServer {

    private static ServerSocket server;
    private static String key;
    private static final Map<String, JSONObject> tokens = new HashMap<>(); // token -> {type, app, on, subs: {did: ch}}
    private static final Map<String, OutputStream> listeners = new HashMap<>();
    private static final Map<String, List<String>> waiting = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    private static final List<Socket> connections = new ArrayList<>();

    /** Starts the server on a free loopback port, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = listen(PushServer::serve);
        key = UUID.randomUUID().toString().substring(0, 16);
        System.setProperty("dps.host", server.getInetAddress().getHostAddress());
        System.setProperty("dps.port", String.valueOf(server.getLocalPort()));
        System.setProperty("dps.key", key);
        Thread heartbeat = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (PushServer.class) {
                    for (String token : new ArrayList<>(listeners.keySet())) {
                        write(token, "{\"type\":\"alive\"}");
                    }
                }
            }
        });
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    /** A server socket on a free loopback port whose connections are served each on a thread. */
    static ServerSocket listen(Consumer<Socket> serve) throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = socket.accept();
                    Thread connection = new Thread(() -> serve.accept(s));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return socket;
    }

    /** Drops every open connection, as a server restart does. */
    public static synchronized void dropConnections() throws IOException {
        for (Socket s : connections) {
            s.close();
        }
        connections.clear();
        listeners.clear();
    }

    /** The messages the server sent to a messaging token, oldest first. */
    public static synchronized List<Map<String, String>> outbox(String token) {
        return outbox.getOrDefault(token, new ArrayList<>());
    }

    private static void serve(Socket s) {
        synchronized (PushServer.class) {
            connections.add(s);
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            boolean known = false;
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject req = JSON.parseObject(line);
                known |= key.equals(req.getString("key"));
                synchronized (PushServer.class) {
                    out.write(((known ? answer(req, out) : result(-7)).toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (PushServer.class) {
                connections.remove(s);
            }
        }
    }

    private static JSONObject answer(JSONObject req, OutputStream out) {
        String cmd = req.getString("cmd");
        String token = req.getString("token");
        JSONObject entry = tokens.get(token);
        switch (cmd) {
            case "hello":
                return result(0);
            case "ring":
                ring(req.getString("did"), req.getIntValue("mode"), req.getLongValue("ts"), req.getString("recid"));
                return result(0);
            case "register":
                if ("dps".equals(req.getString("type")) && entry == null) {
                    token = UUID.randomUUID().toString();
                } else if (token == null || token.isEmpty()) {
                    return result(-1);
                }
                if (entry == null) {
                    entry = new JSONObject();
                    entry.put("type", req.getString("type"));
                    entry.put("subs", new JSONObject());
                    tokens.put(token, entry);
                }
                entry.put("app", req.getString("app"));
                entry.put("on", true);
                JSONObject reply = result(0);
                reply.put("token", token);
                return reply;
            default:
        }
        if (entry == null) {
            return result(cmd.equals("listen") ? -12 : -1);
        }
        if (cmd.equals("listen")) {
            listeners.put(token, out);
            for (String msg : waiting.getOrDefault(token, new ArrayList<>())) {
                write(token, msg);
            }
            waiting.remove(token);
            return result(0);
        }
        if (!entry.getBooleanValue("on")) {
            return result(-1);
        }
        JSONObject subs = entry.getJSONObject("subs");
        switch (cmd) {
            case "unregister":
                entry.put("on", false);
                subs.clear();
                break;
            case "sub":
                subs.put(req.getString("did"), req.getString("ch"));
                break;
            case "unsub":
                subs.remove(req.getString("did"));
                break;
            case "chk":
                JSONObject reply = result(0);
                reply.put("subs", subs);
                return reply;
            default:
                return result(-1);
        }
        return result(0);
    }

    private static void ring(String did, int mode, long ts, String recid) {
        JSONObject event = new JSONObject(true);
        event.put("id", did);
        event.put("mode", mode);
        event.put("ts", ts);
        event.put("recid", recid);
        String payload = Base64.getEncoder().encodeToString(event.toJSONString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, JSONObject> t : tokens.entrySet()) {
            if (!t.getValue().getJSONObject("subs").containsKey(did)) {
                continue;
            }
            if ("fcm".equals(t.getValue().getString("type"))) {
                outbox.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).add(Map.of("payload", payload));
                continue;
            }
            JSONObject custom = new JSONObject();
            custom.put("payload", payload);
            JSONObject notify = new JSONObject();
            notify.put("custom_content", custom.toJSONString());
            JSONObject msg = new JSONObject();
            msg.put("type", "notify");
            msg.put("msg", notify.toJSONString());
            if (!write(t.getKey(), msg.toJSONString())) {
                waiting.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).add(msg.toJSONString());
            }
        }
    }

    /** Writes a line to the token's listening connection; false when there is none. */
    private static boolean write(String token, String line) {
        OutputStream out = listeners.get(token);
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | NullPointerException e) {
            listeners.remove(token);
            return false;
        }
    }

    private static JSONObject result(int ret) {
        JSONObject o = new JSONObject();
        o.put("type", "ret");
        o.put("ret", ret);
        return o;
    }
}
