/*
 * Renders a list of gateways, one row each, for a classic ListView. getView reuses a row's
 * ViewHolder through the view tag. It picks the name and ID text from the gateway type, and shows
 * the selection mark only while the gateway reports a connection.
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
import com.hg.newhome.model.Gateway;

import java.util.List;

/*
 * 网关列表Adapter
 */
public class GatewayAdapter extends BaseAdapter {
	private Context context;
	private List<Gateway> data;
	
	/**
	 * The list is kept by reference, so later changes to it appear on the next redraw.
	 */
	public GatewayAdapter(Context context,List<Gateway> data)
	{
		this.context=context;
		this.data=data;
	}
	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		if(data==null)
			return 0;
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; a recycled row gets them
		// back from its tag.
		if(view==null) {
			view= LayoutInflater.from(context).inflate(R.layout.gateway_item,null);
			holder=new ViewHolder();
			holder.tvName=view.findViewById(R.id.tv_name);
			holder.tvId=view.findViewById(R.id.tv_id);
			holder.ivSel=view.findViewById(R.id.iv_sel);
			view.setTag(holder);
		}else
			holder=(ViewHolder)view.getTag();

		Gateway gateway=data.get(i);
		int type=gateway.getType();
		String name=gateway.getName();

		// Type 1 and type 2 fall back to a fixed label when the name is null. Any other type shows
		// the unknown string and a blank ID.
		if (type==1){//hue网关
			holder.tvName.setText(name==null?"Philips Hue":name);
			holder.tvId.setText(gateway.getId());
		} else if(type==2){//febit网关
			holder.tvName.setText(name==null?"Feibit":name);
			String user=gateway.getFbUser();
			// For type 2 the login user is preferred over the ID. A user of "" falls back to the
			// ID, like null does.
			if(user!=null&&user.length()!=0)
				holder.tvId.setText(user);
			else
				holder.tvId.setText(gateway.getId());
		}else{
			holder.tvName.setText(R.string.unknown);
			holder.tvId.setText("");
		}

		// Both branches set the visibility, so a recycled row never keeps a stale mark.
		if(gateway.getConnectState()){
			holder.ivSel.setVisibility(View.VISIBLE);
		}else{
			holder.ivSel.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder
	{
		public TextView tvName;
		public TextView tvId;
		public ImageView ivSel;
	}
}
