/*
 * Drives one ZigBee gateway curtain from three buttons and reports the last command back to the
 * screen that opened it. onCreate reads the name, switch state, list position and uid extras and
 * looks up the gateway device. Each button goes through send(), which calls the serial link on a
 * background thread and records the new sw and sceneMod. onBackPressed returns these with result
 * code 3. The menu renames the device, or deletes it and finishes with result code 4.
 */
package com.hg.newhome.activity.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;

/**
 * Curtain (or curtain pusher) on the ZigBee gateway: open, stop and close. The gateway's state is 1
 * open, 0 close, 2 stop; a curtain marked 1 in APP.curtainMap runs reversed, so open and close swap.
 */
public class CurtainControlActivity extends AppCompatActivity {

	private TextView tvTitle;

	/**
	 * List position from the "pos" extra, -1 when absent; it is handed back unchanged in both
	 * results.
	 */
	private int pos;
	private String deviceName;
	private DeviceInfo fbCurtain;

	private boolean sw; //the gateway's on/off state of the curtain
	/**
	 * Set to true by every command that send() passes on; returned as "mod" so the caller knows
	 * something was sent.
	 */
	private boolean sceneMod = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		Window window = this.getWindow();
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.setStatusBarColor(Color.TRANSPARENT);

		setContentView(R.layout.activity_curtain);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		tvTitle = findViewById(R.id.tv_title);

		Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");
		tvTitle.setText(deviceName);
		sw = intent.getBooleanExtra("switch", false);
		pos = intent.getIntExtra("pos", -1);
		// The device list puts "type" (the device type), the room and scene lists "dtype" (the
		// gateway type); either way only a gateway curtain comes with a "uid".
		int uid = intent.getIntExtra("uid", -1);
		// With no uid, fbCurtain stays null, and send(), onBackPressed and the rename and delete
		// dialogs skip all gateway work.
		if (uid != -1) {
			fbCurtain = APP.getInstance().getFbDevice(uid);
		}

		findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(reversed() ? 0 : 1);
			}
		});
		findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2);
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(reversed() ? 1 : 0);
			}
		});
	}

	/**
	 * A missing entry or any value other than 1 means the normal direction. For example, if
	 * curtainMap holds 1 for this uid, the open button sends 0 and the close button sends 1.
	 */
	private boolean reversed() {
		Integer direction = APP.getInstance().curtainMap.get(fbCurtain.getUId());
		return direction != null && direction == 1;
	}

	/** Sends state 0, 1 or 2 to the curtain; stop leaves sw as it was. */
	private void send(final int state) {
		// Without a gateway device nothing is sent, and sw and sceneMod keep their values.
		if (fbCurtain == null) {
			return;
		}
		if (APP.fbGwid < 0) {
			Toast.makeText(CurtainControlActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
			return;
		}
		// The thread is not awaited, so sw and sceneMod change at once, whatever the serial call
		// does.
		new Thread(new Runnable() {
			@Override
			public void run() {
				APP.getInstance().getSerial().setDeviceState(fbCurtain, state);
			}
		}).start();
		// sw follows the state that was sent, not the button that was pressed. On a reversed
		// curtain the open button sends 0, so sw becomes false.
		if (state != 2) {
			sw = (state == 1);
		}
		sceneMod = true;
	}

	@Override
	public void onBackPressed() {
		if (fbCurtain != null) {
			Intent result = new Intent();
			result.putExtra("pos", pos);
			result.putExtra("name", deviceName);
			result.putExtra("devid", fbCurtain.getDeviceId());
			result.putExtra("sw", sw ? 1 : 0);
			result.putExtra("mod", sceneMod); //是否需要模式处理
			// Code 3 carries a state update; the delete path below uses 4.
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
			case R.id.menu_device_edit : {
				View dialogV = View.inflate(this, R.layout.dialog_edit, null);
				final EditText et = dialogV.findViewById(R.id.edit_text);
				et.setText(deviceName);
				et.setSelection(deviceName.length());
				new AlertDialog.Builder(this).setTitle(R.string.edit_device).setView(dialogV)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// deviceName and the title change before the gateway check. If the
								// gateway rename is refused, the new name still goes back in the
								// result from onBackPressed.
								if (APP.userType==3) {
									Toast.makeText(CurtainControlActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}
								deviceName = et.getText().toString();
								tvTitle.setText(deviceName);

								if (fbCurtain!=null) {
									if (APP.fbGwid<0) {
										Toast.makeText(CurtainControlActivity.this, R.string.save_fail_permission, Toast.LENGTH_SHORT).show();
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// The name goes to the gateway as UTF-8 bytes; any
												// exception is only printed.
												byte[] b = deviceName.getBytes("utf-8");
												APP.getInstance().getSerial().ChangeDeviceName(fbCurtain, b);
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

			case R.id.menu_device_delete : {
				new AlertDialog.Builder(this).setTitle(R.string.delete_device_title)
						.setMessage(R.string.delete_device_hint)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {

								// Only userType 1 may delete; every other type gets a toast.
								if (APP.userType!=1) {
									Toast.makeText(CurtainControlActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
									return;
								}

								if (fbCurtain!=null) {

									if (APP.fbGwid<0) {
										Toast.makeText(CurtainControlActivity.this, R.string.delete_fail_permission, Toast.LENGTH_SHORT).show();
										return;
									}

									new Thread(new Runnable() {
										@Override
										public void run() {
											APP.getInstance().getSerial().deleteDevice(fbCurtain);
										}
									}).start();
									//结果返回意图
									Intent result = new Intent();
									result.putExtra("pos", pos);
									result.putExtra("uid", fbCurtain.getUId());
									result.putExtra("gwtype", 2);
									setResult(4, result);
									finish();
								}

							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
			break;

			default:
				return super.onOptionsItemSelected(item);
		}

		// Both handled items end here and report the menu event as consumed.
		return true;
	}
}
