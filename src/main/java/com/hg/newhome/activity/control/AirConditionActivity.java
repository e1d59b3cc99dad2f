/*
 * Shows a remote-control screen for an air conditioner that runs in one of two ways, chosen by the
 * "type" extra. For type 1 it drives an infrared unit: power, mode, wind direction, wind speed and
 * a temperature step are packed into one key number and sent as a hex frame. For type 2 it drives
 * a thermostat device through per-attribute SetThermostatState calls and reads the device state
 * back through broadcasts. onCreate loads the device and starting state from the Intent; the touch
 * listener changes fields and sends commands on background threads. DeviceReceiver, registered
 * only between onResume and onPause, applies device callbacks, and onBackPressed hands the final
 * state back as the activity result.
 */
package com.hg.newhome.activity.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;

public class AirConditionActivity extends AppCompatActivity {
    private DeviceReceiver receiver;
    private APP app;
    private DeviceInfo fbDevice;
    private TextView tvTitle;
    /**
     * Set to true when any control button is released, even if the press was ignored because power
     * was off, and returned to the caller as "mod".
     */
    private boolean mod;
    private String deviceName,version;
    /**
     * verSum is added into the checksum of every infrared frame; pos is only passed back to the
     * caller in results.
     */
    private int verSum,pos;
    /**
     * 1 selects the infrared key path, 2 selects the thermostat path; any other value leaves the
     * screen at its defaults.
     */
    private int type;
    private int key; // 1: 关机, 其余为模式/风向/风速/温度的组合编码
    private int power; // 开/关
    private int mode; // 模式
    /**
     * For type 1 this is a step from 0 to 14, shown as step + 16 degrees. For type 2 it is
     * hundredths of a degree, so 2600 is shown as 26.0℃.
     */
    private int temperature = 10;  // 温度
    /**
     * For type 1 this is an index from 0 to 3 into acSpeed. For type 2 it holds the device's raw
     * fan value, which speedIdx maps to a label.
     */
    private int wspeed; // 风速
    private int wdirection; // 风向
    /**
     * Maps a thermostat fan value (0 to 5) to an acSpeed index, so 3 shows acSpeed[1], 1 shows
     * acSpeed[3], and 0, 4 and 5 show acSpeed[0].
     */
    private int[] speedIdx = new int[]{0, 3, 2, 1, 0, 0};
    private String[] acMode, acSpeed, acDirection;

    private Vibrator vibrator;
    private TextView tvTemperature;
    private TextView tvMode;
    private TextView tvSpeed;
    private TextView tvDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // On API 23+ the status bar is white with dark icons; on 21 and 22 dark icons are
        // unavailable, so a translucent grey bar is used instead.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.WHITE);
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        }

        setContentView(R.layout.activity_air_condition);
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

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        acMode = getResources().getStringArray(R.array.ac_mode);
        acSpeed = getResources().getStringArray(R.array.ac_speed);
        acDirection = getResources().getStringArray(R.array.ac_direction);
        app = APP.getInstance();
        tvTitle = findViewById(R.id.tv_title);
        ImageButton btnSwitch = findViewById(R.id.btn_switch);
        btnSwitch.setOnTouchListener(mOnTouchListener);
        ImageButton btnTmpPlus = findViewById(R.id.temp_plus);
        btnTmpPlus.setOnTouchListener(mOnTouchListener);
        ImageButton btnTmpMinus = findViewById(R.id.temp_minus);
        btnTmpMinus.setOnTouchListener(mOnTouchListener);
        ImageButton btnMode = findViewById(R.id.btn_mode);
        btnMode.setOnTouchListener(mOnTouchListener);
        ImageButton btnSpeed = findViewById(R.id.btn_speed);
        btnSpeed.setOnTouchListener(mOnTouchListener);
        ImageButton btnDirection = findViewById(R.id.btn_direction);
        btnDirection.setOnTouchListener(mOnTouchListener);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvMode = findViewById(R.id.tv_mode);
        // The labels start at index 0 here because the fields still hold their defaults; the type
        // 1 decode below overwrites them once the Intent is read.
        tvMode.setText(getString(R.string.ac_mode) + ": " + acMode[mode]);
        tvSpeed = findViewById(R.id.tv_speed);
        tvSpeed.setText(getString(R.string.ac_speed) + ": " + acSpeed[wspeed]);
        tvDirection = findViewById(R.id.tv_direction);
        tvDirection.setText(getString(R.string.ac_direction) + ": " + acDirection[wdirection]);

        LinearLayout llDirection = findViewById(R.id.ll_direction);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        pos = intent.getIntExtra("pos", -1);
        deviceName = intent.getStringExtra("name");
        int fbdid = intent.getIntExtra("uid", -1);
        version = intent.getStringExtra("version");
        verSum = intent.getIntExtra("sum", 0);
        key = intent.getIntExtra("key", 0);
        // If no device matches the uid, the method returns early below, leaving every view at its
        // default text, and DeviceReceiver ignores all broadcasts.
        fbDevice = APP.getInstance().getFbDevice(fbdid);
        if (fbDevice == null) {
            Log.e("febit", "设备不存在 " + fbdid);
        }

        if (deviceName != null) {
            tvTitle.setText(deviceName);
        } else {
            tvTitle.setText(R.string.air_condition);
        }

        Log.w("febit", "type " + type);
        if (fbDevice == null) {
            return;
        }
        if (type == 1) {
            // A key of exactly 1 means power off; any other key, including the default 0, starts
            // with power on.
            power = (key == 1) ? 0 : 1;

            // Keys 3 to 602 are the inverse of getKeyCode. For example, 357 gives 354 after
            // subtracting 3, which decodes to mode 354/120=2, direction (354%120)/60=1, speed
            // (354%60)/15=3 and temperature 354%15=9, shown as 25℃.
            if (key > 2 && key < 603) {
                mode = ((key - 3) / 120) % 5;
                wdirection = ((key - 3) % 120) / 60;
                wspeed = ((key - 3) % 60) / 15;
                temperature = (key - 3) % 15;
                Log.w("febit", key + ":" + mode + "/" + temperature + "/" + wdirection + "/" + wspeed);
                // While off, the temperature, mode, direction and speed fields are still decoded
                // but their labels are left untouched, so powering on later reuses them.
                if (power == 1) {
                    tvTemperature.setText((temperature + 16) + "℃");
                    tvMode.setText(getString(R.string.ac_mode) + ": " + acMode[mode]);
                    tvDirection.setText(getString(R.string.ac_direction) + ": " + acDirection[wdirection]);
                    tvSpeed.setText(getString(R.string.ac_speed) + ": " + acSpeed[wspeed]);
                }
            }
        } else if (type == 2) {
            // Thermostats have no wind direction row; tvDirection is reused to show the local
            // temperature reported by the receiver.
            llDirection.setVisibility(View.GONE);

            // 2600 hundredths is a placeholder setpoint until the device reports its own value
            // through attribute 0x0011.
            temperature = 2600;
            tvDirection.setText("");
            // The queries run off the UI thread. Their answers are not returned here but arrive
            // later as broadcasts handled by DeviceReceiver, which fills in power, mode, setpoint
            // and fan speed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.w("febit", "获取温控器属性");
                        app.getSerial().GetThermostatState(fbDevice, 0);
                        app.getSerial().GetThermostatState(fbDevice, 3);// 风速
                        app.getSerial().GetThermostatState(fbDevice, 5);
                        Thread.sleep(100);
                        app.getSerial().GetThermostatState(fbDevice, 2); //系统模式
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume and unregistered in onPause, so callbacks only
        // update the views while the screen is in the foreground.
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
    public void onBackPressed() {
        // The caller receives the latest state through these extras; key holds whatever getKeyCode
        // last computed, or the value passed in if no button was pressed.
        Intent intent = new Intent();
        intent.putExtra("pos", pos);
        intent.putExtra("name", deviceName);
        intent.putExtra("power", power);
        intent.putExtra("mode", mode);
        intent.putExtra("speed", wspeed);
        intent.putExtra("direction", wdirection);
        intent.putExtra("temperature", temperature);
        intent.putExtra("key", key);
        intent.putExtra("mod", mod);
        // Thermostat screens finish with result code 3 and infrared screens with 2.
        setResult(type == 2 ? 3 : 2, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu with add, delete and edit is only inflated for thermostat devices.
        if (type == 2) {
            getMenuInflater().inflate(R.menu.menu_control, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_add:
                Toast.makeText(this, "正在开发中", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_device_delete:
                // Only userType 1 may delete; any other user gets a permission toast and no
                // dialog.
                if (APP.userType != 1) {
                    Toast.makeText(this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (type == 1) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_device_title)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("pos", pos);
                                    // Infrared deletion only reports the position back with result
                                    // 3; no command is sent to any device.
                                    setResult(3, intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_device_title)
                            .setMessage(R.string.delete_device_hint)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (type == 2 && fbDevice != null) {
                                        // A negative gateway id blocks the change with a
                                        // permission toast before anything is sent.
                                        if (APP.fbGwid < 0) {
                                            Toast.makeText(AirConditionActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The delete command runs in the background, and the
                                        // activity finishes at once with result 4 without waiting
                                        // for it to complete.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                app.getSerial().deleteDevice(fbDevice);
                                            }
                                        }).start();

                                        Intent intent = new Intent();
                                        intent.putExtra("uid", fbDevice.getUId());
                                        intent.putExtra("gwtype", 2);
                                        setResult(4, intent);
                                        finish();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            case R.id.menu_device_edit:
                final View view = View.inflate(this, R.layout.dialog_edit, null);
                final EditText et = view.findViewById(R.id.edit_text);
                et.setText(deviceName);
                // Places the cursor at the end of the current name, or at 0 when there is no name.
                et.setSelection(deviceName == null ? 0 : deviceName.length());

                new AlertDialog.Builder(this)
                        .setTitle(R.string.edit_device)
                        .setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // userType 3 cannot rename; other users pass on to the gateway
                                // check for their device type.
                                if (APP.userType == 3) {
                                    Toast.makeText(AirConditionActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (type == 1) {
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(AirConditionActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // For infrared devices the new name stays local and only
                                    // reaches the caller through the "name" extra in
                                    // onBackPressed.
                                    deviceName = et.getText().toString();
                                    tvTitle.setText(deviceName);
                                } else if (type == 2 && fbDevice != null) {
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(AirConditionActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    deviceName = et.getText().toString();
                                    tvTitle.setText(deviceName);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The name is sent to the device as UTF-8 bytes; an
                                                // encoding or send error is only printed.
                                                byte[] nickname = deviceName.getBytes("utf-8");
                                                app.getSerial().ChangeDeviceName(fbDevice, nickname);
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
        }
        // Every handled item also falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fbDevice == null) {
                return;
            }
            if (!"com.feibi.devicecallback".equals(intent.getAction())) {
                return;
            }
            int action = intent.getIntExtra("action", -1);
            if (action == Constant.SENSOR_DATA) {
                int uid = intent.getIntExtra("exter_uid", -1);
                // The 0xffff defaults match none of the cluster ids tested below, so broadcasts
                // without these extras change nothing.
                char clusid = intent.getCharExtra("clusid", (char) 0xffff);
                char attrid = intent.getCharExtra("attrid", (char) 0xffff);
                int value = intent.getIntExtra("data", -1);

                // Reports for other devices on the same broadcast action are ignored.
                if (uid == fbDevice.getUId()) {
                    if (clusid == 0x0201 && attrid == 0) {
                        // Attribute 0 of cluster 0x0201 is shown in the direction row as degrees,
                        // for example a value of 2350 becomes 23.5℃.
                        tvDirection.setText(getString(R.string.ac_local) + ": " + value / 100.0f + "℃");
                    }
                    if (clusid == 0x0201 && attrid == 0x001c) {
                        // Attribute 0x001c value 0 turns the screen off. Any other value is stored
                        // as mode, and the label uses acMode[2] for mode 4 and acMode[0] for every
                        // other value.
                        if (value == 0) {
                            power = 0;
                            tvTemperature.setText("--");
                        } else {
                            power = 1;
                            mode = value;
                            tvTemperature.setText(temperature / 100.0 + "℃");
                            tvMode.setText(getString(R.string.ac_mode) + ": " + acMode[mode == 4 ? 2 : 0]);
                        }
                    }
                    if (clusid == 0x0201 && attrid == 0x0011) {
                        // The setpoint is always stored but only shown while power is on, so
                        // turning on later displays it.
                        temperature = value;
                        if (power == 1) {
                            tvTemperature.setText(temperature / 100.0 + "℃");
                        }
                    }
                    // The range check keeps speedIdx from being indexed out of bounds by an
                    // unexpected fan value.
                    if (clusid == 0x0202 && attrid == 0 && value >= 0 && value < speedIdx.length) {
                        wspeed = value;
                        tvSpeed.setText(getString(R.string.ac_speed) + ": " + acSpeed[speedIdx[wspeed]]);
                    }
                }
            }
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every press gives a 50 ms vibration; the action itself happens on release.
                    vibrator.vibrate(50);
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    switch (v.getId()) {
                        case R.id.btn_switch:
                            // Power toggles between 0 and 1 before the branch, so the branch sees
                            // the new state.
                            power = 1 - power;
                            if (power == 1) {
                                if (type == 2) {
                                    tvTemperature.setText(temperature / 100.0 + "℃");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Turning a thermostat on sends system mode 0x05
                                            // rather than the stored mode field, which is left
                                            // unchanged.
                                            app.getSerial().SetThermostatState(fbDevice, 0x02, 0x05); //系统模式
                                        }
                                    }).start();
                                } else {
                                    tvTemperature.setText((temperature + 16) + "℃");
                                    // getKeyCode recomputes key from the current fields, so the
                                    // infrared unit receives the full state, not just "on".
                                    sendKey(getKeyCode());
                                }
                            } else {
                                tvTemperature.setText("--");
                                if (type == 2) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            app.getSerial().SetThermostatState(fbDevice, 0x02, 0x00); //系统模式
                                        }
                                    }).start();
                                } else {
                                    // With power now 0, getKeyCode returns 1, the off key.
                                    sendKey(getKeyCode());
                                }
                            }
                            break;
                        case R.id.temp_plus:
                            // While off, temperature, mode and speed presses are ignored.
                            if (power == 0) {
                                break;
                            }
                            if (type == 2) {
                                // Thermostat steps are 50 hundredths (0.5 degree), capped at 3500
                                // (35.0℃).
                                temperature = temperature + 50;
                                if (temperature > 3500) {
                                    temperature = 3500;
                                }
                                tvTemperature.setText(temperature / 100.0 + "℃");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The thread reads the temperature field when it runs, not
                                        // when it was started.
                                        app.getSerial().SetThermostatState(fbDevice, 0x05, temperature); //设置目标温度
                                    }
                                }).start();
                            } else {
                                // The step stops at 14, the largest value the key encoding holds,
                                // shown as 30℃.
                                if (temperature < 14) {
                                    temperature += 1;
                                }
                                tvTemperature.setText((temperature + 16) + "℃");
                                sendKey(getKeyCode());
                            }
                            break;
                        case R.id.temp_minus:
                            if (power == 0) {
                                break;
                            }
                            if (type == 2) {
                                temperature = temperature - 50;
                                // Thermostat setpoint is floored at 500 (5.0℃).
                                if (temperature < 500) {
                                    temperature = 500;
                                }

                                tvTemperature.setText(temperature / 100.0 + "℃");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSerial().SetThermostatState(fbDevice, 0x05, temperature); //设置目标温度
                                    }
                                }).start();
                            } else {
                                // The step stops at 0, shown as 16℃.
                                if (temperature > 0) {
                                    temperature -= 1;
                                }
                                tvTemperature.setText((temperature + 16) + "℃");
                                sendKey(getKeyCode());
                            }
                            break;
                        case R.id.btn_mode:
                            if (power == 0) {
                                break;
                            }
                            if (type == 2) {
                                // Thermostat mode only alternates between 3 and 4; any other
                                // stored value, such as 0 or 5 from a report, becomes 3.
                                if (mode == 3) {
                                    mode = 4;
                                } else {
                                    mode = 3;
                                }
                                tvMode.setText(getString(R.string.ac_mode) + ": " + acMode[mode == 4 ? 2 : 0]);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSerial().SetThermostatState(fbDevice, 0x02, mode); //系统模式
                                    }
                                }).start();
                            } else {
                                // Infrared mode cycles 0 to 4, matching the %5 used when decoding
                                // a key.
                                mode++;
                                if (mode > 4) {
                                    mode = 0;
                                }
                                tvMode.setText(getString(R.string.ac_mode) + ": " + acMode[mode]);
                                sendKey(getKeyCode());
                            }
                            break;
                        case R.id.btn_speed:
                            if (power == 0) {
                                break;
                            }
                            if (type == 2) {
                                // Thermostat fan values step down and wrap, skipping 4: starting
                                // at 5 the order is 3, 2, 1, then back to 5. An initial value of 0
                                // also wraps to 5.
                                wspeed--;
                                if (wspeed < 1) {
                                    wspeed = 5;
                                } else if (wspeed == 4) {
                                    wspeed = 3;
                                }
                                tvSpeed.setText(getString(R.string.ac_speed) + ": " + acSpeed[speedIdx[wspeed]]);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSerial().SetThermostatState(fbDevice, 0x03, wspeed);
                                    }
                                }).start();
                            } else {
                                // Infrared speed cycles 0 to 3, matching the four fifteen-wide
                                // bands of the key encoding.
                                wspeed++;
                                if (wspeed > 3) {
                                    wspeed = 0;
                                }
                                tvSpeed.setText(getString(R.string.ac_speed) + ": " + acSpeed[wspeed]);
                                sendKey(getKeyCode());
                            }
                            break;
                        case R.id.btn_direction:
                            // There is no type check here, but for type 2 sendKey returns without
                            // sending, so only the label changes.
                            if (power == 1) {
                                wdirection = 1 - wdirection;
                                tvDirection.setText(getString(R.string.ac_direction) + ": " + acDirection[wdirection]);
                                sendKey(getKeyCode());
                            }
                            break;
                    }
                    mod = true;
                    break;
            }
            // Returning false lets the button's own touch handling continue after this listener
            // runs.
            return false;
        }
    };


    /**
     * Builds an infrared frame from the key number and transmits it; thermostat screens send
     * nothing.
     */
    private void sendKey(int key) {
        if (type == 2) {
            return;
        }
        // The version string is spliced into every frame, so without it no command can be built.
        if (version == null) {
            Log.e("febit", "version 为 null");
            Toast.makeText(this, "获取红外版本失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The frame is a fixed prefix, the version, fixed bytes, the low and high bytes of the
        // key, and a one-byte checksum.
        StringBuilder code = new StringBuilder("55550B");
        code.append(version);
        code.append("820001");
        // Keys stay at or below 602, so the high byte is 0, 1 or 2.
        int channel = key & 0xFF;
        int system = key >> 8;
        code.append(String.format("%02X%02X", channel, system));
        // For example, key 357 (0x165) gives channel 0x65 and system 0x01; with a verSum of 0x10
        // the sum is 0x10+0x8E+0x65+0x01=0x104, so "650104" ends the frame.
        int sum = verSum + 0x8E + channel + system;
        code.append(String.format("%02X", sum & 0xFF));
        Log.w("febit", "红外控制 " + code.toString());
        app.getSerial().transmit(fbDevice, code.toString());
    }

    /**
     * Stores the result in key as well as returning it, so onBackPressed reports the last code
     * sent.
     */
    private int getKeyCode() {
        if (power == 0) {
            key = 1;
        } else {
            // Each field has its own band: temperature 0 to 14, speed × 15, direction × 60 and
            // mode × 120, plus 3 to keep clear of the off key. For example, mode 2, direction 1,
            // speed 3 and temperature 9 give 240+60+45+9+3=357.
            key = mode * 120 + wdirection * 60 + wspeed * 15 + temperature + 3;
        }
        return key;
    }
}
