// Stand-in for the app's cloud, which can't be had here: one small HTTP server that answers the
// smarthome API for every placeholder host the app names. The JVM reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) and, for https, through TlsTunnel, so no URL in the app changes and no request
// leaves the machine. Accounts and homes live in memory, starting from cloud.json beside this file;
// the verification codes it "mails" are printed to its log, its outbox.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CloudServer {

    private static final String API = "/smarthome/api/";
    private static HttpServer server;
    private static final Map<String, JSONObject> accounts = new HashMap<>();
    private static final Map<Integer, JSONObject> houses = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<String>> scenesRun = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Starts the server on the port of -Dhttp.proxyPort, once, with the data of cloud.json. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext(API, CloudServer::serve);
        server.createContext("/datahistory/", HistoryCloud::serve);
        server.start();
        try {
            TlsTunnel.start(server.getAddress().getPort());
        } catch (Exception e) {
            throw new IOException("https tunnel", e);
        }
    }

    /** Puts the accounts and homes back as cloud.json has them, and the history cloud's records. */
    public static synchronized void reset() throws IOException {
        HistoryCloud.reset();
        try (InputStream in = CloudServer.class.getResourceAsStream("cloud.json")) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            accounts.clear();
            houses.clear();
            scenesRun.clear();
            for (Object a : data.getJSONArray("accounts")) {
                accounts.put(((JSONObject) a).getString("email"), (JSONObject) a);
            }
            for (Object h : data.getJSONArray("houses")) {
                houses.put(((JSONObject) h).getInteger("houseId"), (JSONObject) h);
            }
            for (Object k : data.getJSONArray("infrared")) {
                infrared.put(((JSONObject) k).getInteger("hid"), (JSONObject) k);
            }
        }
    }

    /** The scenes the cloud was told were run on the gateway of that user, oldest first. */
    public static synchronized List<String> scenesRun(String gatUser) {
        return new ArrayList<>(scenesRun.getOrDefault(gatUser, new ArrayList<String>()));
    }

    /** The last verification code mailed to an account, as its mailbox would show it. */
    public static synchronized String outbox(String email) {
        return codes.get(email);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject reply;
        synchronized (CloudServer.class) {
            reply = answer(exchange.getRequestURI().getPath().substring(API.length()), form);
        }
        byte[] out = reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject result(int retCode, String retMsg) {
        JSONObject reply = new JSONObject();
        reply.put("retCode", retCode);
        reply.put("retMsg", retMsg);
        return reply;
    }

    /** The gateway of that id in the home of the token's account, or null. */
    private static JSONObject gateway(String token, String gatId) {
        String owner = tokens.get(token);
        if (owner == null || !accounts.get(owner).containsKey("houseId")) {
            return null;
        }
        for (Object g : houses.get(accounts.get(owner).getInteger("houseId")).getJSONArray("gateways")) {
            if (String.valueOf(((JSONObject) g).getInteger("gatId")).equals(gatId)) {
                return (JSONObject) g;
            }
        }
        return null;
    }

    /**
     * Checks that admin, logged in with the token, is the administrator of member's home: null when
     * so, else the refusal.
     */
    private static JSONObject refuse(String admin, String token, String member) {
        JSONObject account = accounts.get(admin);
        if (account == null || !admin.equals(tokens.get(token))) {
            return result(4, "Please log in again");
        }
        if (account.getIntValue("userType") != 1) {
            return result(5, "Only the home's administrator may do this");
        }
        JSONObject target = accounts.get(member);
        if (target == null || admin.equals(member) || !account.getInteger("houseId").equals(target.getInteger("houseId"))) {
            return result(6, "This member is not in your home");
        }
        return null;
    }

    private static JSONObject answer(String api, Map<String, String> form) {
        String user = form.containsKey("email") ? form.get("email") : form.get("username");
        JSONObject account = user == null ? null : accounts.get(user);
        switch (api) {
            case "user/userlogin": {
                if (account == null) {
                    return result(2, "This account does not exist");
                }
                if (!account.getString("password").equals(form.get("password"))) {
                    return result(1, "Wrong password");
                }
                JSONObject reply = result(0, "Logged in");
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                reply.put("operatorToken", token);
                JSONObject info = new JSONObject();
                info.put("email", user);
                info.put("houseId", account.getInteger("houseId"));
                if (account.containsKey("nickname")) {
                    info.put("nickname", account.getString("nickname"));
                }
                info.put("userType", account.getInteger("userType"));
                JSONObject house = new JSONObject();
                house.put("familyName", houses.get(account.getInteger("houseId")).getString("familyName"));
                info.put("house", house);
                reply.put("accountInfo", info);
                return reply;
            }
            case "user/addr":
                return account == null ? result(2, "This account does not exist") : result(0, "OK");
            case "home/getGateway": {
                String owner = tokens.get(form.get("operatorToken"));
                if (owner == null || !String.valueOf(accounts.get(owner).getInteger("houseId")).equals(form.get("houseId"))) {
                    return result(4, "Please log in again");
                }
                JSONObject reply = result(0, "OK");
                reply.put("gatewayInfo", houses.get(accounts.get(owner).getInteger("houseId")).getJSONArray("gateways"));
                return reply;
            }
            case "home/getHouseMember": {
                String owner = tokens.get(form.get("operatorToken"));
                if (owner == null || !String.valueOf(accounts.get(owner).getInteger("houseId")).equals(form.get("houseId"))) {
                    return result(4, "Please log in again");
                }
                JSONArray members = new JSONArray();
                for (JSONObject a : accounts.values()) {
                    if (String.valueOf(a.getInteger("houseId")).equals(form.get("houseId"))) {
                        JSONObject member = new JSONObject();
                        member.put("email", a.getString("email"));
                        member.put("nickname", a.getString("nickname"));
                        member.put("userType", a.getInteger("userType"));
                        member.put("headPortrait", a.getString("headPortrait"));
                        members.add(member);
                    }
                }
                JSONObject reply = result(0, "OK");
                reply.put("memberInfo", members);
                return reply;
            }
            case "home/getHouseDevice": {
                // The home's devices the cloud holds, its gateways, of one kind (deviceType 0: all).
                String owner = tokens.get(form.get("operatorToken"));
                if (owner == null || !String.valueOf(accounts.get(owner).getInteger("houseId")).equals(form.get("houseId"))) {
                    return result(4, "Please log in again");
                }
                JSONArray devices = new JSONArray();
                for (Object o : houses.get(accounts.get(owner).getInteger("houseId")).getJSONArray("gateways")) {
                    JSONObject g = (JSONObject) o;
                    if ("0".equals(form.get("deviceType")) || String.valueOf(g.getInteger("deviceType")).equals(form.get("deviceType"))) {
                        JSONObject device = new JSONObject();
                        device.put("deviceName", g.getString("gatName"));
                        device.put("deviceType", g.getInteger("deviceType"));
                        device.put("onlineStatus", -1);
                        device.put("dSwitch", 0);
                        JSONObject item = new JSONObject();
                        item.put("id", g.getInteger("gatId"));
                        item.put("device", device);
                        devices.add(item);
                    }
                }
                JSONObject reply = result(0, "OK");
                reply.put("deviceInfo", devices);
                return reply;
            }
            case "home/modifyPermission": {
                JSONObject refusal = refuse(user, form.get("operatorToken"), form.get("aimsuser"));
                if (refusal != null) {
                    return refusal;
                }
                if (!"2".equals(form.get("userType")) && !"3".equals(form.get("userType"))) {
                    return result(7, "Unknown rights");
                }
                accounts.get(form.get("aimsuser")).put("userType", Integer.valueOf(form.get("userType")));
                return result(0, "The member's rights were changed");
            }
            case "home/delMember": {
                JSONObject refusal = refuse(form.get("adminuser"), form.get("operatorToken"), form.get("memberuser"));
                if (refusal != null) {
                    return refusal;
                }
                accounts.get(form.get("memberuser")).remove("houseId");
                return result(0, "The member was deleted");
            }
            case "user/upGateName": {
                JSONObject gateway = gateway(form.get("operatorToken"), form.get("gatId"));
                if (gateway == null) {
                    return result(6, "This gateway is not in your home");
                }
                gateway.put("gatName", form.get("gatName"));
                return result(0, "The gateway was renamed");
            }
            case "user/delGatewayfb": {
                JSONObject gateway = gateway(form.get("operatorToken"), form.get("gatId"));
                if (account == null || !account.getString("password").equals(form.get("pass"))
                        || !user.equals(tokens.get(form.get("operatorToken")))) {
                    return result(4, "Please log in again");
                }
                if (account.getIntValue("userType") != 1) {
                    return result(5, "Only the home's administrator may do this");
                }
                if (gateway == null) {
                    return result(6, "This gateway is not in your home");
                }
                houses.get(account.getInteger("houseId")).getJSONArray("gateways").remove(gateway);
                return result(0, "The gateway was deleted");
            }
            case "user/isExistUname":
                return account != null ? result(1, "This account is already registered") : result(0, "OK");
            case "user/sendmailfb": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(user, code);
                System.out.println("[cloud] outbox: to " + user + ": your verification code is " + code);
                return result(0, "The verification code was sent");
            }
            case "user/reguserfb": {
                if (account != null) {
                    return result(1, "This account is already registered");
                }
                if (!form.containsKey("checkcode") || !form.get("checkcode").equals(codes.get(user))) {
                    return result(3, "Wrong verification code");
                }
                codes.remove(user);
                JSONObject house = new JSONObject();
                house.put("houseId", houses.size() + 1);
                house.put("familyName", "My home");
                house.put("gateways", new JSONArray());
                houses.put(house.getInteger("houseId"), house);
                account = new JSONObject();
                account.put("email", user);
                account.put("password", form.get("password"));
                account.put("userType", 1);
                account.put("houseId", house.getInteger("houseId"));
                accounts.put(user, account);
                return result(0, "Registered");
            }
            case "user/resetpwdfb":
                if (account == null) {
                    return result(2, "This account does not exist");
                }
                if (!form.containsKey("checkcode") || !form.get("checkcode").equals(codes.get(user))) {
                    return result(3, "Wrong verification code");
                }
                codes.remove(user);
                account.put("password", form.get("newpwd"));
                return result(0, "The password was reset");
            case "scene/leavehome": {
                // a scene run on a gateway of the home, kept per gateway user, newest last
                if (!tokens.containsKey(form.get("operatorToken"))) {
                    return result(4, "Please log in again");
                }
                scenesRun.computeIfAbsent(form.get("gatUser"), k -> new ArrayList<>()).add(form.get("sceneName"));
                return result(0, "OK");
            }
            case "device/selInfrared":
            case "device/saveInfrared":
            case "device/delInfrared":
                return infrared(api, form);
            case "thirdparty/dht":
            case "thirdparty/mattress": {
                // The mattress cloud's bearer token, or the account's mattresses there, for a logged-in operator.
                String owner = tokens.get(form.get("operatorToken"));
                JSONObject reply = new JSONObject();
                reply.put("result", owner != null);
                if (owner == null) {
                    reply.put("retMsg", "Please log in again");
                } else if (api.equals("thirdparty/dht")) {
                    reply.put("token", MattressCloud.token(owner));
                } else {
                    reply.put("mattress", MattressCloud.mattresses(owner));
                }
                return reply;
            }
            default:
                return null;
        }
    }

    // ---- IR blasters' learned keys: {hid, gatUser, uid, htype, hname, keyNum} by hid ----

    private static final TreeMap<Integer, JSONObject> infrared = new TreeMap<>();

    private static JSONObject infrared(String api, Map<String, String> form) {
        if (!tokens.containsKey(form.get("operatorToken"))) {
            return result(4, "Please log in again");
        }
        if (api.equals("device/delInfrared")) {
            return infrared.remove(Integer.valueOf(form.get("hid"))) == null ? result(1, "No such key") : result(0, "Deleted");
        }
        if (api.equals("device/saveInfrared")) {
            JSONObject key = new JSONObject();
            key.put("hid", infrared.isEmpty() ? 1 : infrared.lastKey() + 1);
            key.put("gatUser", form.get("gatUser"));
            key.put("uid", Integer.valueOf(form.get("uid")));
            key.put("htype", Integer.valueOf(form.get("htype")));
            key.put("hname", form.get("hname"));
            key.put("keyNum", Integer.valueOf(form.get("keyNum")));
            infrared.put(key.getInteger("hid"), key);
            JSONObject reply = result(0, "Saved");
            reply.put("hid", key.getInteger("hid"));
            return reply;
        }
        JSONArray list = new JSONArray();
        for (JSONObject key : infrared.values()) {
            if (key.getString("gatUser").equals(form.get("gatUser")) && key.getString("uid").equals(form.get("uid"))
                    && key.getString("htype").equals(form.get("htype"))) {
                list.add(key);
            }
        }
        JSONObject reply = result(0, "OK");
        reply.put("infraredlist", list);
        return reply;
    }
}
