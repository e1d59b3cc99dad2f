package com.philips.lighting.hue.sdk.wrapper.discovery;

/** Contains the attributes of one bridge found by the discovery process */
public class BridgeDiscoveryResult {

    /** IP-address to bridge */
    private String ip = null;
    /** Unique ID of the bridge */
    private String uniqueId = null;

    /** Instantiates a new bridge search result. */
    public BridgeDiscoveryResult() {
        // Both fields stay null until set.
        super();
    }

    /**
     * Instantiates a new bridge search result for the given IP address and unique ID.
     *
     * @param ip
     *            the IP address to the discovered bridge
     * @param uniqueId
     *            the unique ID of the discovered bridge
     */
    public BridgeDiscoveryResult(String ip, String uniqueId) {
        setIP(ip);
        setUniqueID(uniqueId);
    }

    /**
     * Returns the IP address to the discovered bridge.
     *
     * @return the IP address of the bridge if discovered; {@code null} otherwise
     */
    public String getIP() {
        return this.ip;
    }

    /**
     * Returns the unique ID of the discovered bridge.
     *
     * @return the unique ID of the bridge if discovered; {@code null} otherwise
     */
    public String getUniqueID() {
        return this.uniqueId;
    }

    /**
     * Sets the IP address of the discovered bridge.
     *
     * @param ip
     *            the IP address to be set
     */
    public void setIP(String ip) {
        this.ip = ip;
    }

    /**
     * Sets the unique ID of the discovered bridge.
     *
     * @param uniqueID
     *            the unique ID to be set
     */
    public void setUniqueID(String uniqueID) {
        this.uniqueId = uniqueID;
    }

    /**
     * The hash uses ip and uniqueId, the same fields as equals. Changing either through a setter
     * after the object is stored in a hash-based set breaks lookup of that object.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        result = prime * result + ((uniqueId == null) ? 0 : uniqueId.hashCode());
        return result;
    }

    /**
     * Two results are equal only if both ip and uniqueId match, with null matching null. The same
     * ip with a different ID is a different bridge result.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This uses getClass rather than instanceof, so a subclass instance never equals a base
        // instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BridgeDiscoveryResult other = (BridgeDiscoveryResult)obj;
        if (ip == null) {
            if (other.ip != null) {
                return false;
            }
        } else if (!ip.equals(other.ip)) {
            return false;
        }
        if (uniqueId == null) {
            if (other.uniqueId != null) {
                return false;
            }
        } else if (!uniqueId.equals(other.uniqueId)) {
            return false;
        }
        return true;
    }
}
