/*
 * Shows the state of one lock device and lets the user open it, rename it or delete it. The device
 * comes from the "uid" extra through APP.getFbDevice. All serial calls run on new background
 * threads. State comes back two ways: the broadcast receiver updates the views while the screen is
 * resumed, and a one-time history query sent from onCreate reports battery through the Handler.
 * The controllable flag links the report side to the open button, and result codes 3 and 4 tell
 * the calling screen whether the device was kept, renamed or deleted.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.util.Utils;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能门锁
 */
public class DoorlockActivity extends AppCompatActivity {
    private APP app;
    private TextView tvTitle, tvControl, tvState, tvBattery;
    private LinearLayout llHistory;
    private Button btnOpen;
    private DeviceReceiver receiver;
    private DeviceInfo fbDevice;
    /**
     * Created again on every open attempt; the listener callbacks read this field to dismiss the
     * current dialog.
     */
    private PayPassDialog dialog;
    /**
     * Becomes true only when the receiver sees a controllability report of 1, and returns to false
     * on a report of 0 or when the 50-second timer fires. The receiver returns early when fbDevice
     * is null, so a true value also means fbDevice is set.
     */
    private boolean controllable;
    private String deviceName;

    /**
     * Created during construction on the main thread, so messages sent from background threads are
     * handled where views can be touched. what 0 shows the uncontrollable label after the timer,
     * and what 1 carries a battery percent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 门锁不可控
                case 0:
                    tvControl.setText(R.string.doorlock_uncontrollable);
                    tvControl.setTextColor(Color.RED);
                    break;
                
                case 1:
                    // msg.obj is the boxed Integer that the history thread computed.
                    int value = (int) msg.obj;
                    tvBattery.setText(value + "%");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so API 21–22 gets a
        // half-transparent grey bar behind the default light icons instead of white. Below 21
        // nothing is changed.
        if (Build.VERSION.SDK_INT >= 23) {
            // 透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // 透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= 19) {
        }
        setContentView(R.layout.activity_doorlock);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is blanked so that only tvTitle shows the device name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvTitle = findViewById(R.id.tv_title);
        tvControl = findViewById(R.id.tv_control);
        tvState = findViewById(R.id.tv_state);
        tvBattery = findViewById(R.id.tv_battery);
        llHistory = findViewById(R.id.ll_history);
        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative APP.fbGwid counts as no gateway permission here and in every other
                // action of this screen.
                if (APP.fbGwid < 0) {
                    Toast.makeText(DoorlockActivity.this, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (fbDevice == null) {
                    return;
                }

                Intent intent = new Intent(DoorlockActivity.this, HistoryActivity.class);
                intent.putExtra("title", getString(R.string.doorlock_history));
                intent.putExtra("uid", fbDevice.getUId());
                // This array and the label array below are read pairwise by index, so both must
                // keep the same length and order. Code 6 is also the type used for the battery
                // query in onCreate.
                intent.putExtra("item", new int[] { 8, 9, 4, 5, 6 });// 操作记录，报警记录，电压记录，低压报警记录，电量记录
                intent.putExtra("itemstr", new String[] { "操作记录", "报警记录", "电压记录", "低压报警记录", "电量记录" });
                startActivity(intent);
            }
        });

        btnOpen = findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无权限
                if (APP.fbGwid < 0) {
                    Toast.makeText(DoorlockActivity.this, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Without a recent report of 1, the password dialog is never created.
                if (!controllable) {
                    Toast.makeText(DoorlockActivity.this, R.string.uncontrollable_hint, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    showPswDialog();
                }
            }
        });

        app = APP.getInstance();
        Intent intent = getIntent();
        // A missing extra gives -1. If getFbDevice finds nothing, no query starts and the state
        // and battery views keep their layout text.
        int uid = intent.getIntExtra("uid", -1);
        deviceName = intent.getStringExtra("name");
        tvTitle.setText(deviceName);
        fbDevice = app.getFbDevice(uid);
        if (fbDevice == null) {
            Log.e("febit", "设备为null " + uid);
        } else {
            // 检查门锁是否可控
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.w("febit", "获取门锁状态");
                    // The answer comes back later as a SENSOR_DATA broadcast with cluster 0x0000
                    // and attribute 0x0012, which DeviceReceiver handles.
                    app.getSerial().GetControlableState(fbDevice);

                    // 获取电量记录，算出电量百分比
                    try {
                        // Asks for the single latest record (limit 1) of type 6 for this uid, with
                        // the gateway user and password in the JSON body.
                        String result = Utils.getContentJson("https://dev.fbeecloud.com/datahistory/",
                                "{\"userNo\":\"" + APP.fbGwUser + "\",\"userPass\":\"" + APP.fbGwPsw
                                        + "\",\"uid\":\"" + fbDevice.getUId() + "\",\"type\":"
                                        + 6 + ",\"limit\":1}");
                        Log.w("febit", result);
                        JSONObject json = new JSONObject(result);
                        // The "OK" check ignores case. Any other ErrorMsg, or an empty Value
                        // array, leaves the battery text unchanged.
                        if ("OK".equalsIgnoreCase(json.getString("ErrorMsg"))) {
                            JSONArray values = json.getJSONArray("Value");
                            if (values.length() > 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                // The stored value is halved with integer division, so a record of
                                // 150 shows "75%" and 151 also shows "75%".
                                msg.obj = (values.getInt(0)) / 2;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Network, JSON or missing-key failures are only printed, so the screen
                        // simply never shows a percentage.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so device
        // broadcasts only update the views while the screen is in front.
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
        // The toolbar arrow also comes here, so both ways back return code 3 with the current
        // name, which may have been edited. When the device was not found, no result is set.
        if (fbDevice != null) {
            Intent intent = new Intent();
            intent.putExtra("name", deviceName);
            intent.putExtra("devid", fbDevice.getDeviceId());
            setResult(3, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_device_edit:
                // 编辑设备
                View view = View.inflate(this, R.layout.dialog_edit, null);
                final EditText et = view.findViewById(R.id.edit_text);
                et.setText(deviceName);
                // Places the cursor after the current name so typing appends to it.
                et.setSelection(deviceName.length());

                new AlertDialog.Builder(this).setTitle(R.string.edit_device).setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User type 3 may not rename. This check runs before the device
                                // and gateway checks.
                                if (APP.userType == 3) {
                                    Toast.makeText(DoorlockActivity.this, R.string.save_fail_permission,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (fbDevice != null) {
                                    // 无权限
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(DoorlockActivity.this, R.string.save_fail_permission,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // The title changes at once, before and regardless of whether
                                    // the gateway accepts the new name. The name is sent as UTF-8
                                    // bytes.
                                    deviceName = et.getText().toString();
                                    tvTitle.setText(deviceName);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Log.w("febit", "设备名 " + deviceName);
                                                byte[] b = deviceName.getBytes("utf-8");
                                                app.getSerial().ChangeDeviceName(fbDevice, b);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;

            case R.id.menu_device_delete:
                // 删除设备
                new AlertDialog.Builder(this).setTitle(R.string.delete_device_title)
                        .setMessage(R.string.delete_device_hint)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // 非管理员用户无删除设备权限
                                if (APP.userType != 1) {
                                    Toast.makeText(DoorlockActivity.this, R.string.delete_fail_permission,
                                            Toast.LENGTH_SHORT).show();
                                    
                                } else if (fbDevice != null) {
                                    // 无权限
                                    if (APP.fbGwid < 0) {
                                        Toast.makeText(DoorlockActivity.this, R.string.delete_fail_permission,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            app.getSerial().deleteDevice(fbDevice);
                                        }
                                    }).start();
                                    
                                    // Result code 4 with the uid and gwtype 2 is set, and finish()
                                    // is called right after the delete thread starts, without
                                    // waiting for it. Because onBackPressed is skipped, code 3 is
                                    // not set on this path.
                                    Intent result = new Intent();
                                    result.putExtra("uid", fbDevice.getUId());
                                    result.putExtra("gwtype", 2);
                                    setResult(4, result);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** 显示输入密码提示框 **/
    private void showPswDialog() {
        // The listener is attached to the new dialog's pass view. Each of its three callbacks
        // dismisses the dialog first.
        dialog = new PayPassDialog(this);
        dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                // 密码加密
                dialog.dismiss();
                // The entered digits are turned into bytes with the default charset and passed
                // through Utils.encrypt before they leave the device.
                final byte[] psw = Utils.encrypt(passContent.getBytes());
                
                // 无权限
                if (APP.fbGwid < 0) {
                    Toast.makeText(DoorlockActivity.this, R.string.no_permission, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("febit", "设置门锁状态");
                            // fbDevice is not null here because the button only opens this dialog
                            // while controllable is true.
                            app.getSerial().setGatedoorState(fbDevice, 1, psw);
                        }
                    }).start();
                }
            }

            @Override
            public void onPayClose() {
                dialog.dismiss();
            }

            @Override
            public void onPayForget() {
                dialog.dismiss();
            }
        });
    }

    /**
     * An inner class, so it reads and writes the activity's fields directly. onReceive runs on the
     * main thread, which is why it can update the views without the Handler.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a device there is no uid to match the broadcast against.
            if (fbDevice == null) {
                return;
            }

            // Broadcasts for other devices use the same action, so only those whose "exter_uid"
            // equals this lock's uid are handled.
            if ("com.feibi.devicecallback".equals(intent.getAction())
                    && intent.getIntExtra("exter_uid", -1) == fbDevice.getUId()) {
                int action = intent.getIntExtra("action", -1);
                switch (action) {
                    // 属性上报
                    case Constant.SENSOR_DATA:
                        // The 0xffff defaults match none of the cluster and attribute pairs below,
                        // so a broadcast without these extras changes nothing.
                        char clusterId = intent.getCharExtra("clusid", (char) 0xffff);
                        char attrId = intent.getCharExtra("attrid", (char) 0xffff);
                        if (clusterId == (char) 0x0000 && attrId == (char) 0x0012) {
                            int data = intent.getIntExtra("data", -1);
                            // 0x00 = 门锁不可控，0x01 = 门锁可控
                            if (data == 0) {
                                controllable = false;
                                tvControl.setText(R.string.doorlock_uncontrollable);
                                tvControl.setTextColor(Color.RED);
                            } else if (data == 1) {
                                controllable = true;
                                tvControl.setText(R.string.doorlock_controllable);
                                tvControl.setTextColor(0xff008800);

                                // A report of 1 opens a 50-second window for the open button. Each
                                // report of 1 schedules its own reset, which later clears the flag
                                // and sends what 0 to restore the red label.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        controllable = false;
                                        handler.sendEmptyMessage(0);
                                    }
                                }, 50 * 1000);
                            }

                            // 查询具体门锁状态
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The lock state (arguments 0 and 1) and the lock time are
                                    // queried after every controllability report, including values
                                    // other than 0 and 1.
                                    app.getSerial().GetDoorLockState(fbDevice, (byte) 0);
                                    app.getSerial().GetDoorLockState(fbDevice, (byte) 1);
                                    app.getSerial().GetDoorLockTime(fbDevice);
                                }
                            }).start();
                        }

                        if (clusterId == (char) 0x0101 && attrId == (char) 0x0000) {
                            int data = intent.getIntExtra("data", -1);
                            // Codes other than 0x01, 0x02, 0x03 and 0x05, including 0x04 and the
                            // -1 default, leave the state text as it was.
                            switch (data) {
                                case 0x01:
                                    // 掉锁
                                    tvState.setText(R.string.doorlock_close);
                                    break;

                                case 0x02:
                                    // 开锁(立即开锁)
                                    tvState.setText(R.string.doorlock_open);
                                    break;

                                case 0x03:
                                    // 非法开锁
                                    tvState.setText(R.string.doorlock_illegal_open);
                                    break;

                                case 0x05:
                                    // 非法卡
                                    tvState.setText(R.string.doorlock_illegal_card);
                                    break;
                            }
                        }

                        // 电池电量报警
                        if (clusterId == (char) 0x0001 && attrId == (char) 0x0035) {
                            int data = intent.getIntExtra("data", -1);
                            // Values other than 0 and 1 leave the battery text as it was, which
                            // may still be the percentage from the history query.
                            if (data == 0) {
                                // 正常
                                tvBattery.setText(R.string.battery_normal);
                            } else if (data == 1) {
                                // 报警
                                tvBattery.setText(R.string.battery_alarm);
                            }
                        }
                        break;

                    // 命令反馈
                    case Constant.DOORLOCK_INFO:
                        byte[] data = intent.getByteArrayExtra("data");
                        // The reply must hold at least a type byte, a command byte and a status
                        // byte, which are read at indexes 0, 1 and 2.
                        if (data == null || data.length < 3) {
                            break;
                        }
                        int cmd = data[1];
                        // Only replies whose first byte is 0x02 are checked. Their third byte
                        // tells whether sending worked.
                        if (data[0] == 0x02) {
                            // 0 是发送成功，1 为发送失败
                            if (data[2] == 0) {
                                cmd = data[1];
                            } else if (data[2] == 1) {
                                // A failed send only shows a toast. Neither controllable nor the
                                // state text is changed.
                                Toast.makeText(DoorlockActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        }
    }
}
