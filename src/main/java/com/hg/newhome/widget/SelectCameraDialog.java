/*
 * Builds a one-choice list of the device's camera names; tapping an entry passes the device and
 * that entry's index to the callback, while Cancel just closes the dialog.
 */
package com.hg.newhome.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hg.newhome.R;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

/**
 * Lists a device's cameras to pick one; the pick goes to the CameraItemClick set on it.
 */
public class SelectCameraDialog extends DialogFragment {
    /**
     * Both fields must be set before the dialog is shown: onCreateDialog reads deviceInfo's camera
     * list, and a tap calls cameraItemClick.
     */
    private EZDeviceInfo deviceInfo;
    private CameraItemClick cameraItemClick;

    public interface CameraItemClick {
        void onCameraItemClick(EZDeviceInfo deviceInfo, int camera_index);
    }

    public void setEZDeviceInfo(EZDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setCameraItemClick(CameraItemClick cameraItemClick) {
        this.cameraItemClick = cameraItemClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        // The names keep the list's order, so row i in the dialog is camera i of the device.
        String[] names = new String[cameras.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cameras.get(i).getCameraName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_camera)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and so also the camera's index in
                        // getCameraInfoList.
                        cameraItemClick.onCameraItemClick(deviceInfo, which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
