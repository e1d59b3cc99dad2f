/*
 * Integer codes for each kind of device or scene entry, plus static predicates that group those
 * codes by capability: on/off, color, dimming and light. The codes are plain ints, so callers may
 * pass any int, and a value not listed here matches none of the predicates.
 */
package com.hg.newhome.model;

public class DeviceType {
    public static final int UNKNOWN = 1;
    public static final int CUSTOM = 2;//自定义场景

    public static final int COLOR_LIGHT = 3;
    public static final int TEMPERATURE_LIGHT = 4;
    public static final int DIMMABLE_LIGHT = 5;
    public static final int ONOFF_LIGHT = 6;
    public static final int REMOTE_CONTROL = 7;
    public static final int SCENE_SWITCH = 8;
    public static final int SWITCH = 9;
    public static final int DIMMABLE_SWITCH = 10;
    public static final int CURTAIN = 11;
    public static final int SOCKET = 12;
    public static final int SOUND_LIGHT_ALERT = 13;
    public static final int HUMIDITY_TEMPERATURE = 14;
    public static final int HUMAN_BODY = 15;
    public static final int DOOR_SENSOR = 16;
    public static final int WATER_SENSOR = 17;
    public static final int SMOKE_SENSOR = 18;
    public static final int CO_SENSOR = 19;
    public static final int GAS_SENSOR = 20;
    public static final int SOS = 21;
    public static final int DEFENSE_REMOTE_CONTROL = 22;
    public static final int DOOR_LOCK = 23;
    public static final int SHAKE_SENSOR = 24;
    public static final int INFRARED = 25;// 人体红外传感器
    public static final int MEASURE = 26; // 身体参数测量仪
    public static final int THERMOSTAT = 27;// 温控器
    public static final int XINFENG_CONTROL = 28; // 新风系统控制器
    public static final int CURTAIN_PUSHER = 29; // 窗帘推杆
    public static final int LIGHT_SENSOR = 30; // 光照传感器
    public static final int PM_SENSOR = 31; // PM2.5传感器

    /**
     * Codes from 101 up sit apart from the device codes 1 to 31. HGDevice assigns MUSIC and
     * MATTRESS in its dedicated constructors.
     */
    public static final int MUSIC = 101;// 音乐
    public static final int MATTRESS = 102;// 床垫

    /**
     * True for the four light types, SWITCH, SOCKET, CURTAIN and CURTAIN_PUSHER. DIMMABLE_SWITCH
     * and SCENE_SWITCH return false here.
     */
    public static boolean isSwitchable(int deviceType){
        return isLight(deviceType) || deviceType == DeviceType.ONOFF_LIGHT || deviceType == DeviceType.SWITCH ||
                deviceType==DeviceType.SOCKET || deviceType==DeviceType.CURTAIN || deviceType == DeviceType.CURTAIN_PUSHER;
    }

    public static boolean isColorable(int deviceType){
        return deviceType == DeviceType.COLOR_LIGHT;
    }

    /**
     * Curtains and curtain pushers count as dimmable alongside color, temperature and dimmable
     * lights, but ONOFF_LIGHT does not.
     */
    public static boolean isDimmable(int deviceType){
        return deviceType == DeviceType.COLOR_LIGHT || deviceType == DeviceType.TEMPERATURE_LIGHT ||
                deviceType == DeviceType.DIMMABLE_LIGHT || deviceType==DeviceType.CURTAIN || deviceType == DeviceType.CURTAIN_PUSHER;
    }

    /**
     * Matches only the codes 3 through 6, so REMOTE_CONTROL (7) falls outside it.
     */
    public static boolean isLight(int deviceType){
        return deviceType == DeviceType.COLOR_LIGHT || deviceType == DeviceType.TEMPERATURE_LIGHT ||
                deviceType == DeviceType.DIMMABLE_LIGHT || deviceType == DeviceType.ONOFF_LIGHT;
    }

}
