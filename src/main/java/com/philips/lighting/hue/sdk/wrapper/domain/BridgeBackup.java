/*
 * Holds the status and error code of a bridge backup operation as enums, with private int
 * accessors that convert to and from their numeric values; equals and hashCode compare both
 * fields.
 */
package com.philips.lighting.hue.sdk.wrapper.domain;

public class BridgeBackup {
    private BridgeBackupStatus status = null;
    /**
     * With no public setter, this stays null unless setErrorCodeFromInt runs, and equals treats
     * null as different from NONE.
     */
    private BridgeBackupErrorCode errorCode = null;

    @SuppressWarnings("unused")
    // Instantiated on jni layer
    private BridgeBackup() {
        super();
    }

    public BridgeBackup(BridgeBackupStatus status) {
        this.status = status;
    }

    public BridgeBackupStatus getStatus() {
        return this.status;
    }
    @SuppressWarnings("unused")
    private int getStatusValue() {
        // A null status reports NONE's value, so the int getter never returns a missing state.
        return status != null ? this.status.getValue() : BridgeBackupStatus.NONE.getValue();
    }
    public void setStatus(BridgeBackupStatus status) {
        this.status = status;
    }
    @SuppressWarnings("unused")
    private void setStatusFromInt(int value) {
        // fromValue falls back to NONE for unknown ints, so 99 yields NONE.
        this.status = BridgeBackupStatus.fromValue(value);
    }

    public BridgeBackupErrorCode getErrorCode() {
        return this.errorCode;
    }
    @SuppressWarnings("unused")
    private void setErrorCodeFromInt(int value) {
        this.errorCode = BridgeBackupErrorCode.fromValue(value);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((errorCode == null) ? 0 : errorCode.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BridgeBackup other = (BridgeBackup)obj;
        // Enum constants compare by identity, and two null fields count as equal.
        if (errorCode != other.errorCode) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        return true;
    }
}
