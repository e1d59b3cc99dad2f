package com.videogo.openapi.bean;

/** An alarm message of a device: what raised it and when ("yyyy-MM-dd HH:mm:ss"). */
public class EZAlarmInfo {
    private final String alarmName;
    private final String alarmStartTime;

    public EZAlarmInfo(String alarmName, String alarmStartTime) {
        this.alarmName = alarmName;
        this.alarmStartTime = alarmStartTime;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getAlarmStartTime() {
        return alarmStartTime;
    }
}
