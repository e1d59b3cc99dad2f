/*
 * Edits or creates a room as a group on one gateway, from a checklist holding the switchable
 * ZigBee devices and the bridge lights. gtype 0 means a new room, 1 a bridge group and 2 a ZigBee
 * group. These are the same numbers that HGDevice uses for gateway type and that the adapter
 * returns as its selected gateway. On save, a ZigBee group is changed by direct Serial calls and
 * the page finishes at once. A bridge group is created, updated or deleted asynchronously, and
 * answer() stores the picture and finishes only on success. The picture stays local, in
 * SharedPreferences, and is written only after the change has gone through.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.Serial;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.adapter.AddRoomDevAdapter;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a room, a group of one gateway's devices with a name and a picture, or edits one. The rooms
 * page starts it to add a room (with "gateway" when both gateways are connected), or with the
 * room's "pos", "gtype", "gid" or "hid" and "gli", "name" and "pic" to edit it. Result 1 tells the
 * rooms page the rooms changed. A room's picture is kept in the preferences "rooms", by gateway type
 * and room name.
 */
public class AddRoomActivity extends AppCompatActivity {

    private EditText edtName;
    private LinearLayout llPics;
    private AddRoomDevAdapter adapter;
    /**
     * Devices of both gateways in display order; index i here is index i of the adapter's check
     * array, which save() reads back.
     */
    private List<HGDevice> deviceList = new ArrayList<>();
    /**
     * A name from R.array.room_pics, or null when none is given; with null, every picture is shown
     * faded.
     */
    private String pic;
    /**
     * The room's name when the page opened; keepPic removes the picture stored under it.
     */
    private String oldName;
    private int gtype;
    /**
     * The ZigBee group id, -1 when absent; it is cast to short for every Serial call.
     */
    private int gid;
    /**
     * The bridge group identifier, resolved through APP.getHueGroup for update and delete.
     */
    private String hid;
    private APP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room);
        app = APP.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_room);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        gtype = intent.getIntExtra("gtype", 0);
        gid = intent.getIntExtra("gid", -1);
        hid = intent.getStringExtra("hid");
        pic = intent.getStringExtra("pic");
        oldName = intent.getStringExtra("name");
        edtName = findViewById(R.id.edt_name);
        edtName.setText(oldName);

        llPics = findViewById(R.id.ll_pics);
        for (String name : getResources().getStringArray(R.array.room_pics)) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(Utils.getRoomIcon(name));
            // The tag carries the picture name; both the click handler and showPics compare it
            // with pic.
            iv.setTag(name);
            iv.setPadding(8, 8, 8, 8);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pic = (String) v.getTag();
                    showPics();
                }
            });
            llPics.addView(iv);
        }
        showPics();

        // The devices of the connected gateways that can be switched; a room's own are checked.
        if (APP.fbGwConnect) {
            for (DeviceInfo info : app.getFbDevices()) {
                // Devices reporting hasSwitchable 0 are left out of the list, so they cannot be
                // placed in a room here.
                if (info.hasSwitchable == 0) {
                    continue;
                }
                HGDevice device = new HGDevice(info.getDeviceName(), Utils.getFebitType(info), info.getDeviceStatus(), info.getDeviceState() != 0);
                device.setFbId(info.getUId());
                device.setGatewayType(2);
                deviceList.add(device);
            }
        }
        if (APP.hueGwConnect) {
            for (LightPoint light : app.getHueLights()) {
                HGDevice device = new HGDevice(light.getName(), DeviceType.COLOR_LIGHT, light.getLightState().isReachable() ? 1 : 0, light.getLightState().isOn());
                device.setHueId(light.getIdentifier());
                device.setGatewayType(1);
                deviceList.add(device);
            }
        }
        List<Integer> fbMembers = new ArrayList<>();
        if (gtype == 2) {
            // Members are queried from the gateway itself, not taken from the intent as the bridge
            // members are.
            for (DeviceInfo info : app.getSerial().getGroupDevices((short) gid)) {
                fbMembers.add(info.getUId());
            }
        }
        // This list must be present when gtype is 1, because it is then read for every bridge
        // light.
        List<String> hueMembers = intent.getStringArrayListExtra("gli");
        // Only devices of the room's own gateway can start checked. For example, editing ZigBee
        // group members {5} with the list [ZigBee 5, ZigBee 7, bridge light] gives [true, false,
        // false].
        boolean[] check = new boolean[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            HGDevice device = deviceList.get(i);
            if (gtype == 2 && device.getGatewayType() == 2) {
                check[i] = fbMembers.contains(device.getFbId());
            } else if (gtype == 1 && device.getGatewayType() == 1) {
                check[i] = hueMembers.contains(device.getHueId());
            }
        }
        adapter = new AddRoomDevAdapter(this, gtype, deviceList);
        adapter.setCheck(check);
        RecyclerView rvDevice = findViewById(R.id.rv_device);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        rvDevice.setAdapter(adapter);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        View btnDelete = findViewById(R.id.btn_delete);
        // The delete button appears only when an existing room is being edited.
        if (gtype != 0) {
            btnDelete.setVisibility(View.VISIBLE);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    /** The chosen picture is shown in full, the others faded. */
    private void showPics() {
        for (int i = 0; i < llPics.getChildCount(); i++) {
            View iv = llPics.getChildAt(i);
            iv.setAlpha(iv.getTag().equals(pic) ? 1f : 0.4f);
        }
    }

    private void save() {
        String name = edtName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.input_room_name, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean[] check = adapter.getCheck();
        // Only checked devices of the gateway selected in the adapter count; checks on the other
        // gateway's devices are ignored.
        int gw = adapter.getSelectGw();
        List<String> lights = new ArrayList<>();
        int num = 0;
        for (int i = 0; i < deviceList.size(); i++) {
            if (check[i] && deviceList.get(i).getGatewayType() == gw) {
                num++;
                // The light ids collected here are used only on the bridge path.
                lights.add(deviceList.get(i).getHueId());
            }
        }
        if (num == 0) {
            Toast.makeText(this, R.string.select_room_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (gw == 2) {
            // A negative gateway id stops the change and shows the no-permission message.
            if (APP.fbGwid < 0) {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                return;
            }
            Serial serial = app.getSerial();
            short id = (short) gid;
            // Any room that is not yet a ZigBee group, whether new or currently a bridge room,
            // needs a fresh id.
            if (gtype != 2) {
                // A new group takes the id after the gateway's highest.
                id = 1;
                // For example, existing groups 1 and 3 give id 4, and no groups gives 1; the
                // result is above every existing id.
                for (GroupInfo group : serial.getGroups()) {
                    if (group.getGroupId() >= id) {
                        id = (short) (group.getGroupId() + 1);
                    }
                }
            }
            // Membership is read before any change, so that only the differences are sent.
            List<DeviceInfo> members = serial.getGroupDevices(id);
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getGatewayType() != 2) {
                    continue;
                }
                DeviceInfo info = app.getFbDevice(deviceList.get(i).getFbId());
                // A checked non-member is added, carrying the name; an unchecked member is
                // removed; other devices cause no call.
                if (check[i] && !members.contains(info)) {
                    serial.addDeviceToGroup(info, id, bytes);
                } else if (!check[i] && members.contains(info)) {
                    serial.removeDeviceFromGroup(info, id);
                }
            }
            // The name is set after the membership changes, so renaming an existing group also
            // takes effect.
            serial.ChangeGroupName(id, bytes);
            // Neither step waits for a reply from the gateway, unlike the bridge path.
            keepPic(2, name);
            done();
        } else {
            // The bridge reply is asynchronous; the picture is stored and the page finishes only
            // once the bridge reports SUCCESS.
            BridgeResponseCallback callback = answer(name);
            // A bridge room is updated in place; anything else creates a new bridge group with the
            // checked lights.
            if (gtype == 1) {
                app.getBridge().updateGroup(app.getHueGroup(hid), name, lights, callback);
            } else {
                app.getBridge().createGroup(name, lights, callback);
            }
        }
    }

    private void delete() {
        if (gtype == 2) {
            if (APP.fbGwid < 0) {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                return;
            }
            app.getSerial().deleteGroup((short) gid);
            // Passing null only removes the picture stored under the old name.
            keepPic(2, null);
            done();
        } else {
            // Passing null to answer() means that on success only the picture entry is removed.
            app.getBridge().deleteGroup(app.getHueGroup(hid), answer(null));
        }
    }

    /** The bridge's answer: done, the picture kept under the room's name (none when deleted), or refused. */
    private BridgeResponseCallback answer(final String name) {
        return new BridgeResponseCallback() {
            @Override
            public void handleCallback(Bridge bridge, final ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                // The Toast, preference write and finish are run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (returnCode != ReturnCode.SUCCESS) {
                            Toast.makeText(AddRoomActivity.this, R.string.room_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        keepPic(1, name);
                        done();
                    }
                });
            }
        };
    }

    /** Keeps the picture under the room's new name, dropping the one under its old name. */
    private void keepPic(int type, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("rooms", MODE_PRIVATE).edit();
        // Keys take the form type:name; for example, the ZigBee room "Kitchen" uses "2:Kitchen".
        // Removing the old key means a rename does not leave the picture under the old name.
        editor.remove(type + ":" + oldName);
        if (name != null) {
            editor.putString(type + ":" + name, pic);
        }
        editor.apply();
    }

    private void done() {
        Intent intent = new Intent();
        // pos is echoed back so the rooms page can tell which room changed; it is -1 for a new
        // room.
        intent.putExtra("pos", getIntent().getIntExtra("pos", -1));
        // The result code is 1, which the rooms page reads as the rooms having changed.
        setResult(1, intent);
        finish();
    }
}
