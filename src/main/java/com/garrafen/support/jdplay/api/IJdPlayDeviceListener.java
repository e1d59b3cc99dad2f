/*
 * Device-side subset of IJdPlayActionListener's callbacks: the device-list change arrives here as
 * a JdDeviceInfo list, and the group callbacks keep the same signatures.
 */
package com.garrafen.support.jdplay.api;

import com.garrafen.support.jdplay.api.data.JdDeviceInfo;

import java.util.List;

public interface IJdPlayDeviceListener {

    void onDevicesStateChange(List<JdDeviceInfo> devices);

    void onCreateGroup(int size, String flags, String data);

    String onJoinGroup(int size, int ledcolor, String flags, String data);

    void onLeaveGroup(int size, int ledcolor, String flags, String data);
}
