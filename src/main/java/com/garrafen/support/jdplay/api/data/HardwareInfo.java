/*
 * Hardware details of a device, held by JdDeviceInfo; only sn is kept.
 */
package com.garrafen.support.jdplay.api.data;

public class HardwareInfo {
    public String sn;

    public String getSn() {
        return sn;
    }
}
