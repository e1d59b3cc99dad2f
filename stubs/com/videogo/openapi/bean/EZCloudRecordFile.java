package com.videogo.openapi.bean;

import java.util.Calendar;

/** A recording of a camera kept by the cloud: when it starts and stops. */
public class EZCloudRecordFile {
    private final Calendar startTime;
    private final Calendar stopTime;

    public EZCloudRecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }
}
