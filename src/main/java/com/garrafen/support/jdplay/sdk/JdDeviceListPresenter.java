/*
 * Connects a device-list screen to the shared JdPlay instance and the JdDeviceManager singleton.
 * The constructor subscribes as a device listener and pushes any devices already known. After
 * that, each scan change reaches the view through onDevicesStateChange, until onDestroy
 * unsubscribes. Selection is delegated to JdPlay, while the read methods return whatever the
 * manager currently holds.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.util.Log;

import com.garrafen.support.jdplay.api.IJdPlayDeviceListener;
import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class JdDeviceListPresenter
        implements JdDeviceListContract.Presenter, IJdPlayDeviceListener {

    private static final String TAG = "JdDeviceListPresenter";

    private JdDeviceListContract.View mView;
    private Context mContext;
    private JdDeviceManager mJdDeviceManager;
    private List<JdDeviceInfo> mJDDeviceInfors = new ArrayList<>();

    public JdDeviceListPresenter(Context mContext, JdDeviceListContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.mJdDeviceManager = JdDeviceManager.getInstance(mContext);
        // Registration happens in the constructor, so each presenter stays subscribed from
        // creation until onDestroy removes it.
        JdPlay.getInstance().addDeviceListener(this);

        // When the manager's list is empty, nothing is sent here, and the view first hears of
        // devices from the scan callback.
        if (mJdDeviceManager.getDevices().size() > 0) {
            this.mView.onJdDeviceInfoChange(mJdDeviceManager.getDevices());
        }
    }

    /**
     * 选择设备
     */
    @Override
    public void selectDevice(String deviceId) {
        // Nothing is passed to the view here. The outcome of a selection is read later from the
        // manager through getSelectedDevice or getSelectedDeviceUuid.
        JdPlay.getInstance().selectDevice(deviceId);
    }

    @Override
    public JdDeviceInfo getSelectedDevice() {
        return mJdDeviceManager.getSelectedDevice();
    }

    /**
     * 设备列表
     */
    @Override
    public List<JdDeviceInfo> getDeviceList() {
        return mJdDeviceManager.getDevices();
    }

    /**
     * 设备唯一标识
     */
    @Override
    public String getSelectedDeviceUuid() {
        return mJdDeviceManager.getCurrentDeviceID();
    }

    /**
     * Called when the view goes: the shared JdPlay stops telling this presenter of device changes.
     */
    @Override
    public void onDestroy() {
        JdPlay.getInstance().removeDeviceListener(this);
    }

    /**
     * 设备扫描变化
     */
    @Override
    public void onDevicesStateChange(List<JdDeviceInfo> devices) {
        // devices is dereferenced for logging, so a null list would throw before the view is told.
        Log.v(TAG, "onDevicesStateChange size=" + devices.size());
        mView.onJdDeviceInfoChange(devices);
    }

    /**
     * The group callbacks exist only to satisfy the listener interface and do nothing here.
     * onJoinGroup answers null.
     */
    @Override
    public void onCreateGroup(int size, String flags, String data) {

    }

    @Override
    public String onJoinGroup(int size, int ledcolor, String flags, String data) {

        return null;
    }

    @Override
    public void onLeaveGroup(int size, int ledcolor, String flags, String data) {

    }

}
