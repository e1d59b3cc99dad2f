/*
 * Controls one dimmable light, either through the ZigBee gateway (dtype 2, found by uid) or on a
 * Philips Hue bridge (dtype 1, found by lid). The slider and the switch update bri and sw and,
 * outside edit mode, send the change to whichever device was found. They also set sceneMod. While
 * the screen is resumed, LightReceiver applies the gateway's switch and level reports to the same
 * fields and views. onBackPressed returns the state with result code 3, and putResult lets a
 * subclass add extras. layoutId() lets a subclass supply its own layout. The menu renames a light,
 * or deletes a gateway light with result code 4.
 */
package com.hg.newhome.activity.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Dimmable light: switch and brightness, on the ZigBee gateway (uid) or the bridge (lid). In scene
 * edit mode the chosen state is only returned, not sent.
 */
public class DimmableLightActivity extends AppCompatActivity {

    protected APP app;
    private String deviceName;
    private TextView tvName;
    /**
     * From the "edit" extra. When true, changes are only kept in sw and bri for the result. The
     * initial level query is skipped, and incoming reports are ignored.
     */
    protected boolean editMode;
    protected DeviceInfo fbLight;
    protected LightPoint hueLight;
    private boolean sw;
    /**
     * Also 128 when the "bright" extra is absent.
     */
    private int bri = 128; //0-255
    private int pos;

    private IndicatorSeekBar seekBri;
    private CheckBox btnSwitch;
    private LightReceiver receiver;
    /**
     * Becomes true after any change that passes the permission check, including changes in edit
     * mode; returned as "mod".
     */
    protected boolean sceneMod;

    /**
     * Created during construction on the main thread, so handleMessage runs there. That lets a
     * background thread reset the checkbox safely.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 puts the switch back to sw after a refused click.
            switch (msg.what) {
                case 0:
                    btnSwitch.setChecked(sw);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.WHITE);

        // A subclass layout must contain the toolbar, tv_title, seek_bright and btn_switch ids
        // looked up below.
        setContentView(layoutId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        app = APP.getInstance();

        Intent infoIntent = getIntent();
        deviceName = infoIntent.getStringExtra("name");
        int devType = infoIntent.getIntExtra("dtype", 0);
        // Any other dtype leaves both devices null. The controls then only change local fields,
        // and onBackPressed sets no result.
        if (devType == 2) {
            fbLight = app.getFbDevice(infoIntent.getIntExtra("uid", -1));
        }
        if (devType == 1) {
            hueLight = app.getHueLight(infoIntent.getStringExtra("lid"));
        }
        pos = infoIntent.getIntExtra("pos", -1);
        editMode = infoIntent.getBooleanExtra("edit", false);
        sw = infoIntent.getBooleanExtra("switch", false);
        bri = infoIntent.getIntExtra("bright", 128);

        tvName = findViewById(R.id.tv_title);
        tvName.setText(deviceName);

        seekBri = findViewById(R.id.seek_bright);
        seekBri.setIndicatorTextFormat("${PROGRESS}%");
        // The slider shows percent. For example, bri 128 gives 128 * 100 / 255 ≈ 50.2.
        seekBri.setProgress(bri * 100.0f / 255);
        seekBri.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                float value = seekBar.getProgressFloat();
                int oldBri = bri;
                // Percent back to 0-255, truncated. For example, 50% gives 127.5, stored as 127.
                bri = (int) (value * 255 / 100);

                // Only gateway lights are refused. bri and the slider go back to the old value,
                // and sceneMod is left alone.
                if (fbLight != null && APP.fbGwid < 0) {
                    //用户无权限, 恢复原值
                    bri = oldBri;
                    seekBar.setProgress(bri * 100.0f / 255);
                    Toast.makeText(DimmableLightActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!editMode && fbLight != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Levels 128-255 are cast to negative bytes with the same low eight
                            // bits. APP.brightDelay is passed as a short.
                            app.getSerial().setDeviceLevel(fbLight, (byte) bri, (short) APP.brightDelay);
                        }
                    }).start();
                }
                if (!editMode && hueLight != null) {
                    LightState state = new LightState();
                    // Hue brightness is mapped to 1-254: 0% gives 1, 50% gives 127 (126.5 + 1
                    // truncated) and 100% gives 254.
                    state.setBrightness((int) (253 * value / 100 + 1));
                    hueLight.updateState(state);
                }
                sceneMod = true;
            }
        });

        btnSwitch = findViewById(R.id.btn_switch);
        btnSwitch.setChecked(sw);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the checkbox. After 200 ms on a background thread,
                // message 0 sets it back to sw on the main thread.
                if (fbLight != null && APP.fbGwid < 0) {
                    //用户无权限，恢复原值
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                            }
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                    Toast.makeText(DimmableLightActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checkbox has already toggled, so its state is the new value.
                sw = btnSwitch.isChecked();
                if (!editMode && fbLight != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            app.getSerial().setDeviceState(fbLight, sw ? 1 : 0);
                        }
                    }).start();
                }
                if (!editMode && hueLight != null) {
                    LightState state = new LightState();
                    state.setOn(sw);
                    hueLight.updateState(state);
                }
                sceneMod = true;
            }
        });

        // Asks the gateway for the current level at start. Gateway reports arrive as broadcasts
        // and are handled by LightReceiver.
        if (fbLight != null && !editMode) {
            //立即获取设备状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    app.getSerial().getDeviceLevel(fbLight);
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume and unregistered in onPause. Reports reach
        // the screen only while it is in the foreground.
        receiver = new LightReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.feibi.devicecallback");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        if (fbLight != null || hueLight != null) {
            Intent data = new Intent();
            data.putExtra("pos", pos);
            data.putExtra("name", deviceName);
            // A gateway light is identified by devid, otherwise the Hue light by lid.
            if (fbLight != null) {
                data.putExtra("devid", fbLight.getDeviceId());
            } else {
                data.putExtra("lid", hueLight.getIdentifier());
            }
            data.putExtra("sw", sw ? 1 : 0);
            data.putExtra("bri", bri);
            // Subclass extras go into the same intent before "mod" is added.
            putResult(data);
            data.putExtra("mod", sceneMod);
            setResult(3, data);
        }
        super.onBackPressed();
    }

    /** The screen's layout; the colour light's adds the colour wheel. */
    protected int layoutId() {
        return R.layout.activity_dimmable_light;
    }

    /** What a light's kind adds to the result beside switch and brightness. */
    protected void putResult(Intent data) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_device_edit) {
            View view = View.inflate(this, R.layout.dialog_edit, null);
            final EditText edtName = view.findViewById(R.id.edit_text);
            edtName.setText(deviceName);
            edtName.setSelection(deviceName.length());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.edit_device)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // userType 3 cannot rename. For a Hue light only the local name and
                            // title change, and nothing is sent.
                            if (APP.userType == 3) {
                                Toast.makeText(DimmableLightActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            deviceName = edtName.getText().toString();
                            tvName.setText(deviceName);

                            if (fbLight != null) {
                                if (APP.fbGwid < 0) {
                                    Toast.makeText(DimmableLightActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            byte[] nameBytes = deviceName.getBytes("utf-8");
                                            app.getSerial().ChangeDeviceName(fbLight, nameBytes);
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
            return true;
        } else if (id == R.id.menu_device_delete) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_device_title)
                    .setMessage(R.string.delete_device_hint)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only userType 1 may delete. For a Hue light nothing happens after
                            // this check.
                            if (APP.userType != 1) {
                                Toast.makeText(DimmableLightActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (fbLight != null) {
                                if (APP.fbGwid < 0) {
                                    Toast.makeText(DimmableLightActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSerial().deleteDevice(fbLight);
                                    }
                                }).start();
                                Intent data = new Intent();
                                data.putExtra("pos", pos);
                                data.putExtra("uid", fbLight.getUId());
                                data.putExtra("gwtype", 2);
                                setResult(4, data);
                                // The activity finishes without waiting for deleteDevice; pos, uid
                                // and gwtype 2 tell the caller which entry to remove.
                                DimmableLightActivity.this.finish();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        // Items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /** Switch and brightness reports of the gateway for this light, outside edit mode. */
    public class LightReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // In edit mode reports are ignored, so values chosen for a scene are not overwritten.
            if (fbLight == null || editMode) {
                return;
            }
            if ("com.feibi.devicecallback".equals(intent.getAction())) {
                int uid = intent.getIntExtra("exter_uid", -1);
                int command = intent.getIntExtra("action", -1);
                if (uid != fbLight.getUId()) {
                    return;
                }
                if (command == Constant.SWITCH_STATE) { //开关
                    // Every state other than 0 counts as on.
                    sw = intent.getIntExtra("exter_state", -1) != 0;
                    btnSwitch.setChecked(sw);
                } else if (command == Constant.BRIGHTNESS) { //亮度
                    // The level is shown as percent, for example 255 → 100%. The cached DeviceInfo
                    // stores the percent, not the 0-255 level.
                    bri = intent.getIntExtra("exter_level", -1);
                    float progress = bri * 100.0f / 255;
                    seekBri.setProgress(progress);
                    fbLight.setBrightness(progress);
                }
            }
        }
    }
}
