package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

import java.util.List;

/** What the bridge holds, read from the native core on every call. */
public class BridgeState {

    /**
     * Package-private, so each Bridge makes its own. Every getter asks the native core, so two
     * calls may give different results.
     */
    BridgeState() {
    }

    /** @return the bridge's lights; a compound light stands for the lights it is made of */
    public native List<LightPoint> getLights();

    /** @return the bridge's groups, without group "0" */
    public native List<Group> getGroups();

    /** @return the group, or null if the bridge has none with that identifier; "0" is every light */
    public native Group getGroup(String identifier);

    /** @return the bridge's scenes */
    public native List<Scene> getScenes();

    /** @return the scene, or null if the bridge has none with that identifier */
    public native Scene getScene(String identifier);

    /** @return the bridge's own settings, as it reports them */
    public native BridgeConfiguration getBridgeConfiguration();
}
