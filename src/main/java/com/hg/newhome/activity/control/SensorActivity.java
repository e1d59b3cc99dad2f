/*
 * Shows the live state of one alarm-type sensor and lets the user rename or delete it. onCreate
 * looks the device up in APP by the uid from the launching intent and decodes its sensor bits into
 * the state and tamper labels. It also starts a one-off network request for the latest battery
 * reading, which returns to the UI thread through the handler. While the screen is visible,
 * DeviceReceiver applies pushed updates for the same uid. Leaving the screen by back, or deleting
 * the device, hands a result intent to the caller.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorActivity extends AppCompatActivity {

	private TextView tvTitle, tvState, tvTamper, tvBattery;
	private ImageView ivIcon;

	private APP app;

	/**
	 * List position passed in by the caller and handed back unchanged in the back result, so the
	 * caller can find the row to refresh.
	 */
	private int pos;
	private String deviceName;
	/**
	 * Chooses both the icon and the pair of state strings; it defaults to 0 when the extra is
	 * missing.
	 */
	private int deviceType;

	/**
	 * Looked up once in onCreate and null when APP has no device for the uid; in that case
	 * history, status decoding, the back result, rename, delete and broadcast updates all do
	 * nothing.
	 */
	private DeviceInfo fbDevice;
	private DeviceReceiver receiver;
	
	/**
	 * Created as a field, so it belongs to the main thread and is the way the battery thread
	 * reaches tvBattery; only what == 0, carrying an Integer percentage, is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				//电量
				int ans = (Integer) msg.obj;
				tvBattery.setText(ans + "%");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		Window window = this.getWindow();
		// From API 21 the layout draws behind a transparent status bar; older versions keep the
		// default bar.
		if (Build.VERSION.SDK_INT >= 21) {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.activity_sensor);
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
		tvState = findViewById(R.id.tv_state);
		tvTamper = findViewById(R.id.tv_tamper);
		tvBattery = findViewById(R.id.tv_battery);
		
		ivIcon = findViewById(R.id.iv_icon);
		
		LinearLayout llHistory = findViewById(R.id.ll_history);
		llHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history screen is keyed by uid, so there is nothing to show without a
				// resolved device.
				if (fbDevice==null) return;
				Intent intent = new Intent(SensorActivity.this, HistoryActivity.class);
				intent.putExtra("title", getString(R.string.alarm_history)); //toolbar title
				intent.putExtra("uid", fbDevice.getUId());
				intent.putExtra("type", deviceType);
				// The two arrays are paired by index, so code 3 goes with the first label and 6
				// with the last; they must stay the same length and order.
				intent.putExtra("item", new int[]{3,4,5,6});
				intent.putExtra("itemstr", new String[]{"状态记录","电压记录","低压报警记录","电量记录"});
				startActivity(intent);
			}
		});
		
		//app
		app = APP.getInstance();
		
		Intent intent = getIntent();
		// Final because the battery thread captures it; -1 when the extra is missing, which then
		// fails the device lookup.
		final int uid = intent.getIntExtra("uid", -1);
		pos = intent.getIntExtra("pos", -1);
		deviceName = intent.getStringExtra("name");
		deviceType = intent.getIntExtra("type", 0);
		
		tvTitle.setText(deviceName);

		//设置图标
		if (deviceType==DeviceType.DOOR_SENSOR)
			ivIcon.setImageResource(R.drawable.device_doorsensor);
		else if (deviceType==DeviceType.SMOKE_SENSOR)
			ivIcon.setImageResource(R.drawable.device_smoke_sensor);
		else if (deviceType==DeviceType.WATER_SENSOR)
			ivIcon.setImageResource(R.drawable.device_watersensor);
		else if (deviceType==DeviceType.GAS_SENSOR)
			ivIcon.setImageResource(R.drawable.device_gassensor);
		else if (deviceType==DeviceType.CO_SENSOR)
			ivIcon.setImageResource(R.drawable.device_cosensor);
		else if(deviceType==DeviceType.HUMAN_BODY)
			ivIcon.setImageResource(R.drawable.device_body);
		
		//设置状态
		fbDevice = app.getFbDevice(uid);
		// Bit 0 of the sensor data is the alarm flag and bit 2 the tamper flag; for state 5
		// (binary 101), alarm = 1 and tamper = 1.
		if (fbDevice!=null) {
			int state = fbDevice.getSensordata();
			int alarm = state & 0x01;
			int tamper = (state>>2) & 0x01;
			// Types that match no branch leave tvState with its layout text, but the tamper line
			// is still set for them.
			if (deviceType==DeviceType.DOOR_SENSOR) //开关传感器
				tvState.setText(alarm==0 ? R.string.door_close : R.string.door_open);
			else if (deviceType==DeviceType.WATER_SENSOR) //水浸传感器
				tvState.setText(alarm==0 ? R.string.water_normal : R.string.water_leak);
			else if (deviceType==DeviceType.SMOKE_SENSOR) //烟雾传感器
				tvState.setText(alarm==0 ? R.string.smoke_normal : R.string.smoke_abnormal);
			else if (deviceType==DeviceType.HUMAN_BODY) //人体传感器
				tvState.setText(alarm==0 ? R.string.human_normal : R.string.human_abnormal);
			else if (deviceType==DeviceType.CO_SENSOR || deviceType==DeviceType.GAS_SENSOR) //CO/燃气传感器
				tvState.setText(alarm==0 ? R.string.gas_normal : R.string.gas_leak);
			else if (deviceType==DeviceType.SHAKE_SENSOR) //震动
				tvState.setText(alarm==0 ? R.string.shake_normal : R.string.shake_abnormal);
			else if(deviceType==DeviceType.SOS || deviceType==DeviceType.DEFENSE_REMOTE_CONTROL){    //SOS
				// SOS and defense remotes use bit 1 instead of bit 0; the masked value is 0 or 2,
				// so any set bit 1 shows the abnormal text.
				byte sos=(byte)(state&0x02);
				tvState.setText(sos==0 ? R.string.sos_normal : R.string.sos_abnormal);
			}
			
			tvTamper.setText(tamper==0 ? R.string.tamper_normal : R.string.tamper_abnormal);
			
			//电量
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Asks the history service for at most one record of type 6 for this uid,
					// sending the gateway user and password held in APP.
					String url = "https://dev.fbeecloud.com/datahistory/";
					String param = "{\"userNo\":\"" + APP.fbGwUser + "\",\"userPass\":\"" + APP.fbGwPsw
							+ "\",\"uid\":\"" + uid + "\",\"type\":6,\"limit\":1}";
					try {
						String sRet = Utils.getContentJson(url, param);
						Log.w("febit", sRet);
						JSONObject jobj = new JSONObject(sRet);
						String status = jobj.getString("ErrorMsg");
						// ErrorMsg is compared case-insensitively; any other status, or an empty
						// Value array, leaves the battery text untouched.
						if ("OK".equalsIgnoreCase(status)) {
							JSONArray resultArray = jobj.getJSONArray("Value");
							if (resultArray.length()>0) {
								Message msg = new Message();
								msg.what = 0;
								// The first value is halved with integer division, so a reading of
								// 171 becomes 85 and is shown as "85%".
								msg.obj = resultArray.getInt(0) / 2;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// A network or JSON failure is only printed, so the battery label keeps
						// its layout text.
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//注册广播接收器，用于接收网关设备上报广播
		receiver = new DeviceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.feibi.devicecallback");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onBackPressed() {
		// Result code 3 carries the position, the current (possibly renamed) name, uid and device
		// id; with no device, the caller gets no result.
		if (fbDevice!=null) {
			//结果返回意图
			Intent result = new Intent();
			result.putExtra("pos", pos);
			result.putExtra("name", deviceName);
			result.putExtra("uid", fbDevice.getUId());
			result.putExtra("devid", fbDevice.getDeviceId());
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
		if (id==R.id.menu_device_edit) {
			View dialogV = View.inflate(this, R.layout.dialog_edit, null);
			final EditText et = dialogV.findViewById(R.id.edit_text);
			et.setText(deviceName);
			et.setSelection(deviceName.length());

			new AlertDialog.Builder(this).setTitle(R.string.edit_device).setView(dialogV)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

							// User type 3 may not rename; the dialog closes without changing
							// anything.
							if (APP.userType==3) {
								Toast.makeText(SensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
								return;
							}

							if (fbDevice!=null) {
								// A negative gateway id is treated as no permission, with the same
								// message as above.
								if (APP.fbGwid<0) {
									Toast.makeText(SensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}

								// The field is updated before the send so that a later back press
								// returns the new name.
								deviceName = et.getText().toString();
								tvTitle.setText(deviceName);

								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// The name is sent as UTF-8 bytes off the main thread;
											// if sending fails the exception is only printed and
											// the new title stays on screen.
											byte[] b = deviceName.getBytes("utf-8");
											app.getSerial().ChangeDeviceName(fbDevice, b);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
		} else if (id==R.id.menu_device_delete) {

			// Only user type 1 may delete, and the check runs before the confirmation dialog is
			// shown.
			if (APP.userType!=1) {
				Toast.makeText(this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
				return true;
			}

			new AlertDialog.Builder(this).setTitle(R.string.delete_device_title)
					.setMessage(R.string.delete_device_hint)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (fbDevice!=null) {
								if (APP.fbGwid<0) {
									Toast.makeText(SensorActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}
								// The delete call runs in the background while the activity
								// finishes at once, so the result does not wait for the gateway's
								// reply.
								new Thread(new Runnable() {
									@Override
									public void run() {
										app.getSerial().deleteDevice(fbDevice);
									}
								}).start();
								//结果返回意图
								Intent result = new Intent();
								result.putExtra("uid", fbDevice.getUId());
								result.putExtra("gwtype", 2);
								// Result code 4 tells the caller the device with this uid, gateway
								// type 2, was deleted.
								setResult(4, result);
								finish();
							}
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
		} else {
			// Items not handled here, such as the home/up arrow, go to the default handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	//3.设备主动上报广播接收器
	public class DeviceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (fbDevice==null) return;
			
			String action = intent.getAction();
			if ("com.feibi.devicecallback".equals(action)) {
				int action_id = intent.getIntExtra("action", -1);
				if(action_id==Constant.SENSOR_DATA){
					
					int uid = intent.getIntExtra("exter_uid", -1);
					// The ids arrive as char extras and are masked to 0..65535; a missing extra
					// becomes 0xFFFF, which matches neither branch below.
					int clsid = (0xFFFF & intent.getCharExtra("clusid", (char)0xFFFF));
					int attrid = (0xFFFF & intent.getCharExtra("attrid", (char)0xFFFF));
					int state = intent.getIntExtra("data", -1);
					
					// Broadcasts for other devices are ignored.
					if (uid==fbDevice.getUId()) {
						
						// Uses the same bit decoding as onCreate, so both places must change
						// together.
						if(clsid==0x0500&&attrid==0x0080){
							int alarm= state & 0x01;
							int tamper = (state >> 2) & 0x01;
							if (deviceType==DeviceType.DOOR_SENSOR) //开关传感器
								tvState.setText(alarm==0 ? R.string.door_close : R.string.door_open);
							else if (deviceType==DeviceType.WATER_SENSOR) //水浸传感器
								tvState.setText(alarm==0 ? R.string.water_normal : R.string.water_leak);
							else if (deviceType==DeviceType.SMOKE_SENSOR) //烟雾传感器
								tvState.setText(alarm==0 ? R.string.smoke_normal : R.string.smoke_abnormal);
							else if (deviceType==DeviceType.HUMAN_BODY) //人体传感器
								tvState.setText(alarm==0 ? R.string.human_normal : R.string.human_abnormal);
							else if (deviceType==DeviceType.CO_SENSOR || deviceType==DeviceType.GAS_SENSOR) //CO/燃气传感器
								tvState.setText(alarm==0 ? R.string.gas_normal : R.string.gas_leak);
							else if (deviceType == DeviceType.SHAKE_SENSOR) //震动
								tvState.setText(alarm==0 ? R.string.shake_normal : R.string.shake_abnormal);
							else if(deviceType==DeviceType.SOS || deviceType==DeviceType.DEFENSE_REMOTE_CONTROL){    //SOS
								byte sos=(byte)(state&0x02);
								tvState.setText(sos==0 ? R.string.sos_normal : R.string.sos_abnormal);
							}

							tvTamper.setText(tamper==0 ? R.string.tamper_normal : R.string.tamper_abnormal);
						}
						
						// Battery updates use the same halving as the network reading; receivers
						// registered this way run on the main thread, so the view is set directly.
						if (clsid==1 && attrid==33) {
							int ans = state / 2;
							tvBattery.setText(ans + "%");
						}
						
					}
					
				}
			}
		}
	}
	
}
