/*
 * Lists devices as checkable rows. Check states live in an array indexed like the device list,
 * next to a running count of checked entries. A row tap toggles its entry only when no gateway
 * type is locked or the device matches the locked one. The switch tap skips that test, but binding
 * hides the switch on rows that don't match. Each toggle updates count and selType and then
 * redraws all rows, and the activity reads the results through getCheck and getSelectGw.
 */
package com.hg.newhome.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.AddRoomActivity;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.util.List;

/**
 * Selection is limited to devices of one gateway type. selType 0 means nothing is selected yet.
 * The first checked device fixes selType, and unchecking the last one clears it, back to gwType,
 * the gateway of the room being edited (0 for a new room).
 */
public class AddRoomDevAdapter extends RecyclerView.Adapter<AddRoomDevAdapter.ViewHolder>{
    private List<HGDevice> data;
    /**
     * One entry per device, sized from the list given to the constructor; setCheck replaces the
     * array wholesale.
     */
    private boolean[] check;
    private int gwType;
    AddRoomActivity arActivity;
    private int selType;
    /**
     * Number of true entries in check, kept in step by each toggle and recounted by setCheck.
     */
    private int count;
    public AddRoomDevAdapter(AddRoomActivity con,int gwType,List<HGDevice> data){
        this.arActivity = con;
        this.gwType = gwType;
        selType = gwType;
        this.data = data;
        check = new boolean[data.size()];
    }

    public void setData(List<HGDevice> data){this.data = data;}

    /**
     * Replaces the array as it is, and counts the devices checked in it.
     */
    public void setCheck(boolean[] check){
        this.check = check;
        count = 0;
        for (int i = 0; i < check.length; i++) {
            if (check[i]) count++;
        }
    }

    public boolean[] getCheck(){
        return check;
    }

    public int getSelectGw(){return selType;}

    static class ViewHolder extends RecyclerView.ViewHolder{
        View item;
        ImageView ivIcon;
        TextView tvName;
        CheckBox btSwitch;
        View divider;
        public ViewHolder(View view){
            super(view);
            item = view;
            ivIcon = view.findViewById(R.id.iv_icon);
            tvName = view.findViewById(R.id.tv_name);
            btSwitch = view.findViewById(R.id.btn_switch);
            divider = view.findViewById(R.id.divider);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(arActivity).inflate(R.layout.add_room_dev_item,viewGroup,false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than when the holder is made, because one holder is
                // bound to many positions over its life.
                int it = holder.getAdapterPosition();
                final HGDevice info = data.get(it);
                if(selType==0||info.getGatewayType()==selType){
                    check[it] = !check[it];
                    if(check[it]){ count++;}
                    else { count--; }
                    // When count drops to 0, any gateway type can be picked again, unless the room
                    // has one.
                    if(count==0){selType = gwType;}
                    // The first check after an empty selection, when no room gateway is set, locks
                    // selection to that device's gateway type; with gwType 0, checking a type 2
                    // device sets selType to 2.
                    if(count>0&&selType==0){
                        selType = info.getGatewayType();
                    }
                    // Redraws every row, not just this one, since a change in selType alters the
                    // switch and text color of all rows.
                    notifyDataSetChanged();
                }
            }
        });
        holder.btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int it = holder.getAdapterPosition();
                final HGDevice info = data.get(it);
                check[it] = !check[it];
                if(check[it]){ count++;}
                else { count--; }
                // Same count and selType rules as a row tap, applied to a tap on the switch
                // itself.
                if(count==0){selType = gwType;}
                if(count>0&&selType==0)
                    selType = info.getGatewayType();
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        final  HGDevice info = data.get(i);
        String name = info.getDeviceName();
        viewHolder.tvName.setText(name);
        int resId = Utils.getDeviceIcon(info.getDeviceType());
        if(resId!=-1) viewHolder.ivIcon.setImageResource(resId);
        if(i==getItemCount()-1){
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // Set on each bind, because a recycled view would otherwise keep the checked state of the
        // row it showed before.
        viewHolder.btSwitch.setChecked(check[i]);

        // With a gateway type locked, matching rows get dark gray text and a visible switch, and
        // others get lighter gray text and no switch; with none locked, all rows look selectable.
        if(selType!=0){
            if(selType==info.getGatewayType()){
                viewHolder.tvName.setTextColor(0xff333333);
                viewHolder.btSwitch.setVisibility(View.VISIBLE);
            }else{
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
}
