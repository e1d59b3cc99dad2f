package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.control.IRStudyActivity;

import java.util.List;
import java.util.Map;

/*
 * The learned keys of the IR remote screen (IRStudyActivity), in a grid: a tap sends the key, a long press deletes it
 */
public class IRKeyListAdapter extends RecyclerView.Adapter<IRKeyListAdapter.ViewHolder> {
	private IRStudyActivity context;
	private List<Map<String,Object>> keyList;

	public IRKeyListAdapter(IRStudyActivity context,List<Map<String,Object>> keyList){
		this.context=context;
		this.keyList=keyList;
	}

	public void resetList(List<Map<String,Object>> keyList){
		this.keyList=keyList;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(context).inflate(R.layout.ir_key_list_item,parent,false);
		final ViewHolder holder=new ViewHolder(view);
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=holder.getAdapterPosition();
				context.sendKey((Integer)keyList.get(position).get("key"));
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int pos=holder.getAdapterPosition();
				new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.confirm_delete))
						.setMessage((String)keyList.get(pos).get("name"))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								context.deleteKey(pos);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
				return true;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull IRKeyListAdapter.ViewHolder holder, int position) {
		holder.tvName.setText((String)keyList.get(position).get("name"));
	}

	@Override
	public int getItemCount() {
		if(keyList==null)
			return 0;
		return keyList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		View item;
		TextView tvName;
		public ViewHolder(View view){
			super(view);
			item=view;
			tvName=view.findViewById(R.id.tv_name);
		}
	}
}
