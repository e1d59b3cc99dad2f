/*
 * Shows a list of music channels with a name and icon, and marks one selected channel with a check
 * mark. The selection is kept as a channel id in select rather than as a position. Tapping a row
 * stores that row's id and rebinds the whole list, so the check moves to the tapped row. Other
 * code can read or preset the selection through getSelect and setSelect.
 */
package com.hg.newhome.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hg.newhome.R;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ViewHolder> {

    private Context context;
    private List<JDMusicChannel> musicList;
    /**
     * Id of the selected channel. While it is null no row is checked, because equals(null) returns
     * false.
     */
    private String select;

    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView tvName;
        View divider;
        ImageView ivIcon;
        ImageView ivCheck;

        public ViewHolder(View item) {
            super(item);
            this.item = item;
            ivIcon = item.findViewById(R.id.iv_icon);
            tvName = item.findViewById(R.id.tv_name);
            ivCheck = item.findViewById(R.id.iv_check);
            divider = item.findViewById(R.id.divider);
        }
    }

    public MusicListAdapter(Context context, List<JDMusicChannel> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout. music_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder may have been rebound to
                // another row.
                int pos = holder.getAdapterPosition();
                JDMusicChannel music = musicList.get(pos);
                select = music.getId();
                // A full refresh is used because both the previously checked row and the newly
                // checked one must be rebound.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JDMusicChannel music = musicList.get(position);
        holder.tvName.setText(music.getName());
        // Comparing ids rather than positions keeps the check on the same channel if the list
        // order changes.
        if (music.getId().equals(select)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivCheck.setVisibility(View.GONE);
        }
        if (position == musicList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        String path = music.getImagePath();
        // Rows whose channel has no image path skip the Glide load.
        if (path != null) {
            Glide.with(context).load(path).into(holder.ivIcon);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (musicList == null) {
            return 0;
        }
        return musicList.size();
    }
}
