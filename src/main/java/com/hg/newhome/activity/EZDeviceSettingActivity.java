/*
 * Shows one camera device's name, serial and online state, read once in onCreate; a status of 2
 * shows the offline text, any other status shows online, and nothing is refreshed afterwards.
 */
package com.hg.newhome.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.hg.newhome.R;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * A camera device's settings page: its name, serial and state, from the device in the "Bundle" extra.
 */
public class EZDeviceSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_device_setting);
        // The device info is nested inside a Bundle extra rather than put on the intent directly,
        // so it is read in two steps.
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        EZDeviceInfo device = bundle.getParcelable("com.videogo.EXTRA_DEVICE_INFO");
        ((TextView) findViewById(R.id.tv_name)).setText(device.getDeviceName());
        ((TextView) findViewById(R.id.tv_serial)).setText(device.getDeviceSerial());
        ((TextView) findViewById(R.id.tv_state)).setText(device.getStatus() == 2 ? R.string.offline : R.string.online);
    }
}
