/*
 * Lists lights from one of two sources, Hue bridge light points or DeviceInfo devices, with an
 * on/off switch per row that sends the new state to the light. Each setter keeps only its own list
 * and nulls the other, so at most one source is shown, and with neither set the list is empty. The
 * setters only swap references and do not notify the list. Hue changes go through
 * LightPoint.updateState, and the other kind goes through APP's serial link on a new thread.
 */
package com.hg.newhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

import java.util.List;

public class BridgeDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<LightPoint> hueLights;
    private List<DeviceInfo> fbLights;

    public BridgeDeviceAdapter(Context context) {
        this.context = context;
    }

    public void setHueLights(List<LightPoint> lights) {
        this.hueLights = lights;
        fbLights=null;
    }
    public void setFbLights(List<DeviceInfo> lights) {
        this.fbLights = lights;
        hueLights=null;
    }

    @Override
    public int getCount() {
        // Hue lights win when set; otherwise the DeviceInfo list is used, or 0 when both are null.
        return hueLights == null ? (fbLights==null?0:fbLights.size()) : hueLights.size();
    }

    @Override
    public Object getItem(int position) {
        return hueLights == null ?  (fbLights==null?null:fbLights.get(position)): hueLights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bridge_device_item, null);
        }
        TextView tvId = convertView.findViewById(R.id.device_id);
        TextView tvType = convertView.findViewById(R.id.device_type);
        Switch sw = convertView.findViewById(R.id.button_switch);
        // A reused row's listener is dropped before its switch takes this row's state.
        sw.setOnCheckedChangeListener(null);
        if (hueLights != null) {
            LightPoint l=hueLights.get(position);
            tvId.setText(l.getName());
            tvType.setText(l.getType().toString());
            sw.setChecked(l.getLightState().isOn());
            // The row position is stored on the switch and read back in the listener, so the
            // handler acts on the row this view shows now.
            sw.setTag(position);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos= (int) buttonView.getTag();
                    LightPoint light = hueLights.get(pos);
                    // A new state object with only the on flag set is passed to the light.
                    LightState state = new LightState();
                    state.setOn(isChecked);
                    light.updateState(state);
                }
            });
        } else if(fbLights!=null){
            final DeviceInfo l=fbLights.get(position);
            tvId.setText(l.getDeviceName());
            // A device status above 0 shows as online, and a device state of 1 turns the switch
            // on.
            tvType.setText((l.getDeviceStatus()>0?context.getString(R.string.online):context.getString(R.string.offline)));
            sw.setChecked(l.getDeviceState()==1);
            sw.setTag(position);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean stat) {
                    int pos= (int) buttonView.getTag();
                    final DeviceInfo di=fbLights.get(pos);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 1 for on and 0 for off, off the UI thread.
                            APP.getInstance().getSerial().setDeviceState(di, (stat?1:0));
                        }
                    }).start();
                }
            });
        }
        return convertView;
    }
}
