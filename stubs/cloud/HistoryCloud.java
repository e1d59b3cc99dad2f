// Stand-in for the ZigBee gateway maker's history cloud (https://dev.fbeecloud.com/datahistory/), a
// server that can't be had here: the CloudServer's /datahistory/ path, reached through the TlsTunnel.
// It keeps each gateway user's device records by type, starting from history.json (each record: its
// age in seconds when the server starts, its value, and for a lock's operations the operation and
// user); the gateway stand-in adds the reports it uploads.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryCloud {

    private static JSONObject users;
    /** Records by user, uid and type, newest first: {time (s), value, operation, user id}. */
    private static final Map<String, Map<Integer, Map<Integer, List<long[]>>>> records = new HashMap<>();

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

    /** The records back as history.json has them. */
    static synchronized void reset() {
        users = null;
        records.clear();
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
        load();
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

    /** A POST of the question's JSON, answered with its records. */
    static void serve(HttpExchange exchange) throws IOException {
        JSONObject ask = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] out = answer(ask).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
