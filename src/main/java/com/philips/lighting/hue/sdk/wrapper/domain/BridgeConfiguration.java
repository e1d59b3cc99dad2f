package com.philips.lighting.hue.sdk.wrapper.domain;

/** The bridge's own settings, made by the native core from what the bridge reports. */
public class BridgeConfiguration {

    private final String macAddress;
    private final String swVersion;

    /**
     * Private, so only native code builds it. Its values don't change afterwards.
     */
    private BridgeConfiguration(String macAddress, String swVersion) {
        this.macAddress = macAddress;
        this.swVersion = swVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSwVersion() {
        return swVersion;
    }
}
