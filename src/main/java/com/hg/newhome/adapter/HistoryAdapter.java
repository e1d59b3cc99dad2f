/*
 * Shows the history list in HistoryActivity. Each entry is a map whose "text" and "time" values
 * fill one row. The list reference can be swapped with setList, and getItemCount treats null as
 * empty.
 */
package com.hg.newhome.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.control.HistoryActivity;

import java.util.List;
import java.util.Map;

/*
 * 历史记录页面的历史记录列表的数据适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
	private HistoryActivity context;
	private List<Map<String,Object>> list;

	public HistoryAdapter(HistoryActivity context, List<Map<String,Object>> list){
		this.context=context;
		this.list=list;
	}

	/**
	 * Replaces the reference without notifying, so the caller must refresh the RecyclerView.
	 */
	public void setList(List<Map<String,Object>> list){
		this.list=list;
	}

	@NonNull
	@Override
	public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view= LayoutInflater.from(context).inflate(R.layout.history_list_item,viewGroup,false);
		return new HistoryAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder viewHolder, int i) {
		Map<String,Object> map=list.get(i);
		// Both values are cast to String, so any other type under these keys throws. A missing key
		// gives null and an empty label.
		String text=(String)map.get("text");
		String time=(String)map.get("time");

		viewHolder.tvHistory.setText(text);
		viewHolder.tvTime.setText(time);

		// The final row drops its divider, and the else branch restores it on recycled views.
		if(i==list.size()-1)
			viewHolder.divider.setVisibility(View.GONE);
		else
			viewHolder.divider.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		if(list==null)
			return 0;
		return list.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		View item;
		TextView tvHistory;
		TextView tvTime;
		View divider;
		public ViewHolder(View view){
			super(view);
			item=view;

			tvHistory=view.findViewById(R.id.tv_history);
			tvTime=view.findViewById(R.id.tv_time);
			divider=view.findViewById(R.id.divider);
		}
	}
}
