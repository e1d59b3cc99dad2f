/*
 * Shows the saved tasks, each with its name, a type label and an enable switch set from isAble.
 * Tapping a row opens AddTaskActivity for that task, passing its id, name and type plus the host's
 * scene list as extras. The activity is started for a result with request code 5, so the result
 * comes back to MainActivity.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.AddTaskActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.model.HGTask;

import java.io.Serializable;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {

    private List<HGTask> data;
    private MainActivity context;

    public TaskListAdapter(MainActivity context, List<HGTask> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time, so a recycled holder opens the task it currently
                // shows.
                int position = holder.getAdapterPosition();
                HGTask task = data.get(position);
                String name = task.getTaskName();
                int type = task.getTaskType();
                Intent intent = new Intent(context, AddTaskActivity.class);
                intent.putExtra("taskid", task.getFbId());
                intent.putExtra("taskname", name);
                intent.putExtra("tasktype", type);
                // The cast selects the Serializable overload of putExtra and throws
                // ClassCastException if the returned list is not Serializable.
                intent.putExtra("list", (Serializable) context.getFbScene());
                // Request code 5 lets MainActivity tell this result apart from its other requests.
                context.startActivityForResult(intent, 5);
            }
        });
        holder.btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getAdapterPosition();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HGTask task = data.get(position);
        holder.tvName.setText(task.getTaskName());
        int type = task.getTaskType();
        // Type codes 1, 2 and 3 map to the timer, scene and device labels; any other value shows
        // the unknown label.
        if (type == 1)
            holder.tvType.setText(R.string.timer_task);
        else if (type == 2)
            holder.tvType.setText(R.string.scene_task);
        else if (type == 3)
            holder.tvType.setText(R.string.device_task);
        else
            holder.tvType.setText(R.string.unknown);
        // Hides the divider under the last row only.
        if (position == data.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        // Set on every bind, so a recycled row never keeps another task's switch state.
        holder.btSwitch.setChecked(task.isAble());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (data == null)
            return 0;
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView tvName;
        TextView tvType;
        CheckBox btSwitch;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvName = itemView.findViewById(R.id.tv_name);
            tvType = itemView.findViewById(R.id.tv_type);
            btSwitch = itemView.findViewById(R.id.btn_switch);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
