package com.philips.lighting.hue.sdk.wrapper.discovery;

import com.philips.lighting.hue.sdk.wrapper.SessionObject;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;

import java.util.ArrayList;

/**
 * <b>Bridge discovery class</b>
 * <p>
 * A class used to discover available bridges on a network which can then be connected to. This
 * process is called bridge discovery.
 * </p>
 *
 */
public class BridgeDiscovery extends SessionObject {

    /**
     * Creates a new {@link BridgeDiscovery} instance.
     */
    public BridgeDiscovery() {
        super();
    }

    @Override
    public void syncNative() {
        // no-op
    }

    /**
     * Searches for all available bridges in the local network and calls the callback once the search
     * is done. The search will be done by using UPnP and N-UPnP at the same time. All discovered
     * bridges will be provided to the callback.
     *
     * @param callback
     *         the callback will receive the list of all {@link BridgeDiscoveryResult}s once
     *         the discovery process is done
     */
    public void search(final BridgeDiscoveryCallback callback) {
        search(BridgeDiscoveryOption.UPNP_AND_NUPNP, callback);
    }

    /**
     * Failures deliver an empty list by calling onFinished directly, without post, so the callback
     * runs before search returns. A null callback makes the failure silent.
     */
    private void dispatch(BridgeDiscoveryCallback callback, ReturnCode returnCode) {
        if (callback != null) {
            callback.onFinished(new ArrayList<BridgeDiscoveryResult>(), returnCode);
        }
    }

    /**
     * Searches for all available bridges in the local network and calls the callback once the search
     * is done. All discovered bridges will be provided to the callback.
     *
     * @param options
     *            the discovery method which should be used for searching
     *
     * @param callback
     *            the callback will receive the list of all {@link BridgeDiscoveryResult}s once
     *            the discovery process is done
     */
    public void search(BridgeDiscoveryOption options, final BridgeDiscoveryCallback callback) {
        // A null options throws NullPointerException here, before any callback is made.
        search(options.flag, callback);
    }

    /**
     * Searches for all available bridges in the local network using the methods given as a bitmask
     * of or'ed {@link BridgeDiscoveryOption} flags.
     */
    public void search(int options, final BridgeDiscoveryCallback callback) {
        int methods = 0;

        // Each line tests whether one known flag's bit is set in options. Bits outside the three
        // flags are ignored, so options = 8 counts as having no discovery method.
        methods |= ((BridgeDiscoveryOption.UPNP.flag & options) == BridgeDiscoveryOption.UPNP.flag ? 1 : 0);
        methods |= ((BridgeDiscoveryOption.NUPNP.flag & options) == BridgeDiscoveryOption.NUPNP.flag ? 1 : 0);
        methods |= ((BridgeDiscoveryOption.IPSCAN.flag & options) == BridgeDiscoveryOption.IPSCAN.flag ? 1 : 0);

        // The busy check comes first, so even options = 0 reports BUSY while a search is running.
        if (isSearching()) {
            dispatch(callback, ReturnCode.BUSY);
        } else if (methods == 0) {
            dispatch(callback, ReturnCode.MISSING_DISCOVERY_METHODS);
        } else {
            // The options are passed on unchanged, including any unknown bits.
            searchWithOptionsNative(options, callback);
        }
    }

    /**
     * Returns whether the bridge discovery process is currently in progress.
     *
     * @return {@code TRUE} if bridge discovery is currently in progress; otherwise {@code FALSE}
     */
    native public boolean isSearching();

    /**
     * Cancels the bridge discovery process if it is currently in progress.
     */
    native public void stop();

    private native void searchWithOptionsNative(int options, BridgeDiscoveryCallback callback);

    /**
     * Helper enum to control the search methods which should be used for bridge discovery process.
     */
    public enum BridgeDiscoveryOption {

        /** UPnP discovery method */
        UPNP,
        /** IP-scan discovery method */
        IPSCAN,
        /** N-UPnP discovery method */
        NUPNP;

        /** Use UPnP and N-UPnP discovery methods together */
        static public final int UPNP_AND_NUPNP = UPNP.flag | NUPNP.flag;
        /** Use UPnP and IP-scan discovery methods together */
        static public final int UPNP_AND_IPSCAN = UPNP.flag | IPSCAN.flag;
        /** Use N-UPnP and IP-scan discovery methods together */
        static public final int NUPNP_AND_IPSCAN = NUPNP.flag | IPSCAN.flag;
        /** Use all discovery methods */
        static public final int ALL = UPNP.flag | NUPNP.flag | IPSCAN.flag;

        /**
         * Each flag is one bit chosen by declaration position: UPNP is 1, IPSCAN is 2 and NUPNP is
         * 4. So UPNP_AND_NUPNP is 1|4 = 5. Reordering the constants changes the bit values that
         * are passed to the native search.
         */
        public final int flag = 1 << this.ordinal();
    }
}
