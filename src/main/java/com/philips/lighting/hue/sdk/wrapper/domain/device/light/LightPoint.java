package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.SessionObject;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A light on the bridge. It is built by native code; its name, state and configuration are read
 * from the native core on every call, and its updates go there. LightSource and
 * MultiSourceLuminaire are compound lights built on it.
 */
public class LightPoint extends SessionObject implements Device {

    /** Runs the updateStateFast requests, one after the other. */
    protected static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /** The identifier of the light on the bridge, set from native code. */
    protected byte[] identifier = null;

    /**
     * null when native code passes a value LightType doesn't know.
     */
    private LightType lightType = null;

    /**
     * Only native code builds lights. The handle ties this object to its counterpart in the native
     * core.
     */
    protected LightPoint(final long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * Sets the light type from its int value, to be called from native code.
     */
    protected void setLightType(final int lightType) {
        // An unknown value leaves the type null instead of throwing into native code.
        this.lightType = LightType.fromValue(lightType);
    }

    public LightType getLightType() {
        return lightType;
    }

    /** @return the identifier the bridge gives the light; the app keeps it as the light's id */
    @Override
    public String getIdentifier() {
        // Converted from the identifier bytes on each call, so it follows what native code last
        // set.
        return NativeTools.BytesToString(identifier);
    }

    /** @return the name, or null if the bridge no longer has the light */
    public native String getName();

    /** @return the current state, or null if the bridge no longer has the light */
    public native LightState getLightState();

    /** @return the current configuration, or null if the bridge no longer has the light */
    public native LightConfiguration getLightConfiguration();

    @Override
    public DeviceConfiguration getConfiguration() {
        // May be null, as getLightConfiguration can be.
        return getLightConfiguration();
    }

    @Override
    public DeviceState getState() {
        // null once the bridge no longer has the light.
        return getLightState();
    }

    @Override
    public DomainType getType() {
        return DomainType.LIGHT_POINT;
    }

    @Override
    public boolean isOfType(final DomainType type) {
        // A subclass that doesn't override this still reports only LIGHT_POINT.
        return type == DomainType.LIGHT_POINT;
    }

    @Override
    public boolean isOfType(final int typeValue) {
        // An unknown value maps to null, which is never LIGHT_POINT, so the answer is false.
        return isOfType(DomainType.fromValue(typeValue));
    }

    /**
     * Updates the state over any connection, without waiting for the answer.
     */
    public void updateState(final DeviceState state) {
        // The callback is null, so the answer is not reported.
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, null);
    }

    @Override
    public void updateState(final DeviceState state, final BridgeConnectionType allowedConnectionType,
            final BridgeResponseCallback callback) {
        // A null type fails at once, on the caller's thread, before reaching the native core.
        if (allowedConnectionType == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateStateNative(state, allowedConnectionType.getValue(), callback);
        }
    }

    @Override
    public void updateStateFast(final DeviceState state, final BridgeResponseCallback callback) {
        // Queued on the single shared thread, so the caller never waits. Fast updates of all
        // lights go out in the order they were made, always over LOCAL_REMOTE.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                updateStateNative(state, BridgeConnectionType.LOCAL_REMOTE.getValue(), callback);
            }
        });
    }

    @Override
    public void updateStateFast(final DeviceState state) {
        updateStateFast(state, null);
    }

    @Override
    public void updateConfiguration(final DeviceConfiguration configuration,
            final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback) {
        if (allowedConnectionType == null) {
            // As in updateState, a null type fails at once on the caller's thread.
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateConfigurationNative(configuration, allowedConnectionType.getValue(), callback);
        }
    }

    @Override
    public void fetch(final BridgeResponseCallback callback) {
        // By default, any connection may be used.
        fetch(BridgeConnectionType.LOCAL_REMOTE, callback);
    }

    /**
     * The getters read the native core on every call, so there is nothing to fetch.
     */
    @Override
    public void fetch(final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback) {
        // Succeeds at once on the caller's thread, whatever the connection type.
        BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.SUCCESS);
    }

    /**
     * Nothing is kept here to bring in line: see fetch.
     */
    @Override
    public void syncNative() {
    }

    private native void updateStateNative(DeviceState state, int allowedConnectionType,
            BridgeResponseCallback callback);

    private native void updateConfigurationNative(DeviceConfiguration configuration, int allowedConnectionType,
            BridgeResponseCallback callback);

    @Override
    public int hashCode() {
        // Uses only the identifier, as equals does, so equal lights hash alike. A null identifier
        // hashes to 0.
        return Arrays.hashCode(identifier);
    }

    /** Lights are equal when they are of the same class and have the same identifier. */
    @Override
    public boolean equals(final Object obj) {
        // getClass rather than instanceof, so a LightPoint never equals a subclass object with the
        // same identifier. This keeps equals symmetric.
        return obj != null && getClass() == obj.getClass() && Arrays.equals(identifier, ((LightPoint) obj).identifier);
    }
}
