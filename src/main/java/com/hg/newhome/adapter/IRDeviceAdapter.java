/*
 * Lists infrared remote devices in InfraredActivity, each a map with "name", "type" and, for type
 * 1, "key". A tap opens the matching control screen with startActivityForResult. The extras carry
 * the activity's version, checksum and uid, and the request code tells which screen returns. A
 * long press offers deletion, which InfraredActivity.deleteIrData carries out by position.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.control.AirConditionActivity;
import com.hg.newhome.activity.control.IRStudyActivity;
import com.hg.newhome.activity.control.InfraredActivity;
import com.hg.newhome.activity.control.TelevisionActivity;

import java.util.List;
import java.util.Map;

/*
 * 红外遥控页面的设备列表的数据适配器
 */
public class IRDeviceAdapter extends RecyclerView.Adapter<IRDeviceAdapter.ViewHolder> {
	private InfraredActivity context;
	private List<Map<String,Object>> deviceList;

	public IRDeviceAdapter(InfraredActivity context,List<Map<String,Object>> deviceList){
		this.context=context;
		this.deviceList=deviceList;
	}

	/**
	 * Only swaps the list reference and does not notify, so the caller refreshes the view.
	 */
	public void setData(List<Map<String,Object>> deviceList){
		this.deviceList=deviceList;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(context).inflate(R.layout.ir_device_list_item,parent,false);
		final ViewHolder holder=new ViewHolder(view);
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=holder.getAdapterPosition();
				Map<String,Object> map=deviceList.get(position);
				String name=(String)map.get("name");
				// Every map must hold an Integer under "type"; a missing value throws when
				// unboxed.
				int type=(Integer)map.get("type");

				switch (type){
					// Type 1 uses request code 1 and is the only case that passes the stored "key"
					// from the map.
					case 1://空调
						int key=(Integer)map.get("key");
						Intent intent=new Intent(context,AirConditionActivity.class);
						intent.putExtra("pos",position);
						intent.putExtra("type",1);
						intent.putExtra("name",name);
						intent.putExtra("version",context.getVersion());
						intent.putExtra("sum",context.getVerSum());
						intent.putExtra("uid",context.getUid());
						intent.putExtra("key",key);
						context.startActivityForResult(intent,1);
						break;
					// Types 2 and 3 share one screen: type-2 turns them into 0 and 1 and request
					// code 2. Key is fixed at 1.
					case 2://电视
					case 3://机顶盒
						intent=new Intent(context,TelevisionActivity.class);
						intent.putExtra("pos",position);
						intent.putExtra("name",name);
						intent.putExtra("type",type-2);
						intent.putExtra("version",context.getVersion());
						intent.putExtra("sum",context.getVerSum());
						intent.putExtra("uid",context.getUid());
						intent.putExtra("key",1);
						context.startActivityForResult(intent,2);
						break;
					// Type 5 uses request code 3 and sends no "pos" extra. Types not listed here,
					// such as 4, do nothing on tap.
					case 5://自定义
						intent=new Intent(context,IRStudyActivity.class);
						intent.putExtra("name",name);
						intent.putExtra("type",5);
						intent.putExtra("version",context.getVersion());
						intent.putExtra("sum",context.getVerSum());
						intent.putExtra("uid",context.getUid());
						intent.putExtra("key",1);
						context.startActivityForResult(intent,3);
						break;
				}
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The position is captured at long-press time and reused when the second dialog is
				// confirmed.
				final int pos = holder.getAdapterPosition();
				Map<String, Object> map = deviceList.get(pos);
				final String name = (String) map.get("name");
				int type = (Integer) map.get("type");

				// Type 5 rows get no menu, yet the press is still consumed below.
				if (type != 5) {//自定义设备不可删除
					// Deletion takes two steps: a one-item menu, then a confirmation dialog
					// showing the device name.
					new AlertDialog.Builder(context)
							.setItems(new String[]{context.getString(R.string.delete_device)}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new AlertDialog.Builder(context)
											.setTitle(context.getString(R.string.confirm_delete))
											.setMessage(name)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													context.deleteIrData(pos);
												}
											})
											.setNegativeButton(R.string.cancel, null)
											.show();
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.show();
				}
				// Returning true in every case marks the long press as handled, so it is not also
				// treated as a tap.
				return true;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull IRDeviceAdapter.ViewHolder holder, int position) {
		Map<String,Object> map=deviceList.get(position);
		String name=(String)map.get("name");

		holder.tvName.setText(name);

		int type=(Integer)map.get("type");
		// The icon follows the same type codes as the click handler. Other types leave the icon
		// unchanged.
		switch (type)
		{
			case 1://空调
				holder.ivIcon.setImageResource(R.drawable.icon_ac);
				break;
			case 2://电视
				holder.ivIcon.setImageResource(R.drawable.icon_tv);
				break;
			case 3://机顶盒
				holder.ivIcon.setImageResource(R.drawable.icon_stb);
				break;
			case 5://自定义
				holder.ivIcon.setImageResource(R.drawable.icon_custom);
				break;
		}

		// The last row hides its divider; the other rows set it visible again, so recycled views
		// stay consistent.
		if(position==deviceList.size()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		// A null device list yields zero rows instead of throwing.
		if(deviceList==null)
			return 0;
		return deviceList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		View item;
		ImageView ivIcon;
		TextView tvName;
		View divider;
		public ViewHolder(View view){
			super(view);
			item=view;

			ivIcon=view.findViewById(R.id.iv_icon);
			tvName=view.findViewById(R.id.tv_name);
			divider=view.findViewById(R.id.divider);
		}
	}
}
