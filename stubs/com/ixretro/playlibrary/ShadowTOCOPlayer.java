// Stand-in for the native TOCO_Player library behind TOCOPlayer, as a Robolectric shadow: the P2P
// client of the doorbell. A connection is a TCP session with the device (the stand-in
// com.ixretro.standin.Doorbell, found on loopback by the setting doorbell.port) that logs in with
// the device's id, a user and a password and then carries requests as JSON lines; the player id
// names it. A player made by createPlayer takes the next connection. The device's Wi-Fi setup
// addresses are its loopback ones (settings doorbell.port, doorbell.announce). Video, sound,
// intercom and local recording are a renderer's, a speaker's and a microphone's work: a connected
// player accepts them and they go nowhere. A share string is the device's Base64 JSON
// {did, user, pwd}.
package com.ixretro.playlibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces TOCOPlayer's static methods under Robolectric with a table of players kept in static
 * fields, keyed by ids that rise from 1 and guarded by the class lock. connect does its socket
 * work and login outside that lock, then under it hands the connection to the id left by the
 * latest createPlayer, or makes a fresh id when none waits, so createPlayer followed by connect
 * yields the same id. Device requests go through call, which writes one JSON line and reads one
 * reply line while holding that player's own lock; an unknown or disconnected player, or an
 * unreadable reply, gives -1 (null for snap), and otherwise the reply's ret is passed on. Text
 * replies are copied into the caller's zeroed buffer, with -1 when they are longer than it, while
 * the media and control calls only check for an open socket. disConnect keeps a player's entry,
 * and destroyPlayer removes it.
 */
@Implements(TOCOPlayer.class)
public class ShadowTOCOPlayer {

    private static class Player {
        Socket socket;
        BufferedReader in;
        int width;
        int height;
    }

    private static final Map<Integer, Player> players = new HashMap<>();
    private static int nextId = 1;
    private static int waiting = -1; // a player no connection has taken yet

    @Implementation
    protected static synchronized int createPlayer(Object view) {
        players.put(nextId, new Player());
        waiting = nextId;
        return nextId++;
    }

    @Implementation
    protected static synchronized int destroyPlayer(int playId) {
        disConnect(playId);
        return players.remove(playId) == null ? -1 : 0;
    }

    @Implementation
    protected static int connect(int waitMs, String uuid, String user, String pwd, String localIP, String localPort, String extra) {
        Player p = new Player();
        try {
            p.socket = new Socket();
            p.socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("doorbell.port", 0)), waitMs);
            p.in = new BufferedReader(new InputStreamReader(p.socket.getInputStream(), StandardCharsets.UTF_8));
            JSONObject reply = call(p, "login", "did", uuid, "user", user, "pwd", pwd);
            if (reply == null || reply.getIntValue("ret") != 0) {
                p.socket.close();
                return reply == null ? -1 : reply.getIntValue("ret");
            }
            p.width = reply.getJSONObject("data").getIntValue("width");
            p.height = reply.getJSONObject("data").getIntValue("height");
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        synchronized (ShadowTOCOPlayer.class) {
            int id = waiting > 0 ? waiting : createPlayer(null);
            waiting = -1;
            players.put(id, p);
            return id;
        }
    }

    @Implementation
    protected static int connectBreak(int playId) {
        return disConnect(playId);
    }

    @Implementation
    protected static synchronized int disConnect(int playId) {
        Player p = players.get(playId);
        if (p == null || p.socket == null) {
            return -1;
        }
        try {
            p.socket.close();
        } catch (IOException ignored) {
        }
        p.socket = null;
        return 0;
    }

    @Implementation
    protected static int setSurface(int playId, Object view) {
        return accepted(playId);
    }

    @Implementation
    protected static int startPlay(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static int stopPlay(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static int mute(int playId, int isAudio) {
        return accepted(playId);
    }

    @Implementation
    protected static int startIntercome(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static int putIntercomeData(int playId, byte[] data, int len) {
        return accepted(playId);
    }

    @Implementation
    protected static int stopIntercome(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static int startLocalRecoder(int playId, String fileUri) {
        return accepted(playId);
    }

    @Implementation
    protected static int stopLocalRecoder(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static int scale(int playId, int full, int scaleX, int scaleY, int centerX, int centerY) {
        return accepted(playId);
    }

    @Implementation
    protected static int move(int playId, int full, int dx, int dy) {
        return accepted(playId);
    }

    @Implementation
    protected static int setExitFlag(int playId, int exitFlag) {
        return accepted(playId);
    }

    @Implementation
    protected static int stopPlayRec(int playId) {
        return accepted(playId);
    }

    @Implementation
    protected static synchronized int getVideoWidth(int playId) {
        return accepted(playId) == 0 ? players.get(playId).width : 0;
    }

    @Implementation
    protected static synchronized int getVideoHeight(int playId) {
        return accepted(playId) == 0 ? players.get(playId).height : 0;
    }

    @Implementation
    protected static byte[] snap(int playId) {
        JSONObject reply = call(playId, "snap");
        return ret(reply) == 0 ? Base64.getDecoder().decode(reply.getString("data")) : null;
    }

    @Implementation
    protected static int getAllConfigs(int playId, byte[] sysInfos) {
        return copy(call(playId, "configs"), sysInfos);
    }

    @Implementation
    protected static int getConfig(int playId, int deviceType, byte[] sysInfo) {
        String key = TOCOPlayer.DEVICETYPE.values()[deviceType].name().substring("DeviceType_".length());
        return copy(call(playId, "config", "key", key), sysInfo);
    }

    @Implementation
    protected static int setConfig(int playId, String sysInfo, int infoSize) {
        return ret(call(playId, "set", "data", sysInfo));
    }

    @Implementation
    protected static int getRecDateList(int playId, byte[] info) {
        return copy(call(playId, "dates"), info);
    }

    @Implementation
    protected static int getRecDayList(int playId, String date, byte[] recList) {
        return copy(call(playId, "day", "date", date), recList);
    }

    @Implementation
    protected static int startPlayRec(int playId, String playName, String timeZone) {
        return ret(call(playId, "play_rec", "file", playName));
    }

    @Implementation
    protected static int adminLogin(int playId, String pwd) {
        return ret(call(playId, "admin", "pwd", pwd));
    }

    @Implementation
    protected static String getSDKVersion() {
        return "1.0";
    }

    @Implementation
    protected static int upgrade(int playId) {
        return ret(call(playId, "upgrade"));
    }

    @Implementation
    protected static int getUserList(int playId, byte[] info) {
        return copy(call(playId, "users"), info);
    }

    @Implementation
    protected static int removeUsers(int playId, String info) {
        return ret(call(playId, "remove_users", "names", info));
    }

    @Implementation
    protected static int getShareString(int playId, String adminPwd, String shareName, int flagBitmap, int endTs, byte[] shareStr) {
        return copy(call(playId, "share", "admin_pwd", adminPwd, "name", shareName, "flag", flagBitmap, "end", endTs), shareStr);
    }

    @Implementation
    protected static String decodeDid(String encodeStr) {
        try {
            return JSON.parseObject(new String(Base64.getDecoder().decode(encodeStr.trim()), StandardCharsets.UTF_8)).getString("did");
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected static String getDevOldConfigIP() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    @Implementation
    protected static int getDevOldConfigPort() {
        return Integer.getInteger("doorbell.port", 0);
    }

    @Implementation
    protected static String getDevNewConfigIP() {
        return getDevOldConfigIP();
    }

    @Implementation
    protected static int getDevNewConfigPort() {
        return getDevOldConfigPort();
    }

    @Implementation
    protected static String getDevMulticastIP() {
        return getDevOldConfigIP();
    }

    @Implementation
    protected static int getDevMulticastPort() {
        return Integer.getInteger("doorbell.announce", 0);
    }

    private static synchronized int accepted(int playId) {
        Player p = players.get(playId);
        return p != null && p.socket != null ? 0 : -1;
    }

    private static JSONObject call(int playId, Object... args) {
        Player p;
        synchronized (ShadowTOCOPlayer.class) {
            p = players.get(playId);
        }
        return p == null || p.socket == null ? null : call(p, args);
    }

    /** Sends {"cmd": args[0], args[1]: args[2], ...} and returns the device's reply, null when it is gone. */
    private static JSONObject call(Player p, Object... args) {
        JSONObject req = new JSONObject();
        req.put("cmd", args[0]);
        for (int i = 1; i < args.length; i += 2) {
            req.put((String) args[i], args[i + 1]);
        }
        synchronized (p) {
            try {
                p.socket.getOutputStream().write((req.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                return JSON.parseObject(p.in.readLine());
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    private static int ret(JSONObject reply) {
        return reply == null ? -1 : reply.getIntValue("ret");
    }

    /** Copies the reply's data into out, zero-filled; -1 when it does not fit. */
    private static int copy(JSONObject reply, byte[] out) {
        if (ret(reply) != 0) {
            return ret(reply);
        }
        byte[] data = reply.getString("data").getBytes(StandardCharsets.UTF_8);
        if (data.length > out.length) {
            return -1;
        }
        Arrays.fill(out, (byte) 0);
        System.arraycopy(data, 0, out, 0, data.length);
        return 0;
    }
}
