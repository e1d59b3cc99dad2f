package com.philips.lighting.hue.sdk.wrapper.domain.device;

/** The configuration of a device, such as its name. */
public interface DeviceConfiguration {

    /**
     * LightConfiguration gives null when the bridge has none.
     */
    String getUniqueIdentifier();
}
