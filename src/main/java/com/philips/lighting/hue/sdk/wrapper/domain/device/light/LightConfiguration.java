package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;

/** The configuration of a light: its name. */
public class LightConfiguration implements DeviceConfiguration {

    /**
     * null until setName is called.
     */
    private String name = null;

    /** Set from native code; null when the bridge gives none. */
    private String uniqueIdentifier = null;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }
}
