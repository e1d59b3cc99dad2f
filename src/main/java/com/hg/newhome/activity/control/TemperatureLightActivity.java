/*
 * Controls one tunable-white light, which is either a gateway device driven through the app's
 * Serial object or a light point on a bridge from the Philips Hue SDK. onCreate reads the starting
 * switch, brightness and colour temperature from the launching intent. It then wires the
 * temperature picker, brightness bar and switch so that each change is sent at once, and each of
 * them sets sceneMod. While the screen is resumed, LightReceiver copies state reported for the
 * gateway device into the fields and widgets, unless editMode is set. Going back returns the
 * fields with result code 3, and a confirmed delete returns result code 4 and finishes.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.Serial;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.widget.TemperatureView;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.json.JSONObject;

/**
 * 控制色温灯界面
 */
public class TemperatureLightActivity extends AppCompatActivity {

    /**
     * Application singleton, used to look up the device from the intent extras and to reach the
     * Serial interface for every gateway command.
     */
    private APP app;
    private String deviceName; //设备名称
    private TextView tvName;
    /**
     * When true, onCreate skips the state request and LightReceiver ignores callbacks, so the
     * values shown come only from the intent.
     */
    private boolean editMode; //编辑模式
    /**
     * Non-null only when dtype is 2. hueLight below can be set only when dtype is 1, so at most
     * one of the two is set and both may be null.
     */
    private DeviceInfo fbLight; //设备
    private LightPoint hueLight; //bridge light
    private boolean sw; //开关
    /**
     * Brightness on a 0-255 scale, converted to and from the seek bar's 0-100 percent.
     */
    private int bri = 128; //亮度
    /**
     * Colour temperature in kelvin, since the bridge path turns it into mireds as 1000000 / ct.
     */
    private int ct; //色温
    /**
     * List position from the caller, echoed back in both result intents; -1 when the extra is
     * absent.
     */
    private int pos; //列表位置

    private TemperatureView ctpicker; //色温选择器
    private IndicatorSeekBar seekBri; //亮度条
    private CheckBox btnSwitch; //开关按键
    private LightReceiver receiver; //设备回调广播接收器
    /**
     * Set by any user change to ct, brightness or the switch, and returned as the "mod" extra so
     * the caller knows whether the state was edited.
     */
    private boolean sceneMod; //编辑了灯泡属性

    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * worker threads post to it to touch widgets.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Puts the checkbox back to sw, which still holds the old state because the
                    // denied click returned before assigning it.
                    btnSwitch.setChecked(sw);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //适配状态栏
        Window window = getWindow();
        // On M and later the status bar is white with dark icons; on Lollipop it is translucent
        // grey; on KitKat only the translucent flag is set, and the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_temperature_light);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar installed the toolbar just above.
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
        // Type 2 devices resolve to a DeviceInfo, driven through Serial; type 1 to the bridge's light.
        if (devType == 2) {
            // A missing uid extra passes -1 to the lookup.
            fbLight = app.getFbDevice(infoIntent.getIntExtra("uid", -1));
        }
        if (devType == 1) {
            hueLight = app.getHueLight(infoIntent.getStringExtra("lid"));
        }
        pos = infoIntent.getIntExtra("pos", -1);
        editMode = infoIntent.getBooleanExtra("edit", false);
        sw = infoIntent.getBooleanExtra("switch", false);
        // These starting values are used only when the caller leaves them out: off, 128 (about
        // 50%) and 4600 K.
        bri = infoIntent.getIntExtra("bright", 128);
        ct = infoIntent.getIntExtra("ct", 4600);

        Log.w("Febit", sw+", "+bri+", "+ct);

        tvName = findViewById(R.id.tv_title);
        tvName.setText(deviceName);

        ctpicker = findViewById(R.id.ct_picker);
        // Each picker value is stored in ct first, so even when the gateway refuses the command,
        // the value and sceneMod are still set and returned on back.
        ctpicker.setOnValueChangedListener(new TemperatureView.OnValueChangedListener() {
            @Override
            public void onValueBack(int progress) {
                ct = progress;
                Log.w("Febit", "ct " + ct);

                if (fbLight != null) {
                    // A negative gateway id means the user may not control this gateway; only a
                    // toast is shown.
                    if (APP.fbGwid < 0) {
                        //用户无权限
                        Toast.makeText(TemperatureLightActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    } else {
                        //立即调色温
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread so that the gateway I/O does not block
                                // the screen; APP.CTDelay is passed through as the delay argument.
                                app.getSerial().SetColorTemperature(fbLight, ct, (short) APP.CTDelay);
                            }
                        }).start();
                    }
                }
                if (hueLight != null) {
                    LightState state = new LightState();
                    // Example: 4600 K gives 1000000 / 4600 = 217 mireds after integer division.
                    state.setCT(1000000 / ct); //mired
                    hueLight.updateState(state);
                }
                sceneMod = true;
            }
        });

        seekBri = findViewById(R.id.seek_bright);
        seekBri.setIndicatorTextFormat("${PROGRESS}%");
        seekBri.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The bar reports a percent from 0 to 100.
                float value = seekBar.getProgressFloat();
                int oldBri = bri;
                // Example: 50% gives 50 * 255 / 100 = 127.5, which is truncated to 127.
                bri = (int)(value * 255 / 100);

                if (fbLight != null) {
                    if (APP.fbGwid < 0) {
                        //用户无权限, 恢复原值
                        bri = oldBri;
                        // The bar is moved back to the old percent, and the return skips sceneMod,
                        // so a denied change is not marked as an edit.
                        seekBar.setProgress(bri * 100.0f / 255);
                        Toast.makeText(TemperatureLightActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        //立即调亮度
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The byte cast keeps the low 8 bits, so values above 127 are sent
                                // with the same bits as a negative byte (200 becomes -56, 0xC8).
                                app.getSerial().setDeviceLevel(fbLight, (byte) bri, (short) APP.brightDelay);
                            }
                        }).start();
                    }
                }
                if (hueLight != null) {
                    LightState state = new LightState();
                    // Maps 0-100% onto 1-254: 0% gives 1, 100% gives 254, 50% gives 127.5 which
                    // becomes 127.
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
                // By the time onClick runs, the checkbox has already toggled itself, so a worker
                // waits 200 ms and then posts message 0 to the handler to restore the old state on
                // the main thread.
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

                    Toast.makeText(TemperatureLightActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new state is taken from the checkbox as it stands after the click.
                sw = btnSwitch.isChecked();
                if (fbLight != null) {
                    //立即开关灯
                    app.getSerial().setDeviceState(fbLight, sw ? 1 : 0);
                }
                if (hueLight != null) {
                    LightState state = new LightState();
                    state.setOn(sw);
                    hueLight.updateState(state);
                }
                sceneMod = true;
            }
        });

        if (fbLight != null) {
            // The division is done in integers before the float cast: 128 * 100 / 255 = 50, so the
            // bar starts at 50.0.
            seekBri.setProgress((float)(bri * 100 / 255));
            if (!editMode) {
                //立即获取设备状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Serial serial = app.getSerial();
                        serial.getDeviceLevel(fbLight);
                        serial.getColorTemperature(fbLight);
                    }
                }).start();
            }
        } else { //其他类型设备，从控制参数读取亮度
            // With no "control" extra the bar keeps its layout default. With the extra present but
            // no device_light key it is set to 50%. Malformed JSON is printed and ignored.
            try {
                String control = infoIntent.getStringExtra("control");
                if (control != null) {
                    JSONObject jsonControl = new JSONObject(control);
                    if (jsonControl.has("device_light")) {
                        int light = jsonControl.getInt("device_light");
                        // device_light is read on the 0-255 scale and converted to a percent with
                        // the same integer division as above.
                        seekBri.setProgress((float) (light * 100 / 255));
                    } else {
                        seekBri.setProgress(50);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is registered on each resume and unregistered in onPause, so callbacks
        // update the widgets only while the screen is in front.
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
        // The result is set only for a device found on one of the two gateways.
        if (fbLight != null || hueLight != null) {
            Intent data = new Intent();
            data.putExtra("pos", pos); //列表位置
            data.putExtra("name", deviceName); //设备名称
            if (fbLight != null) {
                // The caller identifies the entry by the gateway device id, or by the bridge light
                // identifier below.
                data.putExtra("devid", fbLight.getDeviceId()); //feibit 设备id
            } else {
                data.putExtra("lid", hueLight.getIdentifier());
            }
            data.putExtra("sw", sw ? 1 : 0); //开关
            data.putExtra("bri", bri); //亮度
            data.putExtra("ct", ct); //色温
            data.putExtra("mod", sceneMod); //是否更改过状态
            // Result code 3 carries the final state back to the list entry at pos. For a device
            // found on neither gateway no result is set.
            setResult(3, data);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Renaming needs deviceName to be non-null, because its length places the cursor.
        if (id == R.id.menu_device_edit) {
            View view = View.inflate(this, R.layout.dialog_edit, null);
            final EditText edtName = view.findViewById(R.id.edit_text);
            edtName.setText(deviceName);
            edtName.setSelection(deviceName.length()); //光标移动到末尾
            new AlertDialog.Builder(this)
                    .setTitle(R.string.edit_device)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User type 3 is refused outright; every other type passes this check.
                            if (APP.userType == 3) {
                                Toast.makeText(TemperatureLightActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The title changes before the gateway check below, so a denied
                            // gateway rename still shows the new name on screen. A bridge light is
                            // renamed only on screen, and the name is returned on back.
                            deviceName = edtName.getText().toString();
                            tvName.setText(deviceName);

                            if (fbLight != null) {
                                if (APP.fbGwid < 0) {
                                    Toast.makeText(TemperatureLightActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The name is sent as UTF-8 bytes; an encoding or send
                                            // failure is only printed.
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
        }else if (id == R.id.menu_device_delete) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_device_title)
                    .setMessage(R.string.delete_device_hint)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only user type 1 may delete; for a bridge light, confirming does
                            // nothing further.
                            if (APP.userType != 1) {
                                Toast.makeText(TemperatureLightActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (fbLight != null) {
                                if (APP.fbGwid < 0) {
                                    Toast.makeText(TemperatureLightActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delete is sent on a worker thread, and the activity
                                        // finishes right away without waiting for it.
                                        app.getSerial().deleteDevice(fbLight);
                                    }
                                }).start();
                                Intent data = new Intent();
                                data.putExtra("pos", pos); //列表位置
                                data.putExtra("uid", fbLight.getUId()); //设备id
                                // Gateway type 2 is the same value as the dtype extra that selects
                                // a gateway device in onCreate.
                                data.putExtra("gwtype", 2); //网关类型
                                setResult(4, data);
                                TemperatureLightActivity.this.finish();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies device callback broadcasts from the gateway to this screen's fields and widgets; it
     * is registered only between onResume and onPause.
     */
    public class LightReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only gateway devices report through this broadcast, so a bridge light or a missing
            // device ignores it.
            if (fbLight == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.feibi.devicecallback".equals(action)) {
                int uid;
                int state;
                int level;
                int colorTemp;
                int command = intent.getIntExtra("action", -1);
                // Each case acts only when the reported uid matches this device's uid and editMode
                // is off.
                switch (command) {
                    case Constant.SWITCH_STATE: //开关
                        uid = intent.getIntExtra("exter_uid", -1);
                        if (!editMode && uid == fbLight.getUId()) {
                            state = intent.getIntExtra("exter_state", -1);
                            // Any non-zero state counts as on, including the -1 used when the
                            // extra is missing.
                            sw = state == 0 ? false : true;
                            btnSwitch.setChecked(sw);
                        }
                        break;
                    case Constant.BRIGHTNESS: //亮度
                        uid = intent.getIntExtra("exter_uid", -1);
                        if (!editMode && uid == fbLight.getUId()) {
                            level = intent.getIntExtra("exter_level", -1);
                            // The level arrives on the 0-255 scale: 255 becomes 100.0%, and 64
                            // becomes about 25.1%.
                            bri = level;
                            float progress = bri * 100.0f / 255;
                            seekBri.setProgress(progress);
                            // The percent is also stored on the shared device object, so other
                            // screens that read it see the reported level.
                            fbLight.setBrightness(progress);
                        }
                        break;
                    case Constant.TEMPERATURE: //色温
                        uid = intent.getIntExtra("exter_uid", -1);
                        if (!editMode && uid == fbLight.getUId()) {
                            colorTemp = intent.getIntExtra("exter_ct", -1);
                            // Only the field changes; the picker widget keeps its position, but
                            // the new value is returned on back.
                            ct = colorTemp;
                        }
                        break;
                }
            }
        }
    }
}
