/*
 * An interface for a device made of member devices, which can be listed in full, filtered by
 * DomainType, or looked up by type and identifier.
 */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

import java.util.List;

/** A device made of other devices. */
public interface CompoundDevice extends Device {

    List<Device> getDevices();

    List<Device> getDevices(DomainType type);

    Device getDevice(DomainType type, String identifier);

    boolean isComplete();
}
