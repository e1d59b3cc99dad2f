// Stand-in for the lighting bridge, a device on the LAN that can't be had here. Its lights, groups
// and scenes live in memory, starting from bridge.json beside this file; requests take and change
// them as the bridge's REST interface does: a light's state is a JSON body ("on", "bri", "hue",
// "sat", "ct", "xy"), a light with "points" is a compound light that passes a state to every light
// under it, and group "0" is every light. A request for a light, group or scene the bridge doesn't
// have answers NOT_FOUND, a value out of range WRONG_PARAMETER, and then nothing changes. Lights
// powered near the bridge but not on it ("nearby") join when it searches for new lights; a light
// deleted from the bridge is near it again, as a powered light is.
package com.philips.lighting.hue.sdk.wrapper.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BridgeDevice {

    private static final Map<String, int[]> RANGES = Map.of("bri", new int[] {1, 254},
            "hue", new int[] {0, 65535}, "sat", new int[] {0, 254}, "ct", new int[] {153, 500});
    private static BridgeDevice bridge;

    final String id;
    final String ip;
    final String mac;
    final String swVersion;
    private final JSONObject lights;
    private final JSONObject groups;
    private final JSONObject scenes;
    private final JSONObject nearby;

    private BridgeDevice(JSONObject data) {
        id = data.getString("id");
        ip = data.getString("ip");
        mac = data.getString("mac");
        swVersion = data.getString("swversion");
        lights = data.getJSONObject("lights");
        groups = data.getJSONObject("groups");
        scenes = data.getJSONObject("scenes");
        nearby = data.getJSONObject("nearby");
    }

    /** The bridge on the LAN, powered up with the data of bridge.json. */
    static synchronized BridgeDevice get() {
        if (bridge == null) {
            try (InputStream in = BridgeDevice.class.getResourceAsStream("bridge.json")) {
                bridge = new BridgeDevice(JSON.parseObject(new String(in.readAllBytes(), "UTF-8")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bridge;
    }

    /** Puts the lights, groups and scenes back as bridge.json has them. */
    public static synchronized void reset() {
        bridge = null;
    }

    /** A copy of the light with that id, or null. */
    synchronized JSONObject light(String light) {
        JSONObject l = lights.getJSONObject(light);
        return l != null ? JSON.parseObject(l.toJSONString()) : null;
    }

    /** The ids of the lights no compound light holds. */
    synchronized List<String> devices() {
        List<String> ids = new ArrayList<>(lights.keySet());
        for (Object l : lights.values()) {
            ids.removeAll(points((JSONObject) l));
        }
        return ids;
    }

    synchronized boolean hasGroup(String group) {
        return "0".equals(group) || groups.containsKey(group);
    }

    /** A copy of the group with that id, or null. */
    synchronized JSONObject group(String group) {
        JSONObject g = groups.getJSONObject(group);
        return g != null ? JSON.parseObject(g.toJSONString()) : null;
    }

    synchronized List<String> groupIds() {
        return new ArrayList<>(groups.keySet());
    }

    /**
     * Makes a group (group null, with the first free id) or changes one: a name of 1 to 32
     * characters and lights the bridge has.
     */
    synchronized ReturnCode putGroup(String group, String name, List<String> ids) {
        if (group != null && !groups.containsKey(group)) {
            return ReturnCode.NOT_FOUND;
        }
        if (name == null || name.isEmpty() || name.length() > 32 || ids == null) {
            return ReturnCode.WRONG_PARAMETER;
        }
        if (!lights.keySet().containsAll(ids)) {
            return ReturnCode.NOT_FOUND;
        }
        if (group == null) {
            int id = 1;
            while (groups.containsKey(String.valueOf(id))) {
                id++;
            }
            group = String.valueOf(id);
            groups.put(group, new JSONObject());
        }
        groups.getJSONObject(group).put("name", name);
        groups.getJSONObject(group).put("lights", new JSONArray(new ArrayList<Object>(ids)));
        return ReturnCode.SUCCESS;
    }

    synchronized ReturnCode deleteGroup(String group) {
        return groups.remove(group) != null ? ReturnCode.SUCCESS : ReturnCode.NOT_FOUND;
    }

    synchronized boolean hasScene(String scene) {
        return scenes.containsKey(scene);
    }

    synchronized ReturnCode put(String light, JSONObject body) {
        return lights.containsKey(light) ? set(tree(light), body) : ReturnCode.NOT_FOUND;
    }

    synchronized ReturnCode apply(String group, JSONObject body) {
        if (!hasGroup(group)) {
            return ReturnCode.NOT_FOUND;
        }
        Set<String> ids = new LinkedHashSet<>();
        for (Object light : "0".equals(group) ? lights.keySet() : groups.getJSONObject(group).getJSONArray("lights")) {
            ids.addAll(tree((String) light));
        }
        return set(ids, body);
    }

    synchronized List<String> scenes() {
        return new ArrayList<>(scenes.keySet());
    }

    /** A copy of the scene with that id ("name", "lightstates"), or null. */
    synchronized JSONObject scene(String scene) {
        JSONObject s = scenes.getJSONObject(scene);
        return s != null ? JSON.parseObject(s.toJSONString()) : null;
    }

    /** Renames the scene and gives it these light states, each checked as a light's state is. */
    synchronized ReturnCode storeScene(String scene, String name, JSONObject lightstates) {
        if (!scenes.containsKey(scene)) {
            return ReturnCode.NOT_FOUND;
        }
        for (Map.Entry<String, Object> s : lightstates.entrySet()) {
            if (!lights.containsKey(s.getKey())) {
                return ReturnCode.NOT_FOUND;
            }
            if (!valid((JSONObject) s.getValue())) {
                return ReturnCode.WRONG_PARAMETER;
            }
        }
        scenes.getJSONObject(scene).put("name", name);
        scenes.getJSONObject(scene).put("lightstates", lightstates);
        return ReturnCode.SUCCESS;
    }

    synchronized ReturnCode recall(String scene) {
        if (!scenes.containsKey(scene)) {
            return ReturnCode.NOT_FOUND;
        }
        for (Map.Entry<String, Object> s : scenes.getJSONObject(scene).getJSONObject("lightstates").entrySet()) {
            set(List.of(s.getKey()), (JSONObject) s.getValue());
        }
        return ReturnCode.SUCCESS;
    }

    synchronized ReturnCode rename(String light, String name) {
        if (!lights.containsKey(light)) {
            return ReturnCode.NOT_FOUND;
        }
        if (name == null || name.isEmpty() || name.length() > 32) {
            return ReturnCode.WRONG_PARAMETER;
        }
        lights.getJSONObject(light).put("name", name);
        return ReturnCode.SUCCESS;
    }

    /** Deletes the light, with the lights under it, from the bridge and its compounds, groups and scenes. */
    synchronized ReturnCode delete(String light) {
        if (!lights.containsKey(light)) {
            return ReturnCode.NOT_FOUND;
        }
        Set<String> gone = tree(light);
        for (String id : gone) {
            nearby.put(id, lights.get(id));
        }
        lights.keySet().removeAll(gone);
        for (Object l : lights.values()) {
            points((JSONObject) l).removeAll(gone);
        }
        for (Object g : groups.values()) {
            ((JSONObject) g).getJSONArray("lights").removeAll(gone);
        }
        for (Object s : scenes.values()) {
            ((JSONObject) s).getJSONObject("lightstates").keySet().removeAll(gone);
        }
        return ReturnCode.SUCCESS;
    }

    /** A search for new lights: the lights nearby join the bridge. */
    synchronized ReturnCode search() {
        lights.putAll(nearby);
        nearby.clear();
        return ReturnCode.SUCCESS;
    }

    private static boolean valid(JSONObject body) {
        for (Map.Entry<String, int[]> range : RANGES.entrySet()) {
            Integer value = body.getInteger(range.getKey());
            if (value != null && (value < range.getValue()[0] || value > range.getValue()[1])) {
                return false;
            }
        }
        JSONArray xy = body.getJSONArray("xy");
        return xy == null || xy.size() == 2 && xy.getDoubleValue(0) >= 0 && xy.getDoubleValue(0) <= 1
                && xy.getDoubleValue(1) >= 0 && xy.getDoubleValue(1) <= 1;
    }

    private static JSONArray points(JSONObject light) {
        JSONArray points = light.getJSONArray("points");
        return points != null ? points : new JSONArray();
    }

    /** The light and every light under it. */
    private Set<String> tree(String light) {
        Set<String> ids = new LinkedHashSet<>(List.of(light));
        for (Object point : points(lights.getJSONObject(light))) {
            ids.addAll(tree((String) point));
        }
        return ids;
    }

    /** Checks every value of the body, then sets them on the states of those lights that have one. */
    private ReturnCode set(Collection<String> ids, JSONObject body) {
        if (!valid(body)) {
            return ReturnCode.WRONG_PARAMETER;
        }
        for (String light : ids) {
            JSONObject state = lights.getJSONObject(light).getJSONObject("state");
            if (state != null) {
                state.putAll(body);
            }
        }
        return ReturnCode.SUCCESS;
    }
}
