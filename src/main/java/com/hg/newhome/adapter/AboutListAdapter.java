/*
 * Fills a list of rows from three parallel lists: label text, detail text, and whether the row
 * shows its "more" icon, all read at the same position. The label list alone sets the row count,
 * so the other two need at least as many entries.
 */
package com.hg.newhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;

import java.util.List;

public class AboutListAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	private List<String> acc;
	private List<Boolean> icon;
	public AboutListAdapter(Context context,List<String> list,List<String> acc,List<Boolean> icon){
		this.context = context;
		this.data = list;
		this.acc = acc;
		this.icon = icon;
	}
	
	@Override
	public int getCount() {
		if(data==null) return 0;
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Reused rows skip inflation, which is why every text and visibility is set again
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item, null);
		}
		TextView textView = convertView.findViewById(R.id.tv_text);
		textView.setText(data.get(position));
		TextView tvDetail = convertView.findViewById(R.id.tv_detail);
		tvDetail.setText(acc.get(position));
		ImageView moreImage = convertView.findViewById(R.id.iv_more);
		if(icon.get(position)){
			moreImage.setVisibility(View.VISIBLE);
		}else{
			moreImage.setVisibility(View.GONE);
		}
		View divider=convertView.findViewById(R.id.divider);
		// Only the last row hides its divider; with three rows, position 2 hides it and positions
		// 0 and 1 show it.
		if(position==getCount()-1){
			divider.setVisibility(View.GONE);
		}else{
			divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
}
