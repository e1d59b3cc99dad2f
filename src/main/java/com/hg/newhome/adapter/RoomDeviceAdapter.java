/*
 * Shows a room's devices as RecyclerView rows and turns row taps, switch toggles and brightness
 * drags into commands for each device's gateway or into the launch of a per-type control screen.
 * The ViewHolder looks up the row widgets once, onCreateViewHolder attaches the three listeners,
 * and onBindViewHolder fills the widgets from the HGDevice at that position. Gateway type 2
 * devices are driven through app.getSerial() using their getFbId, and gateway type 1 devices
 * through Hue SDK LightPoint objects using their getHueId. After a toggle, the adapter checks the
 * whole list and may update the room-wide switch in RoomActivity.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.RoomActivity;
import com.hg.newhome.activity.control.CurtainControlActivity;
import com.hg.newhome.activity.control.DimmableLightActivity;
import com.hg.newhome.activity.control.DoorlockActivity;
import com.hg.newhome.activity.control.InfraredActivity;
import com.hg.newhome.activity.control.RGBLightControlActivity;
import com.hg.newhome.activity.control.SwitchControlActivity;
import com.hg.newhome.activity.control.TemperatureLightActivity;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.List;

/**
 * Reads and writes the HGDevice objects in data directly, so state and brightness changes made
 * here are visible to any other holder of the same list.
 */
public class RoomDeviceAdapter extends RecyclerView.Adapter<RoomDeviceAdapter.ViewHolder> {
    /**
     * Used as the Context for inflating, toasts and strings, as the launcher of the control
     * activities, and as the owner of the room-wide switch button.
     */
    private RoomActivity roomActivity;
    private List<HGDevice> data;

    /**
     * Shared application object, used for gateway access, Hue light lookup and the curtainMap read
     * during binding and toggling.
     */
    private APP app;
    /**
     * Holds references to the widgets of one room_device_list_item row so binding and the
     * listeners don't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        ImageView ivIcon;
        TextView tvName;
        TextView tvStatus;
        CheckBox btSwitch;
        IndicatorSeekBar skBright;
        LinearLayout llBright;
        View divider;

        public ViewHolder(View item) {
            super(item);
            this.item = item;
            ivIcon = item.findViewById(R.id.iv_icon);
            tvName = item.findViewById(R.id.tv_name);
            tvStatus = item.findViewById(R.id.tv_status);
            btSwitch = item.findViewById(R.id.btn_switch);
            skBright = item.findViewById(R.id.sk_brightness);
            // The seek bar's indicator shows the progress value followed by a percent sign,
            // matching the 0 to 100 scale the brightness listener converts from.
            skBright.setIndicatorTextFormat("${PROGRESS}%");
            llBright = item.findViewById(R.id.ll_brightness);
            divider = item.findViewById(R.id.divider);
        }
    }

    public RoomDeviceAdapter(RoomActivity roomActivity, List<HGDevice> data) {
        this.roomActivity = roomActivity;
        this.data = data;
        app = APP.getInstance();
    }

    /**
     * Only replaces the list reference; it does not notify the RecyclerView, so rows keep showing
     * old contents until a notify method is called.
     */
    public void setData(List<HGDevice> data) {
        this.data = data;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(roomActivity).inflate(R.layout.
                room_device_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();

                // Extras differ by device type, but "pos" (this adapter position), "dtype"
                // (gateway type) and "name" go to every launched screen.
                HGDevice device = data.get(position);
                String name = device.getDeviceName();
                int gatewayType = device.getGatewayType();
                boolean switchState = device.getState();
                int t = device.getDeviceType();
                Intent intent;
                switch(t){
                    case DeviceType.DOOR_LOCK:
                        intent = new Intent(roomActivity, DoorlockActivity.class);
                        intent.putExtra("pos", position);
                        intent.putExtra("uid", device.getFbId());
                        intent.putExtra("dtype",gatewayType);
                        intent.putExtra("name",name);
                        // Every screen is started with request code 1, so RoomActivity gets the
                        // result through one code whatever the device type.
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    case DeviceType.ONOFF_LIGHT:
                    case DeviceType.SWITCH:
                    case DeviceType.SOCKET:
                        intent = new Intent(roomActivity, SwitchControlActivity.class);
                        intent.putExtra("pos", position);
                        // A device gets "uid" only for gateway type 2 and "lid" only for gateway
                        // type 1; any other gateway type sends neither id.
                        if (gatewayType == 2) {
                            intent.putExtra("uid", device.getFbId());
                        }
                        if (gatewayType == 1) {
                            intent.putExtra("lid", device.getHueId());
                        }
                        intent.putExtra("name",name);
                        intent.putExtra("dtype",gatewayType);
                        // Only the switch screen also gets "type", because it serves on/off
                        // lights, switches and sockets and needs to know which one.
                        intent.putExtra("switch",switchState);
                        intent.putExtra("type",t);
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    case DeviceType.DIMMABLE_LIGHT:
                        intent = new Intent(roomActivity, DimmableLightActivity.class);
                        intent.putExtra("pos", position);
                        if (gatewayType == 2) {
                            intent.putExtra("uid", device.getFbId());
                        }
                        if (gatewayType == 1) {
                            intent.putExtra("lid", device.getHueId());
                        }
                        intent.putExtra("name",name);
                        intent.putExtra("dtype",gatewayType);
                        intent.putExtra("switch",switchState);
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    case DeviceType.TEMPERATURE_LIGHT:
                        intent = new Intent(roomActivity, TemperatureLightActivity.class);
                        intent.putExtra("pos", position);
                        if (gatewayType == 2) {
                            intent.putExtra("uid", device.getFbId());
                        }
                        if (gatewayType == 1) {
                            intent.putExtra("lid", device.getHueId());
                        }
                        intent.putExtra("name",name);
                        intent.putExtra("dtype",gatewayType);
                        intent.putExtra("switch",switchState);
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    case DeviceType.COLOR_LIGHT:
                        intent = new Intent(roomActivity, RGBLightControlActivity.class);
                        intent.putExtra("pos", position);
                        if (gatewayType == 2) {
                            intent.putExtra("uid", device.getFbId());
                        }
                        if (gatewayType == 1) {
                            intent.putExtra("lid", device.getHueId());
                        }
                        intent.putExtra("name",name);
                        intent.putExtra("dtype",gatewayType);
                        intent.putExtra("switch",switchState);
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    case DeviceType.INFRARED:
                        intent = new Intent(roomActivity, InfraredActivity.class);
                        intent.putExtra("pos", position);
                        intent.putExtra("uid", device.getFbId());
                        intent.putExtra("dtype",gatewayType);
                        intent.putExtra("name",name);
                        roomActivity.startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
                // curtain types
                if (t == DeviceType.CURTAIN || t == DeviceType.CURTAIN_PUSHER) {
                    intent = new Intent(roomActivity, CurtainControlActivity.class);
                    intent.putExtra("pos", position);
                    if (gatewayType == 2) {
                        intent.putExtra("uid", device.getFbId());
                    }

                        intent.putExtra("dtype", gatewayType);
                        intent.putExtra("name", name);
                        intent.putExtra("switch", switchState);
                        roomActivity.startActivityForResult(intent, 1);
                }
            }
        });
        holder.btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                HGDevice device = data.get(position);
                int gatewayType = device.getGatewayType();
                // The checkbox has already toggled when onClick runs, so isChecked() gives the new
                // state the user asked for.
                boolean switchState = holder.btSwitch.isChecked();
                if (gatewayType == 2) {
                    // A negative APP.fbGwid stops the command with a no-permission toast and
                    // returns before the device's stored state is changed.
                    if (APP.fbGwid < 0) {
                        Toast.makeText(roomActivity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        int t = device.getDeviceType();
                        if (t == DeviceType.CURTAIN || t == DeviceType.CURTAIN_PUSHER) {
                            if (app.curtainMap.containsKey(device.getFbId())){
                                // For a curtain whose curtainMap entry is 1 the checkbox shows the
                                // opposite of the stored state, so the value is flipped back
                                // before sending: checked true becomes false, sent as 0 and stored
                                // as false, and onBindViewHolder flips it to checked again.
                                if (app.curtainMap.get(device.getFbId()) == 1){
                                    switchState = !switchState;
                                }
                            }
                        }
                        // The device state is sent as 1 for on and 0 for off.
                        app.getSerial().setDeviceState(app.getFbDevice(device.getFbId()), switchState?1:0);
                    }
                } else if (gatewayType == 1) {
                    LightPoint light = app.getHueLight(device.getHueId());
                    LightState lightState = new LightState();
                    // Only the on/off field is set in the new LightState passed to updateState.
                    lightState.setOn(switchState);
                    light.updateState(lightState);
                }
                device.setState(switchState);
                // Both checks run in turn; for an empty list both return true, so the room switch
                // is set true and then false.
                if (isAllOn()) {
                    roomActivity.setSwitchButton(true);
                }
                if (isAllOff()) {
                    roomActivity.setSwitchButton(false);
                }
            }
        });
        holder.skBright.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            // Brightness is sent only when the drag ends, not on every onSeeking step, so each
            // gesture yields a single command.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                final int position = holder.getAdapterPosition();
                HGDevice device = data.get(position);
                int gatewayType = device.getGatewayType();
                final float progress = indicatorSeekBar.getProgressFloat();
                if (gatewayType == 2) {
                    if (APP.fbGwid < 0) {
                        Toast.makeText(roomActivity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // uid and progress are copied into finals so the background thread uses
                        // the values from the moment the drag ended.
                        final int uid = device.getFbId();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Scales 0 to 100 onto 0 to 255: 50 gives 127.5, truncated to 127,
                                // and 100 gives 255, which the byte cast stores as the bit pattern
                                // 0xFF (-1 as a signed byte).
                                byte lv = (byte)(progress*255/100f);
                                app.getSerial().setDeviceLevel(app.getFbDevice(uid), lv, (short)APP.brightDelay);
                            }
                        }).start();

                    }
                } else if (gatewayType == 1) {
                    LightPoint light = app.getHueLight(device.getHueId());
                    LightState lightState = new LightState();
                    // Scales 0 to 100 onto 1 to 254: 0 gives 1, 50 gives 127.5 truncated to 127,
                    // and 100 gives 254.
                    lightState.setBrightness((int)(253*progress/100+1));
                    light.updateState(lightState);
                }
                // The percentage is stored on the device so that rebinding this row restores the
                // seek bar position.
                device.setBrightness(progress);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HGDevice device = data.get(position);
        String name = device.getDeviceName();
        boolean switchState = device.getState();


        holder.tvName.setText(name);
        int status = device.getStatus();
        // A status of -1 leaves the status text blank, 0 shows offline, and any other value shows
        // online.
        if (status == -1){
            holder.tvStatus.setText("");
        }else if (status == 0){
            holder.tvStatus.setText(roomActivity.getString(R.string.offline));
        }else {
            holder.tvStatus.setText(R.string.online);
        }
        boolean checked = switchState;
        // Same curtainMap inversion as the switch listener: an entry of 1 shows the checkbox
        // opposite to the stored state.
        if (app.curtainMap.containsKey(device.getFbId())) {
            if (app.curtainMap.get(device.getFbId()) == 1) {
                checked = !checked;
            }
        }

        holder.btSwitch.setChecked(checked);
        int t = device.getDeviceType();
        // Dimmable devices show both the brightness row and the switch; other devices hide the
        // brightness row and show the switch only when switchable.
        if (DeviceType.isDimmable(t)) {
            holder.llBright.setVisibility(View.VISIBLE);
            float brightness = device.getBrightness();
            // A negative brightness is treated as not yet known, and the seek bar is placed at the
            // midpoint, 50.
            if (brightness >= 0) {
                holder.skBright.setProgress(brightness);
            } else {
                holder.skBright.setProgress(50);
            }
            holder.btSwitch.setVisibility(View.VISIBLE);
        } else {
            holder.llBright.setVisibility(View.GONE);
            if (DeviceType.isSwitchable(t)) {
                holder.btSwitch.setVisibility(View.VISIBLE);
            } else {
                holder.btSwitch.setVisibility(View.GONE);
            }
        }
        int resId = Utils.getDeviceIcon(t);
        // When Utils.getDeviceIcon returns -1 the icon view is left unchanged.
        if (resId != -1) {
            holder.ivIcon.setImageResource(resId);
        }

        // Hides the divider under the last row; the else branch is needed because a recycled
        // holder may carry a hidden divider from an earlier last position.
        if (position == data.size()-1) {
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false at the first device whose state is off, and true when every device is on or
     * the list is empty.
     */
    private boolean isAllOn() {
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).getState()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first device whose state is on, and true when every device is off or
     * the list is empty.
     */
    private boolean isAllOff() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getState()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list, allowed by the constructor or setData, is shown as zero rows instead of
        // throwing.
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }
}
