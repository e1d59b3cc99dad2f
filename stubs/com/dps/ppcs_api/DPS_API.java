// Stand-in for the native DPS push client library behind com.dps.ppcs_api.DPS_API: one TCP
// connection to the push server (the stand-in com.ixretro.standin.PushServer), JSON lines both
// ways. Initialize connects and presents the key; RecvNotify asks the server to stream a token's
// notifications and returns the next one, counting the server's heartbeats as signs of life.
// Codes: 0 success, -1 not initialized, -3 time-out, -7 can't connect, -8 connection lost,
// -12 the server refused the token.
package com.dps.ppcs_api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class DPS_API {

    private static volatile Socket socket;
    private static volatile BufferedReader in;
    private static volatile String listening;
    private static volatile long lastAlive;

    public static synchronized int DPS_Initialize(String serverIP, int serverPort, String aes128Key, int portNo) {
        DPS_DeInitialize();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(serverIP, serverPort), 5000);
            s.setSoTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            send(s, "hello", null, aes128Key);
            JSONObject reply = JSON.parseObject(reader.readLine());
            if (reply == null || reply.getIntValue("ret") != 0) {
                s.close();
                return -7;
            }
            in = reader;
            socket = s;
            lastAlive = System.currentTimeMillis();
            return 0;
        } catch (IOException e) {
            return -7;
        }
    }

    public static synchronized int DPS_DeInitialize() {
        Socket s = socket;
        socket = null;
        listening = null;
        if (s == null) {
            return -1;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return 0;
    }

    public static int DPS_RecvNotify(String token, byte[] buf, int[] inOutLen, int timeoutMs) {
        Socket s = socket;
        BufferedReader reader = in;
        if (s == null) {
            return -1;
        }
        try {
            if (!token.equals(listening)) {
                send(s, "listen", token, null);
                listening = token;
            }
            s.setSoTimeout(timeoutMs);
            for (String line; (line = reader.readLine()) != null; ) {
                lastAlive = System.currentTimeMillis();
                JSONObject msg = JSON.parseObject(line);
                if ("ret".equals(msg.getString("type")) && msg.getIntValue("ret") != 0) {
                    listening = null;
                    return -12;
                }
                if ("notify".equals(msg.getString("type"))) {
                    byte[] data = msg.getString("msg").getBytes(StandardCharsets.UTF_8);
                    if (data.length > Math.min(inOutLen[0], buf.length)) {
                        return -12;
                    }
                    System.arraycopy(data, 0, buf, 0, data.length);
                    inOutLen[0] = data.length;
                    return 0;
                }
            }
            return -8;
        } catch (SocketTimeoutException e) {
            return -3;
        } catch (IOException e) {
            return -8;
        }
    }

    /** Seconds since the server was last heard. */
    public static int DPS_GetLastAliveTime(int[] sec) {
        if (socket == null) {
            return -1;
        }
        sec[0] = (int) ((System.currentTimeMillis() - lastAlive) / 1000);
        return 0;
    }

    private static void send(Socket s, String cmd, String token, String key) throws IOException {
        JSONObject msg = new JSONObject();
        msg.put("cmd", cmd);
        msg.put("token", token);
        msg.put("key", key);
        s.getOutputStream().write((msg.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
