// Stand-in for the smart mattresses' cloud, which can't be had here: its REST gateway
// (api.51aijia.ren: a guardian's tickets and users, for a bearer token the app's cloud hands out)
// and its Socket.IO event service (msg.51aijia.ren: a connection opened with a ticket subscribes
// to mattresses and gets their events), both on loopback, reached through the TlsTunnel.
// Guardians, their users and mattresses (with their live state) start from mattress.json.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.AuthorizationListener;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MattressCloud {

    private static JSONArray guardians;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> tickets = new HashMap<>();
    private static HttpServer rest;
    private static SocketIOServer events;
    private static int eventsPort;

    private static synchronized JSONArray guardians() {
        if (guardians == null) {
            try (InputStream in = MattressCloud.class.getResourceAsStream("mattress.json")) {
                guardians = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("guardians");
            } catch (IOException e) {
                throw new IllegalStateException("mattress.json", e);
            }
        }
        return guardians;
    }

    private static synchronized JSONObject guardian(String guardianId) {
        for (Object g : guardians()) {
            if (((JSONObject) g).getString("guardianId").equals(guardianId)) {
                return (JSONObject) g;
            }
        }
        return null;
    }

    /** A new bearer token for the account, as the app's cloud asks for one. */
    public static synchronized String token(String account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    /** The mattresses of the account's guardians, without their live state. */
    public static synchronized JSONArray mattresses(String account) {
        JSONArray list = new JSONArray();
        for (Object g : guardians()) {
            if (((JSONObject) g).getString("account").equals(account)) {
                for (Object m : ((JSONObject) g).getJSONArray("mattresses")) {
                    JSONObject mattress = (JSONObject) ((JSONObject) m).clone();
                    mattress.remove("state");
                    list.add(mattress);
                }
            }
        }
        return list;
    }

    /** The loopback port serving the host, its server started on first use. */
    static synchronized int port(String host) throws Exception {
        if (rest == null) {
            rest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            rest.createContext("/gateway/guardians/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            rest.start();
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                eventsPort = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(eventsPort);
            config.setAuthorizationListener(new AuthorizationListener() {
                @Override
                public boolean isAuthorized(HandshakeData data) {
                    synchronized (MattressCloud.class) {
                        String ticket = data.getSingleUrlParam("ticket");
                        return ticket != null && data.getSingleUrlParam("guardianId").equals(tickets.remove(ticket));
                    }
                }
            });
            events = new SocketIOServer(config);
            events.addEventListener("subscribe", String.class, new DataListener<String>() {
                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    subscribe(client, data);
                }
            });
            events.start();
        }
        return host.startsWith("msg.") ? eventsPort : rest.getAddress().getPort();
    }

    /** Subscribes the connection to the guardian's mattresses it names: it acknowledges them, then sends each one's state. */
    private static void subscribe(SocketIOClient client, String data) {
        JSONObject guardian = guardian(client.getHandshakeData().getSingleUrlParam("guardianId"));
        JSONArray accepted = new JSONArray();
        JSONArray states = new JSONArray();
        for (Object request : JSON.parseArray(data)) {
            for (Object device : ((JSONObject) request).getJSONArray("devices")) {
                String dsn = ((JSONObject) device).getString("dsn");
                for (Object m : guardian.getJSONArray("mattresses")) {
                    if (((JSONObject) m).getString("dsn").equals(dsn)) {
                        accepted.add(dsn);
                        JSONObject event = (JSONObject) ((JSONObject) m).getJSONObject("state").clone();
                        event.put("dsn", dsn);
                        states.add(event);
                    }
                }
            }
        }
        client.sendEvent("subscribe", accepted.toJSONString());
        for (Object event : states) {
            client.sendEvent("event", ((JSONObject) event).toJSONString());
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 404;
        JSONObject reply = null;
        synchronized (MattressCloud.class) {
            // /gateway/guardians/<guardianId>/tickets or /gateway/guardians/<guardianId>/users/<userId>
            JSONObject guardian = path.length > 4 ? guardian(path[3]) : null;
            String account = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (guardian != null && (account == null || !account.equals(guardian.getString("account")))) {
                status = 401;
            } else if (guardian != null && path.length == 5 && path[4].equals("tickets") && exchange.getRequestMethod().equals("POST")) {
                String ticket = JSON.parseObject(body).getString("ticket");
                tickets.put(ticket, path[3]);
                reply = new JSONObject();
                reply.put("ticket", ticket);
                status = 201;
            } else if (guardian != null && path.length == 6 && path[4].equals("users")) {
                for (Object u : guardian.getJSONArray("users")) {
                    if (((JSONObject) u).getString("userId").equals(path[5])) {
                        reply = (JSONObject) u;
                        status = 200;
                    }
                }
            }
        }
        byte[] out = reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
