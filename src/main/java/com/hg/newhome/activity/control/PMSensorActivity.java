/*
 * Shows the live readings of one air-quality sensor (temperature, humidity, PM2.5, PM1.0 and PM10)
 * and a coloured air-quality grade derived from PM2.5. onCreate looks the device up by the "uid"
 * extra and fills the views from the packed value cached on the DeviceInfo. A worker thread then
 * asks the cloud history service for the latest PM2.5, PM1.0 and PM10 and hands each string to the
 * handler, which updates the views on the main thread. While the screen is in front,
 * DeviceReceiver applies attribute reports for the same device. The options menu renames or
 * deletes the device through the serial object held by APP.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fbDevice stays null when the uid is unknown. The history click, the receiver, the network fetch
 * and both menu actions check it before use, so the screen then keeps the layout's defaults.
 */
public class PMSensorActivity extends AppCompatActivity {
    private TextView tvTitle;
    private TextView tvTemperature;
    private TextView tvHumidity;
    private TextView tvPm25;
    private TextView tvPm1;
    private TextView tvPm10;
    private TextView tvStatus;
    /**
     * Created anew in each onResume and unregistered in onPause, so one instance is registered at
     * a time.
     */
    private DeviceReceiver receiver;
    private String deviceName;
    private DeviceInfo fbDevice;
    private APP app;

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the activity, the
     * main thread, where views may be changed. msg.what picks the field: 0 is PM2.5, 1 is PM1.0
     * and 2 is PM10. msg.obj carries the value as the server's string.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String pm25 = (String) msg.obj;
                    tvPm25.setText(pm25);
                    // Only PM2.5 drives the status label. A value that does not parse as an int,
                    // such as "35.5", clears the label rather than leaving an older grade shown.
                    try {
                        int pmdata = Integer.parseInt(pm25);
                        setStatus(pmdata);
                    }catch (Exception e){
                        tvStatus.setText("");
                    }
                    break;
                case 1:
                    String pm1 = (String) msg.obj;
                    tvPm1.setText(pm1);
                    break;
                case 2:
                    String pm10 = (String) msg.obj;
                    tvPm10.setText(pm10);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // From Lollipop on, the layout is drawn under a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_pmsensor);
        //设置标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar ran just before.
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
        tvPm25 = findViewById(R.id.tv_pm25);
        tvPm1 = findViewById(R.id.tv_pm1);
        tvPm10 = findViewById(R.id.tv_pm10);
        tvStatus = findViewById(R.id.tv_status);
        LinearLayout llHistory = findViewById(R.id.ll_history);
        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a resolved device there is no uid to query, so the tap is ignored.
                if (fbDevice ==null)return;
                Intent intent = new Intent(PMSensorActivity.this,HistoryActivity.class);
                intent.putExtra("title",getString(R.string.alarm_history));
                intent.putExtra("uid",fbDevice.getUId());
                // item and itemstr are parallel arrays: each code is shown under the label at the
                // same index, e.g. 10 under PM2.5, 14 under PM1.0 and 15 under PM10. These are the
                // same type values that the network fetch below requests.
                intent.putExtra("item",new int[]{10,14,15,1,2});
                intent.putExtra("itemstr",new String[]{"PM2.5","PM1.0","PM10","温度记录","湿度记录"});
                startActivity(intent);
            }
        });
        app = APP.getInstance();
        Intent intent = getIntent();
        // Final because the worker thread below puts it into each request body.
        final int uid = intent.getIntExtra("uid",-1);
        deviceName = intent.getStringExtra("name");
        Log.w("febit",deviceName+","+uid);
        tvTitle.setText(deviceName);
        fbDevice = app.getFbDevice(uid);
        if (fbDevice != null){
            //读取历史数据
            int data = fbDevice.getSensordata();
            int humidity = (data&0xffff0000) >> 16;
            int temperature = data&0xFFFF;
            tvTemperature.setText(temperature / (float)100+"℃");
            tvHumidity.setText( humidity / (float)100+"%");
            //PM2.5
            int pm25 = data&0xff;
            tvPm25.setText(String.valueOf(pm25));
            //PM1
            int pm1 = (data&0xff00) >> 8;
            tvPm1.setText(String.valueOf(pm1));
            //PM10
            int pm10 = (data&0xff0000) >> 16;
            tvPm10.setText(String.valueOf(pm10));
            // Grades the label from the cached PM2.5 so it is filled before the network answers.
            setStatus(pm25);
            //从网络拉取数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The three requests run one after another on this thread and differ only in
                    // the type field (10, 14, 15) and in the handler code that gets the result.
                    // limit 1 asks for the latest value, and only the first entry of Value is
                    // used. A reply whose ErrorMsg is not OK (case-insensitive), or whose Value is
                    // empty, leaves that view as it is. Any exception ends the thread, so the
                    // remaining requests are not made.
                    try {
                        //PM2.5
                        String pm25Reply = Utils.getContentJson("https://dev.fbeecloud.com/datahistory/" ,"{\"userNo\":\"" + APP.fbGwUser + "\","
                                + "\"userPass\":\"" + APP.fbGwPsw + "\",\"uid\":\"" + uid + "\",\"type\":10,\"limit\":1}");
                        Log.w("febit",pm25Reply);
                        JSONObject pm25Json = new JSONObject(pm25Reply);
                        if ("OK".equalsIgnoreCase(pm25Json.getString("ErrorMsg"))){
                            JSONArray value = pm25Json.getJSONArray("Value");
                            if (value.length() > 0) {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = value.getString(0);
                                // The value goes through the handler because this worker thread
                                // must not touch the views.
                                handler.sendMessage(message);
                            }
                        }
                        //PM1
                        String pm1Reply = Utils.getContentJson("https://dev.fbeecloud.com/datahistory/" ,"{\"userNo\":\"" + APP.fbGwUser + "\","
                                + "\"userPass\":\"" + APP.fbGwPsw + "\",\"uid\":\"" + uid + "\",\"type\":14,\"limit\":1}");
                        JSONObject pm1Json = new JSONObject(pm1Reply);
                        if ("OK".equalsIgnoreCase(pm1Json.getString("ErrorMsg"))){
                            JSONArray value = pm1Json.getJSONArray("Value");
                            if (value.length() > 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = value.getString(0);
                                handler.sendMessage(message);
                            }
                        }
                        //PM10
                        String pm10Reply = Utils.getContentJson("https://dev.fbeecloud.com/datahistory/" ,"{\"userNo\":\"" + APP.fbGwUser + "\","
                                + "\"userPass\":\"" + APP.fbGwPsw + "\",\"uid\":\"" + uid + "\",\"type\":15,\"limit\":1}");
                        JSONObject pm10Json = new JSONObject(pm10Reply);
                        if ("OK".equalsIgnoreCase(pm10Json.getString("ErrorMsg"))){
                            JSONArray value = pm10Json.getJSONArray("Value");
                            if (value.length() > 0) {
                                Message message = new Message();
                                message.what = 2;
                                message.obj = value.getString(0);
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }else {
            Log.e("febit","设备为null "+uid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while visible, so reports that arrive while paused are not shown. The
        // cached and fetched values from onCreate cover the first display.
        receiver = new DeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.feibi.devicecallback");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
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
        switch (id){
            // The dialog is pre-filled with the current name, cursor at its end. On OK, user type
            // 3 is refused. Otherwise nothing happens unless the device is known and APP.fbGwid is
            // not negative; then the title changes at once and the name is sent off the main
            // thread.
            case R.id.menu_device_edit:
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
                                    Toast.makeText(PMSensorActivity.this,R.string.save_fail_permission,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (fbDevice != null){
                                    if (APP.fbGwid < 0){
                                        Toast.makeText(PMSensorActivity.this,R.string.save_fail_permission,Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    deviceName = et.getText().toString();
                                    tvTitle.setText(deviceName);
                                    //向网关发送指令编辑名称
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // UTF-8 keeps non-ASCII names such as Chinese
                                                // intact. The thread reads the field deviceName,
                                                // which already holds the new name.
                                                byte[] bytes= deviceName.getBytes("utf-8");
                                                app.getSerial().ChangeDeviceName(fbDevice,bytes);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .show();
                break;
            case R.id.menu_device_delete:
                // Only user type 1 may delete; this check runs before the confirmation dialog is
                // shown.
                if (APP.userType != 1){
                    Toast.makeText(this,R.string.delete_fail_permission,Toast.LENGTH_SHORT).show();
                    return true;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_device_title)
                        .setMessage(R.string.delete_device_hint)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fbDevice != null){
                                    if (APP.fbGwid < 0){
                                        Toast.makeText(PMSensorActivity.this,R.string.save_fail_permission,Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //发送请求移除设备
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The delete request runs in the background while the
                                            // screen closes at once, without waiting for its
                                            // outcome.
                                            app.getSerial().deleteDevice(fbDevice);
                                        }
                                    }).start();
                                    Intent intent = new Intent();
                                    intent.putExtra("uid",fbDevice.getUId());
                                    intent.putExtra("gwtype",2);
                                    // Result code 4 with the uid and gwtype 2 tells the caller
                                    // which device was removed.
                                    setResult(4,intent);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.cancel,null)
                        .show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Maps a PM2.5 reading to one of six grade strings and colours by strict greater-than tests
     * from the top down, so each bound belongs to the lower grade: 51 is good, 52 moderate, 101
     * light, 152 middle, 202 heavy and 301 severe. For example, 120 fails > 151 but passes > 100,
     * giving the light-pollution text in orange 0xffff9900.
     */
    private void setStatus(int pmdata){
        if (pmdata > 300){
            tvStatus.setTextColor(0xffaa0000);
            tvStatus.setText(R.string.air_severe_pollute);
        }else if (pmdata > 201){
            tvStatus.setTextColor(0xff990099);
            tvStatus.setText(R.string.air_heavy_pollute);
        }else if (pmdata > 151){
            tvStatus.setTextColor(0xffff0000);
            tvStatus.setText(R.string.air_mid_pollute);
        }else if (pmdata > 100){
            tvStatus.setTextColor(0xffff9900);
            tvStatus.setText(R.string.air_light_pollute);
        }else if (pmdata > 51){
            tvStatus.setTextColor(0xffeeee00);
            tvStatus.setText(R.string.air_moderate);
        }else {
            tvStatus.setTextColor(0xff00aa00);
            tvStatus.setText(R.string.air_good);
        }
    }

    /**
     * Applies live attribute reports only for this screen's device; other uids and other action
     * codes are ignored.
     */
    public class DeviceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fbDevice ==null)return;
            String action = intent.getAction();
            if ("com.feibi.devicecallback".equals(action)){
                int nAction = intent.getIntExtra("action", -1);
                int uid = intent.getIntExtra("exter_uid", -1);
                // 13: attribute report
                if (nAction == Constant.SENSOR_DATA
                        && uid == fbDevice.getUId()){
                    // getCharExtra yields a 16-bit char, and the mask turns it into an unsigned
                    // int. A missing extra becomes 0xFFFF, which matches none of the checks below.
                    int clusterid = intent.getCharExtra("clusid", (char) 0xFFFF) & 0xFFFF;
                    int attrid = intent.getCharExtra("attrid", (char) 0xFFFF) & 0xFFFF;
                    // One integer is scaled per attribute: PM values are shown as they are, while
                    // temperature and humidity are divided by 100, so 2350 shows 23.5℃.
                    int attributeValue = intent.getIntExtra("data", -1);
                    // Cluster 0x0411 carries the three PM values, told apart by attribute 0, 1 and
                    // 2. Only PM2.5 also regrades the status label.
                    if (clusterid == 0x0411 && attrid == 0x0000){//PM2.5
                        tvPm25.setText(String.valueOf(attributeValue));
                        setStatus(attributeValue);
                    }
                    if (clusterid == 0x0411 && attrid == 0x0001){//PM1
                        tvPm1.setText(String.valueOf(attributeValue));
                    }
                    if (clusterid == 0x0411 && attrid == 0x0002){//PM10
                        tvPm10.setText(String.valueOf(attributeValue));
                    }
                    if (clusterid == 0x0402 && attrid == 0x0000){//温度
                        tvTemperature.setText( attributeValue / (float)100+"℃");
                    }
                    if (clusterid == 0x0405 && attrid == 0x0000){//湿度
                        tvHumidity.setText( attributeValue / (float)100+"%");
                    }
                }
            }
        }
    }
}
