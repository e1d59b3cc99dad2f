/*
 * Lists devices and scenes that a scene switch can be bound to, each row a map whose "type" picks
 * the kind: 1 for a device keyed by "uid", 2 for a scene keyed by "sid". Bind state lives in a set
 * of bound device uids and one bound scene id, which setBindDevice and setBindScene seed and each
 * button tap changes. Taps send the command on a new background thread and update the shown state
 * at once, without waiting for the call. Binding a scene empties the device set and binding a
 * device clears the scene.
 */
package com.hg.newhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.control.SceneSwitchActivity;
import com.hg.newhome.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BindListAdapter extends RecyclerView.Adapter<BindListAdapter.ViewHolder> {
    private SceneSwitchActivity ssActivity;
    private List<Map<String,Object>> data;
    private DeviceInfo fbSceneSwitch;
    /**
     * Scene id shown as bound, matched against each scene row's "sid"; -1 means no scene.
     */
    private int bindScene = -1;
    /**
     * Null until setBindDevice or the first device bind; display and unbind treat null as no bound
     * devices.
     */
    private Set<Integer> bindDevice = null;

    public BindListAdapter(SceneSwitchActivity context, List<Map<String,Object>> data, DeviceInfo fbSceneSwitch){
        ssActivity = context;
        this.data = data;
        this.fbSceneSwitch = fbSceneSwitch;
    }

    public void setBindScene(int scene){
        bindScene = scene ;
    }

    public void setBindDevice(int[] uids){
        bindDevice = new HashSet<>();
        for(int i=0;i<uids.length;i++){
            bindDevice.add(uids[i]);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tv,tvState;
        ImageView icon;
        View divider;
        Button btnBind,btnUnbind;
        public ViewHolder(View view){
            super(view);
            item = view;
            tv = view.findViewById(R.id.tv_name);
            icon = view.findViewById(R.id.iv_icon);
            divider = view.findViewById(R.id.divider);
            btnBind = view.findViewById(R.id.btn_bind);
            btnUnbind = view.findViewById(R.id.btn_unbind);
            tvState = view.findViewById(R.id.tv_state);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ssActivity).inflate(R.layout.bind_list_item,viewGroup,false);
        final ViewHolder holder = new ViewHolder(view);
        holder.btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused with a toast when fbGwid is negative or userType is 3; nothing is sent
                // and no state changes.
                if(APP.fbGwid<0||APP.userType==3){
                    Toast.makeText(ssActivity,R.string.no_permission,Toast.LENGTH_SHORT).show();
                    return;
                }
                int i = holder.getAdapterPosition();
                Map<String,Object> map = data.get(i);
                int type = (int) map.get("type");
                if(type==1){
                    final int uid = (int) map.get("uid");
                    final DeviceInfo info = APP.getInstance().getFbDevice(uid);
                    // The serial call runs on its own thread, off the UI thread, and its outcome
                    // is not reported back to this adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            APP.getInstance().getSerial().bindDevices(fbSceneSwitch, info);
                        }
                    }).start();
                    if(bindDevice==null) bindDevice = new HashSet<>();
                    bindDevice.add(uid);
                    // Binding a device drops the scene binding from the display, while devices
                    // already bound stay marked.
                    bindScene = -1;
                    notifyDataSetChanged();
                }else if(type==2){
                    final int sid = (int) map.get("sid");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            APP.getInstance().getSerial().ModifySceneSwitchZCL(fbSceneSwitch, (byte) 4, (byte) sid);
                        }
                    }).start();
                    // A scene binding replaces all device bindings: with uids {5, 7} bound,
                    // binding scene 3 leaves the set empty and bindScene at 3.
                    bindDevice = new HashSet<>();
                    bindScene = sid;
                    notifyDataSetChanged();
                }
            }
        });

        holder.btnUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(APP.fbGwid<0||APP.userType==3){
                    Toast.makeText(ssActivity,R.string.no_permission,Toast.LENGTH_SHORT).show();
                    return;
                }
                int i = holder.getAdapterPosition();
                Map<String,Object> map = data.get(i);
                int type = (int) map.get("type");
                // Only device rows act on unbind; scene rows never show this button.
                if(type==1){
                    final int uid = (int) map.get("uid");
                    final DeviceInfo info = APP.getInstance().getFbDevice(uid);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            APP.getInstance().getSerial().unBindDevice(fbSceneSwitch,info);
                        }
                    }).start();
                    // With no set yet, no device is shown as bound, so there is nothing to remove
                    // or redraw.
                    if(bindDevice!=null){
                        bindDevice.remove(uid);
                        notifyDataSetChanged();
                    }
                }

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Map<String,Object> map = data.get(i);
        String s = (String) map.get("name");
        if(s==null){
            viewHolder.tv.setText("");
        }else{
            viewHolder.tv.setText(s);
        }

        int type = (int) map.get("type");
        if(type==1){
            int uid = (int)map.get("uid");
            // For device rows "icon" holds a device type that Utils maps to a drawable, and a
            // negative result leaves the image unset; scene rows below store a drawable id
            // directly.
            int icon = Utils.getDeviceIcon((Integer) map.get("icon"));
            if(icon>=0) viewHolder.icon.setImageResource(icon);
            // A bound device shows the unbind button and state label in place of the bind button.
            if(bindDevice!=null&&bindDevice.contains(uid)){
                viewHolder.btnBind.setVisibility(View.GONE);
                viewHolder.btnUnbind.setVisibility(View.VISIBLE);
                viewHolder.tvState.setVisibility(View.VISIBLE);
            }else{
                viewHolder.btnBind.setVisibility(View.VISIBLE);
                viewHolder.btnUnbind.setVisibility(View.GONE);
                viewHolder.tvState.setVisibility(View.GONE);
            }
        }else if(type==2){
            int icon = (Integer) map.get("icon");
            if(icon>=0) viewHolder.icon.setImageResource(icon);
            else viewHolder.icon.setImageResource(R.drawable.scene_home);
            viewHolder.btnUnbind.setVisibility(View.GONE);
            int sid = (Integer)map.get("sid");
            // The bound scene shows only its state label, since scenes have no unbind action in
            // this adapter.
            if(bindScene==sid){
                viewHolder.tvState.setVisibility(View.VISIBLE);
                viewHolder.btnBind.setVisibility(View.GONE);
            }else{
                viewHolder.tvState.setVisibility(View.GONE);
                viewHolder.btnBind.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
