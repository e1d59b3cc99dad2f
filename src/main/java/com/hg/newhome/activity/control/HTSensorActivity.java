/*
 * Shows the temperature and humidity of one gateway sensor, found by the "uid" extra. The first
 * values are decoded from the device's cached packed sensor data. While the screen is resumed,
 * DeviceReceiver replaces them with attribute reports from the temperature and humidity clusters.
 * The history row opens HistoryActivity for this uid with both measurements. The menu renames the
 * sensor, or deletes it and finishes with result code 4; no result is set on a plain back.
 */
package com.hg.newhome.activity.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;

/**
 * Temperature/humidity sensor (DeviceType 14)
 */
public class HTSensorActivity extends AppCompatActivity {
    private TextView tvTitle;
    private TextView tvTemperature;
    private TextView tvHumidity;
    private DeviceReceiver receiver;
    private String deviceName;
    /**
     * Null when the uid is missing or unknown; the receiver then ignores all broadcasts.
     */
    private DeviceInfo fbDevice;
    private APP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The transparent status bar is only applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_htsensor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvHumidity = findViewById(R.id.tv_humidity);
        LinearLayout llHistory = findViewById(R.id.ll_history);
        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HTSensorActivity.this, HistoryActivity.class);
                intent.putExtra("title", getString(R.string.alarm_history));
                intent.putExtra("uid", fbDevice.getUId());
                // Item codes and label strings are given in the same order: 1 with temperature, 2
                // with humidity.
                intent.putExtra("item", new int[]{1, 2});
                intent.putExtra("itemstr", new String[]{getString(R.string.temperature), getString(R.string.humidity)});
                startActivity(intent);
            }
        });
        app = APP.getInstance();
        Intent intent = getIntent();
        int uid = intent.getIntExtra("uid", -1);
        deviceName = intent.getStringExtra("name");
        tvTitle.setText(deviceName);
        fbDevice = app.getFbDevice(uid);
        if (fbDevice != null) {
            // low 16 bits: temperature, high 16 bits: humidity, in hundredths
            int data = fbDevice.getSensordata();
            // The low half is masked and the high half is shifted down, each divided by 100. For
            // example, 0x1B5809C4 gives 0x09C4 = 2500 → 25.0℃ and 0x1B58 = 7000 → 70.0%.
            tvTemperature.setText((data & 0xFFFF) / (float) 100 + "℃");
            tvHumidity.setText((data >> 16) / (float) 100 + "%");
        } else {
            // Only logged; the value views keep the layout's text.
            Log.e("febit", "no device " + uid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so values update only while the
        // screen is visible.
        receiver = new DeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.feibi.devicecallback");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_device_edit:
                View view = View.inflate(this, R.layout.dialog_edit, null);
                final EditText et = view.findViewById(R.id.edit_text);
                et.setText(deviceName);
                et.setSelection(deviceName.length());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.edit_device)
                        .setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // userType 3 cannot rename. The name and title change only after
                                // both the device and gateway checks pass.
                                if (APP.userType == 3) {
                                    Toast.makeText(HTSensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (fbDevice != null) {
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(HTSensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    deviceName = et.getText().toString();
                                    tvTitle.setText(deviceName);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                byte[] bytes = deviceName.getBytes("utf-8");
                                                app.getSerial().ChangeDeviceName(fbDevice, bytes);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.menu_device_delete:
                // The permission is checked before the dialog is shown, so users other than type 1
                // never see it.
                if (APP.userType != 1) {
                    Toast.makeText(this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                    return true;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_device_title)
                        .setMessage(R.string.delete_device_hint)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fbDevice != null) {
                                    // A negative fbGwid gets the save-failure toast here.
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(HTSensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            app.getSerial().deleteDevice(fbDevice);
                                        }
                                    }).start();
                                    // The result carries uid and gwtype 2 but no list position;
                                    // the activity finishes without waiting for deleteDevice.
                                    Intent intent = new Intent();
                                    intent.putExtra("uid", fbDevice.getUId());
                                    intent.putExtra("gwtype", 2);
                                    setResult(4, intent);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Replaces the temperature or humidity text with attribute reports for this sensor's uid.
     */
    public class DeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fbDevice == null) return;
            if ("com.feibi.devicecallback".equals(intent.getAction())) {
                int nAction = intent.getIntExtra("action", -1);
                int uid = intent.getIntExtra("exter_uid", -1);
                // 13: attribute report
                if (nAction == Constant.SENSOR_DATA && uid == fbDevice.getUId()) {
                    // Missing cluster or attribute extras become 0xFFFF, which matches neither
                    // check below.
                    int clusterid = intent.getCharExtra("clusid", (char) 0xFFFF) & 0xFFFF;
                    int attrid = intent.getCharExtra("attrid", (char) 0xFFFF) & 0xFFFF;
                    // The value is in hundredths. For example, 2350 on cluster 0x0402 shows 23.5℃,
                    // and on 0x0405 it shows 23.5%.
                    int attributeValue = intent.getIntExtra("data", -1);
                    if (clusterid == 0x0402 && attrid == 0x0000) { // temperature
                        tvTemperature.setText(attributeValue / (float) 100 + "℃");
                    }
                    if (clusterid == 0x0405 && attrid == 0x0000) { // humidity
                        tvHumidity.setText(attributeValue / (float) 100 + "%");
                    }
                }
            }
        }
    }
}
