/*
 * Turns a screen of remote-control buttons into infrared key frames and sends them over the app's
 * serial link to one device. onCreate styles the window and wires every button to one shared touch
 * listener. It also reads the device's position, name, type, uid, version, checksum seed and last
 * key from the launching Intent. On release, the listener maps the button to a key code, stores it
 * in key, sets mod and calls sendKey, which formats a hex string and passes it to the serial
 * transmitter with the device looked up by uid. onBackPressed hands pos, name, key, mod and type
 * back to the caller as result code 2.
 */
package com.hg.newhome.activity.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;

public class TelevisionActivity extends AppCompatActivity {
    /**
     * Index from the "pos" extra, -1 if absent; it is never read here, only echoed back in
     * onBackPressed so the caller can match the result to its entry.
     */
    private int pos;

    /**
     * Type from the "type" extra, default 0; a value of 1 hides the two custom button rows, and
     * the value is returned unchanged on back.
     */
    private int dtype;

    /**
     * Starts false and becomes true once a key is sent, so the caller can tell from the result
     * whether anything was pressed.
     */
    private boolean mod;

    private DeviceInfo fbDevice;
    private String deviceName;
    private String version;
    /**
     * Taken from the "sum" extra with default 0 and used only as the first term of the checksum in
     * sendKey.
     */
    private int verSum;
    /**
     * Holds the last sent key code; it starts from the "key" extra (default 0), so if no button is
     * pressed the caller gets its own value back.
     */
    private int key;
    private APP app;

    private Vibrator vibrator;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Android M and later get a white status bar with dark icons; Lollipop cannot darken the
        // icons, so it gets a half-transparent grey bar instead, and older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0x80808080);
        }
        setContentView(R.layout.activity_television);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Routes the toolbar's up arrow through onBackPressed so it returns the same result as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        app = APP.getInstance();
        tvTitle = findViewById(R.id.tv_title);
        // Every id in both arrays must exist in activity_television, otherwise findViewById
        // returns null and setting the listener throws; each id also needs a matching case in the
        // listener's switch to get its own key code.
        int[] ids = {R.id.btn_func, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5
                , R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_0, R.id.btn_return
                , R.id.btn_exit, R.id.btn_menu, R.id.btn_ok, R.id.btn_a, R.id.btn_b, R.id.btn_c
                , R.id.btn_d, R.id.btn_custom1, R.id.btn_custom2, R.id.btn_custom3, R.id.btn_custom4
                , R.id.btn_custom5, R.id.btn_custom6, R.id.btn_custom7, R.id.btn_custom8};
        Button[] buttons = new Button[ids.length];
        for (int i = 0; i < ids.length; i++) {
            buttons[i] = findViewById(ids[i]);
            buttons[i].setOnTouchListener(mOnTouchListener);
        }
        int[] ids2 = {R.id.btn_power, R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_vol_add
                , R.id.btn_vol_minus, R.id.btn_ch_next, R.id.btn_ch_prev, R.id.btn_mute, R.id.btn_back
                , R.id.btn_ff, R.id.btn_play, R.id.btn_rec, R.id.btn_pause, R.id.btn_stop};

        ImageButton[] iButtons = new ImageButton[ids2.length];
        for (int i = 0; i < ids2.length; i++) {
            iButtons[i] = findViewById(ids2[i]);
            iButtons[i].setOnTouchListener(mOnTouchListener);
        }

        Intent it = getIntent();
        pos = it.getIntExtra("pos", -1);
        deviceName = it.getStringExtra("name");
        dtype = it.getIntExtra("type", 0);
        int uid = it.getIntExtra("uid", -1);
        version = it.getStringExtra("version");
        verSum = it.getIntExtra("sum", 0);
        key = it.getIntExtra("key", 0);
        // When no device matches the uid (including the default -1), only an error is logged; the
        // screen still opens and later key presses still call transmit with a null device.
        fbDevice = APP.getInstance().getFbDevice(uid);
        if (fbDevice == null) Log.e("febit", "设备不存在 " + uid);
        if (deviceName != null) tvTitle.setText(deviceName);
        else tvTitle.setText(R.string.television);
        // Type 1 removes the custom button rows with GONE, so they take no space and cannot be
        // pressed.
        if (dtype == 1) {
            LinearLayout ly = findViewById(R.id.customa);
            ly.setVisibility(View.GONE);
            ly = findViewById(R.id.customb);
            ly.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        it.putExtra("pos", pos);
        it.putExtra("name", deviceName);
        it.putExtra("key", key);
        it.putExtra("mod", mod);
        it.putExtra("type", dtype);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would receive no data; callers tell this screen's result apart by result code 2.
        setResult(2, it);
        super.onBackPressed();
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener returns false for every action, so the button's own touch handling
            // still runs after it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Gives 50 ms of haptic feedback as soon as the finger touches, before any key
                    // is sent.
                    vibrator.vibrate(50);
                    break;
                case MotionEvent.ACTION_UP:
                    // The key is sent on ACTION_UP without checking where the finger was lifted,
                    // so sliding off a button and releasing still sends its code.
                    v.performClick();
                    int id = v.getId();
                    // Every registered button has a case here and all codes are below 0x100, so
                    // the high byte built in sendKey is 0. For example, btn_5 gives 0x07 and btn_0
                    // gives 0x0C, one past btn_9.
                    switch (id) {
                        case R.id.btn_func:
                            key = 2;
                            break;
                        case R.id.btn_1:
                            key = 0x003;
                            break;
                        case R.id.btn_2:
                            key = 0x004;
                            break;
                        case R.id.btn_3:
                            key = 0x005;
                            break;
                        case R.id.btn_4:
                            key = 0x006;
                            break;
                        case R.id.btn_5:
                            key = 0x007;
                            break;
                        case R.id.btn_6:
                            key = 0x008;
                            break;
                        case R.id.btn_7:
                            key = 0x009;
                            break;
                        case R.id.btn_8:
                            key = 0x00A;
                            break;
                        case R.id.btn_9:
                            key = 0x00B;
                            break;
                        case R.id.btn_0:
                            key = 0x00C;
                            break;
                        case R.id.btn_return:
                            key = 0x00D;
                            break;
                        case R.id.btn_exit:
                            key = 0x00E;
                            break;
                        case R.id.btn_menu:
                            key = 0x010;
                            break;
                        case R.id.btn_ok:
                            key = 0x017;
                            break;
                        case R.id.btn_power:
                            key = 0x01;
                            break;
                        case R.id.btn_up:
                            key = 0x13;
                            break;
                        case R.id.btn_down:
                            key = 0x14;
                            break;
                        case R.id.btn_left:
                            key = 0x15;
                            break;
                        case R.id.btn_right:
                            key = 0x16;
                            break;
                        case R.id.btn_vol_add:
                            key = 0x11;
                            break;
                        case R.id.btn_vol_minus:
                            key = 0x12;
                            break;
                        case R.id.btn_ch_next:
                            key = 0x18;
                            break;
                        case R.id.btn_ch_prev:
                            key = 0x19;
                            break;
                        case R.id.btn_mute:
                            key = 0x0F;
                            break;
                        case R.id.btn_back:
                            key = 0x1A;
                            break;
                        case R.id.btn_ff:
                            key = 0x1C;
                            break;
                        case R.id.btn_play:
                            key = 0x1B;
                            break;
                        case R.id.btn_rec:
                            key = 0x1D;
                            break;
                        case R.id.btn_pause:
                            key = 0x1E;
                            break;
                        case R.id.btn_stop:
                            key = 0x1F;
                            break;
                        case R.id.btn_a:
                            key = 0x20;
                            break;
                        case R.id.btn_b:
                            key = 0x21;
                            break;
                        case R.id.btn_c:
                            key = 0x22;
                            break;
                        case R.id.btn_d:
                            key = 0x23;
                            break;
                        case R.id.btn_custom1:
                            key = 0x24;
                            break;
                        case R.id.btn_custom2:
                            key = 0x25;
                            break;
                        case R.id.btn_custom3:
                            key = 0x26;
                            break;
                        case R.id.btn_custom4:
                            key = 0x27;
                            break;
                        case R.id.btn_custom5:
                            key = 0x28;
                            break;
                        case R.id.btn_custom6:
                            key = 0x29;
                            break;
                        case R.id.btn_custom7:
                            key = 0x2A;
                            break;
                        case R.id.btn_custom8:
                            key = 0x2B;
                            break;
                    }
                    // mod and key are updated before sending, so the values returned on back
                    // already reflect this press when sendKey runs.
                    mod = true;
                    sendKey(key);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // Builds the infrared frame: header, version, command, key low/high byte and a checksum byte.
    private void sendKey(int key) {
        // The fixed text is copied as is, and version is appended exactly as received in the
        // "version" extra, with no formatting.
        StringBuilder sb = new StringBuilder("55550B");
        sb.append(version).append("820002");
        // The low byte comes first, then the high byte, each as two uppercase hex digits; key 7
        // becomes "0700".
        sb.append(String.format("%02X%02X", key & 0xff, key >> 8));
        // The checksum adds verSum, 143 and both key bytes and keeps the low 8 bits. With verSum
        // 20 and key 7 the sum is 170, written "AA"; a sum of 300 would wrap to 44, written "2C".
        sb.append(String.format("%02X", (verSum + 143 + (key & 0xff) + (key >> 8)) & 0xff));
        Log.w("febit", "红外控制 " + sb.toString());
        // The frame goes to the serial object returned by APP, addressed to the fbDevice found in
        // onCreate.
        app.getSerial().transmit(fbDevice, sb.toString());
    }
}
