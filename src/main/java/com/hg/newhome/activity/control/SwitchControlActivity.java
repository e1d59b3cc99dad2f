/*
 * Controls one on/off device, either a gateway device (dtype 2) or a Hue light (dtype 1), both
 * looked up through APP. Clicking the checkbox sends the new state to whichever one is set: a
 * gateway command on a background thread or a Hue state update. SwitchReceiver keeps the gateway
 * device's checkbox in sync with pushed state broadcasts. Back returns the final state and whether
 * the user toggled it, and the menu offers rename and delete.
 */
package com.hg.newhome.activity.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

public class SwitchControlActivity extends AppCompatActivity {

	private TextView tvTitle;
	private CheckBox chkSwitch;
	private ImageView ivType;
	
	private int pos;
	private String deviceName;
	/**
	 * Set only when dtype is 2; other values leave it null.
	 */
	private DeviceInfo fbSwitch;

	/**
	 * Mirrors the checkbox; it starts from the "switch" extra (default false), changes on clicks
	 * and broadcasts, and is returned as 1/0 on back.
	 */
	private boolean sw;
	private int gwType;

	/**
	 * Set only when dtype is 1; null if APP has no light for the lid.
	 */
	private LightPoint hueLight;
	private SwitchReceiver receiver;
	/**
	 * Becomes true once the user clicks the switch, whether or not a command was sent; broadcast
	 * updates never set it.
	 */
	private boolean sceneMod = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.activity_switch_control);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(""); //设置标题
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置返回键
		//设置导航图标要在setSupportActionBar方法之后
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed(); //监听返回键
			}
		});

		tvTitle = findViewById(R.id.tv_title);
		
		chkSwitch = findViewById(R.id.switch1);
		chkSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read after the click has already toggled the box, so sw holds the new state.
				sw = chkSwitch.isChecked();
				if (fbSwitch!=null) {
					// With a negative gateway id, no command is sent, but the checkbox and sw keep
					// the new value.
					if (APP.fbGwid<0) {
						Toast.makeText(SwitchControlActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								APP.getInstance().getSerial().setDeviceState(fbSwitch, sw ? 1 : 0);
							}
						}).start();
					}
				}
				// The Hue update is made directly on the UI thread, unlike the gateway command.
				if (hueLight!=null) {
					LightState state = new LightState();
					state.setOn(sw);
					hueLight.updateState(state);
				}
				sceneMod = true;
			}
		});
		
		ivType = findViewById(R.id.iv_type);
		
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");
		tvTitle.setText(deviceName);
		sw = intent.getBooleanExtra("switch", false);
		chkSwitch.setChecked(sw);
		
		gwType = intent.getIntExtra("dtype", 0);
		pos = intent.getIntExtra("pos", -1);
		
		// For any dtype other than 1 or 2, both targets stay null, so clicks send nothing and back
		// returns no result.
		if (gwType==2) {
			int uid = intent.getIntExtra("uid", -1);
			fbSwitch = APP.getInstance().getFbDevice(uid);
		}
		if (gwType==1) {
			String lid = intent.getStringExtra("lid");
			hueLight = APP.getInstance().getHueLight(lid);
			// A missing Hue light is only logged; the screen still opens.
			if (hueLight==null)
				Log.e("hue", "hue为null");
		}
		
		// A type with no matching branch, including the -1 default, keeps the layout's icon.
		int type = intent.getIntExtra("type", -1);
		if (type==DeviceType.SWITCH) //开关
			ivType.setImageResource(R.drawable.device_switch);
		else if (type==DeviceType.SOCKET) //插座
			ivType.setImageResource(R.drawable.device_socket);
		else if (type==DeviceType.ONOFF_LIGHT) //灯
			ivType.setImageResource(R.drawable.device_light);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//注册广播接收器
		receiver = new SwitchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.feibi.devicecallback");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	//广播接收器
	public class SwitchReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only gateway devices are updated here; a Hue light gets no pushed state.
			if (fbSwitch==null) return;
			
			String action = intent.getAction();
			if ("com.feibi.devicecallback".equals(action)) {
				int action_id = intent.getIntExtra("action", -1);
				if(action_id==Constant.SWITCH_STATE){
					int uid = intent.getIntExtra("exter_uid", -1);
					if (fbSwitch.getUId() == uid) {
						// Any nonzero state means on, and a missing extra defaults to -1, which
						// also reads as on.
						int state = intent.getIntExtra("exter_state", -1);
						sw = (state!=0);
						chkSwitch.setChecked(sw);
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// At most one of the two targets is set, so only one result intent is built; both use code
		// 3 with the same extras except the id.
		if (fbSwitch!=null) {
			Intent result = new Intent();
			result.putExtra("pos", pos);
			result.putExtra("name", deviceName);
			result.putExtra("devid", fbSwitch.getDeviceId());
			result.putExtra("sw", sw ? 1 : 0);
			result.putExtra("mod", sceneMod); //是否需要模式处理
			setResult(3, result);
		}
		if (hueLight!=null) {
			Intent result = new Intent();
			result.putExtra("pos", pos);
			result.putExtra("name", deviceName);
			result.putExtra("lid", hueLight.getIdentifier());
			result.putExtra("sw", sw ? 1 : 0);
			result.putExtra("mod", sceneMod); //是否需要模式处理
			setResult(3, result);
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_control, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The dialog starts with the current name and the cursor at its end.
			case R.id.menu_device_edit : {
				View dialogV = View.inflate(this, R.layout.dialog_edit, null);
				final EditText et = dialogV.findViewById(R.id.edit_text);
				et.setText(deviceName);
				et.setSelection(deviceName.length());
				new AlertDialog.Builder(this).setTitle(R.string.edit_device).setView(dialogV)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// User type 3 may not rename.
								if (APP.userType==3) {
									Toast.makeText(SwitchControlActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}
								// For a Hue light, only the on-screen title and the name returned
								// on back change; no rename is sent.
								deviceName = et.getText().toString();
								tvTitle.setText(deviceName);
								
								if (fbSwitch!=null) {
									if (APP.fbGwid<0) {
										Toast.makeText(SwitchControlActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												byte[] b = deviceName.getBytes("utf-8");
												APP.getInstance().getSerial().ChangeDeviceName(fbSwitch, b);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
						})
						.setNegativeButton(R.string.cancel, null).show();
			}
			break;

			// Here the permission check runs after the user confirms, not before the dialog.
			case R.id.menu_device_delete : {
				new AlertDialog.Builder(this).setTitle(R.string.delete_device_title)
						.setMessage(R.string.delete_switch_hint)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {

								if (APP.userType!=1) {
									Toast.makeText(SwitchControlActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}

								// For a Hue light, confirming does nothing; the activity stays
								// open.
								if (fbSwitch!=null) {

									if (APP.fbGwid<0) {
										Toast.makeText(SwitchControlActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
										return;
									}

									// Deletion runs in the background while the activity finishes
									// immediately.
									new Thread(new Runnable() {
										@Override
										public void run() {
											APP.getInstance().getSerial().deleteDevice(fbSwitch);
										}
									}).start();
									//结果返回意图
									Intent result = new Intent();
									result.putExtra("pos", pos);
									result.putExtra("uid", fbSwitch.getUId());
									result.putExtra("gwtype", 2);
									// Result code 4 carries the position and uid of the deleted
									// gateway device.
									setResult(4, result);
									finish();
								}

							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
			break;

			default:
				// Other items, such as the home/up arrow, go to the default handling.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
