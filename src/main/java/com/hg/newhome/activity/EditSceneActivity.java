/*
 * Edits one scene of either the gateway or the bridge, chosen by the "gateway" extra: 2 for the
 * gateway, anything else for the bridge. onCreate fills the fields from the intent, builds the
 * candidate device list from APP and marks which devices already belong to the scene. For the
 * gateway this happens asynchronously through one broadcast per device; for the bridge it comes
 * straight from the scene's light states. A device's new state comes back through
 * onActivityResult. save then pushes the membership changes to the gateway or bridge, stores the
 * music settings in MusicDB and closes with result 1.
 */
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
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.adapter.MusicListAdapter;
import com.hg.newhome.adapter.SceneDeviceAdapter;
import com.hg.newhome.database.MusicDB;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits a scene of the gateway (sid an int) or of the bridge (sid a String): its name, the devices in it and the state each takes there (set on
 * the device's control screen in edit mode), and its music from the built-in player's scene
 * channels with the timer, mode, duration and spoken texts. Saved on the gateway or bridge and in MusicDB,
 * it goes back to MainActivity (request code 4).
 */
public class EditSceneActivity extends AppCompatActivity {

    private EditText edtName, edtDuration, edtStts, edtEtts, edtTimerh, edtTimerm, edtMode;
    /**
     * Candidate devices in list order; index i here is also index i in sdAdapter's checked and
     * modified flags, and is the "pos" a device's control screen sends back.
     */
    private List<HGDevice> devices = new ArrayList<>();
    private SceneDeviceAdapter sdAdapter;
    private MusicListAdapter musicAdapter;
    /**
     * gateway selects the branch, sid is the gateway scene id, and dbid is the MusicDB row id, -1
     * until a row exists.
     */
    private int gateway, sid, pos, dbid;
    /**
     * The bridge scene being edited; it stays null in the gateway branch.
     */
    private Scene hueScene;

    // The gateway's report of each device of the scene: it is checked, with its state there.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other actions or other scene ids are ignored; each matching broadcast
            // carries the state of one device, identified by exter_uid.
            if (intent.getIntExtra("action", -1) != Constant.SCENE_DETAIL || intent.getIntExtra("scene_id", -1) != sid)
                return;
            int uid = intent.getIntExtra("exter_uid", -1);
            // There is no break, so every candidate with that gateway id is updated; only the
            // checked flag is set, not modified, so save will not send this state back.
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

        Intent intent = getIntent();
        pos = intent.getIntExtra("pos", -1);
        dbid = intent.getIntExtra("dbid", -1);
        edtName = findViewById(R.id.edt_name);
        edtDuration = findViewById(R.id.edt_duration);
        edtStts = findViewById(R.id.edt_stts);
        edtEtts = findViewById(R.id.edt_etts);
        edtTimerh = findViewById(R.id.edt_timerh);
        edtTimerm = findViewById(R.id.edt_timerm);
        edtMode = findViewById(R.id.edt_mode);
        edtName.setText(intent.getStringExtra("scenename"));
        edtDuration.setText(String.valueOf(intent.getIntExtra("duration", 0)));
        edtStts.setText(intent.getStringExtra("stts"));
        edtEtts.setText(intent.getStringExtra("etts"));
        edtTimerh.setText(String.valueOf(intent.getIntExtra("timerh", -1)));
        edtTimerm.setText(String.valueOf(intent.getIntExtra("timerm", -1)));
        edtMode.setText(String.valueOf(intent.getIntExtra("mode", 0)));

        // the devices of the scene's gateway that a scene can set
        gateway = intent.getIntExtra("gateway", 2);
        // The gateway's scene id arrives as an int extra, while the bridge's arrives as a String;
        // gateway devices with hasSwitchable 0 are left out.
        if (gateway == 2) {
            sid = intent.getIntExtra("sid", -1);
            for (DeviceInfo info : APP.getInstance().getFbDevices()) {
                if (info.hasSwitchable != 0) {
                    // The status and on/off come from the gateway's device info; any nonzero
                    // device state counts as on.
                    HGDevice dev = new HGDevice(info.getDeviceName(), Utils.getFebitType(info), info.getDeviceStatus(), info.getDeviceState() != 0);
                    dev.setFbId(info.getUId());
                    dev.setGatewayType(2);
                    devices.add(dev);
                }
            }
        } else {
            hueScene = APP.getInstance().getHueScene(intent.getStringExtra("sid"));
            for (LightPoint light : APP.getInstance().getHueLights()) {
                // Light types not matched below stay COLOR_LIGHT.
                int type = DeviceType.COLOR_LIGHT;
                if (light.getLightType() == LightType.COLOR_TEMPERATURE)
                    type = DeviceType.TEMPERATURE_LIGHT;
                else if (light.getLightType() == LightType.DIMMABLE)
                    type = DeviceType.DIMMABLE_LIGHT;
                else if (light.getLightType() == LightType.ON_OFF)
                    type = DeviceType.ONOFF_LIGHT;
                LightState state = light.getLightState();
                // A reachable light gets status 1, otherwise 0.
                HGDevice dev = new HGDevice(light.getName(), type, state.isReachable() ? 1 : 0, state.isOn());
                dev.setHueId(light.getIdentifier());
                dev.setGatewayType(1);
                devices.add(dev);
            }
        }
        RecyclerView rvDevice = findViewById(R.id.rv_device);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        sdAdapter = new SceneDeviceAdapter(this, gateway, devices);
        rvDevice.setAdapter(sdAdapter);

        RecyclerView rvMusic = findViewById(R.id.rv_music);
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

        // The receiver is registered before the detail request is sent, so replies that come
        // straight back are still received.
        if (gateway == 2) {
            registerReceiver(receiver, new IntentFilter("com.feibi.devicecallback"));
            APP.getInstance().getSerial().getSceneDetail((short) sid);
        } else {
            // the bridge's lights in the scene
            Map<String, LightState> states = hueScene.getLightStates();
            // Bridge membership is known at once: a light is checked exactly when the scene holds
            // a state for its id.
            for (int i = 0; i < devices.size(); i++) {
                sdAdapter.setCheck(i, states.containsKey(devices.get(i).getHueId()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; the bridge branch never registers the receiver.
        if (gateway == 2)
            unregisterReceiver(receiver);
    }

    /** 1: a device's state in the scene, from its control screen in edit mode (result 3). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 3 carries an edited state; any other result, such as backing
        // out, leaves the device as it was.
        if (requestCode == 1 && resultCode == 3) {
            int i = data.getIntExtra("pos", -1);
            byte sw = (byte) data.getIntExtra("sw", 0);
            int bri = data.getIntExtra("bri", -1);
            byte[] state;
            // The state's layout depends on which extras came back: switch, brightness, then two
            // colour bytes. Colour temperature wins if both ct and hue are present.
            if (data.hasExtra("ct")) {
                int ct = data.getIntExtra("ct", 0);
                // ct goes low byte first: ct 370 (0x0172) packs as 0x72, 0x01. Brightness keeps
                // only its low 8 bits.
                state = new byte[]{sw, (byte) bri, (byte) ct, (byte) (ct >> 8)};
            } else if (data.hasExtra("hue")) {
                state = new byte[]{sw, (byte) bri, (byte) data.getIntExtra("hue", 0), (byte) data.getIntExtra("sat", 0)};
            } else if (bri >= 0) {
                // When bri is missing it reads -1, so the state is the switch byte alone.
                state = new byte[]{sw, (byte) bri};
            } else {
                state = new byte[]{sw};
            }
            devices.get(i).setExtraData(state);
            sdAdapter.setCheck(i, true);
            // Marked modified so that save sends this state; the checked flag alone would leave
            // the device as it was.
            sdAdapter.setMod(i, true);
            sdAdapter.notifyDataSetChanged();
        }
    }

    /** A number field's value; an emptied field is 0. */
    private static int number(EditText edt) {
        String text = edt.getText().toString();
        // Only an empty field is mapped to 0; any other text is parsed as a decimal int, so "07"
        // gives 7.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /** The devices changed or left out go to the gateway, the music to MusicDB. */
    private void save() {
        final String name = edtName.getText().toString();
        final String musicId = musicAdapter.getSelect();
        int duration = number(edtDuration);
        int timerh = number(edtTimerh);
        int timerm = number(edtTimerm);
        int mode = number(edtMode);
        String stts = edtStts.getText().toString();
        String etts = edtEtts.getText().toString();
        if (gateway == 2) {
            // Each device falls into one of three cases: checked and modified is added with its
            // new state, unchecked is removed, and checked but unmodified is left untouched.
            for (int i = 0; i < devices.size(); i++) {
                DeviceInfo info = APP.getInstance().getFbDevice(devices.get(i).getFbId());
                if (sdAdapter.getCheck(i) && sdAdapter.getMod(i))
                    APP.getInstance().getSerial().addSceneDevice((short) sid, info, (byte[]) devices.get(i).getExtraData());
                else if (!sdAdapter.getCheck(i))
                    APP.getInstance().getSerial().removeSceneDevice((short) sid, info);
            }
            // The new name is sent as UTF-8 bytes after the device changes.
            APP.getInstance().getSerial().ChangeSceneName((short) sid, name.getBytes(StandardCharsets.UTF_8));
        } else {
            // a bridge light edited shows the state it is to have in the scene
            Map<String, LightState> states = hueScene.getLightStates();
            for (int i = 0; i < devices.size(); i++) {
                String lid = devices.get(i).getHueId();
                // Uses the same three cases as the gateway branch, applied to the scene's own
                // state map, which is then sent whole.
                if (sdAdapter.getCheck(i) && sdAdapter.getMod(i))
                    states.put(lid, APP.getInstance().getHueLight(lid).getLightState());
                else if (!sdAdapter.getCheck(i))
                    states.remove(lid);
            }
            // The name and states go to the bridge in one update over the local connection; null
            // is passed where a callback could go.
            hueScene.update(name, states, BridgeConnectionType.LOCAL, null);
        }

        MusicDB db = new MusicDB(this);
        String gwid = getIntent().getStringExtra("gwid");
        // An existing row is updated in place; without one, a row is inserted keyed by gwid and
        // scene, using the int sid for the gateway or the bridge scene's identifier string.
        if (dbid >= 0) {
            db.update(dbid, musicId, timerh, timerm, mode, duration, stts, etts);
        } else {
            Cursor c;
            if (gateway == 2) {
                db.insert(gwid, sid, musicId, timerh, timerm, mode, duration, stts, etts);
                // Queried right after the insert to learn the new row's id.
                c = db.query(gwid, sid);
            } else {
                db.insert(gwid, hueScene.getIdentifier(), musicId, timerh, timerm, mode, duration, stts, etts);
                c = db.query(gwid, hueScene.getIdentifier());
            }
            // dbid stays -1 if the query finds no row.
            if (c.moveToFirst())
                dbid = c.getInt(c.getColumnIndexOrThrow("id"));
            c.close();
        }
        db.close();

        // Result 1 tells the caller the scene was saved.
        setResult(1);
        finish();
    }
}
