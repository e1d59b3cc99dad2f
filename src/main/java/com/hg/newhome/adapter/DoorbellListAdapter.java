/*
 * Lists doorbells held as maps keyed "did" and "name", one row each showing the name and a
 * divider. Tapping a row reads the map at the holder's current adapter position. It then starts
 * DoorbellPlayActivity through the owning DoorbellActivity with request code 1, passing the id and
 * name as extras.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.DoorbellActivity;
import com.hg.newhome.activity.DoorbellPlayActivity;

import java.util.List;
import java.util.Map;

public class DoorbellListAdapter extends RecyclerView.Adapter<DoorbellListAdapter.ViewHolder> {
    private DoorbellActivity context;
    /**
     * Each map is expected to hold String values under "did" and "name"; any other value type
     * fails the casts below.
     */
    private List<Map<String, Object>> data;

    public DoorbellListAdapter(DoorbellActivity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the reference only; callers must notify the adapter afterwards for rows to update.
     */
    public void setData(List<Map<String, Object>> data){
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.doorbell_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolved at click time so a recycled holder opens the doorbell it currently
                // shows.
                int position = holder.getAdapterPosition();
                Map<String, Object> map = data.get(position);
                String did = (String) map.get("did");
                String name = (String) map.get("name");

                Intent intent = new Intent(context, DoorbellPlayActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("name", name);
                context.startActivityForResult(intent, 1);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> item = data.get(position);
        String name = (String) item.get("name");
        holder.tvName.setText(name);
        // Only the last row hides its divider; with 3 doorbells, only position 2 hides it.
        if (position == data.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tvName;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvName = itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
