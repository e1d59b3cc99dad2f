/*
 * Shows a device list under an "add device" header row and turns taps on it into gateway commands
 * or control screens. Row 0 is always the header, so adapter position p maps to data index p - 1
 * everywhere. Tapping a device row opens a control activity chosen by device type, with extras
 * that depend on whether the device sits on gateway type 1 (a Hue bridge light) or gateway type 2
 * (reached through APP's serial object and getFbDevice). A long press opens a rename/delete
 * dialog. The row's check box sends on/off to the gateway and updates the HGDevice in place. The
 * hosting MainActivity does the list bookkeeping when devices are renamed or deleted.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.AddDeviceActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.activity.control.AirConditionActivity;
import com.hg.newhome.activity.control.CurtainControlActivity;
import com.hg.newhome.activity.control.DimmableLightActivity;
import com.hg.newhome.activity.control.DoorlockActivity;
import com.hg.newhome.activity.control.HTSensorActivity;
import com.hg.newhome.activity.control.InfraredActivity;
import com.hg.newhome.activity.control.MattressActivity;
import com.hg.newhome.activity.control.MusicActivity;
import com.hg.newhome.activity.control.PMSensorActivity;
import com.hg.newhome.activity.control.RGBLightControlActivity;
import com.hg.newhome.activity.control.SceneSwitchActivity;
import com.hg.newhome.activity.control.SensorActivity;
import com.hg.newhome.activity.control.SwitchControlActivity;
import com.hg.newhome.activity.control.TemperatureLightActivity;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter over a header row plus one row per HGDevice. The header offset must be kept in
 * getItemCount, getItemViewType, onBindViewHolder and every listener's position arithmetic.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as MainActivity, not Context, because the listeners call its own methods:
     * startActivityForResult, getFbScene, setJdDevice, changeDeviceName, deleteFbDevice,
     * deleteDevice and deleteHueLight.
     */
    private MainActivity context;
    /**
     * Device list shared with the caller. The adapter edits items in place (setDeviceName,
     * setState) but never adds or removes entries itself. May be null, which getItemCount treats
     * as an empty list.
     */
    private List<HGDevice> data;
    /**
     * Cached application singleton. It supplies the gateway lookups (getFbDevice, getHueLight,
     * getBridge, getSerial) and the curtain reversal map.
     */
    private APP app;

    public DeviceListAdapter(MainActivity context, List<HGDevice> data) {
        this.context = context;
        this.data = data;
        app = APP.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is produced only for position 0 by getItemViewType, so this branch builds
        // the header and the else branch builds device rows.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_item_header, parent, false);
            HeadHolder headHolder = new HeadHolder(view);
            // The header needs no position lookup, so its listener ignores the holder and only
            // decides which AddDeviceActivity flow to start from the static connection flags.
            headHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With both gateways connected the user must pick one. The chosen list index
                    // becomes the "gateway" extra, so its meaning depends on the order of
                    // R.array.gateway_type.
                    if (APP.fbGwConnect && APP.hueGwConnect) {
                        new AlertDialog.Builder(context).setTitle(R.string.select_gateway).setItems(R.array.gateway_type,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(context, AddDeviceActivity.class);
                                        intent.putExtra("gateway", which);
                                        context.startActivityForResult(intent, 1);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    } else if (APP.fbGwConnect || APP.hueGwConnect) {
                        // Exactly one gateway is connected, so AddDeviceActivity starts without a
                        // "gateway" extra.
                        Intent intent = new Intent(context, AddDeviceActivity.class);
                        context.startActivityForResult(intent, 1);
                    } else {
                        // Neither gateway is connected, so nothing is started and only a toast is
                        // shown.
                        Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return headHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.device_type_item, parent, false);
            // Final so the listeners can capture it. They ask for getAdapterPosition at tap time
            // rather than capturing a position now, because this holder is recycled for other
            // rows.
            final ViewHolder holder = new ViewHolder(view);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the header offset; e.g. adapter position 3 is data index 2. A tap on
                    // a holder with no current position gives -2 here and is ignored by the check
                    // below.
                    int pos = holder.getAdapterPosition() - 1;
                    if (pos < 0) {
                        return;
                    }
                    HGDevice device = data.get(pos);
                    String name = device.getDeviceName();
                    int dtype = device.getDeviceType();
                    int gtype = device.getGatewayType();
                    boolean isOn = device.getState();
                    // Chooses the control screen by device type. A type without a case here does
                    // nothing on tap. Every screen except the mattress is started with request
                    // code 1, so the activity's result handler sees them all under one code.
                    switch (dtype) {
                        case DeviceType.THERMOSTAT:
                            Intent intAc = new Intent(context, AirConditionActivity.class);
                            intAc.putExtra("pos", pos);
                            intAc.putExtra("uid", device.getFbId());
                            // Passes the literal 2 as "type", unlike the other screens, which pass
                            // the device's own type.
                            intAc.putExtra("type", 2);
                            intAc.putExtra("name", name);
                            context.startActivityForResult(intAc, 1);
                            break;
                        case DeviceType.CURTAIN:
                        case DeviceType.CURTAIN_PUSHER:
                            Intent intent = new Intent(context, CurtainControlActivity.class);
                            intent.putExtra("pos", pos);
                            // The "uid" extra is added only for gateway type 2 devices; a curtain
                            // on another gateway gets no id extra at all.
                            if (device.getGatewayType() == 2) {
                                intent.putExtra("uid", device.getFbId());
                            }
                            intent.putExtra("name", name);
                            intent.putExtra("switch", isOn);
                            intent.putExtra("type", dtype);
                            context.startActivityForResult(intent, 1);
                            break;
                        case DeviceType.HUMAN_BODY:
                        case DeviceType.DOOR_SENSOR:
                        case DeviceType.WATER_SENSOR:
                        case DeviceType.SMOKE_SENSOR:
                        case DeviceType.CO_SENSOR:
                        case DeviceType.GAS_SENSOR:
                        case DeviceType.SOS:
                        case DeviceType.DEFENSE_REMOTE_CONTROL:
                        case DeviceType.SHAKE_SENSOR:
                            Intent intSensor = new Intent(context, SensorActivity.class);
                            intSensor.putExtra("pos", pos);
                            intSensor.putExtra("uid", device.getFbId());
                            intSensor.putExtra("name", name);
                            intSensor.putExtra("type", dtype);
                            context.startActivityForResult(intSensor, 1);
                            break;
                        case DeviceType.HUMIDITY_TEMPERATURE:
                            Intent intHTSensor = new Intent(context, HTSensorActivity.class);
                            intHTSensor.putExtra("pos", pos);
                            intHTSensor.putExtra("uid", device.getFbId());
                            intHTSensor.putExtra("name", name);
                            context.startActivityForResult(intHTSensor, 1);
                            break;
                        case DeviceType.ONOFF_LIGHT:
                        case DeviceType.SWITCH:
                            Intent intSwitch = new Intent(context, SwitchControlActivity.class);
                            intSwitch.putExtra("pos", pos);
                            intSwitch.putExtra("type", dtype);
                            // Devices on gateway 2 are identified by "uid" (their fb id) and
                            // devices on gateway 1 by "lid" (their Hue light id). For any other
                            // gateway type neither extra is sent.
                            if (device.getGatewayType() == 2) {
                                intSwitch.putExtra("uid", device.getFbId());
                            }
                            if (device.getGatewayType() == 1) {
                                intSwitch.putExtra("lid", device.getHueId());
                            }
                            // The "dtype" key carries the gateway type, while "type" above carries
                            // the device type.
                            intSwitch.putExtra("dtype", gtype);
                            intSwitch.putExtra("name", name);
                            intSwitch.putExtra("switch", isOn);
                            context.startActivityForResult(intSwitch, 1);
                            break;
                        case DeviceType.DIMMABLE_LIGHT:
                            Intent intLight = new Intent(context, DimmableLightActivity.class);
                            intLight.putExtra("pos", pos);
                            if (device.getGatewayType() == 2) {
                                intLight.putExtra("uid", device.getFbId());
                            }
                            if (device.getGatewayType() == 1) {
                                intLight.putExtra("lid", device.getHueId());
                            }
                            intLight.putExtra("dtype", gtype);
                            intLight.putExtra("name", name);
                            intLight.putExtra("switch", isOn);
                            context.startActivityForResult(intLight, 1);
                            break;
                        case DeviceType.TEMPERATURE_LIGHT:
                            Intent intTLight = new Intent(context, TemperatureLightActivity.class);
                            intTLight.putExtra("pos", pos);
                            if (device.getGatewayType() == 2) {
                                intTLight.putExtra("uid", device.getFbId());
                            }
                            if (device.getGatewayType() == 1) {
                                intTLight.putExtra("lid", device.getHueId());
                            }
                            intTLight.putExtra("dtype", gtype);
                            intTLight.putExtra("name", name);
                            intTLight.putExtra("switch", isOn);
                            context.startActivityForResult(intTLight, 1);
                            break;
                        case DeviceType.COLOR_LIGHT:
                            Intent intRLight = new Intent(context, RGBLightControlActivity.class);
                            intRLight.putExtra("pos", pos);
                            // Only the color light screen also receives the device's own id under
                            // "id".
                            intRLight.putExtra("id", device.getId());
                            if (device.getGatewayType() == 2) {
                                intRLight.putExtra("uid", device.getFbId());
                            }
                            if (device.getGatewayType() == 1) {
                                intRLight.putExtra("lid", device.getHueId());
                            }
                            intRLight.putExtra("dtype", gtype);
                            intRLight.putExtra("name", name);
                            intRLight.putExtra("switch", isOn);
                            context.startActivityForResult(intRLight, 1);
                            break;
                        case DeviceType.SOCKET:
                            // Sockets reuse the switch screen, which tells them apart by the
                            // "type" extra (SOCKET).
                            Intent intSwitch2 = new Intent(context, SwitchControlActivity.class);
                            intSwitch2.putExtra("pos", pos);
                            intSwitch2.putExtra("type", dtype);
                            if (device.getGatewayType() == 2) {
                                intSwitch2.putExtra("uid", device.getFbId());
                            }
                            if (device.getGatewayType() == 1) {
                                intSwitch2.putExtra("lid", device.getHueId());
                            }
                            intSwitch2.putExtra("dtype", gtype);
                            intSwitch2.putExtra("name", name);
                            intSwitch2.putExtra("switch", isOn);
                            context.startActivityForResult(intSwitch2, 1);
                            break;
                        case DeviceType.DOOR_LOCK:
                            Intent intDoorlock = new Intent(context, DoorlockActivity.class);
                            intDoorlock.putExtra("pos", pos);
                            intDoorlock.putExtra("uid", device.getFbId());
                            intDoorlock.putExtra("name", name);
                            context.startActivityForResult(intDoorlock, 1);
                            break;
                        case DeviceType.INFRARED:
                            Intent intIr = new Intent(context, InfraredActivity.class);
                            intIr.putExtra("pos", pos);
                            intIr.putExtra("uid", device.getFbId());
                            intIr.putExtra("name", name);
                            context.startActivityForResult(intIr, 1);
                            break;
                        case DeviceType.SCENE_SWITCH:
                            Intent intSceneS = new Intent(context, SceneSwitchActivity.class);
                            intSceneS.putExtra("pos", pos);
                            if (device.getGatewayType() == 2) {
                                intSceneS.putExtra("uid", device.getFbId());
                            }
                            intSceneS.putExtra("name", name);
                            // The activity's scene collection goes through the Intent as a
                            // Serializable. The cast succeeds only if the object getFbScene
                            // returns is serializable.
                            intSceneS.putExtra("scene", (Serializable) context.getFbScene());
                            context.startActivityForResult(intSceneS, 1);
                            break;
                        case DeviceType.PM_SENSOR:
                            Intent intSensorPm = new Intent(context, PMSensorActivity.class);
                            intSensorPm.putExtra("pos", pos);
                            intSensorPm.putExtra("uid", device.getFbId());
                            intSensorPm.putExtra("name", name);
                            context.startActivityForResult(intSensorPm, 1);
                            break;
                        case DeviceType.MUSIC:
                            // For music devices getExtraData must hold a JdDeviceInfo. It is
                            // handed to the activity through setJdDevice before MusicActivity
                            // starts, and no position or id extras are sent.
                            JdDeviceInfo jdDeviceInfo = (JdDeviceInfo) device.getExtraData();
                            context.setJdDevice(jdDeviceInfo);
                            Intent intMusic = new Intent(context, MusicActivity.class);
                            intMusic.putExtra("name", name);
                            context.startActivityForResult(intMusic, 1);
                            break;
                        case DeviceType.MATTRESS:
                            // Uses plain startActivity, so the activity's result handler gets no
                            // callback for this screen.
                            Intent intBed = new Intent(context, MattressActivity.class);
                            context.startActivity(intBed);
                            break;
                    }
                }
            });
            // A long press opens a rename dialog whose neutral button leads to a delete
            // confirmation. Both dialogs act on the HGDevice captured when the press happened.
            holder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition() - 1;
                    // Both bounds are checked, so a stale holder or a list that shrank while the
                    // holder was on screen cannot index outside data.
                    if (pos >= 0 && pos < data.size()) {
                        final HGDevice dev = data.get(pos);
                        int type = dev.getDeviceType();
                        // Music and mattress rows cannot be renamed or deleted here. Returning
                        // true still consumes the press, so no normal click follows it.
                        if (type == DeviceType.MUSIC || type == DeviceType.MATTRESS) {
                            return true;
                        }
                        final int gtype = dev.getGatewayType();
                        View view = View.inflate(context, R.layout.dialog_edit, null);
                        final EditText et = view.findViewById(R.id.edit_text);
                        String name = dev.getDeviceName();
                        et.setText(name);
                        // Puts the cursor after the current name. This is skipped for a null or
                        // empty name, which has no length to select.
                        if (!TextUtils.isEmpty(name)) {
                            et.setSelection(name.length());
                        }
                        TextView tvInfo = view.findViewById(R.id.text_info);
                        tvInfo.setText("ID: " + dev.getUniqueId());
                        new AlertDialog.Builder(context).setTitle(R.string.device_name).setView(view)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Users of type 3 may open the dialog but their rename is
                                        // refused. The delete path has its own, stricter check.
                                        if (APP.userType == 3) {
                                            Toast.makeText(context, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The text is read when OK is tapped, so it is whatever
                                        // the user left in the field, including an empty string.
                                        final String dname = et.getText().toString();
                                        if (gtype == 2) {
                                            // A negative fbGwid blocks renaming on gateway 2. The
                                            // method returns early, so the local name below is not
                                            // changed either.
                                            if (APP.fbGwid < 0) {
                                                Toast.makeText(context, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The serial rename and the activity update run on a
                                            // new thread. Any exception is only printed, and the
                                            // local name update below does not wait for this
                                            // thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceInfo fbd = app.getFbDevice(dev.getFbId());
                                                    try {
                                                        // The device name is sent as UTF-8 bytes, so a
                                                        // non-ASCII name needs more bytes than it has
                                                        // characters.
                                                        byte[] name = dname.getBytes("utf-8");
                                                        app.getSerial().ChangeDeviceName(fbd, name);
                                                        String ieee = fbd.getIEEE();
                                                        // Once the device call returns, the activity is told
                                                        // about the new name, keyed by the device's IEEE
                                                        // address.
                                                        context.changeDeviceName(ieee, dname);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        } else if (gtype == 1) {
                                            //设置名称
                                            LightPoint lp = app.getHueLight(dev.getHueId());
                                            // The Hue result is only logged. The local name below
                                            // is updated whether or not the bridge accepts it, or
                                            // has the light at all.
                                            if (lp != null) {
                                                // The light's existing configuration is edited and
                                                // sent back, so only the name changes and the other
                                                // configuration fields stay as they were.
                                                LightConfiguration config = lp.getLightConfiguration();
                                                config.setName(dname);
                                                lp.updateConfiguration(config, BridgeConnectionType.LOCAL, new BridgeResponseCallback() {
                                                    @Override
                                                    public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                                                        if (returnCode == ReturnCode.SUCCESS) {
                                                            Log.w("Hue", "修改成功");
                                                        } else {
                                                            Log.e("Hue", "修改失败");
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Runs for every gateway type that reached this point and
                                        // never waits for a gateway reply. The list shows the new
                                        // name at once, and notifyDataSetChanged redraws every
                                        // row.
                                        dev.setDeviceName(dname);
                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .setNeutralButton(R.string.delete_device, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion needs a second confirmation. The permission
                                        // check happens only after that confirmation, inside its
                                        // OK handler.
                                        new AlertDialog.Builder(context).setTitle(R.string.delete_device_title).
                                                setMessage(R.string.delete_device_hint).setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Only user type 1 may delete; every other user type
                                                        // gets a toast and nothing is removed.
                                                        if (APP.userType != 1) {
                                                            Toast.makeText(context, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        if (gtype == 2) {
                                                            // On gateway 2, deletion needs a non-negative fbGwid
                                                            // just as renaming does; otherwise the user sees a
                                                            // failure toast.
                                                            if (APP.fbGwid >= 0) {
                                                                context.deleteFbDevice(dev.getFbId());
                                                                // After removal from gateway 2, the activity also
                                                                // deletes the device by unique id, but only when the
                                                                // device has a non-negative id.
                                                                if (dev.getId() >= 0) {
                                                                    context.deleteDevice(dev.getUniqueId());
                                                                }
                                                            } else {
                                                                Toast.makeText(context, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else if (gtype == 1) {
                                                            //从hue中删除设备
                                                            final String lid = dev.getHueId();
                                                            // Hue deletion goes through the bridge and needs the
                                                            // LightPoint object. If getHueLight finds no light,
                                                            // nothing is deleted and no message is shown.
                                                            Bridge bridge = app.getBridge();
                                                            LightPoint lp = app.getHueLight(lid);
                                                            if (lp != null) {
                                                                bridge.deleteDevice(lp, new BridgeResponseCallback() {
                                                                    @Override
                                                                    public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                                                                        if (returnCode == ReturnCode.SUCCESS) {
                                                                            // The activity drops the light from its own data
                                                                            // only after the bridge reports success.
                                                                            context.deleteHueLight(lid);
                                                                        } else {
                                                                            // The failure toast is posted through runOnUiThread,
                                                                            // so it is shown on the main thread whatever thread
                                                                            // delivers the bridge callback.
                                                                            context.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Toast.makeText(context, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                        ).setNegativeButton(R.string.cancel, null).show();
                                    }
                                }).show().getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);

                    }
                    // Returning true consumes the long press, so the item's click listener does
                    // not also fire.
                    return true;
                }
            });
            holder.btSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same header offset as above: the device is at adapter position - 1, and a
                    // tap while the holder is laid out or removed (position -1) is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos < 1) {
                        return;
                    }
                    final HGDevice dev = data.get(pos - 1);
                    int gtype = dev.getGatewayType();
                    // A CheckBox toggles itself before its click listener runs, so isChecked is
                    // already the state the user asked for.
                    boolean isOn = holder.btSwitch.isChecked();
                    if (gtype == 2) {
                        if (APP.fbGwid < 0) {
                            Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
                            // Flips the box back to what it showed before the tap, since no
                            // command is sent.
                            holder.btSwitch.setChecked(!isOn);
                            return;
                        }
                        // If no gateway-2 device is found for this fb id, nothing is sent. The
                        // HGDevice state is still set at the end of this method.
                        DeviceInfo fbd = app.getFbDevice(dev.getFbId());
                        if (fbd != null) {
                            int devType = dev.getDeviceType();
                            // curtains marked as reversed in curtainMap use the inverted state
                            if (devType == DeviceType.CURTAIN || devType == DeviceType.CURTAIN_PUSHER) {
                                // The check needs both a map entry and the value 0x01. A curtain
                                // missing from the map, or with any other value, is sent the box's
                                // own state.
                                if (app.curtainMap.containsKey(dev.getFbId()) && app.curtainMap.get(dev.getFbId()) == 0x01) {
                                    isOn = !isOn;
                                }
                            }
                            // The device state goes to the serial layer as 0x01 for on and 0x00
                            // for off.
                            app.getSerial().setDeviceState(fbd, isOn ? 0x01 : 0x00);
                        }
                    } else if (gtype == 1) {
                        //设置修改
                        LightPoint lp = app.getHueLight(dev.getHueId());
                        if (lp != null) {
                            // A fresh LightState with only the on flag set, so the update changes
                            // nothing else about the light.
                            LightState state = new LightState();
                            state.setOn(isOn);
                            lp.updateState(state);

                        }
                    }
                    // Stores the value actually sent, which for a reversed curtain is the inverse
                    // of the box. E.g. checking the box on a reversed curtain sends 0x00 and
                    // stores false; onBindViewHolder then inverts false and shows the box checked
                    // again.
                    dev.setState(isOn);
                }
            });
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeadHolder headHolder = (HeadHolder) holder;
            // The header has no per-item data, so binding only sets its label.
            headHolder.tvAdd.setText(context.getString(R.string.add_device));
        } else {
            final ViewHolder h = (ViewHolder) holder;
            // Same header offset as the listeners; row 1 shows data.get(0).
            HGDevice dev = data.get(position - 1);
            int type = dev.getDeviceType();
            String name = dev.getDeviceName();
            int status = dev.getStatus();

            h.tvName.setText(name);
            // Status below 0 shows unknown, 0 shows offline and any positive value shows online.
            if (status < 0) {
                h.tvStatus.setText(R.string.unknown);
            } else if (status == 0) {
                h.tvStatus.setText(context.getString(R.string.offline));
            } else {
                h.tvStatus.setText(R.string.online);
            }
            // Hidden first because holders are recycled. Only the sensor cases below make the
            // state text visible again, so other types never show a previous row's reading.
            h.tvState.setVisibility(View.GONE);
            int icon = Utils.getDeviceIcon(type);
            // When getDeviceIcon returns -1 the image view is left as it was.
            if (icon != -1) {
                h.ivIcon.setImageResource(icon);
            }
            switch (type) {
                case DeviceType.COLOR_LIGHT:
                case DeviceType.TEMPERATURE_LIGHT:
                case DeviceType.DIMMABLE_LIGHT:
                case DeviceType.ONOFF_LIGHT:
                case DeviceType.SWITCH:
                case DeviceType.CURTAIN:
                case DeviceType.SOCKET:
                case DeviceType.CURTAIN_PUSHER: {
                    h.btSwitch.setVisibility(View.VISIBLE);
                    boolean isOn = dev.getState();
                    // Mirrors the tap handler's curtain inversion so the box matches what the user
                    // last chose. The map is keyed by fb id and is checked for every type in this
                    // group, not only curtains.
                    if (app.curtainMap.containsKey(dev.getFbId()) && app.curtainMap.get(dev.getFbId()) == 0x01) {
                        isOn = !isOn;
                    }
                    h.btSwitch.setChecked(isOn);
                    // Re-enabled on every bind because the defense remote case disables the box
                    // and this holder may be reused for that row.
                    h.btSwitch.setEnabled(true);
                }
                break;
                case DeviceType.HUMIDITY_TEMPERATURE: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    // low 16 bits: temperature, high 16 bits: humidity, both in hundredths
                    int sensorData = dev.getFbSensorData();
                    // E.g. sensorData 0x16A80A28: the low half 0x0A28 is 2600, shown as 26.0℃, and
                    // the high half 0x16A8 is 5800, shown as 58.0%.
                    h.tvState.setText((0xffff & sensorData) / 100.0F + "\u2103 / " + (sensorData >> 16) / 100.0F + "%");
                    break;
                }
                case DeviceType.HUMAN_BODY: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    // For each binary sensor below, a true state selects the alarm text and false
                    // selects the normal text.
                    if (dev.getState()) {
                        h.tvState.setText(R.string.human_abnormal);
                    } else {
                        h.tvState.setText(R.string.human_normal);
                    }
                    break;
                }
                case DeviceType.DOOR_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(context.getString(R.string.door_open));
                    } else {
                        h.tvState.setText(context.getString(R.string.door_close));
                    }
                    break;
                }
                case DeviceType.WATER_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(R.string.water_leak);
                    } else {
                        h.tvState.setText(R.string.water_normal);
                    }
                    break;
                }
                case DeviceType.SMOKE_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(R.string.smoke_abnormal);
                    } else {
                        h.tvState.setText(R.string.smoke_normal);
                    }
                }
                break;
                case DeviceType.CO_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(context.getString(R.string.co_leak));
                    } else {
                        h.tvState.setText(context.getString(R.string.co_normal));
                    }
                    break;
                }
                case DeviceType.GAS_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(R.string.gas_leak);
                    } else {
                        h.tvState.setText(R.string.gas_normal);
                    }
                }
                break;
                case DeviceType.SOS: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(R.string.sos_abnormal);
                    } else {
                        h.tvState.setText(R.string.sos_normal);
                    }
                    break;
                }
                case DeviceType.SHAKE_SENSOR: {
                    h.btSwitch.setVisibility(View.GONE);
                    h.tvState.setVisibility(View.VISIBLE);
                    if (dev.getState()) {
                        h.tvState.setText(R.string.shake_abnormal);
                    } else {
                        h.tvState.setText(R.string.shake_normal);
                    }
                    break;
                }
                case DeviceType.DEFENSE_REMOTE_CONTROL: {
                    h.btSwitch.setVisibility(View.VISIBLE);
                    // Shown but disabled, so the box only displays the remote's state. A tap
                    // cannot reach the switch listener.
                    h.btSwitch.setEnabled(false);
                    h.btSwitch.setChecked(dev.getState());
                    break;
                }
                default:
                {
                    // Types not listed hide the switch; tvState was already hidden above, so the
                    // row shows only the name, status and icon.
                    h.btSwitch.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Even with no list the header row still exists, so the count is never below 1; e.g. four
        // devices give five rows.
        if (data == null) {
            return 1;
        }
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and every other position is a device row (type 1),
        // matching the branches in onCreateViewHolder.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Holds the views of one device row. The views are looked up once here rather than on every
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        ImageView ivIcon;
        TextView tvName;
        /**
         * The CheckBox doubles as the on/off control, and its checked state is what the switch
         * listener sends.
         */
        CheckBox btSwitch;
        TextView tvStatus;
        TextView tvState;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            btSwitch = itemView.findViewById(R.id.btn_switch);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvState = itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Holds the header row's views; only the add-device label is looked up.
     */
    static class HeadHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tvAdd;

        private HeadHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }
}
