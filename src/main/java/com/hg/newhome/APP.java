package com.hg.newhome;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.support.jdplay.sdk.JdPlayManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hg.newhome.database.DeviceDB;
import com.hg.newhome.database.GatewayDB;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.model.HGMessage;
import com.hg.newhome.model.Mattress;
import com.hg.newhome.util.Utils;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the logged-in account, kept in statics that the screens read and write, and the
 * home's gateways.
 */
public class APP extends Application {

    /**
     * Set in onCreate, so getInstance() returns null only before the application object is
     * created.
     */
    private static APP instance;

    /**
     * Sent with every request to the server as the app's signature.
     */
    public static String sign = "newhome";

    public static String userName;
    public static String password;
    public static int houseId;
    public static String nickName;
    public static String avatar;
    public static int userType;
    public static String operatorToken;
    public static String homeName;
    public static String housePic;
    public static Bitmap bmPhoto;
    public static Bitmap bmHomePic;

    private final List<Gateway> gateways = new ArrayList<>();
    /** The home's alarm messages, newest first. */
    private final List<HGMessage> messages = new ArrayList<>();
    /**
     * Copy-on-write because loadMattress clears and refills it on a worker thread while screens
     * may be iterating it.
     */
    private final List<Mattress> mattress = new CopyOnWriteArrayList<>();

    /** Whether the home's lighting bridge (its type-1 gateway) is found; hueGwId is its gateway id. */
    public static boolean hueGwConnect;
    public static int hueGwId;
    /** Broadcast when a gateway or the bridge is connected: the devices the app holds have changed. */
    public static final String GATEWAY_UPDATE = "com.hg.newhome.gatewayupdate";
    /**
     * Volatile because it is written from the discovery callback's thread and read by the screens.
     */
    private volatile Bridge bridge;

    /** The ZigBee gateway (type 2): whether it is connected, and the server's id of it, below 0 when the user has no right to it. */
    public static boolean fbGwConnect;
    /**
     * Stays -1 until connectFbGateway connects a gateway, so save and delete refuse group changes
     * before then.
     */
    public static int fbGwid = -1;
    public static String fbGwUser;
    public static String fbGwPsw;
    /** Transition times, in tenths of a second, of the gateway's level, colour-temperature and hue/saturation moves. */
    public static int brightDelay, CTDelay, hueSatDelay;
    /** Curtains of the gateway by uid: 1 when the curtain runs reversed (database/DeviceDB's direction). */
    public final Map<Integer, Integer> curtainMap = new ConcurrentHashMap<>();
    private final Serial serial = new Serial(new FbReports());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once set, later calls to connectFbGateway return at once, whether or not a gateway
     * connected.
     */
    private boolean fbStarted;

    public static APP getInstance() {
        return instance;
    }

    /** The built-in player's scene channels, as it listed them last (MainActivity asks it). */
    private static final List<JDMusicChannel> sceneMusic = new CopyOnWriteArrayList<>();

    public static List<JDMusicChannel> getSceneMusic() {
        return sceneMusic;
    }

    public static void setSceneMusic(List<JDMusicChannel> channels) {
        // Readers already iterating keep their copy-on-write snapshot. A reader between clear and
        // addAll sees an empty list.
        sceneMusic.clear();
        sceneMusic.addAll(channels);
    }

    /** The scene channel of that id, or null. */
    public static JDMusicChannel getMusic(String musicId) {
        for (JDMusicChannel channel : sceneMusic) {
            if (channel.getId().equals(musicId)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JdPlayManager.getInstance().initialize(this);
    }

    /** The account's smart mattresses, as the cloud listed them at login (loadMattress). */
    public List<Mattress> getMattress() {
        return mattress;
    }

    /** Asks the cloud for the account's mattresses; called on the login's worker thread. */
    public void loadMattress() {
        // Cleared first, so a failed or refused request leaves no mattresses rather than the
        // previous account's.
        mattress.clear();
        try {
            String res = Utils.getContent("https://app.vendor.example/smarthome/api/thirdparty/mattress", "operatorToken=" + operatorToken);
            JSONObject object = JSON.parseObject(res);
            // When "result" is false, or on any exception (network or parse), the list stays
            // empty.
            if (object.getBooleanValue("result")) {
                mattress.addAll(JSON.parseArray(object.getString("mattress"), Mattress.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearGateway() {
        gateways.clear();
    }

    /** Adds a gateway of the home; with no ip, at the local address it was last reached at (GatewayDB). */
    public synchronized Gateway addGateway(int type, String mac, String ip) {
        // With no stored row for the mac, ip stays null.
        if (ip == null) {
            GatewayDB db = new GatewayDB(this);
            Cursor c = db.query(mac);
            if (c.moveToFirst()) {
                ip = c.getString(c.getColumnIndexOrThrow("ip"));
            }
            c.close();
            db.close();
        }
        Gateway gw = new Gateway(type, mac, ip);
        gateways.add(gw);
        return gw;
    }

    public synchronized List<Gateway> getGateways() {
        // A copy, so callers can iterate without holding the lock while gateways are added or
        // removed.
        return new ArrayList<>(gateways);
    }

    /** Keeps the gateway's local address and login by its serial (GatewayDB). */
    private void remember(Gateway gw) {
        GatewayDB db = new GatewayDB(this);
        Cursor c = db.query(gw.getId());
        if (c.moveToFirst()) {
            // An existing row gets only its new ip. The user and password stored with it are kept.
            db.update(gw.getId(), gw.getIp());
        } else {
            db.insert(gw.getIp(), gw.getId(), gw.getFbUser(), gw.getFbPsw());
        }
        c.close();
        db.close();
    }

    public synchronized void removeGateway(String id) {
        // Removes only the first gateway with that id.
        for (int i = 0; i < gateways.size(); i++) {
            if (gateways.get(i).getId().equals(id)) {
                gateways.remove(i);
                return;
            }
        }
    }

    /**
     * Looks on the LAN for the home's lighting bridge, the type-1 gateway, whose mac is the bridge
     * id, and makes it the bridge the screens use once it is found.
     */
    public void connectBridge() {
        Gateway found = null;
        // The lock covers only the scan. Discovery runs outside it, and connectBridge(result)
        // scans again under the lock.
        synchronized (this) {
            for (Gateway gw : gateways) {
                if (gw.getType() == 1) {
                    found = gw;
                    break;
                }
            }
        }
        if (found == null) {
            return;
        }
        final Gateway gateway = found;
        new BridgeDiscovery().search(new BridgeDiscoveryCallback() {
            @Override
            public void onFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode) {
                for (BridgeDiscoveryResult result : bridges) {
                    // The bridge id is compared ignoring case. Every matching result is connected,
                    // the last one winning.
                    if (gateway.getId().equalsIgnoreCase(result.getUniqueID())) {
                        connectBridge(result);
                    }
                }
            }
        });
    }

    /**
     * Connects the bridge discovery found, at the address it gave, when it is a gateway of the home;
     * false when it is not.
     */
    public boolean connectBridge(BridgeDiscoveryResult result) {
        Gateway gateway = null;
        synchronized (this) {
            for (Gateway gw : gateways) {
                if (gw.getType() == 1 && gw.getId().equalsIgnoreCase(result.getUniqueID())) {
                    gateway = gw;
                    break;
                }
            }
        }
        if (gateway == null) {
            return false;
        }
        // The bridge is built at the address discovery reported, and that address becomes the
        // gateway's stored ip.
        Bridge found = new Bridge(result.getIP());
        BridgeConfiguration config = found.getBridgeState().getBridgeConfiguration();
        gateway.setIp(result.getIP());
        gateway.setHueMac(config.getMacAddress());
        gateway.setHueSoft(config.getSwVersion());
        gateway.setConnectState(true);
        remember(gateway);
        // The bridge is set before the flag and the posted broadcast, so a receiver of
        // GATEWAY_UPDATE finds getBridge() non-null.
        bridge = found;
        hueGwId = gateway.getGatewayId();
        hueGwConnect = true;
        sendReport(new Intent(GATEWAY_UPDATE).setPackage(getPackageName()));
        return true;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public List<LightPoint> getHueLights() {
        // An empty list when no bridge is connected, so callers can loop without a null check.
        return bridge != null ? bridge.getBridgeState().getLights() : new ArrayList<LightPoint>();
    }

    /** The light whose identifier the app keeps as its lid (hueId), or null. */
    public LightPoint getHueLight(String id) {
        for (LightPoint light : getHueLights()) {
            if (light.getIdentifier().equals(id)) {
                return light;
            }
        }
        return null;
    }

    public Group getHueGroup(String id) {
        return bridge != null ? bridge.getBridgeState().getGroup(id) : null;
    }

    public Scene getHueScene(String id) {
        return bridge != null ? bridge.getBridgeState().getScene(id) : null;
    }

    /**
     * Connects, on a background thread, the first ZigBee gateway (type 2) of the home that accepts its
     * user and password; its reports become the app's broadcast "com.feibi.devicecallback".
     */
    public synchronized void connectFbGateway() {
        if (fbStarted) {
            return;
        }
        fbStarted = true;
        // A snapshot taken under the lock. The worker thread tries only the gateways known at this
        // call.
        final List<Gateway> list = new ArrayList<>(gateways);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Gateway gw : list) {
                    // Only the first type-2 gateway whose login succeeds is used. The rest are not
                    // tried after it.
                    if (gw.getType() == 2 && serial.connect(gw.getFbUser(), gw.getFbPsw())) {
                        fbGwUser = gw.getFbUser();
                        fbGwPsw = gw.getFbPsw();
                        fbGwid = gw.getGatewayId();
                        gw.setVersion(serial.getVersion());
                        gw.setConnectState(true);
                        remember(gw);
                        DeviceDB db = new DeviceDB(APP.this);
                        Cursor c = db.query(gw.getId());
                        // Curtain directions are loaded before fbGwConnect and the broadcast, so
                        // receivers already see them in curtainMap.
                        while (c.moveToNext()) {
                            curtainMap.put(c.getInt(c.getColumnIndexOrThrow("uid")), c.getInt(c.getColumnIndexOrThrow("direction")));
                        }
                        c.close();
                        db.close();
                        fbGwConnect = true;
                        sendReport(new Intent(GATEWAY_UPDATE).setPackage(getPackageName()));
                        return;
                    }
                }
            }
        }).start();
    }

    public Serial getSerial() {
        return serial;
    }

    public List<DeviceInfo> getFbDevices() {
        return serial.getDevices();
    }

    public DeviceInfo getFbDevice(int uid) {
        for (DeviceInfo info : getFbDevices()) {
            if (info.getUId() == uid) {
                return info;
            }
        }
        return null;
    }

    public GroupInfo getFbGroupByGid(int gid) {
        for (GroupInfo group : serial.getGroups()) {
            if (group.getGroupId() == gid) {
                return group;
            }
        }
        return null;
    }

    public SenceInfo getFbScene(int sid) {
        for (SenceInfo scene : serial.getScenes()) {
            if (scene.getSenceId() == sid) {
                return scene;
            }
        }
        return null;
    }

    /** Shows a group's new level (percent) on its members that have a level, before the gateway reports it. */
    public void setFbGroupLevel(int gid, float percent) {
        // Group ids are 16-bit here, so a gid above 32767 wraps when cast.
        for (DeviceInfo info : serial.getGroupDevices((short) gid)) {
            // A negative brightness marks a member with no level, and that member is left as is.
            if (info.getBrightness() >= 0) {
                info.setBrightness(percent);
            }
        }
    }

    /**
     * Sends a gateway report from the main thread once it is free, as Android hands a broadcast to
     * the receivers registered when it is delivered: a screen that asks the gateway in onCreate has
     * registered its receiver (onResume) by then.
     */
    private void sendReport(final Intent report) {
        // Posting delays the broadcast until the main thread is free. This holds for reports from
        // the gateway thread and from the main thread alike.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(report);
            }
        });
    }

    /**
     * Limited to this package, so only the app's own receivers get the report.
     */
    private Intent fbReport(int action, String idKey, int id) {
        Intent intent = new Intent("com.feibi.devicecallback");
        intent.setPackage(getPackageName());
        intent.putExtra("action", action);
        intent.putExtra(idKey, id);
        return intent;
    }

    /** Turns each gateway report into the broadcast, with the extras its receivers read. */
    private class FbReports implements Serial.Callback {
        @Override
        public void onValue(int action, int uid, int value) {
            String key;
            if (action == Constant.SWITCH_STATE) {
                key = "exter_state";
            } else if (action == Constant.BRIGHTNESS) {
                key = "exter_level";
            } else if (action == Constant.TEMPERATURE) {
                key = "exter_ct";
            } else {
                // Any action other than these three carries its value under "scene_id".
                key = "scene_id";
            }
            Intent intent = fbReport(action, "exter_uid", uid);
            intent.putExtra(key, value);
            sendReport(intent);
        }

        @Override
        public void onIds(int action, int id, int[] uids) {
            Intent intent;
            // Group membership carries the group id and member uids. Every other action carries a
            // device uid and a uid list.
            if (action == Constant.GROUP_MEMBER) {
                intent = fbReport(action, "exter_gid", id);
                intent.putExtra("group_member", uids);
            } else {
                intent = fbReport(action, "exter_uid", id);
                intent.putExtra("device_uid", uids);
            }
            sendReport(intent);
        }

        @Override
        public void onAttribute(int uid, int cluster, int attribute, int value) {
            // An alarm sensor's zone status with its alarm bit set is kept as a message.
            DeviceInfo info = getFbDevice(uid);
            // The message is added only for a known device (info non-null) with bit 0 of the value
            // set. The broadcast below is sent either way.
            if (cluster == 0x0500 && attribute == 0x0080 && (value & 1) == 1 && info != null) {
                addMessage(new HGMessage(info.getDeviceName(), getString(R.string.sensor_alarm), System.currentTimeMillis(), Utils.getFebitType(info)));
            }
            Intent intent = fbReport(Constant.SENSOR_DATA, "exter_uid", uid);
            // Cluster and attribute travel as char extras, cut to 16 bits, so receivers must read
            // them with getCharExtra.
            intent.putExtra("clusid", (char) cluster);
            intent.putExtra("attrid", (char) attribute);
            intent.putExtra("data", value);
            sendReport(intent);
        }

        @Override
        public void onData(int uid, byte[] data) {
            Intent intent = fbReport(Constant.DOORLOCK_INFO, "exter_uid", uid);
            intent.putExtra("data", data);
            sendReport(intent);
        }

        @Override
        public void onValues(int action, Map<String, Object> values) {
            Intent report = new Intent("com.feibi.devicecallback");
            report.setPackage(getPackageName());
            report.putExtra("action", action);
            for (Map.Entry<String, Object> value : values.entrySet()) {
                // Every value must be Serializable. Any other value throws ClassCastException and
                // no report is sent.
                report.putExtra(value.getKey(), (java.io.Serializable) value.getValue());
            }
            sendReport(report);
        }
    }

    /**
     * Raises the doorbell's notification for a push: its event (mode) at ts, in seconds. A newer
     * push of the same doorbell replaces it.
     */
    public void doorBellNotification(String did, int mode, Long ts) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not make a second one, so this is safe on
        // every push.
        manager.createNotificationChannel(new NotificationChannel("doorbell", getString(R.string.doorbell), NotificationManager.IMPORTANCE_HIGH));
        String[] events = getResources().getStringArray(R.array.doorbell_events);
        // A mode outside the array shows the "unknown" text.
        String event = mode >= 0 && mode < events.length ? events[mode] : getString(R.string.unknown);
        // ts is in seconds and is turned into milliseconds, e.g. 1500 becomes 1,500,000. A null ts
        // throws NullPointerException when unboxed.
        addMessage(new HGMessage(getString(R.string.doorbell) + " " + did, event, ts * 1000, DeviceType.UNKNOWN));
        // The notification id is did's hash, so a newer push of the same did replaces the old one.
        // Two dids with equal hashes also replace each other.
        manager.notify(did.hashCode(), new Notification.Builder(this, "doorbell")
                .setSmallIcon(R.drawable.ic_doorbell)
                .setContentTitle(getString(R.string.doorbell) + " " + did)
                .setContentText(event)
                .setWhen(ts * 1000)
                .setShowWhen(true)
                .setAutoCancel(true)
                .build());
    }

    private synchronized void addMessage(HGMessage message) {
        // Inserted at the front to keep the list newest first.
        messages.add(0, message);
    }

    public synchronized List<HGMessage> getMessages() {
        return new ArrayList<>(messages);
    }
}
