/*
 * Lists the account's camera-cloud devices. A worker thread fetches the first page, and the UI
 * thread stores the devices and gives the adapter one map per device with its serial and name. The
 * devices list and the adapter data share positions. Loading replaces both together, and deleting
 * removes the same index from both. The public methods serve the rows and the camera picker.
 * Returning from a screen started with request code 100 reloads the list.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.EZCameraListAdapter;
import com.hg.newhome.ezcamera.EZUtils;
import com.hg.newhome.widget.SelectCameraDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's cameras from the camera cloud, one row per device. A row's buttons open its live
 * view, recordings, alarm messages and settings; on a device with several cameras the camera is
 * picked first, and the pick opens the screen of the button clicked (the click type). A long press
 * on a row offers to delete its device.
 */
public class EZCameraActivity extends AppCompatActivity {
    private EZCameraListAdapter adapter;
    /**
     * Kept parallel to the adapter's data by position and replaced whole on each load.
     */
    private List<EZDeviceInfo> devices = new ArrayList<>();
    /**
     * Set before the camera picker opens and read when a camera is picked.
     */
    private int clickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; loadDevices fills it through setList.
        adapter = new EZCameraListAdapter(this, new ArrayList<Map<String, Object>>());
        list.setAdapter(adapter);
        setContentView(list);
        loadDevices();
    }

    private void loadDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call for page 0 with at most 20 devices. Devices beyond
                    // that are not listed.
                    final List<EZDeviceInfo> devices = EZOpenSDK.getInstance().getDeviceList(0, 20);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the UI thread together with the adapter data, so
                            // positions stay matched.
                            EZCameraActivity.this.devices = devices;
                            List<Map<String, Object>> data = new ArrayList<>();
                            for (EZDeviceInfo device : devices) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("serial", device.getDeviceSerial());
                                map.put("name", device.getDeviceName());
                                data.add(map);
                            }
                            adapter.setList(data);
                        }
                    });
                } catch (BaseException e) {
                    // On failure, the list shown before stays as it was.
                    showToast(R.string.get_device_fail);
                }
            }
        }).start();
    }

    private void showToast(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EZCameraActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 1 live view, 2 playback, 3 settings, 4 messages: what a camera picked in SelectCameraDialog opens. */
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public SelectCameraDialog.CameraItemClick getCameraClick() {
        return new SelectCameraDialog.CameraItemClick() {
            @Override
            public void onCameraItemClick(EZDeviceInfo deviceInfo, int cameraIndex) {
                Intent intent;
                // Only types 1 and 2 start a screen. Any other type returns without starting
                // anything.
                if (clickType == 1) {
                    intent = new Intent(EZCameraActivity.this, EZRealPlayActivity.class);
                } else if (clickType == 2) {
                    intent = new Intent(EZCameraActivity.this, EZPlayBackListActivity.class);
                    // Playback opens on the current date.
                    intent.putExtra("queryDate", DateTimeUtil.getNow());
                } else {
                    return;
                }
                // Both the picked camera's info and its device are passed, under these extra keys.
                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", EZUtils.getCameraInfoFromDevice(deviceInfo, cameraIndex));
                intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", deviceInfo);
                // Request code 100 makes onActivityResult reload the devices.
                startActivityForResult(intent, 100);
            }
        };
    }

    /** The listed device with this serial, or null. */
    public EZDeviceInfo getEzDevice(String serial) {
        // Returns the first match. Returns null before the first load or after the device was
        // deleted.
        for (EZDeviceInfo device : devices) {
            if (device.getDeviceSerial().equals(serial)) {
                return device;
            }
        }
        return null;
    }

    /** Removes the device of a row from the account; only the home's administrator may. */
    public void deleteDevice(final int position) {
        // Only userType 1 may delete. Others get a toast, and no request is sent.
        if (APP.userType != 1) {
            Toast.makeText(this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken from the list now on the UI thread. After the server call, the same position is
        // removed from both lists.
        final EZDeviceInfo device = devices.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EZOpenSDK.getInstance().deleteDevice(device.getDeviceSerial());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the same index from both lists keeps them parallel.
                            devices.remove(position);
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (BaseException e) {
                    // If the server call fails, the row stays and a toast is shown.
                    showToast(R.string.camera_delete_fail);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from live view or playback: the devices' states are read again.
        if (requestCode == 100) {
            loadDevices();
        }
    }
}
