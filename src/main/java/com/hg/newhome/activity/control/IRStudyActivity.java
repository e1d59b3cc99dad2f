/*
 * Lists the infrared keys learned for one device, loaded from a server, and lets the user send,
 * delete and learn keys over the device's serial link. onCreate reads the device and checksum
 * inputs from the launching intent and starts a thread that fills keyList and tracks maxKey; the
 * handler then refreshes the adapter on the main thread. Learning raises maxKey, sends a frame and
 * waits for IRReceiver, which on success asks for a name, adds the entry and saves it to the
 * server. The receiver is registered only between onResume and onPause, and the back press returns
 * maxKey, key and mod with result code 2.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.IRKeyListAdapter;
import com.hg.newhome.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IRStudyActivity extends AppCompatActivity {
    /**
     * The select query is keyed by gateway user, device uid and htype 5, delete by the entry's
     * hid, and save by name, keyNum, gateway user and uid; each also sends the operator token.
     */
    private static final String URL_SELECT = "https://app.homecloud.example/smarthome/api/device/selInfrared";
    private static final String URL_DELETE = "https://app.homecloud.example/smarthome/api/device/delInfrared";
    private static final String URL_UPDATE = "https://app.homecloud.example/smarthome/api/device/saveInfrared";

    /**
     * Each map holds "id" (server hid), "name" and "key"; entries learned here get "id" only once
     * the save succeeds. The adapter is built over this same list.
     */
    private List<Map<String, Object>> keyList;
    private IRKeyListAdapter adapter;

    private APP app;
    private DeviceInfo fbDevice;
    private IRReceiver receiver;
    private TextView tvTitle;
    private String deviceName;
    private String version;
    /**
     * Added into every frame checksum together with a per-command constant and both key bytes.
     */
    private int verSum;
    /**
     * key is the last key sent by sendKey; maxKey is the highest key number known, and learning
     * uses maxKey + 1.
     */
    private int key, maxKey;
    /**
     * Becomes true once any key is sent, and is reported back on exit.
     */
    private boolean mod;

    /**
     * The Handler is created on the main thread, so background threads post here: 0 refreshes the
     * list, 1 and 2 show the save and delete failure toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.resetList(keyList);
                    break;
                case 1:
                    Toast.makeText(IRStudyActivity.this,
                            R.string.save_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(IRStudyActivity.this,
                            R.string.delete_fail,
                            Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // M and later get light status bar icons on white, Lollipop a half-transparent grey bar,
        // KitKat a translucent bar; older releases keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.argb(128, 128, 128, 128));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_custom);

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

        app = APP.getInstance();
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("name");
        // Missing extras default to key 0, sum 0 and uid -1.
        key = intent.getIntExtra("key", 0);
        version = intent.getStringExtra("version");
        verSum = intent.getIntExtra("sum", 0);
        int uid = intent.getIntExtra("uid", -1);
        fbDevice = app.getFbDevice(uid);

        tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(deviceName)) {
            tvTitle.setText(deviceName);
        }

        RecyclerView rvList = findViewById(R.id.rv_key);
        rvList.setLayoutManager(new GridLayoutManager(this, 3));
        keyList = new ArrayList<>();
        adapter = new IRKeyListAdapter(this, keyList);
        rvList.setAdapter(adapter);

        // Loads the saved keys off the main thread; a non-zero retCode or any exception leaves the
        // list empty with no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.w("febit", "查询");
                    String content = "gatUser=" + APP.fbGwUser +
                            "&uid=" + fbDevice.getUId() + "&htype=5"
                            + "&operatorToken=" + APP.operatorToken;
                    String result = Utils.getContent(URL_SELECT,
                            content);
                    Log.w("febit", "ir " + result);
                    JSONObject json = new JSONObject(result);
                    int retCode = json.getInt("retCode");
                    if (retCode == 0) {
                        JSONArray array = json.getJSONArray("infraredlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            int k = object.getInt("keyNum");
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", object.getInt("hid"));
                            map.put("name", object.getString("hname"));
                            map.put("key", k);
                            keyList.add(map);
                            // For saved keys 1, 4 and 2, maxKey ends at 4, so the next learn asks
                            // for key 5.
                            if (k > maxKey) maxKey = k;
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiver = new IRReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.feibi.devicecallback");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so replies arriving while paused are not seen.
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("max", maxKey);
        intent.putExtra("key", key);
        intent.putExtra("mod", mod);
        // Result code 2 carries the highest key, the last sent key and whether any key was sent.
        setResult(2, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.menu_add) {
            return super.onOptionsItemSelected(item);
        }
        // Kept in a field so IRReceiver can close it when the device answers.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ir_study)
                .setMessage(R.string.ir_hint_custom)
                .setNegativeButton(R.string.cancel, null)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: verSum 0x10 and maxKey rising from 0x0101 to 0x0102 give sum 0xA3,
                // keyCode "0201" and checksum (0xA3 + 0x02 + 0x01) & 0xFF = "A6".
                int sum = verSum + 0x93;
                maxKey++;
                // Key number is written low byte first, then high byte, each as two hex digits.
                String keyCode = String.format("%02X%02X",
                        maxKey & 0x0FF, maxKey >> 8);
                String checksum = String.format("%02X",
                        (sum + (maxKey & 0x0FF) + (maxKey >> 8)) & 0x0FF);
                app.getSerial().transmit(fbDevice,
                        "55550B" + version + "830005" + keyCode + checksum);
            }
        }).start();
        return true;
    }

    /**
     * Builds the same frame layout as learning, but with 820005 and checksum constant 0x92, and
     * records key and mod for the result.
     */
    public void sendKey(int key) {
        this.key = key;
        mod = true;
        StringBuilder cmd = new StringBuilder();
        cmd.append("55550B").append(version).append("820005");
        cmd.append(String.format("%02X%02X", key & 0x0FF, key >> 8))
                .append(String.format("%02X",
                        (verSum + 0x92 + (key & 0x0FF) + (key >> 8)) & 0x0FF));
        Log.w("febit", "红外控制 " + cmd.toString());
        app.getSerial().transmit(fbDevice, cmd.toString());
    }

    /**
     * The entry leaves the list before the server answers; if the server refuses, only a toast is
     * shown and the entry is not put back.
     */
    public void deleteKey(int position) {
        final Map<String, Object> map = keyList.get(position);
        keyList.remove(position);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For an entry whose save never set "id", unboxing throws, the catch skips the
                    // server call, and the device frame below is still sent.
                    String content = "hid=" + ((int) map.get("id"))
                            + "&operatorToken=" + APP.operatorToken;
                    String result = Utils.getContent(URL_DELETE,
                            content);
                    JSONObject json = new JSONObject(result);
                    int retCode = json.getInt("retCode");
                    if (retCode != 0) {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int k = (int) map.get("key");
                StringBuilder cmd = new StringBuilder();
                // Delete uses 850005 and checksum constant 0x95; the frame goes out whatever the
                // server replied.
                cmd.append("55550B").append(version).append("850005");
                cmd.append(String.format("%02X%02X", k & 0x0FF, k >> 8))
                        .append(String.format("%02X",
                                (verSum + 0x95 + (k & 0x0FF) + (k >> 8)) & 0x0FF));
                Log.w("febit", "红外自定义删除 " + cmd.toString());
                app.getSerial().transmit(fbDevice, cmd.toString());
            }
        }).start();
    }

    private AlertDialog dialog;

    class IRReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fbDevice == null) return;
            String action = intent.getAction();
            if ("com.feibi.devicecallback".equals(action)) {
                int cmd = intent.getIntExtra("action", -1);
                if (cmd == Constant.DOORLOCK_INFO) {
                    int addr = intent.getIntExtra("exter_uid", -1);
                    byte[] data = intent.getByteArrayExtra("data");
                    // Accepts only a frame from this device that is longer than 15 bytes, starts
                    // with the expected header bytes and carries 0x83 0x00 at bytes 10 and 11, the
                    // same opcode byte the learn frame uses.
                    if (addr == fbDevice.getUId() && data != null && data.length > 15 &&
                            data[0] == 0x10 && data[1] == 0x55 && data[2] == 0x55 &&
                            data[3] == 0x0c && data[10] == (byte) 0x83 && data[11] == 0x00) {
                        // Byte 15 is the status: 1 shows a failure toast, 0 prompts for a name, 2
                        // shows a storage-full toast; any other value shows nothing but still
                        // closes the prompt.
                        if (data[15] == 1) {
                            Toast.makeText(IRStudyActivity.this,
                                    "学习失败",
                                    Toast.LENGTH_SHORT).show();
                        } else if (data[15] == 0) {
                            Toast.makeText(IRStudyActivity.this,
                                    R.string.match_success,
                                    Toast.LENGTH_SHORT).show();
                            View view = View.inflate(IRStudyActivity.this,
                                    R.layout.dialog_edit, null);
                            final EditText et = view.findViewById(R.id.edit_text);
                            new AlertDialog.Builder(IRStudyActivity.this)
                                    .setTitle(R.string.input_device)
                                    .setView(view)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final String name = et.getText().toString();
                                            final Map<String, Object> map = new HashMap<>();
                                            map.put("name", name);
                                            // Uses the maxKey raised when learning started, so the
                                            // new entry gets the key the device just stored; an
                                            // empty name is accepted.
                                            map.put("key", maxKey);
                                            keyList.add(map);
                                            adapter.resetList(keyList);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Only the name is URL-encoded; the other fields are
                                                        // numbers or stored values.
                                                        String content = "hname=" + URLEncoder.encode(name, "utf-8")
                                                                + "&htype=5&keyNum=" + maxKey + "&gatUser=" + APP.fbGwUser
                                                                + "&uid=" + fbDevice.getUId()
                                                                + "&operatorToken=" + APP.operatorToken;
                                                        String result = Utils.getContent(URL_UPDATE,
                                                                content);
                                                        // log the request without the token
                                                        Log.w("febit", content.substring(0, content.indexOf("&operatorToken=")));
                                                        JSONObject json = new JSONObject(result);
                                                        Log.w("febit", "红外学习 " + result);
                                                        int retCode = json.getInt("retCode");
                                                        if (retCode != 0) {
                                                            handler.sendEmptyMessage(1);
                                                        } else {
                                                            // The server's hid is attached only on success; on
                                                            // failure the entry stays listed without an id.
                                                            map.put("id", json.getInt("hid"));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                    })
                                    .show();
                        } else if (data[15] == 2) {
                            Toast.makeText(IRStudyActivity.this,
                                    "存储空间已满",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Closes the learning prompt on any matching reply, whatever the status.
                        if (dialog != null) dialog.dismiss();
                    }
                }
            }
        }
    }

}
