package com.philips.lighting.hue.sdk.wrapper.domain;

/**
 * <b>Bridge backup error code</b>
 * Error code generated during export or import operation of bridge backups
 */
public enum BridgeBackupErrorCode {

    /** No error has happened */
    NONE(0),

    /** Something went wrong during the import operation */
    IMPORT_FAILED(1),

    /** Something went wrong during the export operation */
    EXPORT_FAILED(2);

    /**
     * This explicit value is what fromValue matches, independent of declaration order. Reordering
     * the constants is harmless, but renumbering changes how incoming ints are read.
     */
    private int value;

    private BridgeBackupErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * This is a linear scan. An unmatched value, such as 7, returns NONE instead of null or an
     * exception, so an unknown code looks like success.
     */
    public static BridgeBackupErrorCode fromValue(int value) {
        for (BridgeBackupErrorCode errorCode : BridgeBackupErrorCode.values()) {
            if (errorCode.getValue() == value) {
                return errorCode;
            }
        }
        return BridgeBackupErrorCode.NONE;
    }
}
