// Stand-in for the ZigBee gateway maker's history cloud (https://dev.fbeecloud.com/datahistory/), a
// server that can't be had here. The JVM reaches it as its HTTPS proxy (-Dhttps.proxyHost=127.0.0.1
// -Dhttps.proxyPort=PORT): it takes the tunnel the client asks for and is itself the far end, with
// the self-signed certificate of tls.p12, the key store the JVM trusts (-Djavax.net.ssl.trustStore).
// It keeps each gateway user's device records by type, starting from history.json (each record: its
// age in seconds when the server starts, its value, and for a lock's operations the operation and
// user); the gateway stand-in adds the reports it uploads.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class HistoryCloud {

    private static ServerSocket server;
    private static SSLContext tls;
    private static JSONObject users;
    /** Records by user, uid and type, newest first: {time (s), value, operation, user id}. */
    private static final Map<String, Map<Integer, Map<Integer, List<long[]>>>> records = new HashMap<>();

    /** Starts the server on the port of -Dhttps.proxyPort, once. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        load();
        server = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "history cloud");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The server's TLS, made at the first connection, from the security providers then in place (the
     * test environment installs its own after the server starts).
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        }
        return tls;
    }

    private static void load() {
        if (users != null) {
            return;
        }
        try (InputStream in = HistoryCloud.class.getResourceAsStream("history.json")) {
            users = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis() / 1000;
        for (String user : users.keySet()) {
            JSONObject devices = users.getJSONObject(user).getJSONObject("records");
            for (String uid : devices.keySet()) {
                JSONObject types = devices.getJSONObject(uid);
                for (String type : types.keySet()) {
                    for (Object o : types.getJSONArray(type)) {
                        JSONArray r = (JSONArray) o;
                        long[] record = {now - r.getLongValue(0), r.getLongValue(1), 0, 0};
                        if (r.size() > 2) {
                            record[2] = r.getLongValue(2);
                            record[3] = r.getLongValue(3);
                        }
                        list(user, Integer.parseInt(uid), Integer.parseInt(type)).add(record);
                    }
                }
            }
        }
    }

    private static List<long[]> list(String user, int uid, int type) {
        return records.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(uid, k -> new HashMap<>())
                .computeIfAbsent(type, k -> new ArrayList<>());
    }

    /** A gateway's upload: a record of type for device uid, now. */
    public static synchronized void upload(String user, int uid, int type, int value, int operation, int userId) {
        load();
        list(user, uid, type).add(0, new long[]{System.currentTimeMillis() / 1000, value, operation, userId});
    }

    /** The newest limit records of the asked type: Time and Value, and for type 8 Operation and UserID. */
    static synchronized JSONObject answer(JSONObject ask) {
        JSONObject reply = new JSONObject();
        JSONObject user = users.getJSONObject(ask.getString("userNo"));
        if (user == null || !user.getString("password").equals(ask.getString("userPass"))) {
            reply.put("ErrorMsg", "user or password error");
            return reply;
        }
        List<long[]> list = list(ask.getString("userNo"), ask.getIntValue("uid"), ask.getIntValue("type"));
        if (list.isEmpty()) {
            reply.put("ErrorMsg", "no datas");
            return reply;
        }
        JSONArray time = new JSONArray();
        JSONArray value = new JSONArray();
        JSONArray operation = new JSONArray();
        JSONArray userId = new JSONArray();
        for (long[] r : list.subList(0, Math.min(list.size(), ask.getIntValue("limit")))) {
            time.add(r[0]);
            value.add(r[1]);
            operation.add(r[2]);
            userId.add(r[3]);
        }
        reply.put("ErrorMsg", "OK");
        reply.put("Time", time);
        reply.put("Value", value);
        if (ask.getIntValue("type") == 8) {
            reply.put("Operation", operation);
            reply.put("UserID", userId);
        }
        return reply;
    }

    /** One tunnel: the client's CONNECT, then TLS and one HTTP request in it. */
    private static void serve(Socket socket) {
        try (Socket plain = socket) {
            head(plain.getInputStream());
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
            ssl.setUseClientMode(false);
            InputStream in = ssl.getInputStream();
            String[] lines = head(in).split("\r\n");
            int length = 0;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String status = "200 OK";
            byte[] out = new byte[0];
            if (lines[0].startsWith("POST /datahistory/ ")) {
                out = answer(JSON.parseObject(body)).toJSONString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = "404 Not Found";
            }
            OutputStream os = ssl.getOutputStream();
            os.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
            ssl.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A request's line and headers, read up to the empty line that ends them. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed before the end of the head");
            }
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }
}
