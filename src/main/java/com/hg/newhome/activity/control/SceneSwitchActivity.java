/*
 * Shows a scene switch and the list of things it can be bound to: every known device with non-zero
 * hasSwitchable, plus each scene passed in by the caller. Both kinds go into one list of maps,
 * marked by "type" 1 or 2, which BindListAdapter renders together with the switch. onCreate then
 * asks the gateway for bind information on a worker thread. Bind broadcasts are fed into the
 * adapter by SwitchReceiver while the screen is in front. The options menu renames or deletes the
 * switch through APP's serial object.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.hg.newhome.adapter.BindListAdapter;
import com.hg.newhome.model.HGScene;
import com.hg.newhome.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fbSwitch is null when the uid is unknown. The receiver and both menu actions check it before
 * sending anything to the gateway.
 */
public class SceneSwitchActivity extends AppCompatActivity {
    private TextView tvTitle;
    private SwitchReceiver receiver;
    private DeviceInfo fbSwitch;
    private String deviceName;
    private int pos;
    private BindListAdapter blAdapter;
    private RecyclerView rvList;
    private APP app;
    /**
     * Every entry has name, type and icon. Devices (type 1) add "uid" and scenes (type 2) add
     * "sid", so readers must check type before picking the id key.
     */
    private List<Map<String,Object>> bindList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_switch);
        Window window = getWindow();
        // Marshmallow and later get a white bar with dark icons, since the light-status-bar flag
        // needs API 23. Lollipop gets a half-transparent grey bar, and KitKat a translucent bar
        // set by window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //设置标题栏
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
        rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        app = APP.getInstance();
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("name");
        pos = intent.getIntExtra("pos",-1);
        int uid = intent.getIntExtra("uid",-1);
        fbSwitch = app.getFbDevice(uid);
        tvTitle.setText(deviceName);
        bindList = new ArrayList<>();
        //设置绑定列表
        for (DeviceInfo info:app.getFbDevices()){
            if (info.hasSwitchable != 0) {
                Map<String ,Object> map = new HashMap<>();
                map.put("uid",info.getUId());
                map.put("name",info.getDeviceName());
                map.put("type",1);
                map.put("icon", Utils.getFebitType(info));
                bindList.add(map);
            }
        }
        // The caller must pass the scene list as a serializable List<HGScene>. The cast is
        // unchecked, and the loop below dereferences the list.
        @SuppressWarnings("unchecked")
        List<HGScene> scenes = (List<HGScene>) intent.getSerializableExtra("scene");
        for (HGScene scene:scenes){
            Map<String ,Object> map = new HashMap<>();
            map.put("sid",scene.getFbId());
            map.put("name",scene.getSceneName());
            map.put("type",2);
            map.put("icon",scene.getPicPath());
            bindList.add(map);
        }
        // The adapter also receives the switch; bind results for it are pushed in later by
        // SwitchReceiver.
        blAdapter = new BindListAdapter(this,bindList, fbSwitch);
        rvList.setAdapter(blAdapter);
        //读取被绑定信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The list's bind marks change only when SwitchReceiver,
                // registered from onResume, gets SCENE_BIND or DEVICE_BIND broadcasts.
                app.getSerial().getBindInfo();
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, unregistered in onPause, so bind broadcasts are handled
        // only while visible.
        receiver = new SwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.feibi.devicecallback");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // User type 3 may not rename, and a negative APP.fbGwid also stops the rename. When the
        // switch is null the title still changes locally, but nothing is sent to the gateway.
        if (id == R.id.menu_device_edit){
            //从对话框编辑设备名
            View view = View.inflate(this,R.layout.dialog_edit,null);
            final EditText et = view.findViewById(R.id.edit_text);
            et.setText(deviceName);
            et.setSelection(deviceName.length());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.edit_device)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (APP.userType == 3){
                                Toast.makeText(SceneSwitchActivity.this,R.string.save_fail_permission,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Copied into a final local so the worker thread sends exactly the
                            // text that was confirmed.
                            final String newName = et.getText().toString();
                            if (fbSwitch != null){
                                if (APP.fbGwid < 0){
                                    Toast.makeText(SceneSwitchActivity.this,R.string.save_fail_permission,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            byte[] bytes= newName.getBytes("utf-8");
                                            app.getSerial().ChangeDeviceName(fbSwitch,bytes);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            deviceName = newName;
                            tvTitle.setText(deviceName);
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .show();
        }else if (id == R.id.menu_device_delete){
            // Here the permission check runs inside the confirm handler, after the dialog is
            // shown. Only user type 1 may delete, and a negative APP.fbGwid blocks it too.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_device_title)
                    .setMessage(R.string.delete_switch_hint)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (APP.userType != 1){
                                Toast.makeText(SceneSwitchActivity.this,R.string.delete_fail_permission,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (fbSwitch != null){
                                if (APP.fbGwid < 0){
                                    Toast.makeText(SceneSwitchActivity.this,R.string.delete_fail_permission,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                //发送请求移除设备
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSerial().deleteDevice(fbSwitch);
                                    }
                                }).start();
                                Intent intent = new Intent();
                                intent.putExtra("uid",fbSwitch.getUId());
                                intent.putExtra("gwtype",2);
                                // Result code 4 with the uid and gwtype 2 goes back to the caller.
                                // The screen then closes while the delete request runs in the
                                // background.
                                setResult(4,intent);
                                finish();
                            }
                        }
                    }).setNegativeButton(R.string.cancel,null)
                    .show();
        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private class SwitchReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fbSwitch == null)
                return;
            String action = intent.getAction();
            if ("com.feibi.devicecallback".equals(action)){
                int nAction = intent.getIntExtra("action", -1);
                // Both cases filter on exter_uid, so bind reports for other switches are ignored.
                // The adapter redraws after each update.
                switch (nAction){
                    case Constant.SCENE_BIND://场景绑定
                        int uid = intent.getIntExtra("exter_uid", -1);
                        if (uid == fbSwitch.getUId()){
                            int sid = intent.getIntExtra("scene_id",-1);
                            // A missing scene_id is passed on as -1.
                            blAdapter.setBindScene(sid);
                            blAdapter.notifyDataSetChanged();
                        }
                        break;
                    case Constant.DEVICE_BIND://设备绑定
                        uid = intent.getIntExtra("exter_uid", -1);
                        if (uid == fbSwitch.getUId()){
                            // The bound devices' uids as an int array, handed to the adapter as
                            // is; it is null when the extra is absent.
                            int[] uids = intent.getIntArrayExtra("device_uid");
                            blAdapter.setBindDevice(uids);
                            blAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}
