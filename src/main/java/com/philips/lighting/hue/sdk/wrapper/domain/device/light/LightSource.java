package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.CompoundDevice;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A LightSource is one device made of several LightPoints. Reads of its state come from its first
 * light point. Writes go to native code together with an update mode that says how the points are
 * addressed.
 */
public class LightSource extends LightPoint implements CompoundDevice
{
    private static final String TAG = LightSource.class.getSimpleName();

    /**
     * The LightPoints the LightSource is made up of.
     */
    private List<LightPoint> lights = null;

    /**
     * Indicates whether the construction of the LightSource is complete.
     */
    private boolean complete = false;

    /**
     * Indicates the mode in which the individual LightPoints should be accessed.
     */
    private CompoundLightUpdateMode updateMode = null;

    /**
     * The MSL identifier.
     */
    private byte[] mslIdentifier = null;

    /**
     * The Group to which the LightSource belongs, or null if it is a non-grouped LightSource.
     */
    private Group group = null;

    /**
     * Creates a LightSource.
     * @param nativeHandle The native handle of the LightSource in the SDK core.
     * @param identifier The identifier of the LightSource, given at creation time.
     * @param mslIdentifier The MSL identifier of the LightSource.
     */
    private LightSource(final long nativeHandle, final byte[] identifier, final byte[] mslIdentifier)
    {
        super(nativeHandle);
        this.identifier = identifier;
        this.mslIdentifier = mslIdentifier;
    }

    /**
     * Adds a light point to the list of light points of this light source. Creates the list if necessary.
     * @param lightPoint The light point to add.
     */
    private void addLightPoint(final LightPoint lightPoint)
    {
        // The list is created only when the first point is added, so getLights returns null, not
        // an empty list, until then.
        if (lights == null)
        {
            this.lights = new ArrayList<LightPoint>();
        }
        lights.add(lightPoint);
    }

    @Override
    public List<Device> getDevices()
    {
        // A new list is built on every call, so callers can change it without touching lights.
        // With no points it is empty, never null.
        final List<Device> devices = new ArrayList<Device>();
        if (lights != null)
        {
            for (final LightPoint light : lights)
            {
                devices.add(light);
            }
        }
        return devices;
    }

    @Override
    public List<Device> getDevices(final DomainType type)
    {
        List<Device> devices = new ArrayList<Device>();
        // This filters with isOfType, so a point matches every type it reports itself as, not only
        // its exact type.
        for (final Device device : getDevices())
        {
            if (device.isOfType(type))
            {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Gets the device with the given type and the given identifier.
     * @param deviceType The type to check for.
     * @param deviceIdentifier The identifier or unique identifier to check for.
     * @return The Device, or null if there is no device with the given type and identifier or the identifier is
     *         null.
     */
    @Override
    public Device getDevice(final DomainType deviceType, final String deviceIdentifier)
    {
        // A null identifier never matches, and null is returned without scanning the points.
        if (deviceIdentifier != null)
        {
            for (final Device device : getDevices())
            {
                // Unlike getDevices(type), this needs getType() to equal the requested type
                // exactly, so a type that isOfType would also accept does not match here.
                if (device.getType() == deviceType)
                {
                    // A point matches on its identifier or, when it has a configuration, on that
                    // configuration's unique identifier. The first match in list order is
                    // returned.
                    if (deviceIdentifier.equals(device.getIdentifier()) || (
                            (device.getConfiguration() != null) && deviceIdentifier
                                    .equals(device.getConfiguration().getUniqueIdentifier())))
                    {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public DeviceState getState()
    {
        return getLightState();
    }

    @Override
    public LightState getLightState()
    {
        // The compound state is the state of the first light point only; the other points are not
        // consulted. With no points this returns null.
        return lights != null && lights.size() > 0 ? lights.get(0).getLightState() : null;
    }

    /**
     * Gets the mode in which the light points of this LightSource are updated.
     * @return The mode.
     */
    public CompoundLightUpdateMode getUpdateMode()
    {
        return updateMode;
    }

    /**
     * Sets the mode in which the light points of this LightSource are updated.
     * @param updateMode The mode to use.
     */
    public void setUpdateMode(final CompoundLightUpdateMode updateMode)
    {
        this.updateMode = updateMode;
    }

    /**
     * Sets the update mode from an integer, to be called from native code.
     * @param updateMode The update mode.
     */
    private void setUpdateModeFromInt(final int updateMode)
    {
        // The int from native code is mapped through CompoundLightUpdateMode.fromValue.
        this.updateMode = CompoundLightUpdateMode.fromValue(updateMode);
    }

    /**
     * Gets the update mode as an integer, to be called from native code.
     * @return The update mode, or STREAMING if none is set.
     */
    protected int getUpdateModeAsInt()
    {
        // With no mode set this falls back to STREAMING, while updateStateFast falls back to
        // UNICAST.
        return updateMode != null ? updateMode.getValue() : CompoundLightUpdateMode.STREAMING.getValue();
    }

    /**
     * @return The LightPoints the LightSource is made up of.
     */
    public List<LightPoint> getLights()
    {
        // This returns the internal list itself, or null when no point has been added. Changing it
        // changes this LightSource.
        return lights;
    }

    @Override
    public boolean isComplete()
    {
        return complete;
    }

    /**
     * @return The Group to which the LightSource belongs, or null if it is a non-grouped LightSource.
     */
    public Group getGroup()
    {
        return group;
    }

    @Override
    public native void syncNative();

    private native void updateStateNative(DeviceState state, int allowedConnectionType,
                                          BridgeResponseCallback callback, int updateMode);

    private native void updateConfigurationNative(DeviceConfiguration configuration, int allowedConnectionType,
                                                  BridgeResponseCallback callback);

    /**
     * Updates the state using the update mode of this LightSource.
     * @param state The new state of the device.
     * @param allowedConnectionType An integer indicating over what kinds of connections the update can be done.
     * @param callback The BridgeResponseCallback that will be called with the result of the update.
     */
    public void updateState(final DeviceState state, final int allowedConnectionType,
            final BridgeResponseCallback callback)
    {
        // The mode stored on this LightSource is used. The state and the connection value go to
        // native code unchecked.
        updateStateNative(state, allowedConnectionType, callback, getUpdateModeAsInt());
    }

    @Override
    public void updateState(final DeviceState state, final BridgeConnectionType allowedConnectionType,
            final BridgeResponseCallback callback)
    {
        // A null connection type is reported through the callback as NOT_ALLOWED rather than
        // thrown.
        if (allowedConnectionType == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        }
        else
        {
            updateStateNative(state, allowedConnectionType.getValue(), callback, getUpdateModeAsInt());
        }
    }

    /**
     * Updates the state.
     * @param state The new state of the device.
     * @param allowedConnectionType An integer indicating over what kinds of connections the update can be done.
     * @param callback The BridgeResponseCallback that will be called with the result of the update.
     * @param updateMode The mode in which the light points are updated. A null mode results in NOT_ALLOWED.
     */
    public void updateState(final DeviceState state, final int allowedConnectionType,
            final BridgeResponseCallback callback, final CompoundLightUpdateMode updateMode)
    {
        // Only the mode is checked here. State and connection value are passed on as given.
        if (updateMode == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        }
        else
        {
            updateStateNative(state, allowedConnectionType, callback, updateMode.getValue());
        }
    }

    /**
     * Updates the state.
     * @param state The new state of the device.
     * @param allowedConnectionType The type(s) of connection over which the update can be done.
     * @param callback The BridgeResponseCallback that will be called with the result of the update.
     * @param updateMode The mode in which the light points are updated. A null mode results in NOT_ALLOWED.
     */
    public void updateState(final DeviceState state, final BridgeConnectionType allowedConnectionType,
            final BridgeResponseCallback callback, final CompoundLightUpdateMode updateMode)
    {
        // Checks run in this order, and only the first failure is reported: connection type, then
        // mode (both NOT_ALLOWED), then a null state (NULL_PARAMETER), then a state that is not a
        // LightState (WRONG_PARAMETER).
        if (allowedConnectionType == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        }
        else if (updateMode == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        }
        else if (state == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
        }
        else
        {
            // isAssignableFrom accepts LightState and any subclass of it.
            if (!LightState.class.isAssignableFrom(state.getClass()))
            {
                BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.WRONG_PARAMETER);
            }
            else
            {
                updateStateNative(state, allowedConnectionType.getValue(), callback, updateMode.getValue());
            }
        }
    }

    /**
     * Updates the state asynchronously.
     * @param state The new state of the device.
     * @param allowedConnectionType The type(s) of connection over which the update can be done, or null to use
     *            LOCAL_REMOTE.
     * @param callback The BridgeResponseCallback that will be called with the result of the update, or null if the
     *            result does not matter.
     * @param updateMode The mode in which the light points are updated. Supply null to use the default mode UNICAST.
     */
    public void updateStateFast(final DeviceState state, final BridgeConnectionType allowedConnectionType,
            final BridgeResponseCallback callback, final CompoundLightUpdateMode updateMode)
    {
        // All work runs on executorService, including the null check, so this returns at once and
        // any error reaches the callback asynchronously.
        executorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // A null state is logged and reported as NULL_PARAMETER. Unlike updateState, a
                // state that is not a LightState is not rejected here.
                if (state == null)
                {
                    HueLog.e(TAG, "Error in updateStateFast: state was null");
                    BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
                    return;
                }
               
                int allowedConnectionMode;
                if (allowedConnectionType == null)
                {
                    HueLog.w(TAG, "updateStateFast: allowedConnectionType was null, using default LOCAL_REMOTE");
                    allowedConnectionMode = BridgeConnectionType.LOCAL_REMOTE.getValue();
                }
                else
                {
                    allowedConnectionMode = allowedConnectionType.getValue();
                }

                // UNICAST is used when no mode is given
                int nativeUpdateMode = CompoundLightUpdateMode.UNICAST.getValue();

                if (updateMode != null)
                {
                    nativeUpdateMode = updateMode.getValue();
                }
                
                updateStateNative(state, allowedConnectionMode, callback, nativeUpdateMode);
            }
        });
    }

    /**
     * Updates the state asynchronously, using BridgeConnectionType.LOCAL_REMOTE.
     * @param state The new state of the device.
     * @param callback The BridgeResponseCallback that will be called with the result of the update, or null if the
     *            result does not matter.
     * @param updateMode The mode in which the light points are updated. Supply null to use the default mode.
     */
    public void updateStateFast(final DeviceState state, final BridgeResponseCallback callback,
            final CompoundLightUpdateMode updateMode)
    {
        updateStateFast(state, null, callback, updateMode);
    }

    @Override
    public void updateStateFast(final DeviceState state, final BridgeResponseCallback callback)
    {
        updateStateFast(state, null, callback, null);
    }

    /**
     * Updates the state asynchronously, using BridgeConnectionType.LOCAL_REMOTE and no callback.
     * @param state The new state of the device.
     * @param updateMode The mode in which the light points are updated. Supply null to use the default mode.
     */
    public void updateStateFast(final DeviceState state, final CompoundLightUpdateMode updateMode)
    {
        updateStateFast(state, null, null, updateMode);
    }

    @Override
    public void updateStateFast(final DeviceState state)
    {
        updateStateFast(state, null, null, null);
    }

    /**
     * Updates the configuration.
     * @param configuration The new configuration of the device.
     * @param allowedConnectionType The type(s) of connection over which the update can be done.
     * @param callback The BridgeResponseCallback that will be called with the result of the update.
     */
    @Override
    public void updateConfiguration(final DeviceConfiguration configuration,
            final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback)
    {
        // The connection type is checked before the configuration, so a call with both null
        // reports NOT_ALLOWED.
        if (allowedConnectionType == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        }
        else if (configuration == null)
        {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
        }
        else
        {
            // isAssignableFrom accepts LightConfiguration and its subclasses. Anything else is
            // reported as WRONG_PARAMETER.
            if (!LightConfiguration.class.isAssignableFrom(configuration.getClass()))
            {
                BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.WRONG_PARAMETER);
            }
            else
            {
                updateConfigurationNative(configuration, allowedConnectionType.getValue(), callback);
            }
        }
    }

    @Override
    public DomainType getType()
    {
        return DomainType.LIGHT_SOURCE;
    }

    @Override
    public boolean isOfType(final DomainType type)
    {
        // A LightSource also counts as COMPOUND_DEVICE and as every type its LightPoint parent
        // accepts.
        if (type == getType())
        {
            return true;
        }
        if (type == DomainType.COMPOUND_DEVICE)
        {
            return true;
        }
        if (super.isOfType(type))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOfType(final int typeValue)
    {
        // The int is converted with DomainType.fromValue and then checked the same way as a
        // DomainType argument.
        return isOfType(DomainType.fromValue(typeValue));
    }

    @Override
    public void fetch(final BridgeResponseCallback callback)
    {
        // Fetching is not available for a LightSource. The callback always gets NOT_SUPPORTED,
        // whatever connection type is given.
        BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_SUPPORTED);
    }

    @Override
    public void fetch(final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback callback)
    {
        BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_SUPPORTED);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (complete ? 1231 : 1237);
        result = prime * result + (group == null ? 0 : group.hashCode());
        result = prime * result + (lights == null ? 0 : lights.hashCode());
        // The byte array is hashed by content, matching the Arrays.equals check in equals.
        result = prime * result + Arrays.hashCode(mslIdentifier);
        result = prime * result + (updateMode != null ? updateMode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The LightPoint fields are compared first, through super.equals, before the fields of
        // this class.
        if (!super.equals(obj))
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        LightSource other = (LightSource) obj;
        if (complete != other.complete)
        {
            return false;
        }
        if (group == null)
        {
            if (other.group != null)
            {
                return false;
            }
        }
        else if (!group.equals(other.group))
        {
            return false;
        }
        if (lights == null)
        {
            if (other.lights != null)
            {
                return false;
            }
        }
        else if (!lights.equals(other.lights))
        {
            return false;
        }
        // Byte arrays are compared by content, so two separate arrays with equal bytes count as
        // equal.
        if (!Arrays.equals(mslIdentifier, other.mslIdentifier))
        {
            return false;
        }
        // Enum constants are compared by identity.
        if (updateMode != other.updateMode)
        {
            return false;
        }
        return true;
    }
}
