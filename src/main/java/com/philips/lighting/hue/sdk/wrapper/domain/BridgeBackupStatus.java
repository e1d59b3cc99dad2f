package com.philips.lighting.hue.sdk.wrapper.domain;

/**
 * <b>Bridge backup status</b>
 * Status of the current state of the bridge backup process.
 */
public enum BridgeBackupStatus {

    /** No status is available */
    NONE(0),

    /** Idle state where a new import/export operation is possible to start */
    IDLE(1),

    /** Bridge is preparing for migrating its configuration file */
    START_MIGRATION(2),

    /** Bridge is disabling the static route for its configuration file */
    FILEREADY_DISABLED(3),

    /** Bridge is preparing for importing of an configuration file */
    PREPARE_RESTORE(4),

    /** Bridge is currently importing a configuration file */
    RESTORING(5);

    /**
     * BridgeBackup.getStatusValue sends 0 for a null status, assuming NONE keeps the value 0.
     */
    private int value;

    private BridgeBackupStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * An unmatched value, such as 6, returns NONE, the same result as a real 0.
     */
    public static BridgeBackupStatus fromValue(int value) {
        for (BridgeBackupStatus status : BridgeBackupStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return BridgeBackupStatus.NONE;
    }
}
