/*
 * Shared state for the JdPlay device list. onDevicesStateChange swaps in each new list.
 * selectDevice passes the chosen uuid to the native layer, records it and notifies registered
 * listeners. getSelectedDevice looks that uuid up in the latest list.
 */
package com.garrafen.support.jdplay.api;

import android.content.Context;

import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device list last reported by JdPlay and the id of the selected device.
 */
public class JdDeviceManager {

    private static JdDeviceManager sInstance;

    /**
     * Replaced whole and never edited in place here; volatile, so a reader on another thread sees
     * the newest list. getDevices hands out this same list, not a copy.
     */
    private volatile List<JdDeviceInfo> mDevices = new ArrayList<>();
    private volatile String mCurrentDeviceID;
    private final List<OnSelectedDeviceChangeListener> mListeners = new ArrayList<>();

    public static synchronized JdDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JdDeviceManager();
        }
        return sInstance;
    }

    public void onDevicesStateChange(List<JdDeviceInfo> devices) {
        mDevices = devices;
    }

    public boolean isSelectedDeviceOnline() {
        JdDeviceInfo device = getSelectedDevice();
        return device != null && device.getOnlineStatus() == 1;
    }

    /**
     * Makes the device the target of every request, then tells the listeners.
     */
    public int selectDevice(String devid) {
        int ret = JdPlay.nativeSelectDevice(devid);
        // The id is stored whatever the native call returns; the return value is only passed back
        // to the caller.
        mCurrentDeviceID = devid;
        // Listeners run on the caller's thread while the lock is held.
        synchronized (mListeners) {
            for (OnSelectedDeviceChangeListener listener : mListeners) {
                listener.onChange();
            }
        }
        return ret;
    }

    public List<JdDeviceInfo> getDevices() {
        return mDevices;
    }

    public JdDeviceInfo getSelectedDevice() {
        for (JdDeviceInfo device : mDevices) {
            // Gives null when nothing is selected, or when the selected uuid is missing from the
            // latest list, for example after a list without it arrives.
            if (mCurrentDeviceID != null && mCurrentDeviceID.equals(device.getUuid())) {
                return device;
            }
        }
        return null;
    }

    public String getCurrentDeviceID() {
        return mCurrentDeviceID;
    }

    public void addOnSelectDeviceChangeListener(OnSelectedDeviceChangeListener listener) {
        synchronized (mListeners) {
            // A listener already present (by equals) is not added again, so it is called once per
            // selection.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public interface OnSelectedDeviceChangeListener {
        void onChange();
    }
}
