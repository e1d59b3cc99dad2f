package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;

import java.util.List;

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
        // device must not be null; only its identifier reaches the native core.
        deleteDeviceNative(device.getIdentifier(), callback);
    }

    /** Makes a group of those lights, with that name, on the bridge. */
    public void createGroup(final String name, final List<String> lightIds, final BridgeResponseCallback callback) {
        // The null identifier is what separates creating a group from updateGroup.
        updateGroupNative(null, name, lightIds, callback);
    }

    /** Gives the group a new name and lights. */
    public void updateGroup(final Group group, final String name, final List<String> lightIds,
            final BridgeResponseCallback callback) {
        // group must not be null; its identifier names the group to change.
        updateGroupNative(group.getIdentifier(), name, lightIds, callback);
    }

    public void deleteGroup(final Group group, final BridgeResponseCallback callback) {
        // group must not be null; only its identifier is passed.
        deleteGroupNative(group.getIdentifier(), callback);
    }

    private native void updateGroupNative(String identifier, String name, List<String> lightIds,
            BridgeResponseCallback callback);

    private native void deleteGroupNative(String identifier, BridgeResponseCallback callback);

    private native void deleteDeviceNative(String identifier, BridgeResponseCallback callback);

    /** Searches for new lights; once the search ends, the lights found are among the bridge's lights. */
    public void findNewDevices(final BridgeResponseCallback callback) {
        // The callback may come back on any thread (see BridgeResponseCallback).
        findNewDevicesNative(callback);
    }

    private native void findNewDevicesNative(BridgeResponseCallback callback);
}
