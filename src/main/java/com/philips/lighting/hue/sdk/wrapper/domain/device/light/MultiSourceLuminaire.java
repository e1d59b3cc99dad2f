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
import java.util.List;

/**
 * A light point that is made up of several light sources.
 */
public class MultiSourceLuminaire extends LightPoint implements CompoundDevice {

    /**
     * Tag used for the log lines written by updateStateFast.
     */
    private static final String TAG = MultiSourceLuminaire.class.getSimpleName();

    private CompoundLightUpdateMode updateMode;

    /**
     * The underlying light sources.
     * NOTE: This list is null until the first light source is added.
     */
    private List<LightSource> lightSources = null;
    /** Completeness indicator. */
    private boolean complete = false;
    /** the group this device belongs to */
    private Group group = null;

    /**
     * @param pMemAddr pointer to an instance in memory
     */
    private MultiSourceLuminaire(long pMemAddr, byte[] pIdentifier) {
        super(pMemAddr);
        // identifier is inherited and is set after the super call, which takes only the memory
        // address.
        identifier = pIdentifier;
    }

    /**
     * @param pLightType the hardware type of the light
     */
    @Override
    protected void setLightType(int pLightType) {
        super.setLightType(pLightType);
    }
    
    /**
     * Add a light source. NOTE: private method, invoked from native code.
     * @param pLightSource the light source to add
     */
    private void addLightSource(LightSource pLightSource) {
        // The list is created lazily on the first call from native code, so every reader must
        // allow for null.
        if (lightSources == null) {
            lightSources = new ArrayList<LightSource>();
        }
        lightSources.add(pLightSource);
    }

    @Override
    public List<Device> getDevices() {
        // A new list is built on every call, so callers can change it without touching
        // lightSources. It is empty, never null, before the first source is added.
        List<Device> devices = new ArrayList<Device>();
        if (lightSources != null) {
            for (LightSource l : lightSources) {
                devices.add(l);
            }
        }
        return devices;
    }
    
    @Override
    public List<Device> getDevices(DomainType pDomainType) {
        List<Device> devicesOfDomainType = new ArrayList<Device>();
        // Filtering goes through isOfType, so a source also counts for each broader type it
        // reports.
        for (Device d : getDevices()) {
            if (d.isOfType(pDomainType)) {
                devicesOfDomainType.add(d);
            }
        }
        return devicesOfDomainType;
    }
    
    @Override
    public Device getDevice(DomainType pDomainType, String pId) {
        if (pId != null) {
            for (Device d : getDevices()) {
                // This matches the exact DomainType with ==, unlike getDevices(DomainType), which
                // uses isOfType. A source is found by either its identifier or its configuration's
                // unique identifier. A null pId returns null.
                if (d.getType() == pDomainType) {
                    if (pId.equals(d.getIdentifier())
                     || (d.getConfiguration() != null && pId.equals(d.getConfiguration().getUniqueIdentifier()))) {
                        return d;
                    }
                }
            }
        }
        return null;
    }
    
    @Override
    public DeviceState getState() {
        return getLightState();
    }
    
    @Override
    public LightState getLightState() {
        if (lightSources != null && lightSources.size() > 0) {
            // The first light source's state stands for the whole luminaire. Before native code
            // has added any source, this is null.
            return lightSources.get(0).getLightState();
        }
        return null;
    }

    public CompoundLightUpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(CompoundLightUpdateMode pUpdateMode) {
        updateMode = pUpdateMode;
    }

    /**
     * Compound state update mode setter. NOTE: private method, invoked from native code.
     * @param pValue the compound state update mode as an int value
     */
    private void setUpdateModeFromInt(int pValue) {
        // Native code passes the mode as an int; fromValue maps it back to the enum.
        this.updateMode = CompoundLightUpdateMode.fromValue(pValue);
    }

    /**
     * @return the update mode as an int, defaulted to CompoundLightUpdateMode.STREAMING if the mode is still null
     */
    protected int getUpdateModeAsInt() {
        if (updateMode != null) {
            return updateMode.getValue();
        } else {
            // When no mode has been set yet, the native side is given STREAMING, while
            // updateStateFast falls back to UNICAST; the two defaults differ.
            return CompoundLightUpdateMode.STREAMING.getValue();
        }
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    /**
     * @return the group 
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Updates the state of the device using the current update mode.
     * @param pState the new state of the device
     * @param pAllowedConnectionType indicating over which type of connection this can be performed
     *            (null is answered with ReturnCode.NOT_ALLOWED)
     * @param pCallback is called with the result
     */
    @Override
    public void updateState(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
            BridgeResponseCallback pCallback) {
        // A null connection type is reported through the callback and not thrown.
        if (pAllowedConnectionType == null) {// not allowed if generic default is null
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateStateNative(pState, pAllowedConnectionType.getValue(), pCallback, getUpdateModeAsInt());
        }
    }

    /**
     * Updates the state of the device.
     * @param pState the new state of the device, must be a LightState
     * @param pAllowedConnectionType indicating over which type of connection this can be performed
     *            (null is answered with ReturnCode.NOT_ALLOWED)
     * @param pCallback is called with the result
     * @param pCompoundLightUpdateMode the compound device update mode, specifying how the light sources should be
     *            controlled (null is answered with ReturnCode.NOT_ALLOWED)
     */
    public void updateState(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
            BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) {
        // The checks run in this order, so a null connection type is answered with NOT_ALLOWED
        // even when the state is also null.
        if (pAllowedConnectionType == null) {// not allowed if generic default is null
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_ALLOWED);
        } else if (pCompoundLightUpdateMode == null) {// not allowed if update mode is null
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_ALLOWED);
        } else if (pState == null) {
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NULL_PARAMETER);
        } else if (!LightState.class.isAssignableFrom(pState.getClass())) {
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateStateNative(pState, pAllowedConnectionType.getValue(), pCallback, pCompoundLightUpdateMode.getValue());
        }
    }

    /**
     * Updates the state of the device asynchronously on the executor service.
     * @param pState the new state of the device
     * @param pAllowedConnectionType indicating over which type of connection this can be performed
     *            (NULLABLE, defaults to BridgeConnectionType.LOCAL_REMOTE)
     * @param pCallback is called with the result
     * @param pCompoundLightUpdateMode the compound device update mode, specifying how the light sources should be
     *            controlled (NULLABLE, defaults to CompoundLightUpdateMode.UNICAST)
     */
    public void updateStateFast(final DeviceState pState, final BridgeConnectionType pAllowedConnectionType,
            final BridgeResponseCallback pCallback, final CompoundLightUpdateMode pCompoundLightUpdateMode) {
        // Returns at once; all checks and the native call run later on the executor thread, so the
        // callback result arrives from there.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Defaults are set up front: a null connection type becomes LOCAL_REMOTE and a
                // null mode becomes UNICAST. Only a null state is rejected.
                int entryConnectionType = BridgeConnectionType.LOCAL_REMOTE.getValue();
                int entryUpdateMode = CompoundLightUpdateMode.UNICAST.getValue();
                if (pState == null) {
                    HueLog.e(TAG, "Error in updateStateFast: state was null");
                    BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NULL_PARAMETER);
                    return;
                }
                if (pAllowedConnectionType == null) {
                    HueLog.w(TAG, "updateStateFast: allowedConnectionType was null, using default LOCAL_REMOTE");
                } else {
                    entryConnectionType = pAllowedConnectionType.getValue();
                }
                if (pCompoundLightUpdateMode != null) {
                    entryUpdateMode = pCompoundLightUpdateMode.getValue();
                }
                updateStateNative(pState, entryConnectionType, pCallback, entryUpdateMode);
            }
        });
    }

    /**
     * Convenience method. See #updateStateFast(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
     *      BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) for more info.
     */
    public void updateStateFast(DeviceState pState, BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) {
        // Passing null for the connection type selects the LOCAL_REMOTE default.
        updateStateFast(pState, null, pCallback, pCompoundLightUpdateMode);
    }

    /**
     * Convenience method. See #updateStateFast(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
     *      BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) for more info.
     */
    @Override
    public void updateStateFast(DeviceState pState, BridgeResponseCallback pCallback) {
        // Both nulls select the defaults LOCAL_REMOTE and UNICAST.
        updateStateFast(pState, null, pCallback, null);
    }

    /**
     * Convenience method. See #updateStateFast(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
     *      BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) for more info.
     */
    public void updateStateFast(DeviceState pState, CompoundLightUpdateMode pCompoundLightUpdateMode) {
        // No callback is passed, so the caller gets no result object.
        updateStateFast(pState, null, null, pCompoundLightUpdateMode);
    }

    /**
     * Convenience method. See #updateStateFast(DeviceState pState, BridgeConnectionType pAllowedConnectionType,
     *      BridgeResponseCallback pCallback, CompoundLightUpdateMode pCompoundLightUpdateMode) for more info.
     */
    @Override
    public void updateStateFast(DeviceState pState) {
        // Uses every default and passes no callback.
        updateStateFast(pState, null, null, null);
    }

    /**
     * Updates the configuration of the device.
     * @param pConfiguration the new configuration of the device, must be a LightConfiguration
     * @param pAllowedConnectionType indicating over which type of connection this can be performed
     *            (null is answered with ReturnCode.NOT_ALLOWED)
     * @param pCallback is called with the result
     */    
    @Override
    public void updateConfiguration(DeviceConfiguration pConfiguration,
            BridgeConnectionType pAllowedConnectionType, BridgeResponseCallback pCallback) {
        // Checks run in this order: connection type, then null configuration, then the
        // LightConfiguration type.
        if (pAllowedConnectionType == null) {// not allowed if generic default is null
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_ALLOWED);
        } else if (pConfiguration == null) {
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NULL_PARAMETER);
        } else if (!LightConfiguration.class.isAssignableFrom(pConfiguration.getClass())) {
            BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateConfigurationNative(pConfiguration, pAllowedConnectionType.getValue(), pCallback);
        }
    }

    @Override
    public native void syncNative();

    @Override
    public DomainType getType() {
        return DomainType.MULTI_SOURCE_LUMINAIRE;
    }

    /**
     * MultiSourceLuminaire IS a CompoundDevice, and anything its superclass is.
     */
    @Override
    public boolean isOfType(DomainType pType) {
        if (pType == getType()) {
            return true; // isOfType(MULTI_SOURCE_LUMINAIRE)
        } else if (pType == DomainType.MULTI_SOURCE_LUMINAIRE) {
            return true;// isOfType(MULTI_SOURCE_LUMINAIRE)
        } else if (pType == DomainType.COMPOUND_DEVICE) {
            return true;// isOfType(COMPOUND_DEVICE)
        } else if (super.isOfType(pType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isOfType(int pValue) {
        // The int is mapped to a DomainType first, so both overloads give the same answer.
        return isOfType(DomainType.fromValue(pValue));
    }

    /**
     * Fetch is not supported for this device.
     * @param pCallback is called with ReturnCode.NOT_SUPPORTED
     */
    @Override
    public void fetch(BridgeResponseCallback pCallback) {
        // Always answered with NOT_SUPPORTED; nothing is sent to the bridge.
        BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_SUPPORTED);
    }

    /**
     * Fetch is not supported for this device.
     * @param pAllowedConnectionType ignored
     * @param pCallback is called with ReturnCode.NOT_SUPPORTED
     */
    @Override
    public void fetch(BridgeConnectionType pAllowedConnectionType, BridgeResponseCallback pCallback) {
        // The connection type is ignored; the answer is always NOT_SUPPORTED.
        BridgeResponseDispatcher.dispatch(pCallback, null, ReturnCode.NOT_SUPPORTED);
    }

    /**
     * Passes the state update on to the native code.
     * @param pAllowedConnectionType the allowed connection type as an int value
     * @param pCallback the callback that expects the response
     * @param pCompoundLightUpdateMode the update mode as an int value
     */
    private native void updateStateNative(DeviceState pState, int pAllowedConnectionType,
            BridgeResponseCallback pCallback, int pCompoundLightUpdateMode);

    /**
     * Passes the configuration update on to the native code.
     * @param pAllowedConnectionType the allowed connection type as an int value
     * @param pCallback the callback that expects the response
     */
    private native void updateConfigurationNative(DeviceConfiguration pConfiguration, int pAllowedConnectionType,
            BridgeResponseCallback pCallback);

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (complete ? 1231 : 1237);
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        result = prime * result + ((lightSources == null) ? 0 : lightSources.hashCode());
        // Enum hashCode is identity based, so this result is stable only within one process.
        result = prime * result + ((updateMode != null) ? updateMode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!super.equals(pObj)) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass is never equal to this one.
        if (getClass() != pObj.getClass()) {
            return false;
        }
        MultiSourceLuminaire other = (MultiSourceLuminaire) pObj;
        if (complete != other.complete) {
            return false;
        }
        if (group == null) {
            if (other.group != null) {
                return false;
            }
        } else if (!group.equals(other.group)) {
            return false;
        }
        if (lightSources == null) {
            if (other.lightSources != null) {
                return false;
            }
        } else if (!lightSources.equals(other.lightSources)) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough, and it also covers
        // null on both sides.
        if (updateMode != other.updateMode) {
            return false;
        }
        return true;
    }    
}
