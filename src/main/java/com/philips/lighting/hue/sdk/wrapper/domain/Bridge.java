package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;

/** The bridge on the local network, as found by bridge discovery. */
public class Bridge {

    private final BridgeState bridgeState = new BridgeState();
    private final String ipAddress;

    /** The bridge at the address discovery gave. */
    public Bridge(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public BridgeState getBridgeState() {
        return bridgeState;
    }

    /** Removes the device from the bridge, and from its groups and scenes. */
    public void deleteDevice(final Device device, final BridgeResponseCallback callback) {
        deleteDeviceNative(device.getIdentifier(), callback);
    }

    private native void deleteDeviceNative(String identifier, BridgeResponseCallback callback);

    /** Searches for new lights; once the search ends, the lights found are among the bridge's lights. */
    public void findNewDevices(final BridgeResponseCallback callback) {
        findNewDevicesNative(callback);
    }

    private native void findNewDevicesNative(BridgeResponseCallback callback);
}
