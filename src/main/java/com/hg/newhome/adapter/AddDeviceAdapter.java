/*
 * Shows devices as recycler rows with a name, a type icon and a divider between rows. The toggle
 * switch in the shared row layout is hidden on every row, and no click handling is set up here.
 * setData only swaps the list reference, so the list redraws only once the adapter is notified.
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
import com.hg.newhome.activity.AddDeviceActivity;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.util.List;

public class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.ViewHolder> {
    private AddDeviceActivity context;
    private List<HGDevice> data;

    public AddDeviceAdapter(AddDeviceActivity con,List<HGDevice> data){
        this.context = con;
        this.data = data;
    }

    public void setData(List<HGDevice> data){this.data = data;}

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
    public AddDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_room_dev_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddDeviceAdapter.ViewHolder holder,final int position) {
        final HGDevice dev = data.get(position);
        String name = dev.getDeviceName();
        holder.tvName.setText(name);
        // A result of -1 is treated as no icon for the type, and the image view is then left as it
        // was.
        int resId = Utils.getDeviceIcon(dev.getDeviceType());
        if(resId != -1) holder.ivIcon.setImageResource(resId);
        // Hides the divider under the final row only; with 4 devices, position 3 hides it and the
        // rest show it.
        if(position==data.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.btSwitch.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if (data ==null) return 0;
        return data.size();
    }
}
