// Stand-in for the ZigBee gateway and the vendor SDK's link to it (com.eltezo.zllctl.Serial), a
// device that can't be had here. The gateway is simulated in memory: its devices, groups, scenes
// (their writes: device, attribute, value), a scene switch's bindings, an IR blaster's stored keys
// and the tasks start from gateway.json beside this file, keyed by the gateway's user. A device's state is a set of ZCL attributes (cluster:attribute).
// Every command changes that state as the device would and the gateway's reports come back on the
// gateway's own thread through Callback. What a device reports of itself (an alarm, a reading, the
// lock opened) the gateway also uploads to the history cloud (cloud/HistoryCloud).
package com.eltezo.zllctl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cloud.HistoryCloud;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.IntPredicate;

public class Serial {

    /** The gateway's reports, with the Constant code each stands for. */
    public interface Callback {
        /** SWITCH_STATE (0/1), BRIGHTNESS (level 0-255), TEMPERATURE (colour temperature) or SCENE_BIND (scene id) of a device. */
        void onValue(int action, int uid, int value);

        /** GROUP_MEMBER (id is the group) or DEVICE_BIND (id is the scene switch): the device uids. */
        void onIds(int action, int id, int[] uids);

        /** SENSOR_DATA: an attribute of a device. */
        void onAttribute(int uid, int cluster, int attribute, int value);

        /** DOORLOCK_INFO: a frame a device sends back (door-lock feedback, IR blaster replies). */
        void onData(int uid, byte[] data);

        /** NEW_TASK, TIMER_/SCENE_/DEVICE_TASK_DETAIL (a task) or SCENE_DETAIL (a device's state in a scene): the values, by the names of its report. */
        void onValues(int action, Map<String, Object> values);
    }

    private static final int ON_OFF = 0x00060000, LEVEL = 0x00080000, CT = 0x03000007, HUE = 0x03000000,
            SAT = 0x03000001, CURRENT_SCENE = 0x00050001, CONTROLLABLE = 0x00000012, LOCK_STATE = 0x01010000,
            BATTERY_ALARM = 0x00010035;
    /** The history cloud's record type of each attribute the gateway uploads. */
    private static final Map<Integer, Integer> HISTORY = Map.of(0x04020000, 1, 0x04050000, 2, 0x05000080, 3,
            0x00010021, 6, 0x04110000, 10, 0x04110001, 14, 0x04110002, 15, LOCK_STATE, 8);
    private static final short SCENE_SWITCH = 0x0004, IR_BLASTER = 0x0F01;

    private static class Node {
        final DeviceInfo info = new DeviceInfo();
        final Map<Integer, Integer> attrs = new HashMap<>();
        /** The devices bound to a scene switch, or the keys an IR blaster has learned. */
        final Set<Integer> ids = new LinkedHashSet<>();
        /** A door lock's code. */
        String code;
    }

    private final Callback callback;
    private final Executor gateway = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gateway");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, Node> nodes = new ConcurrentHashMap<>();
    private final List<DeviceInfo> devices = new CopyOnWriteArrayList<>();
    private final List<GroupInfo> groups = new CopyOnWriteArrayList<>();
    private final List<SenceInfo> scenes = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<Integer>> groupMembers = new ConcurrentHashMap<>();
    private final Map<Integer, JSONArray> sceneWrites = new HashMap<>();
    private final List<JSONObject> joining = new CopyOnWriteArrayList<>();
    private String version;
    private String user;

    public Serial(Callback callback) {
        this.callback = callback;
    }

    /** Logs in to the gateway of user; false when there is none or the password is wrong. */
    public boolean connect(String user, String psw) {
        JSONObject gw;
        try (InputStream in = Serial.class.getResourceAsStream("gateway.json")) {
            gw = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(user);
        } catch (IOException e) {
            return false;
        }
        if (gw == null || !gw.getString("password").equals(psw)) {
            return false;
        }
        version = gw.getString("version");
        this.user = user;
        for (Object o : gw.getJSONArray("devices")) {
            add((JSONObject) o);
        }
        joining.clear();
        if (gw.containsKey("joining")) {
            joining.addAll(gw.getJSONArray("joining").toJavaList(JSONObject.class));
        }
        for (Object o : gw.getJSONArray("groups")) {
            GroupInfo g = new GroupInfo();
            g.groupId = ((JSONObject) o).getShortValue("gid");
            g.groupName = ((JSONObject) o).getString("name");
            groupMembers.put((int) g.groupId, new CopyOnWriteArrayList<>(((JSONObject) o).getJSONArray("members").toJavaList(Integer.class)));
            groups.add(g);
        }
        for (Object o : gw.getJSONArray("scenes")) {
            SenceInfo s = new SenceInfo();
            s.senceId = ((JSONObject) o).getShortValue("sid");
            s.senceName = ((JSONObject) o).getString("name");
            sceneWrites.put((int) s.senceId, ((JSONObject) o).getJSONArray("writes"));
            scenes.add(s);
        }
        for (Object o : gw.getJSONArray("tasks")) {
            loadTask((JSONObject) o);
        }
        // once logged in, the gateway announces its scenes and tasks
        for (SenceInfo scene : scenes) {
            gateway.execute(() -> callback.onValues(Constant.NEW_SCENE, Map.of("scene_id", (int) scene.senceId, "scene_name", scene.senceName)));
        }
        getTasks();
        return true;
    }

    /** A device of the gateway from its entry in gateway.json. */
    private DeviceInfo add(JSONObject d) {
        Node n = new Node();
        if (d.containsKey("attrs")) {
            d.getJSONObject("attrs").forEach((key, value) -> n.attrs.put(attr(key), (Integer) value));
        }
        JSONArray ids = d.containsKey("keys") ? d.getJSONArray("keys") : d.getJSONArray("bound");
        if (ids != null) {
            n.ids.addAll(ids.toJavaList(Integer.class));
        }
        n.code = d.getString("code");
        DeviceInfo info = n.info;
        info.uId = d.getIntValue("uid");
        info.deviceId = (short) hex(d.getString("id"));
        info.zoneType = (short) hex(d.getString("zone"));
        info.deviceName = d.getString("name");
        info.IEEE = d.getString("ieee");
        info.sensordata = d.getIntValue("sensordata");
        info.deviceStatus = 1;
        info.hasSwitchable = (byte) (n.attrs.containsKey(ON_OFF) ? 1 : 0);
        info.deviceState = (byte) (n.attrs.containsKey(ON_OFF) ? n.attrs.get(ON_OFF) : info.zoneType != 0 ? info.sensordata & 1 : 0);
        info.brightness = n.attrs.containsKey(LEVEL) ? n.attrs.get(LEVEL) * 100f / 255 : -1;
        nodes.put(info.uId, n);
        devices.add(info);
        loadBlaster(info, d);
        return info;
    }

    /**
     * Opens the network for seconds: the devices waiting near the gateway (gateway.json's "joining")
     * join one after another, and the gateway announces each (NEW_DEVICE).
     */
    public void permitJoin(int seconds) {
        gateway.execute(() -> {
            while (seconds > 0 && !joining.isEmpty()) {
                DeviceInfo info = add(joining.remove(0));
                callback.onValue(Constant.NEW_DEVICE, info.uId, 0);
            }
        });
    }

    /** The firmware version the gateway reports once logged in. */
    public String getVersion() {
        return version;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public List<SenceInfo> getScenes() {
        return scenes;
    }

    /** The devices of group gid that are still on the gateway. */
    public List<DeviceInfo> getGroupDevices(short gid) {
        List<DeviceInfo> list = new ArrayList<>();
        for (int uid : members(gid)) {
            Node n = nodes.get(uid);
            if (n != null) {
                list.add(n.info);
            }
        }
        return list;
    }

    public void setDeviceState(DeviceInfo d, int state) {
        set(device(d), ON_OFF, state);
    }

    public void setDeviceLevel(DeviceInfo d, byte level, short transitionTime) {
        set(device(d), LEVEL, level & 0xFF);
    }

    public void getDeviceLevel(DeviceInfo d) {
        report(d, LEVEL);
    }

    public void SetColorTemperature(DeviceInfo d, int ct, short transitionTime) {
        set(device(d), CT, ct);
    }

    public void getColorTemperature(DeviceInfo d) {
        report(d, CT);
    }

    public void setDeviceHueSat(DeviceInfo d, byte hue, byte sat, short transitionTime) {
        set(device(d), HUE, hue & 0xFF);
        set(device(d), SAT, sat & 0xFF);
    }

    public void setGroupState(short gid, byte state) {
        set(group(gid), ON_OFF, state);
    }

    public void setGroupLevel(short gid, byte level) {
        set(group(gid), LEVEL, level & 0xFF);
    }

    public void setGroupHueSat(short gid, byte hue, byte sat) {
        set(group(gid), HUE, hue & 0xFF);
        set(group(gid), SAT, sat & 0xFF);
    }

    public void getGroupMember(short gid, DeviceInfo unused) {
        gateway.execute(() -> callback.onIds(Constant.GROUP_MEMBER, gid, present(members(gid))));
    }

    /**
     * Device d joins group gid, named name (the ZCL groups cluster's add group); the first device to
     * join makes the group. The gateway reports the group's members.
     */
    public synchronized void addDeviceToGroup(DeviceInfo d, short gid, byte[] name) {
        if (!nodes.containsKey(d.getUId())) {
            return;
        }
        if (!groupMembers.containsKey((int) gid)) {
            GroupInfo g = new GroupInfo();
            g.groupId = gid;
            g.groupName = new String(name, StandardCharsets.UTF_8);
            groupMembers.put((int) gid, new CopyOnWriteArrayList<Integer>());
            groups.add(g);
        }
        if (!groupMembers.get((int) gid).contains(d.getUId())) {
            groupMembers.get((int) gid).add(d.getUId());
        }
        getGroupMember(gid, null);
    }

    /** Device d leaves group gid (remove group); the gateway reports the members left. */
    public synchronized void removeDeviceFromGroup(DeviceInfo d, short gid) {
        if (groupMembers.containsKey((int) gid)) {
            groupMembers.get((int) gid).remove((Integer) d.getUId());
            getGroupMember(gid, null);
        }
    }

    public synchronized void ChangeGroupName(short gid, byte[] name) {
        for (GroupInfo g : groups) {
            if (g.groupId == gid) {
                g.groupName = new String(name, StandardCharsets.UTF_8);
            }
        }
    }

    /** Every device leaves group gid, which is gone; the gateway reports it with no members. */
    public synchronized void deleteGroup(short gid) {
        groups.removeIf(g -> g.groupId == gid);
        groupMembers.remove((int) gid);
        getGroupMember(gid, null);
    }

    public void ChangeDeviceName(DeviceInfo d, byte[] name) {
        int uid = d.getUId();
        gateway.execute(() -> {
            if (nodes.containsKey(uid)) {
                nodes.get(uid).info.deviceName = new String(name, StandardCharsets.UTF_8);
            }
        });
    }

    public void deleteDevice(DeviceInfo d) {
        int uid = d.getUId();
        gateway.execute(() -> {
            Node n = nodes.remove(uid);
            if (n != null) {
                devices.remove(n.info);
            }
        });
    }

    /** 0 local temperature, 2 system mode, 3 fan speed, 5 set point (1/100 °C). */
    private static int thermostat(int which) {
        return which == 0 ? 0x02010000 : which == 2 ? 0x0201001C : which == 3 ? 0x02020000 : which == 5 ? 0x02010011 : -1;
    }

    public void GetThermostatState(DeviceInfo d, int which) {
        report(d, thermostat(which));
    }

    public void SetThermostatState(DeviceInfo d, int which, int value) {
        set(device(d), thermostat(which), value);
    }

    public void GetControlableState(DeviceInfo d) {
        report(d, CONTROLLABLE);
    }

    /** which 0: the lock's state, 1: its battery alarm. */
    public void GetDoorLockState(DeviceInfo d, byte which) {
        report(d, which == 0 ? LOCK_STATE : BATTERY_ALARM);
    }

    /** The lock's clock: the ZCL time cluster's time, in seconds since 2000-01-01 UTC. */
    public void GetDoorLockTime(DeviceInfo d) {
        int uid = d.getUId();
        gateway.execute(() -> {
            if (nodes.containsKey(uid) && nodes.get(uid).attrs.containsKey(LOCK_STATE)) {
                callback.onAttribute(uid, 0x000A, 0x0000, (int) (System.currentTimeMillis() / 1000 - 946684800L));
            }
        });
    }

    /**
     * Opens (state 1) or locks the door when the lock is controllable and the code matches; the lock
     * answers {0x02, state, 0 done / 1 refused} and reports its new state (2 open, 1 locked).
     */
    public void setGatedoorState(DeviceInfo d, int state, byte[] code) {
        int uid = d.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (n == null || n.code == null) {
                return;
            }
            boolean ok = n.attrs.getOrDefault(CONTROLLABLE, 0) == 1 && Arrays.equals(code, n.code.getBytes(StandardCharsets.UTF_8));
            callback.onData(uid, new byte[]{0x02, (byte) state, (byte) (ok ? 0 : 1)});
            if (ok) {
                write(n, LOCK_STATE, state == 1 ? 2 : 1);
                // operation 4: opened from afar
                HistoryCloud.upload(user, uid, 8, state == 1 ? 2 : 1, 4, 0);
            }
        });
    }

    /**
     * A device's own report of cluster:attribute (an alarm sensor's zone status 0500:0080, a reading,
     * the lock's state), as when the world around it changes: the gateway passes it on and uploads it.
     */
    public void sense(int uid, int cluster, int attribute, int value) {
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (n == null) {
                return;
            }
            int key = cluster << 16 | attribute;
            // sensordata: a zone status; or temperature in the low 16 bits, humidity in the high 16 bits
            if (key == 0x05000080) {
                n.info.sensordata = value;
            } else if (key == 0x04020000) {
                n.info.sensordata = n.info.sensordata & 0xFFFF0000 | value & 0xFFFF;
            } else if (key == 0x04050000) {
                n.info.sensordata = n.info.sensordata & 0xFFFF | value << 16;
            }
            write(n, key, value);
            if (HISTORY.containsKey(key)) {
                HistoryCloud.upload(user, uid, HISTORY.get(key), value, 0, 0);
            }
        });
    }

    // ---- IR blaster: its frames, version and remotes ----

    /** Each blaster's 6-byte version, which its frames carry. */
    private final Map<Integer, byte[]> irVersions = new ConcurrentHashMap<>();
    /** Each blaster's remotes, by IR data id: one per kind, 1 AC, 2 TV, 3 set-top box, 5 learned keys. */
    private final Map<Integer, Map<Short, IRDataInfo>> irData = new ConcurrentHashMap<>();

    private void loadBlaster(DeviceInfo info, JSONObject d) {
        if (info.deviceId != IR_BLASTER) {
            return;
        }
        byte[] version = new byte[6];
        for (int i = 0; i < 6; i++) {
            version[i] = (byte) hex(d.getString("version").substring(2 * i, 2 * i + 2));
        }
        irVersions.put(info.uId, version);
        irData.put(info.uId, new ConcurrentSkipListMap<>());
        for (Object o : d.getJSONArray("remotes")) {
            addIRData(info, ((JSONObject) o).getShortValue("id"), ((JSONObject) o).getString("name"));
        }
    }

    /** The remotes kept for a blaster, by id. */
    public List<IRDataInfo> getIRData(DeviceInfo d) {
        Map<Short, IRDataInfo> remotes = irData.get(d.getUId());
        return remotes == null ? new ArrayList<IRDataInfo>() : new ArrayList<>(remotes.values());
    }

    /** Keeps a remote on a blaster; false when the blaster is gone or already has a remote of that id. */
    public boolean addIRData(DeviceInfo d, short id, String name) {
        Map<Short, IRDataInfo> remotes = irData.get(d.getUId());
        if (remotes == null || !nodes.containsKey(d.getUId())) {
            return false;
        }
        IRDataInfo info = new IRDataInfo();
        info.IRDataId = id;
        info.uId = d.getUId();
        info.IRDataName = name;
        return remotes.putIfAbsent(id, info) == null;
    }

    public boolean deleteIRData(DeviceInfo d, short id) {
        Map<Short, IRDataInfo> remotes = irData.get(d.getUId());
        return remotes != null && remotes.remove(id) != null;
    }

    /**
     * An IR blaster frame: 55 55, length, 6-byte version, command, 2-byte code kind (0001 AC and 0002
     * TV code library, 0005 learned key), 2-byte key (low byte first), checksum (sum from the length
     * on). Commands: 81 version (any version), 82 send, 83 learn (into a free key only), 85 forget a
     * learned key. The blaster answers with 10 and the frame (its version in it) with one more byte,
     * 0 done or 1 failed, before a new checksum; a bad frame or another blaster's version gets no answer.
     */
    public void transmit(DeviceInfo d, String frame) {
        int uid = d.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (n == null || n.info.deviceId != IR_BLASTER || !frame.matches("([0-9A-Fa-f]{2}){15}")) {
                return;
            }
            byte[] f = new byte[15];
            for (int i = 0; i < f.length; i++) {
                f[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
            }
            if (f[0] != 0x55 || f[1] != 0x55 || f[2] != 11 || sum(f, 2, 14) != f[14]) {
                return;
            }
            int cmd = f[9] & 0xFF;
            byte[] version = irVersions.get(uid);
            if (cmd == 0x81) {
                System.arraycopy(version, 0, f, 3, 6);
            } else if (!Arrays.equals(version, Arrays.copyOfRange(f, 3, 9))) {
                return;
            }
            int kind = (f[10] & 0xFF) << 8 | (f[11] & 0xFF);
            int key = (f[12] & 0xFF) | (f[13] & 0xFF) << 8;
            boolean ok;
            if (cmd == 0x81) {
                ok = true;
            } else if (cmd == 0x83) {
                ok = n.ids.add(key);
            } else {
                ok = cmd == 0x82 ? kind != 5 || n.ids.contains(key) : cmd == 0x85 && n.ids.remove(key);
            }
            byte[] r = new byte[17];
            r[0] = 0x10;
            System.arraycopy(f, 0, r, 1, 14);
            r[3] = 12;
            r[15] = (byte) (ok ? 0 : 1);
            r[16] = sum(r, 3, 16);
            callback.onData(uid, r);
        });
    }

    private static byte sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i];
        }
        return (byte) s;
    }

    /** Each scene switch reports its scene (if bound to one) and the devices bound to it. */
    public void getBindInfo() {
        gateway.execute(() -> {
            for (Node n : nodes.values()) {
                if (n.info.deviceId == SCENE_SWITCH) {
                    if (n.attrs.containsKey(CURRENT_SCENE)) {
                        write(n, CURRENT_SCENE, n.attrs.get(CURRENT_SCENE));
                    }
                    callback.onIds(Constant.DEVICE_BIND, n.info.uId, present(n.ids));
                }
            }
        });
    }

    /** Binds target to scene switch sw, which then leaves its scene. */
    public void bindDevices(DeviceInfo sw, DeviceInfo target) {
        bind(sw, target.getUId(), true);
    }

    public void unBindDevice(DeviceInfo sw, DeviceInfo target) {
        bind(sw, target.getUId(), false);
    }

    private void bind(DeviceInfo sw, int target, boolean add) {
        int uid = sw.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (n == null || n.info.deviceId != SCENE_SWITCH || !nodes.containsKey(target)) {
                return;
            }
            if (add) {
                n.ids.add(target);
                n.attrs.remove(CURRENT_SCENE);
            } else {
                n.ids.remove(target);
            }
            callback.onIds(Constant.DEVICE_BIND, uid, present(n.ids));
        });
    }

    /** A ZCL scenes-cluster command to a scene switch; 4 (store scene) binds it to the scene instead of its devices. */
    public void ModifySceneSwitchZCL(DeviceInfo sw, byte cmd, byte sceneId) {
        int uid = sw.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (cmd == 4 && n != null && n.info.deviceId == SCENE_SWITCH) {
                n.ids.clear();
                write(n, CURRENT_SCENE, sceneId & 0xFF);
            }
        });
    }

    /** Recalls a scene: its writes reach the devices still on the gateway. */
    public void setSence(short sceneId) {
        gateway.execute(() -> {
            for (Object o : sceneWrites.getOrDefault((int) sceneId, new JSONArray())) {
                JSONArray w = (JSONArray) o;
                Node n = nodes.get(w.getInteger(0));
                int key = attr(w.getString(1));
                if (n != null && n.attrs.containsKey(key)) {
                    write(n, key, w.getInteger(2));
                }
            }
        });
    }

    // ---- Tasks: a trigger (a time on weekdays, a scene run, a sensor's condition) and the scene it runs ----

    private static class Task {
        short id;
        String name;
        /** 1 timer, 2 scene, 3 device. */
        int type;
        boolean able = true;
        int hour, min, week, trigger, scene;
        TaskDeviceAction action;
    }

    private final Map<Integer, Task> tasks = new ConcurrentSkipListMap<>();

    private void loadTask(JSONObject o) {
        Task t = new Task();
        t.id = o.getShortValue("id");
        t.name = o.getString("name");
        t.type = o.getIntValue("type");
        t.hour = o.getIntValue("hour");
        t.min = o.getIntValue("min");
        t.week = o.getIntValue("week");
        t.trigger = o.getIntValue("trigger");
        t.scene = o.getIntValue("scene");
        if (t.type == 3) {
            t.action = action(o.getIntValue("uid"), (byte) o.getIntValue("condition1"), o.getIntValue("data1"),
                    (byte) o.getIntValue("condition2"), o.getIntValue("data2"));
        }
        tasks.put((int) t.id, t);
    }

    private TaskDeviceAction action(int uid, byte c1, int d1, byte c2, int d2) {
        TaskDeviceAction a = new TaskDeviceAction();
        a.uId = uid;
        a.deviceId = nodes.containsKey(uid) ? nodes.get(uid).info.deviceId : 0;
        a.condition1 = c1;
        a.data1 = d1;
        a.condition2 = c2;
        a.data2 = d2;
        return a;
    }

    /** The gateway reports each of its tasks (NEW_TASK). */
    public void getTasks() {
        gateway.execute(() -> {
            for (Task t : tasks.values()) {
                reportTask(t);
            }
        });
    }

    private void reportTask(Task t) {
        callback.onValues(Constant.NEW_TASK, Map.of("task_id", (int) t.id, "task_name", t.name, "task_type", t.type, "task_able", t.able));
    }

    /** The gateway reports what a task is: TIMER_, SCENE_ or DEVICE_TASK_DETAIL by its type. */
    public void getTaskDetail(short taskId) {
        gateway.execute(() -> {
            Task t = tasks.get((int) taskId);
            if (t == null) {
                return;
            }
            if (t.type == 1) {
                callback.onValues(Constant.TIMER_TASK_DETAIL, Map.of("task_id", (int) t.id, "hour", t.hour, "min", t.min, "mode", t.week, "scene_id", t.scene));
            } else if (t.type == 2) {
                callback.onValues(Constant.SCENE_TASK_DETAIL, Map.of("task_id", (int) t.id, "trigger_id", t.trigger, "scene_id", t.scene));
            } else {
                callback.onValues(Constant.DEVICE_TASK_DETAIL, Map.of("task_id", (int) t.id, "device_action", t.action, "scene_id", t.scene));
            }
        });
    }

    /** Runs scene sid at hour:min on the weekdays of week (bit 0 Monday .. bit 6 Sunday). */
    public void setTimerTask(short taskId, String name, byte hour, byte min, byte week, short sid) {
        saveTask(taskId, name, 1, t -> {
            t.hour = hour;
            t.min = min;
            t.week = week;
        }, sid);
    }

    /** Runs scene sid when scene trigger runs. */
    public void setSceneTask(short taskId, String name, short trigger, short sid) {
        saveTask(taskId, name, 2, t -> t.trigger = trigger, sid);
    }

    /** Runs scene sid when the sensor's data meet its conditions (1 '<', 2 '=', 3 '>'; 0 unused). */
    public void setDeviceTask(short taskId, String name, DeviceInfo sensor, byte condition1, int data1,
                              byte condition2, int data2, short sid) {
        int uid = sensor.getUId();
        saveTask(taskId, name, 3, t -> t.action = action(uid, condition1, data1, condition2, data2), sid);
    }

    /** Adds a task (taskId below 0) or changes one; the gateway reports it (NEW_TASK) with its id. */
    private void saveTask(short taskId, String name, int type, java.util.function.Consumer<Task> trigger, short sid) {
        gateway.execute(() -> {
            Task t = tasks.get((int) taskId);
            if (t == null) {
                t = new Task();
                t.id = (short) (tasks.isEmpty() ? 1 : Collections.max(tasks.keySet()) + 1);
                tasks.put((int) t.id, t);
            }
            t.name = name;
            t.type = type;
            t.scene = sid;
            trigger.accept(t);
            reportTask(t);
        });
    }

    /**
     * Each device of a scene reports its state there (SCENE_DETAIL): on, level, then hue and
     * saturation or the colour temperature (low byte first); what the scene leaves is as the device is.
     */
    public void getSceneDetail(short sceneId) {
        gateway.execute(() -> {
            Map<Integer, Map<Integer, Integer>> states = new LinkedHashMap<>();
            for (Object o : sceneWrites.getOrDefault((int) sceneId, new JSONArray())) {
                JSONArray w = (JSONArray) o;
                Node n = nodes.get(w.getInteger(0));
                if (n != null) {
                    states.computeIfAbsent(n.info.uId, u -> new HashMap<>(n.attrs)).put(attr(w.getString(1)), w.getInteger(2));
                }
            }
            states.forEach((uid, a) -> {
                int colour = a.containsKey(CT) ? a.get(CT) : a.getOrDefault(HUE, 0) | a.getOrDefault(SAT, 0) << 8;
                byte[] data = {a.getOrDefault(ON_OFF, 0).byteValue(), a.getOrDefault(LEVEL, 0).byteValue(), (byte) colour, (byte) (colour >> 8)};
                callback.onValues(Constant.SCENE_DETAIL, Map.of("scene_id", (int) sceneId, "exter_uid", uid, "data", data));
            });
        });
    }

    /**
     * Puts a device in a scene with its state there, as far as data goes and the device has them:
     * on, level, then hue and saturation or the colour temperature (low byte first).
     */
    public void addSceneDevice(short sceneId, DeviceInfo d, byte[] data) {
        int uid = d.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            JSONArray writes = sceneWrites.get((int) sceneId);
            if (n == null || writes == null) {
                return;
            }
            writes.removeIf(w -> ((JSONArray) w).getInteger(0) == uid);
            sceneWrite(writes, n, ON_OFF, data[0] & 0xFF);
            if (data.length > 1) {
                sceneWrite(writes, n, LEVEL, data[1] & 0xFF);
            }
            if (data.length > 3) {
                sceneWrite(writes, n, HUE, data[2] & 0xFF);
                sceneWrite(writes, n, SAT, data[3] & 0xFF);
                sceneWrite(writes, n, CT, (data[2] & 0xFF) | (data[3] & 0xFF) << 8);
            }
        });
    }

    private static void sceneWrite(JSONArray writes, Node n, int key, int value) {
        if (n.attrs.containsKey(key)) {
            writes.add(new JSONArray(Arrays.<Object>asList(n.info.uId, String.format("%04X:%04X", key >>> 16, key & 0xFFFF), value)));
        }
    }

    public void removeSceneDevice(short sceneId, DeviceInfo d) {
        int uid = d.getUId();
        gateway.execute(() -> {
            if (sceneWrites.containsKey((int) sceneId)) {
                sceneWrites.get((int) sceneId).removeIf(w -> ((JSONArray) w).getInteger(0) == uid);
            }
        });
    }

    /** Renames a scene; the gateway reports it (NEW_SCENE). */
    public void ChangeSceneName(short sceneId, byte[] name) {
        gateway.execute(() -> {
            for (SenceInfo s : scenes) {
                if (s.senceId == sceneId) {
                    s.senceName = new String(name, StandardCharsets.UTF_8);
                    callback.onValues(Constant.NEW_SCENE, Map.of("scene_id", (int) s.senceId, "scene_name", s.senceName));
                }
            }
        });
    }

    private static IntPredicate device(DeviceInfo d) {
        int uid = d.getUId();
        return u -> uid == -1 || u == uid;
    }

    private IntPredicate group(short gid) {
        return u -> members(gid).contains(u);
    }

    /** Writes an attribute on each chosen device that has it, as the gateway's command would. */
    private void set(IntPredicate which, int key, int value) {
        gateway.execute(() -> {
            for (Node n : nodes.values()) {
                if (which.test(n.info.uId) && n.attrs.containsKey(key)) {
                    write(n, key, value);
                }
            }
        });
    }

    /** Reads an attribute: the device reports it. */
    private void report(DeviceInfo d, int key) {
        int uid = d.getUId();
        gateway.execute(() -> {
            Node n = nodes.get(uid);
            if (n != null && n.attrs.containsKey(key)) {
                write(n, key, n.attrs.get(key));
            }
        });
    }

    /** Sets an attribute and reports it the way the gateway reports that attribute. */
    private void write(Node n, int key, int value) {
        n.attrs.put(key, value);
        DeviceInfo info = n.info;
        if (key == ON_OFF) {
            info.deviceState = (byte) value;
            callback.onValue(Constant.SWITCH_STATE, info.uId, value);
        } else if (key == LEVEL) {
            info.brightness = value * 100f / 255;
            callback.onValue(Constant.BRIGHTNESS, info.uId, value);
        } else if (key == CT) {
            callback.onValue(Constant.TEMPERATURE, info.uId, value);
        } else if (key == CURRENT_SCENE) {
            callback.onValue(Constant.SCENE_BIND, info.uId, value);
        } else {
            callback.onAttribute(info.uId, key >>> 16, key & 0xFFFF, value);
        }
    }

    private int[] present(Collection<Integer> uids) {
        return uids.stream().filter(nodes::containsKey).mapToInt(Integer::intValue).toArray();
    }

    private List<Integer> members(short gid) {
        return groupMembers.getOrDefault((int) gid, Collections.<Integer>emptyList());
    }

    /** "cluster:attribute" in hex as one key. */
    private static int attr(String key) {
        return hex(key.replace(":", ""));
    }

    private static int hex(String s) {
        return s == null ? 0 : Integer.parseInt(s, 16);
    }
}
