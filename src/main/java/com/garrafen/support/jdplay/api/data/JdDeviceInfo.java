package com.garrafen.support.jdplay.api.data;

/**
 * One device of the list the native library reports as JSON. onlineStatus 1 means online; swRand
 * holds the code of the last sound-wave setup the device heard.
 */
public class JdDeviceInfo {
    /**
     * The id JdDeviceManager matches against the selected device id.
     */
    public String uuid;
    public String name;
    /**
     * Only 1 counts as online; JdDeviceManager.isSelectedDeviceOnline treats every other value as
     * offline.
     */
    public int onlineStatus;
    public String softwareVersion;
    public String hardwareVersion;
    public String swRand;

    /**
     * softwareInfo can be set but has no getter; hardwareInfo has both.
     */
    private SoftwareInfo softwareInfo;
    private HardwareInfo hardwareInfo;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSwRand() {
        return swRand;
    }

    public void setSoftwareInfo(SoftwareInfo softwareInfo) {
        this.softwareInfo = softwareInfo;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }
}
