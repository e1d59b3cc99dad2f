// Stand-in for the doorbell camera, a device that can't be had here. It starts from doorbell.json
// beside this file (start() gives a fresh device) and serves one TCP port on loopback, published as
// the settings doorbell.port and doorbell.announce:
// - the Wi-Fi setup connection: "##Get_wifi_list" lists the networks in range; the AP setup JSON
//   {ssid, pwd, admin_pwd, uuid, tz, lang} joins a network and sets the admin password; after
//   scan(qrCode) the device joins the code's network and announces "i=<ip>&p=<port>&u=<uuid>" every
//   half second until the QR setup JSON {admin_pwd, uuid, tz} comes. The announcement goes as UDP to
//   the announce port on loopback, not to a multicast group: a group reaches loopback only when it
//   is joined there by naming the interface, and the app's library joins on the default interface.
// - P2P sessions of the player library: JSON lines {"cmd": ...}, answered {"ret": 0 or an error,
//   "data": ...}; a session first logs in as admin or as a shared user. Errors: -1 refused request,
//   -2 wrong password, -3 no such device, setting, recording or user.
// ring(mode) records a clip and reports the event to the push server (settings dps.*).
package com.ixretro.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class Doorbell {

    private static ServerSocket server;
    private static int announcePort;
    private static JSONObject device;
    private static String scanned; // uuid of the QR code being set up
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void start() throws IOException {
        try (InputStream in = Doorbell.class.getResourceAsStream("doorbell.json")) {
            device = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        scanned = null;
        if (server != null) {
            return;
        }
        server = PushServer.listen(Doorbell::serve);
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            announcePort = probe.getLocalPort();
        }
        System.setProperty("doorbell.port", String.valueOf(server.getLocalPort()));
        System.setProperty("doorbell.announce", String.valueOf(announcePort));
    }

    /** The device's camera reads a setup QR code: false when it can't join the code's network. */
    public static synchronized boolean scan(String qrCode) {
        Map<String, String> code = new HashMap<>();
        for (String pair : qrCode.split("&")) {
            code.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        if (!join(code.get("s"), code.get("p"))) {
            return false;
        }
        String uuid = scanned = code.get("u");
        device.put("lang", Integer.parseInt(code.get("l")));
        device.getJSONObject("settings").put("tz", code.get("t"));
        new Thread(() -> {
            String hello = "i=" + server.getInetAddress().getHostAddress() + "&p=" + server.getLocalPort() + "&u=" + uuid;
            try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                for (int i = 0; i < 120 && uuid.equals(scanned); i++) {
                    byte[] b = hello.getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), announcePort));
                    Thread.sleep(500);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }).start();
        return true;
    }

    /** Someone presses the button (mode 1) or the sensor fires: a clip is recorded and pushed. */
    public static void ring(int mode) throws IOException {
        long now = System.currentTimeMillis();
        String recid = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now));
        JSONObject event = new JSONObject();
        synchronized (Doorbell.class) {
            device.getJSONArray("recordings").add(recid);
            event.put("did", device.getString("did"));
        }
        event.put("cmd", "ring");
        event.put("key", System.getProperty("dps.key"));
        event.put("mode", mode);
        event.put("ts", now / 1000);
        event.put("recid", recid);
        try (Socket s = new Socket(System.getProperty("dps.host"), Integer.getInteger("dps.port"))) {
            s.getOutputStream().write((event.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            s.getInputStream().read();
        }
    }

    private static void serve(Socket s) {
        String[] user = new String[1];
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                String msg = new String(buf, 0, n, StandardCharsets.UTF_8).trim();
                String reply;
                synchronized (Doorbell.class) {
                    try {
                        reply = answer(msg, user);
                    } catch (RuntimeException e) {
                        reply = result(-1, null);
                    }
                }
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        }
    }

    private static String answer(String msg, String[] user) throws IOException {
        JSONObject settings = device.getJSONObject("settings");
        JSONArray users = device.getJSONArray("users");
        if (msg.equals("##Get_wifi_list")) {
            JSONArray list = new JSONArray();
            for (Object w : device.getJSONArray("wifi")) {
                JSONObject net = new JSONObject();
                net.put("ssid", ((JSONObject) w).getString("ssid"));
                net.put("signal", ((JSONObject) w).getIntValue("signal"));
                list.add(net);
            }
            return list.toJSONString();
        }
        JSONObject req = JSON.parseObject(msg);
        String cmd = req.getString("cmd");
        if (cmd == null) {
            return setup(req);
        }
        if (cmd.equals("login")) {
            if (!device.getString("did").equals(req.getString("did"))) {
                return result(-3, null);
            }
            if (!password(req.getString("user"), req.getString("pwd"))) {
                return result(-2, null);
            }
            user[0] = req.getString("user");
            return result(0, device.getJSONObject("video"));
        }
        if (user[0] == null) {
            return result(-1, null);
        }
        switch (cmd) {
            case "configs":
                return result(0, settings);
            case "config":
                JSONObject one = new JSONObject();
                one.put(req.getString("key"), settings.get(req.getString("key")));
                return result(settings.containsKey(req.getString("key")) ? 0 : -3, one);
            case "set":
                JSONObject values = JSON.parseObject(req.getString("data"));
                if (!settings.keySet().containsAll(values.keySet())) {
                    return result(-3, null);
                }
                settings.putAll(values);
                return result(0, null);
            case "dates":
                TreeSet<String> dates = new TreeSet<>();
                for (Object r : device.getJSONArray("recordings")) {
                    dates.add(((String) r).substring(0, 8));
                }
                return result(0, dates);
            case "day":
                JSONArray files = new JSONArray();
                for (Object r : device.getJSONArray("recordings")) {
                    if (((String) r).startsWith(req.getString("date"))) {
                        files.add(r);
                    }
                }
                return result(0, files);
            case "play_rec":
                return result(device.getJSONArray("recordings").contains(req.getString("file")) ? 0 : -3, null);
            case "snap":
                return result(0, Base64.getEncoder().encodeToString(frame()));
            case "admin":
                return result(password("admin", req.getString("pwd")) ? 0 : -2, null);
            case "upgrade":
                boolean newer = !settings.getString("upg_ver").equals(settings.getString("sw_ver"));
                settings.put("sw_ver", settings.getString("upg_ver"));
                return result(newer ? 0 : -1, null);
            case "users":
                JSONArray list = new JSONArray();
                for (Object u : users) {
                    JSONObject shown = (JSONObject) ((JSONObject) u).clone();
                    shown.remove("pwd");
                    list.add(shown);
                }
                return result(0, list);
            case "remove_users":
                JSONArray names = JSON.parseArray(req.getString("names"));
                return result(users.removeIf(u -> names.contains(((JSONObject) u).getString("name"))) ? 0 : -3, null);
            case "share":
                if (!password("admin", req.getString("admin_pwd"))) {
                    return result(-2, null);
                }
                JSONObject guest = new JSONObject(true);
                guest.put("name", req.getString("name"));
                guest.put("pwd", String.format("%08d", random.nextInt(100000000)));
                guest.put("flag", req.getIntValue("flag"));
                guest.put("end", req.getLongValue("end"));
                users.removeIf(u -> ((JSONObject) u).getString("name").equals(guest.getString("name")));
                users.add(guest);
                JSONObject share = new JSONObject(true);
                share.put("did", device.getString("did"));
                share.put("user", guest.getString("name"));
                share.put("pwd", guest.getString("pwd"));
                return result(0, Base64.getEncoder().encodeToString(share.toJSONString().getBytes(StandardCharsets.UTF_8)));
            default:
                return result(-1, null);
        }
    }

    /** Wi-Fi setup: AP mode names the network; QR mode has joined it at scan and names the code's uuid. */
    private static String setup(JSONObject req) {
        boolean joined = req.containsKey("ssid") ? join(req.getString("ssid"), req.getString("pwd"))
                : req.getString("uuid").equals(scanned);
        if (!joined) {
            return result(-1, null);
        }
        scanned = null;
        device.put("admin_pwd", req.getString("admin_pwd"));
        device.getJSONObject("settings").put("tz", req.getString("tz"));
        if (req.containsKey("lang")) {
            device.put("lang", req.getIntValue("lang"));
        }
        JSONObject info = new JSONObject(true);
        info.put("ret", 0);
        info.put("did", device.getString("did"));
        info.put("uuid", req.getString("uuid"));
        return info.toJSONString();
    }

    private static boolean join(String ssid, String pwd) {
        for (Object w : device.getJSONArray("wifi")) {
            if (((JSONObject) w).getString("ssid").equals(ssid) && ((JSONObject) w).getString("pwd").equals(pwd)) {
                device.put("joined", ssid);
                return true;
            }
        }
        return false;
    }

    private static boolean password(String name, String pwd) {
        if ("admin".equals(name)) {
            return device.getString("admin_pwd").equals(pwd);
        }
        for (Object u : device.getJSONArray("users")) {
            JSONObject guest = (JSONObject) u;
            long end = guest.getLongValue("end");
            if (guest.getString("name").equals(name) && guest.getString("pwd").equals(pwd)
                    && (end == 0 || end > System.currentTimeMillis() / 1000)) {
                return true;
            }
        }
        return false;
    }

    /** The camera's current frame as a PNG, of the video's size. */
    private static byte[] frame() throws IOException {
        JSONObject video = device.getJSONObject("video");
        BufferedImage image = new BufferedImage(video.getIntValue("width"), video.getIntValue("height"), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, y < image.getHeight() / 2 ? 0x87ceeb : 0x556b2f);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String result(int ret, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("data", data);
        return o.toJSONString();
    }
}
