package com.hg.newhome.model;

/**
 * An alarm message of the home: the device's name, what happened, when (ms) and the device's type
 * (model/DeviceType) for its icon.
 */
public class HGMessage {

    private String name;
    private String message;
    /**
     * Milliseconds, as StringUtils.getTime takes them.
     */
    private long time;
    private int type;

    /**
     * The fields are set only here; a message never changes.
     */
    public HGMessage(String name, String message, long time, int type) {
        this.name = name;
        this.message = message;
        this.time = time;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
