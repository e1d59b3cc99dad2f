/*
 * Wraps a native library as one shared JdPlay object. The client calls init to store the Context,
 * detect a phone user agent and start the native side, then calls start to hand the native side an
 * internal action listener and to watch connectivity changes. Callbacks on that listener parse
 * device-state JSON into JdDeviceInfo objects and fold media payloads into a shared MediaStates.
 * They then pass each event to the registered device or message listeners, newest first. Outgoing
 * traffic goes through the static publish overloads, which all reduce to nativePublishString with
 * a payload type, an action code, a string body, flags and a message id.
 */
package com.garrafen.support.jdplay.api;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.api.data.HardwareInfo;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.garrafen.support.jdplay.api.data.MediaMetadata;
import com.garrafen.support.jdplay.api.data.MediaStates;
import com.garrafen.support.jdplay.api.data.SoftwareInfo;
import com.garrafen.support.jdplay.internal.JdPlayUtils;
import com.garrafen.support.jdplay.internal.JsonUtils;
import com.garrafen.support.jdplay.internal.NetChangeBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class JdPlay {


    static {
        // Runs once when the class is first initialised, so the native methods below are bound
        // before any of them can be called; if the library is missing, System.loadLibrary throws
        // UnsatisfiedLinkError at that point.
        System.loadLibrary("jdplay2");
    }

    public static final String TARGET_REMOTE = "remote";
    public static final String TARGET_DEFAULT = "default";

    /**
     * Passed as the topicType argument of the publish methods, next to a device id.
     */
    public static final String TOPIC_TYPE_DS = "/DS/";
    public static final String TOPIC_TYPE_DC = "/DC/";
    public static final String TOPIC_TYPE_BR = "/BR/";

    public static final String KEY_DEVICE_NAME = "DeviceName";

    public static final int ARG_TYPE_NONE = 0;
    public static final int ARG_TYPE_CHAR = 1;
    public static final int ARG_TYPE_SHORT = 2;
    public static final int ARG_TYPE_INT = 3;
    public static final int ARG_TYPE_STRING = 4;

    /**
     * publishDevice pairs these action codes with PAYLOAD_TYPE_DEVICE. The list mixes hex and
     * decimal literals, so 0x0a to 0x10 are 10 to 16 and sit next to decimal 9
     * (DEVICE_GET_BINDERS).
     */
    public static final int DEVICE_IP = 0x01;
    public static final int DEVICE_ONLINE = 0x02;


    public static final int DEVICE_GET_DEVICE_INFO = 0x03;
    public static final int DEVICE_INFO = 0x04;
    public static final int DEVICE_GET_DEVICE_MODE = 0x05;
    public static final int DEVICE_SET_DEVICE_MODE = 0x06;
    public static final int DEVICE_SET_DEVICE_NAME = 0x07;


    public static final int DEVICE_VOICE_SEARCH = 0x08;

    public static final int DEVICE_EVENT_NAME_CHANGE = 0x10;
    public static final int DEVICE_DEL_STORAGE_SONGS = 0x0f;
    public static final int DEVICE_GET_STORAGE_SONGS = 0x0a;
    public static final int DEVICE_GET_BINDKEY_SONGLIST_NAME = 0x0b;
    public static final int DEVICE_GET_COLLECTED_RESOURCE = 0x0c;
    public static final int DEVICE_GET_ACCOUNT_INFO = 0x0d;
    public static final int DEVICE_SET_ACCOUNT_INFO = 0x0e;




    public static final int DEVICE_GET_BINDERS = 9;
    public static final int DEVICE_GET_QQ_BINDERS = 40;
    public static final int DEVICE_QQ_UNBINDERS = 41;


    public static final int DEVICE_QUERY_ALARM = 52;

    public static final int DEVICE_DELETE_ALARM = 53;

    public static final int DEVICE_SET_ALARM = 50;
    public static final int DEVICE_UPDATE_ALARM = 51;


    public static final int DEVICE_CHECK_UPDATE = 55;
    public static final int DEVICET_DOWNLOAD_PACKAGE = 56;

    public static final int DEVICE_START_UPDATE = 57;
    public static final int DEVICE_SETUPDATE_MODE = 58;

    public static final int DEVICE_UPDATE_INFO = 59;

    public static final int DEVICE_GET_BT_NAME = 60;
    public static final int DEVICE_SET_BT_NAME = 61;
    public static final int DEVICE_GET_BT_PWD = 62;
    public static final int DEVICE_SET_BT_PWD = 63;

    public static final int DEVICE_GET_SHUTDOWN_STATUS = 71;
    public static final int DEVICE_SET_DEVICE_STATUS = 70;
    public static final int DEVICE_SET_SHUTDOWN_TIME = 72;
    public static final int DEVICE_GET_SHUTDOWN_TIME = 73;
    public static final int DEVICE_CANCEL_SHUTDOWN = 74;


    public static final int DEVICE_SMART_LOGIN = 17;
    public static final int DEVICE_SMART_LOGOUT = 18;
    public static final int DEVICE_SMART_LOGINFO = 19;
    public static final int DEVICE_REGISTER_SMART_ACCOUNT = 90;

    public static final int DEVICE_SHARE_RESULT = 91;
    public static final int DEVICE_QUIT_SHARE = 93;

    public static final int DEVICE_GET_LED_MODE = 81;
    public static final int DEVICE_SET_LED_MODE = 80;

    public static final int DEVICE_GET_LED_BRIGHT = 83;
    public static final int DEVICE_SET_LED_BRIGHT = 82;

    public static final int DEVICE_CHNAGE_MODE = 92;


    public static final int DEVICE_JSMART_CTRL_SCENE = 101;
    public static final int DEVICE_JSMART_CTRL_DEVICE = 102;

    public static final int DEVICE_JSMART_GET_DEVICES = 104;

    public static final int DEVICE_JSMART_GET_SCENES = 103;
    public static final int DEVICE_JSMART_GET_DEVICE_STATE = 105;
    public static final int DEVICE_JSMART_GET_SCENES_DETAIL = 107;

    public static final int DEVICE_JSMART_SET_SCENE_MUSIC = 106;
    public static final int DEVICE_JSMART_GET_SENSOR_RECORD = 108;

    public static final int DEVICE_JSMART_ON_SCENES_INFO_CHANGE = 120;
    public static final int DEVICE_JSMART_ON_DEVICES_INFO_CHANGE = 121;
    public static final int DEVICE_JSMART_ON_DEVICE_STATE_CHANGE = 122;

    /**
     * Media action codes reuse numbers from the device list, for example 9 is both
     * MEDIA_REPORT_STATES and DEVICE_GET_BINDERS, so an action is read together with its payload
     * type; onMessageArrived sends only PAYLOAD_TYPE_MEDIA actions into updateMediaState.
     */
    public static final int MEDIA_REPORT_PLAY_ERRO = 10;
    public static final int MEDIA_REPORT_STATES = 9;

    public static final int MEDIA_DATASOURCE = 1;
    public static final int MEDIA_PLAY = 2;
    public static final int MEDIA_PAUSE = 3;
    public static final int MEDIA_NEXT = 4;
    public static final int MEDIA_PREV = 5;
    public static final int MEDIA_SEEK = 6;
    public static final int MEDIA_POSITION = 7;
    public static final int MEDIA_DURATION = 8;

    public static final int MEDIA_GET_VOLUME = 20;
    public static final int MEDIA_VOLUME = 21;
    public static final int MEDIA_PLAYMODE = 23;

    public static final int MEDIA_PLAYLIST = 24;
    public static final int MEDIA_GET_MUSIC_RESOURCE = 25;

    public static final int MEDIA_EDITE_PLAYLIST = 26;

    public static final int MEDIA_DATASOURCE_INDEX = 11;
    public static final int MEDIA_ACTION_ARRAY = 30;
    public static final int MEDIA_METADATA = 31;
    public static final int MEDIA_PLAYSTATE = 32;


    public static final int MEDIA_SEARCH_MUSIC = 33;

    public static final int MEDIA_COLLECT_DOUBAN_SONG = 48;
    public static final int MEDIA_UNCOLLECT_DOUBAN_SONG = 49;
    public static final int MEDIA_DEL_CURRENT_DOUBAN_SONG = 47;

    public static final int MEDIA_ON_SEEK_COMPLETE = 40;
    public static final int MEDIA_ON_SETDATASOURCE = 41;
    public static final int MEDIA_ON_PREPARED = 42;
    public static final int MEDIA_ON_COMPLETE = 43;
    public static final int MEDIA_ON_ERROR = 44;
    public static final int MEDIA_ON_BUFFERING_UPDATE = 45;
    public static final int MEDIA_ON_DATASOURCE_MISMATCH = 46;


    /**
     * These values also overlap other groups (1 equals MEDIA_DATASOURCE), so they too depend on
     * the payload type that comes with them.
     */
    public static final int MESSAGE_CLOUD_CMD = 1;
    public static final int MESSAGE_FORCE_OFFLINE = 10;

    /**
     * Each flag is a single distinct bit, so they can be OR-ed together: PAYLOAD_FLAG_NOT_COMPRESS
     * | PAYLOAD_FLAG_REMOTE is 0x05 and keeps both bits.
     */
    public static final int PAYLOAD_FLAG_NOT_COMPRESS = 0x01;
    public static final int PAYLOAD_FLAG_EVENT = 0x08;
    public static final int PAYLOAD_FLAG_REMOTE = 0x04;

    /**
     * Passed as the type argument of nativePublishString by the typed publish overloads, and
     * received back as the type argument of onMessageArrived.
     */
    public static final int PAYLOAD_TYPE_DEVICE = 1;
    public static final int PAYLOAD_TYPE_MEDIA = 2;
    public static final int PAYLOAD_TYPE_MULTIROOM = 3;
    public static final int PAYLOAD_TYPE_MESSAGE = 4;



    public static final int MULTIROOM_PLAY = 0;
    public static final int MULTIROOM_PAUSE = 1;
    public static final int MULTIROOM_SETVOLUME = 2;
    public static final int MULTIROOM_SETCHANNEL = 3;

    public static final String MULTIROOM_CHANNEL_S = "S";
    public static final String MULTIROOM_CHANNEL_L = "L";
    public static final String MULTIROOM_CHANNEL_R = "R";

    public static final String RESULT_NOT_MODIFY = "304";



    private static final String TAG = "JdPlay.java";
    /**
     * Set only by init; start, onNetChange and the JdDeviceManager lookups all read it, so it is
     * null until init has run.
     */
    private Context mContext;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static JdPlay mJdPlay;
    /**
     * Holds the list parsed in the most recent onDevicesStateChange and is shared with
     * JdDeviceManager and device listeners; it is null until the first callback arrives.
     */
    private List<JdDeviceInfo> jdDeviceInfos;
    /**
     * Decided once in init from the user agent; when false, media payloads still reach message
     * listeners but never change mMediaStates.
     */
    private boolean mIsPhone;
    /**
     * Built from incoming media payloads one field at a time, or replaced whole by a
     * MEDIA_REPORT_STATES report.
     */
    private MediaStates mMediaStates = new MediaStates();
    /**
     * Each listener list is also its own lock, held by every add, remove and dispatch loop so that
     * changes and dispatch do not overlap.
     */
    private List<IJdPlayDeviceListener> mDeviceListener = new ArrayList<>();
    private List<IJdPlayMessageListener> mMessageListener = new ArrayList<>();

    /**
     * The only callback object that start registers with the native side; its methods are the
     * entry points for every inbound event in this class.
     */
    private IJdPlayActionListener mIJdPlayActionListener = new IJdPlayActionListener() {

        @Override
        public void onDevicesStateChange() {
            // The callback carries no data, so the current device JSON is pulled back from the
            // native side through getDevicesInfo.
            String deviceJsonStr = getDevicesInfo();
            Log.d(TAG, "device info data str >>> " + deviceJsonStr);
            // On an empty payload the earlier device list stays in place and no listener is
            // called.
            if(TextUtils.isEmpty(deviceJsonStr)) {
                return;
            }

            // The field is assigned before the null check, so a parse that yields null also clears
            // the list that getJdDeviceInfo returns.
            jdDeviceInfos = JsonUtils.jsonToArrayList(deviceJsonStr, JdDeviceInfo.class);
            if(jdDeviceInfos == null) {
                return;
            }

            //解析json数组
            for(JdDeviceInfo info: jdDeviceInfos) {
                Log.d(TAG, "device info swRand >>> " + info.getSwRand());
                // A softwareVersion that starts with "{" is parsed as a SoftwareInfo JSON object;
                // any other text goes through the slash-separated path below.
                if(info.getSoftwareVersion().startsWith("{")) {
                    SoftwareInfo softwareInfo = JsonUtils.jsonToObject(info.getSoftwareVersion(), SoftwareInfo.class);
                    info.setSoftwareInfo(softwareInfo);
                    Log.v(TAG, "softwareInfo PackageName="+softwareInfo.getPackageName()+" "+softwareInfo.getVerCode());
                }else {
                    SoftwareInfo softwareInfo = new SoftwareInfo();
                    //兼容旧的版本,SHOWJD/JDA/1.0.1
                    String[] softwareVersions = info.getSoftwareVersion().split("/");
                    Log.d(TAG, "softwareVersions >>> " + info.getSoftwareVersion());
                    // For "SHOWJD/JDA/1.0.1" the split gives three parts, so os becomes "JDA" and
                    // the third part "1.0.1" is split again below.
                    if(softwareVersions.length > 1) {
                        softwareInfo.setOs(softwareVersions[1]);
                    }
                    if(softwareVersions.length > 2) {
                        // The dot is escaped because String.split takes a regular expression.
                        // "1.0.1" gives ["1","0","1"], so verCode is 1 and phoneMinVersion is 0. A
                        // bare "1" gives one part and sets neither value.
                        String[] divCodes = softwareVersions[2].split("\\.");
                        if(divCodes.length > 1) {
                            // If the second number fails, as in "1.x.1", verCode has already been
                            // set to 1 while phoneMinVersion keeps its default.
                            try {
                                softwareInfo.setVerCode(Integer.parseInt(divCodes[0]));
                                softwareInfo.setPhoneMinVersion(Integer.parseInt(divCodes[1]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    info.setSoftwareInfo(softwareInfo);
                }
                // Non-JSON hardware text is not parsed; the device still gets an empty
                // HardwareInfo.
                if(info.getHardwareVersion().startsWith("{")) {
                    HardwareInfo hardwareInfo = JsonUtils.jsonToObject(info.getHardwareVersion(), HardwareInfo.class);
                    info.setHardwareInfo(hardwareInfo);
                    Log.v(TAG, "hardwareInfo Sn="+hardwareInfo.getSn());
                } else {
                    info.setHardwareInfo(new HardwareInfo());
                }
            }
            // JdDeviceManager gets the new list before any registered device listener does.
            JdDeviceManager.getInstance(mContext).onDevicesStateChange(jdDeviceInfos);

            synchronized (mDeviceListener) {
                // Walking backwards lets a null entry be removed without shifting the indices
                // still to be visited. It also means the listener added last is called first.
                for(int i=mDeviceListener.size()-1; i>=0; i--) {
                    IJdPlayDeviceListener listener = mDeviceListener.get(i);
                    if(listener != null) {
                        mDeviceListener.get(i).onDevicesStateChange(jdDeviceInfos);
                    } else {
                        mDeviceListener.remove(i);
                    }
                }
            }
        }

        @Override
        public void onMessageArrived(int msgId,  long timestamp, short flag, int type, int action, String json) {
            Log.v(TAG, "onMessageArrived type:" + type + " action:" + action);
            // The media state is updated before listeners are told, so a listener that calls
            // getMediaStates already sees the new value; a bad number only skips the update and
            // the message still goes to listeners.
            if(type == PAYLOAD_TYPE_MEDIA) {
                try {
                    updateMediaState(action, json);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            synchronized (mMessageListener) {
                for(int i=mMessageListener.size()-1; i>=0; i--) {
                    mMessageListener.get(i).onMessageArrived(msgId, timestamp, flag, type, action, json);
                }
            }
        }

        @Override
        public void onCreateGroup(int size, String flags, String data) {
            // Group events are passed on unchanged to device listeners, newest first, under the
            // same lock as registration.
            synchronized (mDeviceListener) {
                for(int i=mDeviceListener.size()-1; i>=0; i--) {
                    mDeviceListener.get(i).onCreateGroup(size, flags, data);
                }
            }
        }

        @Override
        public void onLeaveGroup(int size, int ledcolor, String flags, String data) {
            synchronized (mDeviceListener) {
                for(int i=mDeviceListener.size()-1; i>=0; i--) {
                    mDeviceListener.get(i).onLeaveGroup(size, ledcolor, flags, data);
                }
            }
        }

        @Override
        public String onJoinGroup(int size, int ledcolor, String flags, String data) {
            // Each listener's return value is discarded, and the callback hands null back to its
            // caller.
            synchronized (mDeviceListener) {
                for(int i=mDeviceListener.size()-1; i>=0; i--) {
                    mDeviceListener.get(i).onJoinGroup(size, ledcolor, flags, data);
                }
            }
            return null;
        }

        // Publish results go to message listeners only, with the topic and action passed through
        // unchanged.
        @Override
        public void onPublished(String topic, int action) {
            synchronized (mMessageListener) {
                for(int i=mMessageListener.size()-1; i>=0; i--) {
                    mMessageListener.get(i).onPublished(topic, action);
                }
            }
        }

        @Override
        public void onPublishFailed(String topic, int action) {
            synchronized (mMessageListener) {
                for(int i=mMessageListener.size()-1; i>=0; i--) {
                    mMessageListener.get(i).onPublishFailed(topic, action);
                }
            }
        }

        @Override
        public void onMMPlayEvent(int event, int position) {
            synchronized (mMessageListener) {
                for(int i=mMessageListener.size()-1; i>=0; i--) {
                    mMessageListener.get(i).onMMPlayEvent(event, position);
                }
            }
        }

        // Updates only the field that matches the action code; codes not listed in the switch are
        // ignored.
        private void updateMediaState(int action, String data) {
            // Runs only for a phone user agent, as set in init; otherwise mMediaStates keeps the
            // values it was given at init.
            if(!mIsPhone) {
                return;
            }
            Log.d(TAG, "updateMediaState value:" + data + "   action:" + action);
            switch (action) {
                case MEDIA_VOLUME:
                    // The volume, play state, duration and position payloads must be decimal
                    // integers. Integer.parseInt throws on any other text, which onMessageArrived
                    // catches, leaving the state as it was; only duration and position skip an
                    // empty payload first.
                    int volume = Integer.parseInt(data);
                    mMediaStates.setVolume(volume);
                    break;
                // An empty payload clears the metadata to null instead of leaving the previous
                // track's data in place.
                case MEDIA_METADATA:
                    if(!TextUtils.isEmpty(data)) {
                        MediaMetadata metadata = JsonUtils.jsonToObject(data, MediaMetadata.class);
                        mMediaStates.setMetadata(metadata);
                    }else {
                        mMediaStates.setMetadata(null);
                    }
                    break;
                case MEDIA_DURATION:
                    if(TextUtils.isEmpty(data)) {
                        return;
                    }
                    mMediaStates.setDuration(Integer.parseInt(data));
                    break;
                case MEDIA_POSITION:
                    if(TextUtils.isEmpty(data)) {
                        return;
                    }
                    mMediaStates.setPosition(Integer.parseInt(data));
                    break;
                case MEDIA_PLAYSTATE:
                    mMediaStates.setPlaystate(Integer.parseInt(data));
                    break;
                // Play mode is kept as the raw payload text with no parsing, and init seeds it
                // with an empty string.
                case MEDIA_PLAYMODE:
                    mMediaStates.setPlaymode(data);
                    break;
                // Replaces the whole MediaStates object, so a reference taken earlier from
                // getMediaStates keeps the old values. Any exception from parsing is printed and
                // the current object is kept.
                case MEDIA_REPORT_STATES:
                    if (data != null) {
                        try {
                            Log.d(TAG, "value:" + data);
                            mMediaStates = JsonUtils.jsonToObject(data, MediaStates.class);
                            return ;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };

    private static NetChangeBroadcastReceiver mNetChangeBroadcastReceiver;


    /**
     * Lazy creation with no locking; every caller shares the one instance that is created here.
     */
    public static JdPlay getInstance() {

        if(mJdPlay == null) {
            mJdPlay = new JdPlay();
        }
        return mJdPlay;
    }

    /**
     * Must run before start, which uses the Context stored here. The native init result is
     * returned to the caller as is.
     */
    public int init(Context context, String appKey, String userAgent, int logLevel) {
        mContext = context;

        // The marker must appear after at least one character: "App/2.0 (Phone; x)" gives index 7
        // and so true, while a user agent that begins with " (Phone;" gives 0 and so false. A null
        // userAgent throws NullPointerException here, before nativeInit runs.
        mIsPhone = userAgent.indexOf(" (Phone;") > 0 ? true : false;
        int ret = nativeInit(appKey, userAgent);
        setDebugLevel(logLevel);


        mMediaStates.setPlaymode("");

        return ret ;
    }
    /**
     * Registers the action listener, then a CONNECTIVITY_ACTION receiver, then reports an active
     * Wi-Fi link once and records its SSID as the baseline for onNetChange.
     */
    public int start() {

        setActionListener(mIJdPlayActionListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetChangeBroadcastReceiver = new NetChangeBroadcastReceiver();
        // A new receiver is created and registered on every call, so calling start twice leaves
        // two receivers registered.
        mContext.registerReceiver(mNetChangeBroadcastReceiver, filter);

        if(JdPlayUtils.isWifiActive(mContext)) {
            // Only an up event is sent here; if Wi-Fi is not active, nothing is sent until
            // onNetChange runs.
            nativeAppOnNetChange(1);
        }

        // Seeds the value that onNetChange compares against, so the first change event on the same
        // network does not restart the native side.
        mLastSSID = JdPlayUtils.getWIFISSID(mContext);

        return 0;
    }

    public boolean isOnlineSelectDevice() {
        return JdDeviceManager.getInstance(mContext).isSelectedDeviceOnline();
    }

    public static String getVersion() {
        return nativeGetVersion();
    }



    /**
     * Hands the callback object to the native side; start is the only caller.
     */
    private int setActionListener(IJdPlayActionListener interactor) {
        return nativeSetActionListener(interactor);
    }

    /**
     * Static pass-through: the four strings go to the native method in the same order.
     */
    public static int onMRFound(String devName, String devType, String version, String devid) {
        return nativeAppOnMRFound(devName, devType, version, devid);
    }

    /**
     * Returns the native side's device-state JSON; onDevicesStateChange depends on this text being
     * empty or a JSON array of devices.
     */
    public static String getDevicesInfo() {
        return nativeGetDeviceStatesInfo();
    }

    public static int appOnSuspend() {
        return nativeAppOnSuspend();
    }

    public static void setDebugLevel(int level) {
        nativeSetDebugLevel(level);
    }

    public static int appOnResume() {
        return nativeAppOnResume();
    }

    /**
     * Device selection goes through JdDeviceManager, which isOnlineSelectDevice also asks.
     */
    public int selectDevice(String devid) {
        return JdDeviceManager.getInstance(mContext).selectDevice(devid);
    }

    public static String dmsPathToUrl(String uriPath) {
        return nativeDmsPathToUrl(uriPath);
    }

    public static int mmMasterFillData(byte[] data) {
        return nativeMmMasterFillData(data);
    }

    /**
     * The offset and len arguments are passed through unchanged, so the caller is responsible for
     * keeping them inside the array.
     */
    public static int mmSlaveRecvData(byte[] data, int offset, int len) {
        return nativeMmSlaveRecvData(data, offset, len);
    }

    public static int mmJoinGroup(String serverIp, String groupId) {
        return nativeMmJoinGroup(serverIp, groupId);
    }

    public static int mmLeaveGroup(String serverIp, String groupId) {
        return nativeMmLeaveGroup(serverIp, groupId);
    }

    public static int mmControl(int cmd, String groupId, String slaveUid) {
        return nativeMmControl(cmd, groupId, slaveUid);
    }

    /**
     * Base form; all publish overloads end in nativePublishString with their own type, flags and
     * msgid values.
     */
    public static int publishString(String deviceId, String topicType, int type, int action, String resource, int flags, int msgid) {
        return nativePublishString(deviceId, topicType, type, action, resource, flags, msgid);
    }

    /**
     * Same as the form above with msgid fixed to 0.
     */
    public static int publishString(String deviceId, String topicType, int type, int action, String resource, int flags) {
        return nativePublishString(deviceId, topicType, type, action, resource, flags, 0);
    }

    /**
     * Fixes the payload type to PAYLOAD_TYPE_DEVICE; the overload without msgid sends 0.
     */
    public static int publishDevice(String deviceId, String topicType, int action, String resource, int flags, int msgid) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_DEVICE, action, resource, flags, msgid);
    }

    public static int publishDevice(String deviceId, String topicType, int action, String resource, int flags) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_DEVICE, action, resource, flags, 0);
    }

    public static int publishMedia(String deviceId, String topicType, int action, String resource, int flags, int msgid) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_MEDIA, action, resource, flags, msgid);
    }


    public static int publishMedia(String deviceId, String topicType, int action, String resource, int flags) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_MEDIA, action, resource, flags, 0);
    }

    /**
     * Sends a number as its decimal text with flags 0 and msgid 0: publishMedia(id, TOPIC_TYPE_DS,
     * MEDIA_VOLUME, 35) publishes the body "35".
     */
    public static int publishMedia(String deviceId, String topicType, int action, int data) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_MEDIA, action, String.valueOf(data), 0, 0);
    }

    public static int publishMedia(String deviceId, String topicType, int action, int data, int msgId) {
        return nativePublishString(deviceId, topicType, PAYLOAD_TYPE_MEDIA, action, String.valueOf(data), 0, msgId);
    }

    public native static int nativeInit(String appName, String userAgent);
    /**
     * Called with 1 when the network is up and with 0 when it is down; onNetChange sends 0 then 1
     * to restart the native side on a new network.
     */
    public native static int nativeAppOnNetChange(int up);

    /**
     * SSID seen at the last change event that restarted the native side; null after a disconnect,
     * or while the SSID cannot be read.
     */
    private String mLastSSID;

    /**
     * The network receiver triggers this method. On the same SSID it does nothing; on a new or
     * unreadable SSID it sends down then up; on no connection it sends only down.
     */
    public void onNetChange() {
        Log.d(TAG, "onNetChange " + JdPlayUtils.isWifiActive(mContext));
        if(JdPlayUtils.isConnectingToInternet(mContext)) {
            String currSSID = JdPlayUtils.getWIFISSID(mContext);

            Log.v(TAG, " mLastSSID:" + mLastSSID + " mCurrSSID=" + currSSID);
            // For example, going from "home" to "office" stores "office" and sends 0 then 1, while
            // another event on "office" matches and sends nothing.
            if(currSSID != null && !currSSID.equals(mLastSSID)) {
                Log.d(TAG, "startService");
                mLastSSID = currSSID;
                nativeAppOnNetChange(0);
                nativeAppOnNetChange(1);
            } else if (currSSID == null) {
                mLastSSID = null;
                nativeAppOnNetChange(0);
                nativeAppOnNetChange(1);
            }
        } else {
            // No internet: sends a down event and clears the SSID, so the next connection always
            // counts as a change.
            nativeAppOnNetChange(0);
            mLastSSID = null;
        }
    }

    /**
     * A listener that is already registered is ignored, so repeat calls never cause double
     * delivery.
     */
    public void addDeviceListener(IJdPlayDeviceListener listener) {
        synchronized (mDeviceListener) {
            if (mDeviceListener.contains(listener)) {
                return;
            }
            mDeviceListener.add(listener);
            Log.d(TAG, "after addDeviceListener size " + mDeviceListener.size());
        }
    }

    /**
     * Removing a listener that is not registered does nothing apart from the log line.
     */
    public void removeDeviceListener(IJdPlayDeviceListener listener) {
        synchronized (mDeviceListener) {
            if (mDeviceListener.contains(listener)) {
                mDeviceListener.remove(listener);
            }
            Log.d(TAG, "after removeDeviceListener size " + mDeviceListener.size());
        }
    }

    public void addMessageListener(IJdPlayMessageListener listener) {
        synchronized (mMessageListener) {
            if (mMessageListener.contains(listener)) {
                return;
            }
            mMessageListener.add(listener);
            Log.d(TAG, "after addMessageListener size " + mMessageListener.size());
        }
    }

    public void removeMessageListener(IJdPlayMessageListener listener) {
        synchronized (mMessageListener) {
            if (mMessageListener.contains(listener)) {
                mMessageListener.remove(listener);
            }
            Log.d(TAG, "after removeMessageListener size " + mMessageListener.size());
        }
    }

    /**
     * Returns the live list, not a copy; it is replaced, not edited, on each device-state
     * callback.
     */
    public List<JdDeviceInfo> getJdDeviceInfo() {
        return jdDeviceInfos;
    }

    /**
     * Returns the current object; after a MEDIA_REPORT_STATES payload this becomes a different
     * instance, so callers should fetch it again instead of keeping it.
     */
    public MediaStates getMediaStates() {
        return mMediaStates;
    }

    public native static String nativeGetDeviceStatesInfo();
    public native static int nativeSelectDevice(String devid);
    /**
     * Reached only through setActionListener, which start calls with mIJdPlayActionListener.
     */
    public native static int nativeSetActionListener(IJdPlayActionListener actionlistener);
    public native static int nativeAppOnSuspend();
    public native static int nativeAppOnResume();
    public native static void nativeSetDebugLevel(int level);
    public native static String nativeDmsPathToUrl(String uriPath);

    public native static int nativeAppOnMRFound(String devName, String friendlyname, String devType, String devId);
    public native static String nativeGetVersion();
    public native static int nativeMmSenderStart(int port);
    public native static void nativeMmSenderStop();

    public native static int nativeMmRecvStart(int port);
    public native static void nativeMmRecvStop();

    public native static int nativeMmMasterFillData(byte[] data);
    public native static int nativeMmSlaveRecvData(byte[] data, int offset, int len);

    public native static int nativeMmSenderAddDest(String ip, int port);
    public native static int nativeMmSenderRemoveDest(String ip, int port);

    public native static int nativeMmJoinGroup(String serverIp, String clientId);
    public native static int nativeMmLeaveGroup(String serverIp, String clientId);

    public native static int nativeMmControl(int cmd, String clientId, String extraData);
    public native static int nativeOtherMmControl(int groupsize, String flags, String data);

    public native static int nativeSetParameter(String key, String value);

    /**
     * Every publish overload ends here; msgid 0 and flags 0 are the values the shorter overloads
     * fill in.
     */
    public native static int nativePublishString(String deviceId, String topicType, int type, int action, String resource, int flags, int msgid);
}
