/*
 * Lists WiFi network names and marks the chosen row with a check image. The adapter is the click
 * listener for every row. A click hides the mark on the previously chosen holder if it is on
 * screen and shows it on the clicked one. It then stores the new position in curChoosePosition and
 * reports it to the registered OnItemClickListener. Rows that were off screen get the right mark
 * from curChoosePosition when they are bound again.
 */
package com.hg.newhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ItemViewHolder> implements View.OnClickListener {
    private ArrayList<String> mWifiList = new ArrayList<String>();
    /**
     * Starts at 0, so the first row is marked before any click.
     */
    public int curChoosePosition;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;//点击事件接口

    public WifiListAdapter(ArrayList<String> wifiList, RecyclerView recyclerView) {
        mWifiList = wifiList;
        mRecyclerView = recyclerView;
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must trigger a refresh.
     */
    public void setData(ArrayList<String> wifiList) {
        mWifiList = wifiList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Both branches set visibility, so a recycled row never keeps a stale mark.
        if (curChoosePosition == position) {
            holder.list_choose.setVisibility(View.VISIBLE);
        } else {
            holder.list_choose.setVisibility(View.GONE);
        }
        String text = mWifiList.get(position);
        holder.wifi_name.setText(text);
    }

    @Override
    public int getItemCount() {
        return mWifiList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView wifi_name;
        public ImageView list_choose;

        public ItemViewHolder(View view) {
            super(view);
            wifi_name = view.findViewById(R.id.folder_name);
            list_choose = view.findViewById(R.id.list_choose);

            //将点击事件的监听绑定在View布局
            view.setOnClickListener(WifiListAdapter.this);
        }
    }

    //点击事件方法
    @Override
    public void onClick(View v) {
        // With no listener registered, a click changes nothing, not even the mark.
        if (mOnItemClickListener != null) {
            //这里可能会返回null就是没有子View的时候，那么就找到摸个位置的时候再去赋值
            ItemViewHolder previous = (ItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(curChoosePosition);
            // null when the previous row is off screen; its mark is then cleared by
            // onBindViewHolder when it scrolls back.
            if (previous != null) {
                previous.list_choose.setVisibility(View.GONE);
            }

            WifiListAdapter.ItemViewHolder holder = (ItemViewHolder) mRecyclerView.getChildViewHolder(v);
            holder.list_choose.setVisibility(View.VISIBLE);

            // Taken from the clicked view itself, so it matches the holder just marked.
            curChoosePosition = mRecyclerView.getChildAdapterPosition(v);
            mOnItemClickListener.onItemClick(curChoosePosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //点击条目的接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
