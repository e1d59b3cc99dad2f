// Stand-in for the native core of the lighting SDK (the JNI library behind the wrapper classes),
// as Robolectric shadows of their native methods. It talks to the one bridge on the LAN, the
// in-memory BridgeDevice: discovery finds it at its loopback address after a listening window;
// reads build the wrapper objects from the bridge's data as JNI does (private constructors, fields
// and adders); updates go to the bridge as JSON bodies on one background thread, the network, and
// their callbacks are answered there with the bridge's return code.
package com.philips.lighting.hue.sdk.wrapper.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.DoublePair;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightSource;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.MultiSourceLuminaire;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Action;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public class NativeCore {

    private static final long LISTEN_MS = 300;
    private static final ExecutorService network = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "bridge-network");
        thread.setDaemon(true);
        return thread;
    });

    /** Sends the request to the bridge and answers the callback with the bridge's return code. */
    static void send(Bridge bridge, BridgeResponseCallback callback, Supplier<ReturnCode> request) {
        network.execute(() -> BridgeResponseDispatcher.dispatch(callback, bridge, request.get()));
    }

    /** Sends a LightState as the body of the request: the values it sets, no others. */
    static void sendState(BridgeResponseCallback callback, Object state, Function<JSONObject, ReturnCode> request) {
        JSONObject body = state instanceof LightState ? body((LightState) state) : new JSONObject();
        send(null, callback, () -> state == null ? ReturnCode.NULL_PARAMETER
                : state instanceof LightState ? request.apply(body) : ReturnCode.WRONG_PARAMETER);
    }

    /** A LightState as a request's body: the values it sets, no others. */
    static JSONObject body(LightState s) {
        JSONObject body = new JSONObject();
        body.put("on", s.isOn());
        body.put("bri", s.getBrightness());
        body.put("hue", s.getHue());
        body.put("sat", s.getSaturation());
        body.put("ct", s.getCT());
        body.put("xy", s.getXY() != null ? new JSONArray(List.of(s.getXY().getValue1(), s.getXY().getValue2())) : null);
        body.values().removeIf(value -> value == null);
        return body;
    }

    /** Builds the wrapper object of a light, with the lights under it, as the core's JNI does. */
    static LightPoint build(String id, byte[] mslId) {
        JSONObject light = BridgeDevice.get().light(id);
        JSONArray points = light.getJSONArray("points");
        LightPoint lp;
        if (points == null) {
            lp = (LightPoint) jni(null, LightPoint.class, null, 0L);
            jni(lp, LightPoint.class, "identifier", bytes(id));
        } else if (!points.isEmpty() && BridgeDevice.get().light(points.getString(0)).containsKey("points")) {
            lp = (LightPoint) jni(null, MultiSourceLuminaire.class, null, 0L, bytes(id));
        } else {
            lp = (LightPoint) jni(null, LightSource.class, null, 0L, bytes(id), mslId);
        }
        jni(lp, LightPoint.class, "setLightType", LightType.valueOf(light.getString("type")).ordinal());
        if (points != null) {
            fill(lp);
        }
        return lp;
    }

    /** Puts the lights now under a compound light in it, read at once, with no delete in between. */
    static void fill(LightPoint compound) {
        boolean msl = compound instanceof MultiSourceLuminaire;
        Class<?> type = compound.getClass();
        BridgeDevice bridge = BridgeDevice.get();
        synchronized (bridge) {
            JSONObject light = bridge.light(compound.getIdentifier());
            jni(compound, type, msl ? "lightSources" : "lights", (Object) null);
            for (Object point : light != null ? light.getJSONArray("points") : new JSONArray()) {
                jni(compound, type, msl ? "addLightSource" : "addLightPoint",
                        build((String) point, msl ? bytes(compound.getIdentifier()) : null));
            }
            jni(compound, type, "complete", light != null);
        }
    }

    static LightState state(JSONObject s) {
        JSONArray xy = s.getJSONArray("xy");
        LightState state = new LightState(s.getBoolean("on"), null, null, s.getInteger("bri"), null,
                s.getInteger("hue"), s.getInteger("sat"), s.getInteger("ct"),
                xy != null ? new DoublePair(xy.getDoubleValue(0), xy.getDoubleValue(1)) : null,
                null, null, null, null, null);
        jni(state, LightState.class, "reachable", s.getBoolean("reachable"));
        return state;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * What JNI does: with no member, makes an object with the constructor that takes as many
     * arguments; else calls the method, or sets the field, of that name, private or not.
     */
    private static Object jni(Object target, Class<?> type, String member, Object... args) {
        try {
            if (member == null) {
                for (Constructor<?> c : type.getDeclaredConstructors()) {
                    if (c.getParameterCount() == args.length) {
                        return access(c).newInstance(args);
                    }
                }
            }
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(member)) {
                    return access(m).invoke(target, args);
                }
            }
            access(type.getDeclaredField(member)).set(target, args[0]);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends AccessibleObject> T access(T member) {
        member.setAccessible(true);
        return member;
    }

    @Implements(BridgeDiscovery.class)
    public static class ShadowBridgeDiscovery {
        private Thread search;

        @Implementation
        protected boolean isSearching() {
            return search != null && search.isAlive();
        }

        /** Ends the search; a stopped search reports nothing. */
        @Implementation
        protected void stop() {
            if (search != null) {
                search.interrupt();
            }
        }

        /** Every method (UPnP, N-UPnP, IP scan) reaches the one bridge on the LAN. */
        @Implementation
        protected void searchWithOptionsNative(int options, BridgeDiscoveryCallback callback) {
            search = new Thread(() -> {
                try {
                    Thread.sleep(LISTEN_MS);
                } catch (InterruptedException e) {
                    return;
                }
                BridgeDevice bridge = BridgeDevice.get();
                List<BridgeDiscoveryResult> found = new ArrayList<>();
                found.add(new BridgeDiscoveryResult(bridge.ip, bridge.id));
                callback.onInternalFinished(found, ReturnCode.SUCCESS);
            }, "bridge-discovery");
            search.start();
        }
    }

    @Implements(BridgeState.class)
    public static class ShadowBridgeState {

        /** The lights read at once: a delete on the network thread comes before or after, not between an id and its light. */
        @Implementation
        protected List<LightPoint> getLights() {
            List<LightPoint> lights = new ArrayList<>();
            BridgeDevice bridge = BridgeDevice.get();
            synchronized (bridge) {
                for (String id : bridge.devices()) {
                    lights.add(build(id, null));
                }
            }
            return lights;
        }

        @Implementation
        protected List<Group> getGroups() {
            List<Group> groups = new ArrayList<>();
            for (String id : BridgeDevice.get().groupIds()) {
                groups.add(new Group(id));
            }
            return groups;
        }

        @Implementation
        protected Group getGroup(String id) {
            return BridgeDevice.get().hasGroup(id) ? new Group(id) : null;
        }

        @Implementation
        protected Scene getScene(String id) {
            return BridgeDevice.get().hasScene(id) ? new Scene(id) : null;
        }

        @Implementation
        protected List<Scene> getScenes() {
            List<Scene> scenes = new ArrayList<>();
            for (String id : BridgeDevice.get().scenes()) {
                scenes.add(new Scene(id));
            }
            return scenes;
        }

        @Implementation
        protected BridgeConfiguration getBridgeConfiguration() {
            BridgeDevice bridge = BridgeDevice.get();
            return (BridgeConfiguration) jni(null, BridgeConfiguration.class, null, bridge.mac, bridge.swVersion);
        }
    }

    @Implements(Bridge.class)
    public static class ShadowBridge {
        @RealObject
        private Bridge real;

        @Implementation
        protected void deleteDeviceNative(String id, BridgeResponseCallback callback) {
            send(real, callback, () -> BridgeDevice.get().delete(id));
        }

        @Implementation
        protected void updateGroupNative(String id, String name, List<String> lights, BridgeResponseCallback callback) {
            send(real, callback, () -> BridgeDevice.get().putGroup(id, name, lights));
        }

        @Implementation
        protected void deleteGroupNative(String id, BridgeResponseCallback callback) {
            send(real, callback, () -> BridgeDevice.get().deleteGroup(id));
        }

        @Implementation
        protected void findNewDevicesNative(BridgeResponseCallback callback) {
            send(real, callback, () -> BridgeDevice.get().search());
        }
    }

    @Implements(Group.class)
    public static class ShadowGroup {
        @RealObject
        private Group real;

        @Implementation
        protected String getName() {
            JSONObject group = BridgeDevice.get().group(real.getIdentifier());
            return group != null ? group.getString("name") : null;
        }

        @Implementation
        protected List<String> getLightIds() {
            JSONObject group = BridgeDevice.get().group(real.getIdentifier());
            return group != null ? group.getJSONArray("lights").toJavaList(String.class) : new ArrayList<String>();
        }

        @Implementation
        protected void applyNative(Action action, BridgeResponseCallback callback) {
            String id = real.getIdentifier();
            sendState(callback, action, body -> BridgeDevice.get().apply(id, body));
        }
    }

    @Implements(Scene.class)
    public static class ShadowScene {
        @RealObject
        private Scene real;

        @Implementation
        protected void recallNative(BridgeResponseCallback callback) {
            String id = real.getIdentifier();
            send(null, callback, () -> BridgeDevice.get().recall(id));
        }

        @Implementation
        protected String getName() {
            JSONObject scene = BridgeDevice.get().scene(real.getIdentifier());
            return scene != null ? scene.getString("name") : null;
        }

        /** A scene's light state has no reachable flag: the state it gives, not a light's. */
        @Implementation
        protected Map<String, LightState> getLightStates() {
            JSONObject scene = BridgeDevice.get().scene(real.getIdentifier());
            Map<String, LightState> states = new LinkedHashMap<>();
            for (Map.Entry<String, Object> s : scene != null ? scene.getJSONObject("lightstates").entrySet() : new JSONObject().entrySet()) {
                states.put(s.getKey(), state((JSONObject) s.getValue()));
            }
            return states;
        }

        @Implementation
        protected void updateNative(String name, Map<String, LightState> lightStates, BridgeResponseCallback callback) {
            String id = real.getIdentifier();
            JSONObject states = new JSONObject(true);
            for (Map.Entry<String, LightState> s : lightStates.entrySet()) {
                states.put(s.getKey(), body(s.getValue()));
            }
            send(null, callback, () -> BridgeDevice.get().storeScene(id, name, states));
        }
    }

    @Implements(LightPoint.class)
    public static class ShadowLightPoint {
        @RealObject
        LightPoint real;

        @Implementation
        protected String getName() {
            JSONObject light = BridgeDevice.get().light(real.getIdentifier());
            return light != null ? light.getString("name") : null;
        }

        @Implementation
        protected LightState getLightState() {
            JSONObject light = BridgeDevice.get().light(real.getIdentifier());
            return light != null ? state(light.getJSONObject("state")) : null;
        }

        /**
         * Only the name is filled in here, taken from the bridge's light. The SDK's light
         * configuration also carries the light's other details, such as its model.
         */
        @Implementation
        protected LightConfiguration getLightConfiguration() {
            String name = getName();
            if (name == null) {
                return null;
            }
            LightConfiguration configuration = new LightConfiguration();
            configuration.setName(name);
            return configuration;
        }

        @Implementation
        protected void updateStateNative(DeviceState state, int connection, BridgeResponseCallback callback) {
            String id = real.getIdentifier();
            sendState(callback, state, body -> BridgeDevice.get().put(id, body));
        }

        @Implementation
        protected void updateConfigurationNative(DeviceConfiguration configuration, int connection,
                BridgeResponseCallback callback) {
            String id = real.getIdentifier();
            send(null, callback, () -> configuration == null ? ReturnCode.NULL_PARAMETER
                    : configuration instanceof LightConfiguration
                    ? BridgeDevice.get().rename(id, ((LightConfiguration) configuration).getName())
                    : ReturnCode.WRONG_PARAMETER);
        }
    }

    /**
     * A light source passes a state to all its light points, whether one by one or streamed.
     * Robolectric takes a shadow's methods only for the natives of the class it shadows, so each
     * compound light's natives are named again here.
     */
    @Implements(LightSource.class)
    public static class ShadowLightSource extends ShadowLightPoint {

        @Implementation
        protected void updateStateNative(DeviceState state, int connection, BridgeResponseCallback callback, int mode) {
            updateStateNative(state, connection, callback);
        }

        @Implementation
        protected void updateConfigurationNative(DeviceConfiguration configuration, int connection,
                BridgeResponseCallback callback) {
            super.updateConfigurationNative(configuration, connection, callback);
        }

        @Implementation
        protected void syncNative() {
            fill(real);
        }
    }

    /** A multi-source luminaire passes a state to all the light points of its light sources. */
    @Implements(MultiSourceLuminaire.class)
    public static class ShadowMultiSourceLuminaire extends ShadowLightSource {

        @Override
        @Implementation
        protected void updateStateNative(DeviceState state, int connection, BridgeResponseCallback callback, int mode) {
            super.updateStateNative(state, connection, callback, mode);
        }

        @Override
        @Implementation
        protected void updateConfigurationNative(DeviceConfiguration configuration, int connection,
                BridgeResponseCallback callback) {
            super.updateConfigurationNative(configuration, connection, callback);
        }

        @Override
        @Implementation
        protected void syncNative() {
            super.syncNative();
        }
    }
}
