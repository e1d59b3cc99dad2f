package com.garrafen.support.jdplay.api.data;

/**
 * A device reply: code 0 or above is success, below 0 a failure; format names the kind of data.
 */
public class JdplayEvent {
    public int code;
    public String format;
    public String data;

    public JdplayEvent() {
    }

    /**
     * This constructor leaves format null.
     */
    public JdplayEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getFormat() {
        return format;
    }

    public String getData() {
        return data;
    }

    /**
     * 0 counts as success, e.g. code 0 gives true and -1 gives false.
     */
    public boolean isSuccess() {
        return code >= 0;
    }
}
