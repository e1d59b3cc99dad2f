/*
 * Software details of a device, attached through JdDeviceInfo.setSoftwareInfo. verCode can be read
 * and set, os and phoneMinVersion can only be set, and packageName can only be read.
 */
package com.garrafen.support.jdplay.api.data;

public class SoftwareInfo {
    public String packageName;
    public String os;
    public int verCode;
    public int phoneMinVersion;

    public String getPackageName() {
        return packageName;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setPhoneMinVersion(int phoneMinVersion) {
        this.phoneMinVersion = phoneMinVersion;
    }
}
