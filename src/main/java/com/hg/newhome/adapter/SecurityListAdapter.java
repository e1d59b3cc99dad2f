/*
 * Shows a list of security entries with icons and starts a screen when certain rows are tapped.
 * The label list and the icon list are read at the same position, so iconList needs at least as
 * many entries as list. The screen that opens depends only on the row position, not on its label:
 * row 1 opens the camera screen, row 2 opens the doorbell screen, and every other row shows a
 * toast saying the feature is still being built.
 */
package com.hg.newhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.R;
import com.hg.newhome.activity.DoorbellActivity;
import com.hg.newhome.activity.EZCameraActivity;

import java.util.List;

public class SecurityListAdapter extends RecyclerView.Adapter<SecurityListAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tvSecu;
        ImageView icon;
        View divider;
        public ViewHolder(View view) {
            super(view);
            item=view;
            tvSecu=view.findViewById(R.id.text_secu);
            icon=view.findViewById(R.id.image_icon);
            divider=view.findViewById(R.id.divider);
        }
    }
    private List<String> list;
    private List<Integer> iconList;
    public SecurityListAdapter(List<String> list,List<Integer> iconList) {
        this.list = list;
        this.iconList=iconList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept final so the click listener can start activities and show
        // toasts with it.
        final Context context=parent.getContext();
        View v= LayoutInflater.from(context).inflate(R.layout.security_list_item,parent,false);
        final ViewHolder holder=new ViewHolder(v);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because holders are reused for different
                // rows.
                int position=holder.getAdapterPosition();
                Intent intent=null;
                switch(position){
                    case 1:
                        intent=new Intent(context, EZCameraActivity.class);
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent=new Intent(context, DoorbellActivity.class);
                        context.startActivity(intent);
                        break;
                    default:
                        Toast.makeText(context,"相关功能正在开发中，敬请期待",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvSecu.setText(list.get(position));
        int res=iconList.get(position);
        // -1 in iconList means the row gets no image set.
        if(res!=-1) holder.icon.setImageResource(res);
        // The divider is hidden under the last row only.
        if(position==list.size()-1) holder.divider.setVisibility(View.GONE);
        else holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null label list shows no rows instead of failing.
        if(list==null) return 0;
        return list.size();
    }
}
