package com.hg.newhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.control.MattressActivity;
import com.hg.newhome.model.Mattress;

import java.util.List;

/**
 * The account's mattresses as grid cells: bed number, sleeper and device number. A tap asks the
 * screen for that mattress's user.
 */
public class MattressListAdapter extends RecyclerView.Adapter<MattressListAdapter.ViewHolder> {

    private MattressActivity context;
    private List<Mattress> list;

    public MattressListAdapter(MattressActivity context, List<Mattress> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mattress_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Mattress mattress = list.get(position);
        holder.tvBed.setText(mattress.getBedNum());
        holder.tvUser.setText(mattress.getTpUserName());
        holder.tvDsn.setText(mattress.getDsn());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showMattressInfo(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBed;
        TextView tvUser;
        TextView tvDsn;

        ViewHolder(View itemView) {
            super(itemView);
            tvBed = itemView.findViewById(R.id.tv_bed);
            tvUser = itemView.findViewById(R.id.tv_user);
            tvDsn = itemView.findViewById(R.id.tv_dsn);
        }
    }
}
