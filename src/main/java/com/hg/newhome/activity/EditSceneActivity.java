package com.hg.newhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.MusicListAdapter;
import com.hg.newhome.adapter.SceneDeviceAdapter;
import com.hg.newhome.database.MusicDB;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a scene of the gateway: its name, the devices in it and the state each takes there (set on
 * the device's control screen in edit mode), and its music from the built-in player's scene
 * channels with the timer, mode, duration and spoken texts. Saved on the gateway and in MusicDB,
 * it goes back to MainActivity (request code 4).
 */
public class EditSceneActivity extends AppCompatActivity {

    private EditText edtName, edtDuration, edtStts, edtEtts, edtTimerh, edtTimerm, edtMode;
    private List<HGDevice> devices = new ArrayList<>();
    private SceneDeviceAdapter sdAdapter;
    private MusicListAdapter musicAdapter;
    private int sid, pos, dbid;

    // The gateway's report of each device of the scene: it is checked, with its state there.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("action", -1) != Constant.SCENE_DETAIL || intent.getIntExtra("scene_id", -1) != sid)
                return;
            int uid = intent.getIntExtra("exter_uid", -1);
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getFbId() == uid) {
                    devices.get(i).setExtraData(intent.getByteArrayExtra("data"));
                    sdAdapter.setCheck(i, true);
                    sdAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        sid = intent.getIntExtra("sid", -1);
        pos = intent.getIntExtra("pos", -1);
        dbid = intent.getIntExtra("dbid", -1);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtDuration = (EditText) findViewById(R.id.edt_duration);
        edtStts = (EditText) findViewById(R.id.edt_stts);
        edtEtts = (EditText) findViewById(R.id.edt_etts);
        edtTimerh = (EditText) findViewById(R.id.edt_timerh);
        edtTimerm = (EditText) findViewById(R.id.edt_timerm);
        edtMode = (EditText) findViewById(R.id.edt_mode);
        edtName.setText(intent.getStringExtra("scenename"));
        edtDuration.setText(String.valueOf(intent.getIntExtra("duration", 0)));
        edtStts.setText(intent.getStringExtra("stts"));
        edtEtts.setText(intent.getStringExtra("etts"));
        edtTimerh.setText(String.valueOf(intent.getIntExtra("timerh", -1)));
        edtTimerm.setText(String.valueOf(intent.getIntExtra("timerm", -1)));
        edtMode.setText(String.valueOf(intent.getIntExtra("mode", 0)));

        // the devices of the scene's gateway that a scene can set
        for (DeviceInfo info : APP.getInstance().getFbDevices()) {
            if (info.hasSwitchable != 0) {
                HGDevice dev = new HGDevice(info.getDeviceName(), Utils.getFebitType(info), info.getDeviceStatus(), info.getDeviceState() != 0);
                dev.setFbId(info.getUId());
                dev.setGatewayType(2);
                devices.add(dev);
            }
        }
        RecyclerView rvDevice = (RecyclerView) findViewById(R.id.rv_device);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        sdAdapter = new SceneDeviceAdapter(this, 2, devices);
        rvDevice.setAdapter(sdAdapter);

        RecyclerView rvMusic = (RecyclerView) findViewById(R.id.rv_music);
        rvMusic.setLayoutManager(new LinearLayoutManager(this));
        musicAdapter = new MusicListAdapter(this, APP.getSceneMusic());
        musicAdapter.setSelect(intent.getStringExtra("musicid"));
        rvMusic.setAdapter(musicAdapter);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        registerReceiver(receiver, new IntentFilter("com.feibi.devicecallback"));
        APP.getInstance().getSerial().getSceneDetail((short) sid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /** 1: a device's state in the scene, from its control screen in edit mode (result 3). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 3) {
            int i = data.getIntExtra("pos", -1);
            byte sw = (byte) data.getIntExtra("sw", 0);
            int bri = data.getIntExtra("bri", -1);
            byte[] state;
            if (data.hasExtra("ct")) {
                int ct = data.getIntExtra("ct", 0);
                state = new byte[]{sw, (byte) bri, (byte) ct, (byte) (ct >> 8)};
            } else if (data.hasExtra("hue")) {
                state = new byte[]{sw, (byte) bri, (byte) data.getIntExtra("hue", 0), (byte) data.getIntExtra("sat", 0)};
            } else if (bri >= 0) {
                state = new byte[]{sw, (byte) bri};
            } else {
                state = new byte[]{sw};
            }
            devices.get(i).setExtraData(state);
            sdAdapter.setCheck(i, true);
            sdAdapter.setMod(i, true);
            sdAdapter.notifyDataSetChanged();
        }
    }

    /** The devices changed or left out go to the gateway, the music to MusicDB. */
    private void save() {
        final String name = edtName.getText().toString();
        final String musicId = musicAdapter.getSelect();
        int duration = Integer.parseInt(edtDuration.getText().toString());
        int timerh = Integer.parseInt(edtTimerh.getText().toString());
        int timerm = Integer.parseInt(edtTimerm.getText().toString());
        int mode = Integer.parseInt(edtMode.getText().toString());
        String stts = edtStts.getText().toString();
        String etts = edtEtts.getText().toString();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo info = APP.getInstance().getFbDevice(devices.get(i).getFbId());
            if (sdAdapter.getCheck(i) && sdAdapter.getMod(i))
                APP.getInstance().getSerial().addSceneDevice((short) sid, info, (byte[]) devices.get(i).getExtraData());
            else if (!sdAdapter.getCheck(i))
                APP.getInstance().getSerial().removeSceneDevice((short) sid, info);
        }
        APP.getInstance().getSerial().ChangeSceneName((short) sid, name.getBytes(StandardCharsets.UTF_8));

        MusicDB db = new MusicDB(this);
        if (dbid >= 0) {
            db.update(dbid, musicId, timerh, timerm, mode, duration, stts, etts);
        } else {
            db.insert(getIntent().getStringExtra("gwid"), sid, musicId, timerh, timerm, mode, duration, stts, etts);
            Cursor c = db.query(getIntent().getStringExtra("gwid"), sid);
            if (c.moveToFirst())
                dbid = c.getInt(c.getColumnIndexOrThrow("id"));
            c.close();
        }
        db.close();

        Intent result = new Intent();
        result.putExtra("pos", pos);
        result.putExtra("scenename", name);
        result.putExtra("dbid", dbid);
        result.putExtra("musicid", musicId);
        result.putExtra("duration", duration);
        result.putExtra("timerh", timerh);
        result.putExtra("timerm", timerm);
        result.putExtra("mode", mode);
        result.putExtra("stts", stts);
        result.putExtra("etts", etts);
        setResult(1, result);
        finish();
    }
}
