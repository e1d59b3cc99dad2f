/*
 * Edits or creates a gateway task. For an existing task, a detail request goes to the gateway in
 * onCreate and the broadcast replies fill in the fields. The pickers (time, scene, sensor) return
 * through onActivityResult and set the same fields. Task types are 1 for timer, 2 for scene and 3
 * for device, and save() sends the Serial call matching the current type. The page then waits for
 * the gateway's NEW_TASK broadcast before it finishes. The receiver lives from onCreate to
 * onDestroy, so replies still arrive while a picker is in front.
 */
package com.hg.newhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.TaskDeviceAction;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGScene;
import com.hg.newhome.util.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * A task of the gateway, new (taskid -1) or to change: its name, its trigger (a time on weekdays,
 * a scene run, a sensor's condition; the type of a new task is the trigger picked last) and the
 * scene it runs. Saved on the gateway, it goes back to MainActivity (request code 5) once the
 * gateway reports it.
 */
public class AddTaskActivity extends AppCompatActivity {

    private EditText edtName;
    private TextView tvTimer, tvTrigger, tvDevice, tvScene;
    private List<HGScene> sceneList;
    /**
     * taskId is -1 for a new task. taskType is 0 until a trigger is picked, and save() treats 0 as
     * incomplete.
     */
    private int taskId, taskType;
    /**
     * An hour of -1 means no time has been set, and that fails save(). mode is passed through as a
     * byte, unchanged.
     */
    private int hour = -1, min = -1, mode;              // timer task
    private int trigger = -1;                           // scene task: the scene whose run starts it
    /**
     * A uid of -1 means no sensor, which fails save() for a device task. Each condition pairs with
     * the data value of the same number.
     */
    private int uid = -1;                               // device task: the sensor and its conditions
    private byte condition1, condition2;
    private int data1, data2;
    /**
     * The gateway's own device action, handed to the sensor picker as its starting point; it is
     * null for a new task or after a new pick.
     */
    private TaskDeviceAction action;
    private String condition;                           // the conditions as the picker shows them
    private int sceneId = -1;                           // the scene the task runs
    /**
     * Set by save(); only while it is true does a NEW_TASK broadcast finish the page.
     */
    private boolean saving;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int act = intent.getIntExtra("action", -1);
            // Details for other tasks are dropped, for example a detail for task 7 while editing
            // task 4. NEW_TASK is let through, since the new task's id comes only from the
            // gateway.
            if (intent.getIntExtra("task_id", -1) != taskId && act != Constant.NEW_TASK)
                return;
            if (act == Constant.TIMER_TASK_DETAIL) {
                // Filling from a detail leaves taskType as the intent gave it.
                setTimer(intent.getIntExtra("hour", -1), intent.getIntExtra("min", -1), intent.getIntExtra("mode", 0));
            } else if (act == Constant.SCENE_TASK_DETAIL) {
                trigger = intent.getIntExtra("trigger_id", -1);
                tvTrigger.setText(sceneName(trigger));
            } else if (act == Constant.DEVICE_TASK_DETAIL) {
                action = (TaskDeviceAction) intent.getSerializableExtra("device_action");
                setDevice(action.getuId(), action.getCondition1(), action.getData1(), action.getCondition2(), action.getData2());
            } else if (act == Constant.NEW_TASK && saving) {
                // the gateway has kept the task
                Intent result = new Intent();
                result.putExtra("taskid", intent.getIntExtra("task_id", -1));
                result.putExtra("taskname", intent.getStringExtra("task_name"));
                result.putExtra("tasktype", intent.getIntExtra("task_type", 0));
                result.putExtra("able", intent.getBooleanExtra("task_able", true));
                // The result carries the id, name, type and enabled flag as the gateway reported
                // them, not as typed here.
                AddTaskActivity.this.setResult(1, result);
                finish();
                return;
            }
            // Any broadcast that passed the filter may carry the scene the task runs.
            if (intent.hasExtra("scene_id")) {
                sceneId = intent.getIntExtra("scene_id", -1);
                tvScene.setText(sceneName(sceneId));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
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

        edtName = findViewById(R.id.edt_name);
        tvTimer = findViewById(R.id.tv_timer);
        tvTrigger = findViewById(R.id.tv_trigger);
        tvDevice = findViewById(R.id.tv_device);
        tvScene = findViewById(R.id.tv_scene);

        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskid", -1);
        taskType = intent.getIntExtra("tasktype", 0);
        // Required: sceneName() iterates this list, and it is handed to the scene pickers.
        sceneList = (List<HGScene>) intent.getSerializableExtra("list");
        edtName.setText(intent.getStringExtra("taskname"));

        // a task keeps its type: only its own trigger is shown
        int[] rows = {R.id.rl_timer, R.id.rl_trigger, R.id.rl_device};
        // Row i is trigger type i + 1. For example, taskType 2 hides the timer and device rows,
        // while 0 shows all three.
        for (int i = 0; i < rows.length; i++) {
            if (taskType != 0 && taskType != i + 1)
                findViewById(rows[i]).setVisibility(View.GONE);
            findViewById(rows[i]).setOnClickListener(mOnClickListener);
        }
        findViewById(R.id.rl_scene).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Registered here rather than in onResume, so gateway replies sent while a picker is on
        // top still reach this page.
        registerReceiver(receiver, new IntentFilter("com.feibi.devicecallback"));
        // Only an existing task is loaded from the gateway.
        if (taskId >= 0)
            APP.getInstance().getSerial().getTaskDetail((short) taskId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    // request codes: 1 the time, 2 the scene whose run starts the task, 3 the sensor, 4 the scene it runs
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.rl_timer:
                    intent = new Intent(AddTaskActivity.this, TaskTimerActivity.class);
                    intent.putExtra("hour", hour);
                    intent.putExtra("min", min);
                    intent.putExtra("mode", mode);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.rl_trigger:
                case R.id.rl_scene:
                    intent = new Intent(AddTaskActivity.this, TaskSceneActivity.class);
                    intent.putExtra("list", (Serializable) sceneList);
                    // Both rows open the same picker; the request code, 2 or 4, tells
                    // onActivityResult which field the choice fills.
                    startActivityForResult(intent, view.getId() == R.id.rl_trigger ? 2 : 4);
                    break;
                case R.id.rl_device:
                    intent = new Intent(AddTaskActivity.this, TaskDeviceActivity.class);
                    intent.putExtra("action", action);
                    intent.putExtra("condition", condition);
                    startActivityForResult(intent, 3);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns no data and changes nothing.
        if (data == null)
            return;
        // Each branch requires a real choice, an hour or position of 0 or more. Values from other
        // trigger types stay in their fields, but save() reads only those of the current type.
        if (requestCode == 1 && data.getIntExtra("hour", -1) >= 0) {
            taskType = 1;
            setTimer(data.getIntExtra("hour", -1), data.getIntExtra("min", -1), data.getIntExtra("mode", 0));
        } else if (requestCode == 2 && data.getIntExtra("pos", -1) >= 0) {
            taskType = 2;
            trigger = data.getIntExtra("sid", -1);
            tvTrigger.setText(data.getStringExtra("name"));
        } else if (requestCode == 3 && data.getIntExtra("pos", -1) >= 0) {
            taskType = 3;
            // the picker's own choice, not the gateway's any more
            action = null;
            setDevice(data.getIntExtra("uid", -1), data.getByteExtra("condition1", (byte) 0), data.getIntExtra("data1", 0),
                    data.getByteExtra("condition2", (byte) 0), data.getIntExtra("data2", 0));
        } else if (requestCode == 4 && data.getIntExtra("pos", -1) >= 0) {
            sceneId = data.getIntExtra("sid", -1);
            tvScene.setText(data.getStringExtra("name"));
        }
    }

    private void setTimer(int h, int m, int week) {
        hour = h;
        min = m;
        mode = week;
        // The minutes are padded and the hour is not; for example, 7 and 5 show as "7:05".
        tvTimer.setText(h + ":" + String.format("%02d", m));
    }

    private void setDevice(int id, byte c1, int d1, byte c2, int d2) {
        uid = id;
        condition1 = c1;
        data1 = d1;
        condition2 = c2;
        data2 = d2;
        // This may be null for an unknown uid; the label then has no device name, and values are
        // shown raw.
        DeviceInfo info = APP.getInstance().getFbDevice(id);
        // a climate sensor's values: temperature and humidity in hundredths, shown as its picker shows them
        boolean climate = info != null && Utils.getFebitType(info) == DeviceType.HUMIDITY_TEMPERATURE;
        StringBuilder text = new StringBuilder();
        byte[] conditions = {c1, c2};
        int[] values = {d1, d2};
        // For example, a climate sensor with conditions 3/2550 and 1/6000 gives " >25.5℃ <60.0%".
        // A sensor of another type with condition 2 and data 1 gives " =1".
        for (int i = 0; i < 2; i++) {
            // 1 '<', 2 '=', 3 '>', 0 unused
            if (conditions[i] > 0) {
                // Codes 1 to 3 pick the character at index code - 1.
                text.append(' ').append("<=>".charAt(conditions[i] - 1));
                if (climate)
                    text.append(values[i] / 100f).append("℃%".charAt(i));
                else
                    text.append(values[i]);
            }
        }
        // Kept without the leading space and handed to the sensor picker as its text; the label
        // instead puts the device name first.
        condition = text.toString().trim();
        tvDevice.setText((info != null ? info.getDeviceName() : "") + text);
    }

    private String sceneName(int sid) {
        for (HGScene scene : sceneList) {
            // Matches on the gateway scene id; an id not in the list gives an empty name.
            if (scene.getFbId() == sid)
                return scene.getSceneName();
        }
        return "";
    }

    /** Sends the task to the gateway; a task needs its trigger and the scene it runs. */
    private void save() {
        String name = edtName.getText().toString();
        boolean set = false;
        // Each type needs its own trigger; a new task with nothing picked stays type 0 and fails.
        if (taskType == 1)
            set = hour >= 0;
        else if (taskType == 2)
            set = trigger >= 0;
        else if (taskType == 3)
            set = uid >= 0;
        if (!set || sceneId < 0) {
            Toast.makeText(this, R.string.task_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before sending, so the gateway's NEW_TASK reply finishes the page; until that reply
        // arrives, the page stays open.
        saving = true;
        if (taskType == 1)
            APP.getInstance().getSerial().setTimerTask((short) taskId, name, (byte) hour, (byte) min, (byte) mode, (short) sceneId);
        else if (taskType == 2)
            APP.getInstance().getSerial().setSceneTask((short) taskId, name, (short) trigger, (short) sceneId);
        else
            APP.getInstance().getSerial().setDeviceTask((short) taskId, name, APP.getInstance().getFbDevice(uid),
                    condition1, data1, condition2, data2, (short) sceneId);
    }
}
