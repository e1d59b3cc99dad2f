/*
 * Lets the user pick one sensor or door-lock device as the trigger of a linkage, together with up
 * to two trigger conditions. The list is built from APP's device list, keeping only devices that
 * Utils.isSensorDoorlock accepts. If the launching intent carries a TaskDeviceAction, the row
 * whose fbId matches the action's uId is preselected and its conditions are preloaded. The
 * adapter's selection and the condition fields set through setCondition are returned to the caller
 * on Back.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.TaskDeviceAction;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.TaskDeviceAdapter;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备联动
 */
public class TaskDeviceActivity extends AppCompatActivity {

    private RecyclerView rvDevice;
    private TaskDeviceAdapter tdAdapter;
    private List<HGDevice> deviceList;
    private byte condition1, condition2;    // 触发条件1，触发条件2(为0则表示无效)
    private int data1, data2;               // 触发参数
    /**
     * uid is matched against each device's fbId to find the row to preselect.
     */
    private int devid, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏底色
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        setContentView(R.layout.activity_task_device);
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

        deviceList = new ArrayList<>();
        List<DeviceInfo> fbDevices = APP.getInstance().getFbDevices();
        for (DeviceInfo info: fbDevices) {  // 挑选出传感器的设备
            if (Utils.isSensorDoorlock(info.getDeviceId())) {
                int type = Utils.getFebitType(info);
                // A device counts as opened when its state is any non-zero value.
                boolean opened = false;
                if (info.getDeviceState() != 0) {
                    opened = true;
                }
                HGDevice dev = new HGDevice(info.getDeviceName(), type, info.getDeviceStatus(), opened);
                dev.setUniqueId(info.getIEEE());
                dev.setFbId(info.getUId());
                dev.setFbDeviceId(info.getDeviceId());
                deviceList.add(dev);
            }
        }

        rvDevice = findViewById(R.id.rv_device);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        rvDevice.setLayoutManager(layoutManager);
        // The adapter is created before the intent is read, so the selection and condition text
        // can be applied before it is attached at setAdapter.
        tdAdapter = new TaskDeviceAdapter(this, deviceList);

        Intent intent = getIntent();
        TaskDeviceAction action = (TaskDeviceAction) intent.getSerializableExtra("action");
        if (action != null) {
            uid = action.getuId();
            devid = action.getDeviceId();
            condition1 = action.getCondition1();
            condition2 = action.getCondition2();
            data1 = action.getData1();
            data2 = action.getData2();
            // The first device whose fbId matches uid is selected. If none matches, no row is
            // selected, but the action's conditions are still kept.
            for (int i = 0; i < deviceList.size(); i++) {
                HGDevice dev = deviceList.get(i);
                int fbId = dev.getFbId();
                if (uid == fbId) {
                    tdAdapter.setSelect(i);
                    String condition = intent.getStringExtra("condition");
                    tdAdapter.setCondition(condition);
                    break;
                }
            }
        }
        rvDevice.setAdapter(tdAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back always returns a result. A negative position is returned alone, without a device or
        // conditions.
        int pos = tdAdapter.getSelect();
        Intent result = new Intent();
        result.putExtra("pos", pos);
        if (pos >= 0) {
            HGDevice dev = deviceList.get(pos);
            result.putExtra("uid", dev.getFbId());
            // Conditions are put as byte extras, so the caller must read them with getByteExtra.
            // Data values are int extras.
            result.putExtra("condition1", condition1);
            result.putExtra("data1", data1);
            result.putExtra("condition2", condition2);
            result.putExtra("data2", data2);
        }
        // The result code is 3, not RESULT_OK, so the caller must check for 3.
        setResult(3, result);
        finish();
    }

    /**
     * 设置条件1
     */
    public void setCondition(byte condition, int data) {
        // Setting a single condition clears the second one to 0, which marks it as unused.
        condition1 = condition;
        data1 = data;
        condition2 = 0;
        data2 = 0;
    }

    /**
     * Replaces both conditions and their parameters at once. A condition2 of 0 still means there
     * is no second condition.
     */
    public void setCondition(byte condition1, int data1, byte condition2, int data2) {
        this.condition1 = condition1;
        this.data1 = data1;
        this.condition2 = condition2;
        this.data2 = data2;
    }
}
