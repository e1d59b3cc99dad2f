package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

/** The state of a device, such as a LightState. */
public interface DeviceState {

    /**
     * Tells which kind of state this is, such as LIGHT_STATE.
     */
    DomainType getType();
}
