package com.ixretro.playlibrary;

import android.os.SystemClock;

import com.ixretro.playlibrary.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The sockets of the device's Wi-Fi setup: one TCP connection to the device's config port, and the
 * UDP multicast on which a device that scanned a QR code announces itself.
 */
class SocketUtil {
    private static final String TAG = "SocketUtil";
    private static final int TIMEOUT = 10 * 1000;
    private static final int RECEIVE_TIMEOUT = 30 * 1000;
    private static final int MULTICAST_TIMEOUT = 1000;

    /**
     * One connection is shared by the whole class. It is assigned and cleared only in synchronized
     * methods.
     */
    private static Socket socket;
    private static MulticastSocket multicastSocket;

    /**
     * Connects to the device's new or old config address: 3 when connected and ready to send, 2
     * when a connection is already open (it is kept), -1 when the device can't be reached.
     */
    static synchronized int socketConn(boolean newConfig) {
        // The open connection is kept even if it goes to the other config address. Call
        // socketClose first to switch.
        if (socket != null) {
            return 2;
        }
        String ip = newConfig ? TOCOPlayer.TOCO_GetDevNewConfigIP() : TOCOPlayer.TOCO_GetDevOldConfigIP();
        int port = newConfig ? TOCOPlayer.TOCO_GetDevNewConfigPort() : TOCOPlayer.TOCO_GetDevOldConfigPort();
        // Maps the 0 of a successful connect to 3.
        return socketConn(ip, port, TIMEOUT) == 0 ? 3 : -1;
    }

    /** 0 when connected, -1 otherwise. */
    static synchronized int socketConn(String ip, int port, int timeoutMs) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), timeoutMs);
            // A read waits at most 30 s, then socketReceive answers null.
            s.setSoTimeout(RECEIVE_TIMEOUT);
            // Stored only after the connect succeeds, so a failed attempt leaves socket null.
            socket = s;
            return 0;
        } catch (IOException e) {
            LogUtil.LOGE(TAG, "connect " + ip + ":" + port + " : " + e);
            return -1;
        }
    }

    static synchronized boolean socketSent(String msg) {
        try {
            socket.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    /** The device's answer, at most maxLen bytes, or null when none comes. */
    static String socketReceive(int maxLen) {
        Socket s = socket;
        try {
            byte[] buf = new byte[maxLen];
            // A single read, so a longer answer, or one split in transit, arrives over several
            // calls.
            int n = s.getInputStream().read(buf);
            return n < 0 ? null : new String(buf, 0, n, StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    static synchronized void socketClose() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        // Cleared even when close fails, so the next socketConn opens a new connection.
        socket = null;
    }

    static synchronized void multicastSocketConnect() {
        try {
            multicastSocket = new MulticastSocket(TOCOPlayer.TOCO_GetDevMulticastPort());
            // receive gives up after 1 s, so a caller's loop gets null each second and can check
            // whether to stop.
            multicastSocket.setSoTimeout(MULTICAST_TIMEOUT);
            InetAddress group = InetAddress.getByName(TOCOPlayer.TOCO_GetDevMulticastIP());
            // an address that is no group is the device's own: its datagrams come straight to the port
            if (group.isMulticastAddress()) {
                multicastSocket.joinGroup(group);
            }
        } catch (IOException e) {
            LogUtil.LOGE(TAG, "multicast : " + e);
        }
    }

    /** The next announcement, or null after a second without one. */
    static String multicastSocketReceive() {
        // Not synchronized and read once into a local, so multicastSocketClose can run while this
        // waits. The close ends the wait with an exception, which answers null.
        MulticastSocket s = multicastSocket;
        if (s == null) {
            // Waits as long as a timeout would, so a polling loop does not spin while there is no
            // socket.
            SystemClock.sleep(MULTICAST_TIMEOUT);
            return null;
        }
        try {
            // A datagram longer than 1024 bytes is cut to its first 1024.
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            s.receive(packet);
            return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static synchronized void multicastSocketClose() {
        if (multicastSocket != null) {
            multicastSocket.close();
            multicastSocket = null;
        }
    }
}
