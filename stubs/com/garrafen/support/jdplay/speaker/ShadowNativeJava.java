package com.garrafen.support.jdplay.speaker;

import com.garrafen.support.jdplay.api.NativeJava;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for NativeJava's natives in jdplay2. The simulated speakers need no local message
 * broker, so starting and stopping it does nothing; the IP list is the host's IPv4 addresses.
 */
@Implements(NativeJava.class)
public class ShadowNativeJava {

    @Implementation
    protected static void nativeStart() {
    }

    @Implementation
    protected static void nativeStop() {
    }

    @Implementation
    protected static String nativegetIPList() throws Exception {
        List<String> ips = new ArrayList<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        return String.join(",", ips);
    }
}
