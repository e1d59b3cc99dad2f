package com.hg.newhome.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.hg.newhome.R;
import com.hg.newhome.activity.control.MusicActivity;

import java.util.List;

/**
 * Rows of the speaker's music resources: categories to open, and songs, each with a button that
 * queues it to play next.
 */
public class JDPlayMusicAdapter extends BaseAdapter {

    private MusicActivity context;
    private List<Object> list;

    public JDPlayMusicAdapter(MusicActivity context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<Object> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, parent, false);
        }
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvSinger = convertView.findViewById(R.id.tv_singer);
        Button btnNext = convertView.findViewById(R.id.btn_next_play);
        Object o = list.get(position);
        if (o instanceof BCategory) {
            BCategory category = (BCategory) o;
            tvName.setText(category.getName());
            tvSinger.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            if (TextUtils.isEmpty(category.getImagePath())) {
                ivIcon.setImageResource(R.drawable.jdplay_music_default);
            } else {
                Glide.with(context).load(category.getImagePath()).into(ivIcon);
            }
        } else {
            final EglSong song = (EglSong) o;
            tvName.setText(song.getName());
            tvSinger.setText(song.getSinger());
            tvSinger.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.drawable.jdplay_play);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.setNextPlay(song);
                }
            });
        }
        return convertView;
    }
}
