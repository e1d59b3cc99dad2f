/*
 * Lists devices in the scene editor as rows with a check box, and opens the matching control
 * screen so the user can set each device's state for the scene. The gwType field limits editing to
 * devices of one gateway type. While it is nonzero, rows from the other gateway are greyed out and
 * their check box is hidden; once every box is unchecked it falls back to 0, so all rows become
 * usable again. Every control screen is started through the owning EditSceneActivity with request
 * code 1 and the row position in the "pos" extra, so the activity's result handling can map the
 * answer back to the row.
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
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.EditSceneActivity;
import com.hg.newhome.activity.control.CurtainControlActivity;
import com.hg.newhome.activity.control.DimmableLightActivity;
import com.hg.newhome.activity.control.InfraredActivity;
import com.hg.newhome.activity.control.RGBLightControlActivity;
import com.hg.newhome.activity.control.SwitchControlActivity;
import com.hg.newhome.activity.control.TemperatureLightActivity;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.util.List;

public class SceneDeviceAdapter extends RecyclerView.Adapter<SceneDeviceAdapter.ViewHolder> {
    /**
     * Caches the row's views once per inflated row, so binding does not repeat the findViewById
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        View item;
        ImageView ivIcon;
        TextView tvName;
        CheckBox btSwitch;
        View divider;
        public ViewHolder(View view){
            super(view);
            item=view;
            ivIcon=view.findViewById(R.id.iv_icon);
            tvName=view.findViewById(R.id.tv_name);
            btSwitch=view.findViewById(R.id.btn_switch);
            divider=view.findViewById(R.id.divider);
        }

    }
    /**
     * Owning editor; it inflates rows and receives every control screen's result through
     * startActivityForResult.
     */
    private EditSceneActivity activity;
    private List<HGDevice> data;
    /**
     * 0 means no gateway restriction; 1 or 2 means only devices reporting that gateway type can be
     * checked or edited.
     */
    private int gwType;
    /**
     * Per-row checked flags indexed by position in data; a checked row opens its control screen in
     * edit mode with its saved values.
     */
    private boolean[] check;
    /**
     * Per-row flags indexed by position, read and written only through setMod and getMod.
     */
    private boolean[] mod;
    public SceneDeviceAdapter(EditSceneActivity activity, int gwType, List<HGDevice> data){
        super();
        this.activity=activity;
        this.gwType=gwType;
        this.data=data;
        // Both flag arrays are sized from the list passed here and start all false, so every row
        // begins unchecked.
        check=new boolean[data.size()];
        mod=new boolean[data.size()];
    }
    /**
     * Only the list reference is replaced and every row is redrawn; check, mod and gwType keep
     * their current contents.
     */
    public void resetData(List<HGDevice> data){
        this.data=data;
        notifyDataSetChanged();
    }
    public void setCheck(int i, boolean b){
        check[i]=b;
    }
    public boolean getCheck(int i){
        return check[i];
    }
    public void setMod(int i, boolean b){
        mod[i]=b;
    }
    public boolean getMod(int i){
        return mod[i];
    }
    public int getGatewayType(){
        return gwType;
    }
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(activity).inflate(R.layout.add_room_dev_item,viewGroup,false);
        final ViewHolder holder=new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at creation, because
                // RecyclerView reuses a holder for different rows.
                int position=holder.getAdapterPosition();
                HGDevice device=data.get(position);
                int dt=device.getGatewayType();
                // Type 2 rows go to editFbScene and type 1 rows go to editHueScene, each only if
                // the adapter is not locked to the other type. For example, with gwType 1 a type 2
                // device opens nothing, and any other device gateway type opens nothing either.
                if(2==dt&&gwType!=1) editFbScene(position);
                else if(1==dt&&gwType!=2) editHueScene(position);
            }
        });
        holder.btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=holder.getAdapterPosition();
                HGDevice device=data.get(position);
                int dt=device.getGatewayType();
                // Toggled first, so the branch below acts on the new state.
                check[position]=!check[position];
                // On uncheck, the remaining checked rows are counted. At zero the restriction is
                // lifted and every row is redrawn, so rows hidden by the old gwType show their
                // check boxes again.
                if(!check[position]){
                    int cnt=0;
                    for(int i=0;i<data.size();i++)
                        if(check[i]) cnt++;
                    if(0==cnt){
                        gwType=0;
                        notifyDataSetChanged();
                    }
                }
                else if(2==dt&&gwType!=1) editFbScene(position);
                else if(1==dt&&gwType!=2) editHueScene(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        HGDevice device=data.get(i);
        String name=device.getDeviceName();
        viewHolder.tvName.setText(name);
        // Utils returns -1 when it has no icon for the type, and the image is then left unchanged.
        int res=Utils.getDeviceIcon(device.getDeviceType());
        if(res!=-1) viewHolder.ivIcon.setImageResource(res);
        // The divider is hidden under the last row only.
        if(i==data.size()-1) viewHolder.divider.setVisibility(View.GONE);
        else viewHolder.divider.setVisibility(View.VISIBLE);
        viewHolder.btSwitch.setChecked(check[i]);
        // Devices of another gateway type are shown in grey without a check box, so they can't be
        // added while the restriction holds.
        if(0!=gwType){
            if(gwType==device.getGatewayType()){
                viewHolder.tvName.setTextColor(0xff333333);
                viewHolder.btSwitch.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.tvName.setTextColor(0xff888888);
                viewHolder.btSwitch.setVisibility(View.GONE);
            }

        }else{
            viewHolder.tvName.setTextColor(0xff333333);
            viewHolder.btSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if(data==null) return 0;
        return data.size();
    }
    /**
     * Opens the control screen for a device of gateway type 2, passing its fb id as "uid". For
     * colour, temperature and dimmable lights whose row is checked and which have extra data, that
     * data is read as a byte array of saved values and "edit" is set. Otherwise only the device's
     * current on/off state is passed.
     */
    private void editFbScene(int position){
        HGDevice d=data.get(position);
        String name=d.getDeviceName();
        int type=d.getDeviceType();
        int dt=d.getGatewayType();
        boolean stat=d.getState();
        Intent intent;
        switch(type){
            case DeviceType.COLOR_LIGHT:
                intent=new Intent(activity, RGBLightControlActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                if(check[position]&&d.getExtraData()!=null){
                    byte[] extra=(byte[])d.getExtraData();
                    intent.putExtra("edit",true);
                    // Byte 0 is the saved on/off state, and any nonzero value means on.
                    intent.putExtra("switch",extra[0]!=0);
                    // Masking with 0xff reads the byte as unsigned; for example, a stored byte of
                    // -56 becomes 200.
                    intent.putExtra("bright",extra[1]&0xff);
                    intent.putExtra("hue",extra[2]&0xff);
                    intent.putExtra("sat",extra[3]&0xff);
                }else intent.putExtra("switch",stat);
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                activity.startActivityForResult(intent,1);
                break;
            case DeviceType.TEMPERATURE_LIGHT:
                intent=new Intent(activity,TemperatureLightActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                if(check[position]&&d.getExtraData()!=null){
                    byte[] extra=(byte[])d.getExtraData();
                    intent.putExtra("edit",true);
                    intent.putExtra("switch",extra[0]!=0);
                    intent.putExtra("bright",extra[1]&0xff);
                    int ct=extra[2]&0xff;
                    // The colour temperature is two bytes with the low byte first. For example,
                    // extra[2]=0x10 and extra[3]=0x0A give 0x0A10, which is 2576.
                    ct=ct|((extra[3]&0xff)<<8);
                    intent.putExtra("ct",ct);
                }else intent.putExtra("switch",stat);
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                activity.startActivityForResult(intent,1);
                break;
            case DeviceType.DIMMABLE_LIGHT:
                intent = new Intent(activity, DimmableLightActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                if(check[position]&&d.getExtraData()!=null){
                    byte[] extra=(byte[])d.getExtraData();
                    intent.putExtra("edit",true);
                    intent.putExtra("switch",extra[0]!=0);
                    intent.putExtra("bright",extra[1]&0xff);
                }else intent.putExtra("switch",stat);
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                activity.startActivityForResult(intent,1);
                break;
            // On/off lights, switches and sockets share the switch screen and get only the current
            // state, never saved scene values.
            case DeviceType.ONOFF_LIGHT:
            case DeviceType.SWITCH:
            case DeviceType.SOCKET:
                intent = new Intent(activity, SwitchControlActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                intent.putExtra("switch",stat);
                activity.startActivityForResult(intent,1);
                break;
            // The infrared screen gets no switch state; "sceneMode" tells it that it was opened
            // from the scene editor.
            case DeviceType.INFRARED:
                intent=new Intent(activity, InfraredActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                intent.putExtra("sceneMode",true);
                activity.startActivityForResult(intent,1);
                break;
            case DeviceType.CURTAIN:
            case DeviceType.CURTAIN_PUSHER:
                intent = new Intent(activity, CurtainControlActivity.class);
                intent.putExtra("pos",position);
                intent.putExtra("uid",d.getFbId());
                intent.putExtra("dtype",dt);
                intent.putExtra("name",name);
                intent.putExtra("switch",stat);
                activity.startActivityForResult(intent,1);
                break;
            // Device types not listed here open nothing.
            default:
                break;
        }
    }
    /**
     * Opens the control screen for a device of gateway type 1, passing its Hue id as "lid". It
     * never sends "edit" or saved values, only the current state. On/off lights also get "type",
     * and switches, sockets, infrared and curtains fall to the default case and open nothing.
     */
    private void editHueScene(int position){
        HGDevice d=data.get(position);
        String name=d.getDeviceName();
        int type=d.getDeviceType();
        int dt=d.getGatewayType();
        boolean stat=d.getState();
        Intent intent;
        switch(type) {
            case DeviceType.COLOR_LIGHT:
                intent = new Intent(activity, RGBLightControlActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lid", d.getHueId());
                intent.putExtra("dtype", dt);
                intent.putExtra("name", name);
                intent.putExtra("switch", stat);
                activity.startActivityForResult(intent, 1);
                break;
            case DeviceType.TEMPERATURE_LIGHT:
                intent = new Intent(activity, TemperatureLightActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lid", d.getHueId());
                intent.putExtra("dtype", dt);
                intent.putExtra("name", name);
                intent.putExtra("switch", stat);
                activity.startActivityForResult(intent, 1);
                break;
            case DeviceType.DIMMABLE_LIGHT:
                intent = new Intent(activity, DimmableLightActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lid", d.getHueId());
                intent.putExtra("dtype", dt);
                intent.putExtra("name", name);
                intent.putExtra("switch", stat);
                activity.startActivityForResult(intent, 1);
                break;
            case DeviceType.ONOFF_LIGHT:
                intent = new Intent(activity, SwitchControlActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("type", type);
                intent.putExtra("lid", d.getHueId());
                intent.putExtra("dtype", dt);
                intent.putExtra("name", name);
                intent.putExtra("switch", stat);
                activity.startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }
}
