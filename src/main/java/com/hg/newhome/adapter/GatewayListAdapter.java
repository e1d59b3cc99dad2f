/*
 * Drives the RecyclerView of gateways in GatewayActivity and the per-gateway dialog opened by
 * tapping a row. onBindViewHolder writes a display name and connection state for each row. The
 * click listener builds an info text and offers rename or delete. Network calls run on new threads
 * and report back only through the activity's sendMessage, with 1 on success or a message string
 * otherwise. Renaming updates the shared Gateway object, and deleting removes it from APP.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.GatewayActivity;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/*
 * 网关列表的数据适配器类
 */
public class GatewayListAdapter extends RecyclerView.Adapter<GatewayListAdapter.ViewHolder> {
	private GatewayActivity context;
	private List<Gateway> data;

	public GatewayListAdapter(GatewayActivity context,List<Gateway> data)
	{
		this.context=context;
		this.data=data;
	}

	/**
	 * Only swaps the reference and does not notify the RecyclerView, so the caller has to trigger
	 * a refresh.
	 */
	public void setData(List<Gateway> data){
		this.data=data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view= LayoutInflater.from(context).inflate(R.layout.gateway_list_item,parent,false);
		final ViewHolder holder=new ViewHolder(view);
		// The listener is attached once per holder and reads the current position at click time,
		// so it stays correct after rows move.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=holder.getAdapterPosition();
				final Gateway gw=data.get(position);
				String name=gw.getName();
				int type=gw.getType();
				// The fallback name goes into the edit box, so saving without typing keeps the
				// default label as the name.
				if(name==null||name.length()==0){
					if(type==2)
						name="Febit";
					else if(type==1)
						name="Philips Hue";
				}

				StringBuilder sb=new StringBuilder();
				sb.append(context.getString(R.string.state)).append(": ")
						.append(context.getString(gw.getConnectState()?R.string.connect:R.string.disconnect));
				sb.append("\nID: ").append(gw.getId());
				String ip=gw.getIp();
				// Type 1 always lists IP, or unknown when it is null, and adds MAC and software
				// only while connected. Type 2 lists IP only when known, then user, then version
				// while connected.
				if(type==1){//hue网关
					sb.append("\nIP: ").append((ip==null?context.getString(R.string.unknown):ip));
					if(gw.getConnectState()){
						sb.append("\n").append(context.getString(R.string.mac)).append(": ").append(gw.getHueMac());
						sb.append("\n").append(context.getString(R.string.software)).append(": ").append(gw.getHueSoft());
					}
				}else if(type==2){
					if(ip!=null)
						sb.append("\nIP: ").append(ip);
					sb.append("\n").append(context.getString(R.string.user)).append(": ").append(gw.getFbUser());
					if(gw.getConnectState()){
						sb.append("\n").append(context.getString(R.string.gwver)).append(": ").append(gw.getVersion());
					}
				}

				View dialog=View.inflate(context,R.layout.dialog_edit,null);
				final EditText et=dialog.findViewById(R.id.edit_text);
				et.setText(name);
				// Puts the cursor after the prefilled text; this is skipped for a null or empty
				// name.
				if(!TextUtils.isEmpty(name))
					et.setSelection(name.length());
				TextView tvInfo=dialog.findViewById(R.id.text_info);
				tvInfo.setText(sb.toString());

				AlertDialog alertDialog=new AlertDialog.Builder(context)
						.setTitle(R.string.gateway_info)
						.setView(dialog)
						.setNegativeButton(R.string.cancel, null)
						.setNeutralButton(R.string.delete_gateway, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialogInterface, int i) {
								new AlertDialog.Builder(context)
										.setTitle(R.string.delete_confirm_gateway)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialogInterface, int i) {
												// A connected gateway is never deleted here; the
												// user only gets a tip.
												if(gw.getConnectState()) {
													Toast.makeText(context, R.string.delete_gw_tip, Toast.LENGTH_SHORT).show();
												}else {
													if (gw.getType() == 2) {//febit网关
														final int gwid = gw.getGatewayId();
														// A negative gateway id means no server record to
														// delete, so the permission failure is reported
														// without a request.
														if(gwid<0) {
															context.sendMessage(context.getString(R.string.delete_fail_permission));
														}else {
															new Thread(new Runnable() {
																@Override
																public void run() {
																	try {
																		// The password is passed through
																		// StringUtils.getEncrypt before it goes into the
																		// query string, together with the session token and
																		// sign from APP.
																		String ret = Utils.getContent("https://api.vendor.example/smarthome/api/user/delGatewayfb", "username=" + APP.userName + "&pass=" + StringUtils.getEncrypt(APP.password) + "&gatUser=" + gw.getFbUser() + "&gatId=" + gwid + "&deviceType=" + gw.getType() + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign + "&language=" + context.getString(R.string.language));
																		// A reply starting with "error " is dropped without
																		// any message to the user. Otherwise the JSON
																		// retCode decides between success and a permission
																		// failure.
																		if (!ret.startsWith("error ")) {
																			Log.w("gateway", "删除网关 " + ret);
																			JSONObject json = new JSONObject(ret);
																			if (json.getInt("retCode") == 0) {
																				// The gateway leaves the app-wide list before the
																				// activity is told, so a refresh triggered by
																				// message 1 no longer shows it.
																				APP.getInstance().removeGateway(gw.getId());
																				context.sendMessage(1);
																			} else {
																				context.sendMessage(context.getString(R.string.delete_fail_permission));
																			}
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}).start();
														}
													} else if (gw.getType() == 1) {
														// Type 1 makes no server call: success is reported
														// straight away.
														context.sendMessage(1);
													}
												}
											}
										})
										.setNegativeButton(R.string.cancel, null)
										.show();
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// A negative gateway id means there is no server record to rename,
								// so nothing is sent.
								if(gw.getGatewayId()<0) {
									Toast.makeText(context, R.string.save_gateway_fail, Toast.LENGTH_SHORT).show();
									return;
								}
								int gwType=gw.getType();
								if (gwType == 2) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The edited name is read when the thread runs.
											// URL-encoding it as UTF-8 keeps spaces and non-ASCII
											// text intact in the query.
											String name=et.getText().toString();
											try {
												String ret=Utils.getContent("https://api.vendor.example/smarthome/api/user/upGateName","gatId="+gw.getGatewayId()+"&gatName="+URLEncoder.encode(name,"utf-8")+"&operatorToken="+APP.operatorToken+"&sign="+APP.sign+"&language="+context.getString(R.string.language));
												if(ret.startsWith("error ")){
													Log.e("febit","error "+ret);
													// substring(6) strips the "error " prefix, so "error
													// 500" gives the server-error text followed by
													// "500)".
													context.sendMessage(context.getString(R.string.server_error)+ret.substring(6)+")");
												}else{
													Log.w("febit",ret);
													JSONObject json=new JSONObject(ret);
													if(json.getInt("retCode")==0) {
														// The local Gateway is renamed only after retCode 0,
														// so a rejected rename leaves the old name and shows
														// the server's retMsg.
														gw.setName(name);
														context.sendMessage(1);
													}else
														context.sendMessage(json.getString("retMsg"));
												}
											} catch (Exception e) {
												e.printStackTrace();
												// Network, encoding and JSON failures all end up
												// here with the generic save-failure message.
												context.sendMessage(context.getString(R.string.save_gateway_fail));
											}
										}
									}).start();
								} else if (gwType == 1) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											String name=et.getText().toString();
											try {
												// Same request and reply handling as the type 2
												// branch above.
												String ret=Utils.getContent("https://api.vendor.example/smarthome/api/user/upGateName","gatId="+gw.getGatewayId()+"&gatName="+ URLEncoder.encode(name,"utf-8")+"&operatorToken="+APP.operatorToken+"&sign="+APP.sign+"&language="+context.getString(R.string.language));
												if(ret.startsWith("error ")){
													Log.e("febit","error "+ret);
													context.sendMessage(context.getString(R.string.server_error)+ret.substring(6)+")");
												}else{
													Log.w("febit",ret);
													JSONObject json=new JSONObject(ret);
													if(json.getInt("retCode")==0) {
														gw.setName(name);
														context.sendMessage(1);
													}else
														context.sendMessage(json.getString("retMsg"));
												}
											} catch (Exception e) {
												e.printStackTrace();
												context.sendMessage(context.getString(R.string.save_gateway_fail));
											}
										}
									}).start();
								}
							}
						}).show();
				// The dialog's buttons exist only once show() has run, so this lookup must follow
				// it.
				Button btnNeutral=alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				btnNeutral.setTextColor(Color.RED);
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Gateway gw=data.get(position);
		String name=gw.getName();
		// An empty or null name falls back to a per-type label, and unknown types use the
		// localized unknown string.
		if(name==null||name.length()==0){
			if(gw.getType()==2)
				name="Febit";
			else if(gw.getType()==1)
				name="Philips Hue";
			else
				name=context.getString(R.string.unknown);
		}
		// Type 2 rows append the login user, e.g. name "Hall" and user "u1" give "Hall (u1)".
		String nameLabel=gw.getType()==2?name+" ("+gw.getFbUser()+')':name;
		holder.tvName.setText(nameLabel);

		if(gw.getConnectState()){
			// Connect type 1 is labelled as a remote connection; any other connected type shows
			// the plain connected text.
			if(gw.getConnectType()==1)//远程连接
				holder.tvState.setText(R.string.connect_remote);
			else
				holder.tvState.setText(R.string.connect);
		}else
			holder.tvState.setText(R.string.disconnect);

		// The last row hides its divider, and every other row shows it again in case a recycled
		// view had it hidden.
		if(position==data.size()-1)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		View item;
		public TextView tvName;
		public TextView tvState;
		public View divider;
		public ViewHolder(View view){
			super(view);
			item=view;
			tvName=view.findViewById(R.id.tv_name);
			tvState=view.findViewById(R.id.tv_id);
			divider=view.findViewById(R.id.divider);
		}
	}
}
