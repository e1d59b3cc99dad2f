/*
 * Mutable data holder for one device shown in the app, built from a device description, from a
 * music player's info, or from a list of mattresses. The deviceType field, holding a DeviceType
 * code, tells which of these an instance is. extraData holds the type-specific payload as a plain
 * Object: a List of Mattress for MATTRESS, or the JdDeviceInfo for MUSIC. No field is validated,
 * and setters store whatever they receive.
 */
package com.hg.newhome.model;

import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

import java.util.List;

public class HGDevice {
    /**
     * No constructor sets id, so it stays -1 until setId is called.
     */
    private int id = -1;
    private String uniqueId;
    private int fbId;
    private String hueId;
    private int gatewayType;
    private String deviceName;
    private int deviceType;// 设备在生态中的分类
    private int status;
    /**
     * No constructor sets brightness, so it reads -1 until setBrightness is called.
     */
    private float brightness = -1;// 亮度，灯可调光使用
    private boolean state;// 状态

    private Object extraData;

    /**
     * Mattress devices get status 1. The given list reference itself, not a copy, goes into
     * extraData.
     */
    public HGDevice(String deviceName, List<Mattress> mattressList) {
        this.deviceName = deviceName;
        this.deviceType = DeviceType.MATTRESS;
        this.status = 1;

        extraData = mattressList;
    }

    /**
     * Reads the name and online status from the info object, which must not be null, and keeps the
     * object itself in extraData.
     */
    public HGDevice(JdDeviceInfo jdDeviceInfo) {
        this.deviceName = jdDeviceInfo.getName();
        this.deviceType = DeviceType.MUSIC;
        this.status = jdDeviceInfo.getOnlineStatus();
        this.extraData = jdDeviceInfo;
    }

    /**
     * General constructor: extraData stays null and brightness stays -1.
     */
    public HGDevice(String deviceName, int deviceType, int status, boolean state) {
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.status = status;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getFbId() {
        return fbId;
    }

    public void setFbId(int fbId) {
        this.fbId = fbId;
    }

    public String getHueId() {
        return hueId;
    }

    public void setHueId(String hueId) {
        this.hueId = hueId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(int gatewayType) {
        this.gatewayType = gatewayType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    private short fbDeviceId;

    public short getFbDeviceId() {
        return fbDeviceId;
    }

    public void setFbDeviceId(short fbDeviceId) {
        this.fbDeviceId = fbDeviceId;
    }

    private int fbSensorData;

    public int getFbSensorData() {
        return fbSensorData;
    }

    public void setFbSensorData(int fbSensorData) {
        this.fbSensorData = fbSensorData;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
