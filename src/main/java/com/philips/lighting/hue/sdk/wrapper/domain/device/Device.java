/*
 * The interface every device on the bridge offers: its identifier, type checks, reads of its state
 * and configuration, and requests that update or refresh them. The update and fetch calls report
 * through a BridgeResponseCallback, and some overloads take a BridgeConnectionType that limits how
 * the request may reach the bridge.
 */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

/** A device on the bridge. */
public interface Device {

    String getIdentifier();

    DeviceConfiguration getConfiguration();

    DomainType getType();

    boolean isOfType(DomainType type);

    /**
     * Takes the type's int value, the form in which native code passes it.
     */
    boolean isOfType(int typeValue);

    DeviceState getState();

    void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback);

    void updateStateFast(DeviceState state, BridgeResponseCallback callback);

    void updateStateFast(DeviceState state);

    void updateConfiguration(DeviceConfiguration configuration, BridgeConnectionType allowedConnectionType,
            BridgeResponseCallback callback);

    void fetch(BridgeResponseCallback callback);

    void fetch(BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback);
}
