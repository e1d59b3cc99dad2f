/*
 * Lists messages in a RecyclerView, each row showing the sender name, the message text, a time
 * string and an icon chosen by message type. Times are formatted by StringUtils.getTime against a
 * Calendar taken when the adapter is built, so every row is measured from that same moment.
 */
package com.hg.newhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.MessageActivity;
import com.hg.newhome.model.HGMessage;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import java.util.Calendar;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private MessageActivity context;
    private List<HGMessage> data;
    /**
     * Reference moment captured once in the constructor and not refreshed on later binds.
     */
    private Calendar now;

    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView tvName;
        TextView tvMsg;
        TextView tvTime;
        ImageView ivIcon;
        View divider;

        public ViewHolder(View item) {
            super(item);
            this.item = item;
            ivIcon = item.findViewById(R.id.iv_icon);
            tvName = item.findViewById(R.id.tv_name);
            tvMsg = item.findViewById(R.id.tv_msg);
            tvTime = item.findViewById(R.id.tv_time);
            divider = item.findViewById(R.id.divider);
        }
    }

    public MessageAdapter(MessageActivity context, List<HGMessage> data) {
        this.context = context;
        this.data = data;
        this.now = Calendar.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getAdapterPosition();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The divider is hidden only on the last row and shown otherwise. Both branches are set so
        // that recycled holders show the right state.
        if (position == data.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        HGMessage message = data.get(position);
        holder.tvName.setText(message.getName());
        holder.tvTime.setText(StringUtils.getTime(message.getTime(), now));
        holder.tvMsg.setText(message.getMessage());
        // Utils.getDeviceIcon returns -1 when it has no drawable for the type, and the icon view
        // is then not set.
        int res = Utils.getDeviceIcon(message.getType());
        if (res != -1) {
            holder.ivIcon.setImageResource(res);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (data == null) {
            return 0;
        }
        return data.size();
    }

}
