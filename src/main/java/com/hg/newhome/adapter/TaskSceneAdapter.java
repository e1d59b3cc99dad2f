package com.hg.newhome.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.model.HGScene;

import java.util.List;

/**
 * Lists the scenes a task can run; tapping a row selects it, the one row at index select shows the
 * check mark.
 */
public class TaskSceneAdapter extends RecyclerView.Adapter<TaskSceneAdapter.ViewHolder> {

    private List<HGScene> data;
    /** -1 means no scene is chosen. */
    private int select = -1;

    public TaskSceneAdapter(List<HGScene> data) {
        this.data = data;
    }

    public int getSelect() {
        return select;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_scene_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the holder is made, because rows can
                // move. A holder not yet laid out gives -1, which reads as no scene chosen.
                select = holder.getAdapterPosition();
                // Every row is rebound so the old row loses its check mark and the tapped one
                // gains it.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HGScene scene = data.get(position);
        holder.tvName.setText(scene.getSceneName());
        if (position == select)
            holder.ivCheck.setVisibility(View.VISIBLE);
        else
            holder.ivCheck.setVisibility(View.GONE);
        // Only the last row hides its divider.
        if (position == data.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // With a null list no rows are asked for, so onBindViewHolder never reads data.
        if (data == null)
            return 0;
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView tvName;
        ImageView ivCheck;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvName = itemView.findViewById(R.id.tv_name);
            ivCheck = itemView.findViewById(R.id.iv_check);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
