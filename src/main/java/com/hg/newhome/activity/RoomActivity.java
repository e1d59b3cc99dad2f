/*
 * Shows one room, or the whole house when the "pos" extra is -1, and lets the user switch, dim and
 * colour its lights through either a gateway reached by app.getSerial() or a Hue bridge. The
 * intent's "gtype" extra picks the device source in getRoomDevice: 2 binds fbGroup and asks for
 * its members, 1 binds hueGroup and builds the list from the "gli" light ids, and any other value
 * loads every light from both gateways or asks a web service for the room's devices. The switch,
 * seek bar and colour picker listeners send each command to one target, checking fbGroup first,
 * then hueGroup, then the whole-house case. Worker threads fill deviceList and post message 2 to
 * the handler so the adapter redraws on the main thread. RoomBroadcastReceiver, registered only
 * between onResume and onPause, folds gateway callbacks into deviceList for gtype 2 rooms, and
 * leaving the screen hands the room's id, position, switch and brightness back with result code 1.
 */
package com.hg.newhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.RoomDeviceAdapter;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;
import com.hg.newhome.widget.ColorPickerView;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity
{
    /**
     * Bound only when "gtype" is 1; every listener checks fbGroup before it, so this group gets
     * commands only while fbGroup is null.
     */
    private Group           hueGroup;
    /**
     * Bound only when "gtype" is 2, from the "gid" extra; it stays null if app.getFbGroupByGid
     * finds nothing, and RoomBroadcastReceiver ignores every broadcast while it is null.
     */
    private GroupInfo       fbGroup;
    private TextView        tvTitle;  //标题栏
    private ImageView       ivIcon;        //图标
    private ColorPickerView colorPicker;   //颜色选择器
    private CheckBox        chkSwitch;
    private IndicatorSeekBar seekBright;
    private RecyclerView    rvDevice;
    private RoomDeviceAdapter rdAdapter;
    /**
     * Rows shown in rvDevice; filled by getRoomDevice (on worker threads for whole-house and
     * server rooms) and edited by the listeners, the receiver and onActivityResult, with the
     * adapter redrawn after each change.
     */
    private List<HGDevice> deviceList;
    /**
     * Created anew in every onResume and unregistered in onPause, so each registration is matched
     * by one unregistration.
     */
    private RoomBroadcastReceiver receiver;
    /**
     * Room id from the "id" extra, -1 when absent; the server lookup runs only when it is zero or
     * more, and it is handed back in onBackPressed.
     */
    private int     roomId;
    /**
     * Position from the "pos" extra; -1 means the whole house, which makes the controls address
     * every light on both gateways instead of one group.
     */
    private int roomPos;
    private APP app;

    /**
     * Carries results from worker threads to the main thread: what 0 shows msg.obj as a toast,
     * what 2 pushes deviceList into the adapter and redraws it, and any other code is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    String errMsg=(String) msg.obj;
                    Toast.makeText(RoomActivity.this, errMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    rdAdapter.setData(deviceList);
                    rdAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // On Lollipop and later the layout draws under the status bar and the bar gets a fixed
        // colour; older versions keep the default look.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0xff0eb248);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }

        setContentView(R.layout.activity_room);

        app = APP.getInstance();

        Intent intent=getIntent();
        roomId=intent.getIntExtra("id",-1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // The up arrow and the toolbar navigation both go through onBackPressed, so the result
        // extras are set on this way out too.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        roomPos = intent.getIntExtra("pos", -1);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(intent.getStringExtra("room"));

        ivIcon = findViewById(R.id.iv_icon);
        // A return of -1 means no large icon matches the "pic" name, and the layout's own image is
        // kept.
        int picInt = Utils.getRoomIconLarge(intent.getStringExtra("pic"));
        if(picInt != -1)
        {
            ivIcon.setImageResource(picInt);
        }

        colorPicker = findViewById(R.id.color_picker);
        // h arrives in degrees, 0 to 360, and s from 0 to 1; each target below rescales them to
        // its own range.
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener()
        {
            @Override
            public void onColorBack(double h, double s)
            {
                if(fbGroup != null)
                {
                    // A negative APP.fbGwid stops group commands with a no-permission toast before
                    // any thread is started.
                    if(APP.fbGwid < 0)
                    {
                        Toast.makeText(RoomActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Runnable r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Both values are scaled to one byte: h 180 gives 180*255/360 = 127.5,
                            // cut to 127, and s 0.5 gives 127; h 360 gives 255, which the byte
                            // cast stores as -1 with the same bits.
                            app.getSerial().setGroupHueSat(fbGroup.getGroupId(), (byte) (h * 255 / 360), (byte) (s * 254));
                        }
                    };
                    // Serial calls run on a fresh thread so the UI thread does not wait on the
                    // gateway.
                    new Thread(r).start();
                }
                else if(hueGroup != null)
                {
                    final LightState lightState=new LightState();
                    // Hue takes hue 0 to 65535 and saturation 0 to 254: h 180 becomes 32767 and s
                    // 1 becomes 254.
                    lightState.setHue((int)(h*65535/360));
                    lightState.setSaturation((int)(s*254));
                    // Applied without a callback, so the result of this request is not checked.
                    hueGroup.apply(lightState);
                }
                else if(roomPos == -1)      //全屋
                {
                    // Whole house: this returns only when the gateway is connected but fbGwid is
                    // negative, with no toast, and the return also skips the Hue command below;
                    // otherwise the serial command is sent whether or not that gateway is
                    // connected.
                    if(APP.fbGwConnect && APP.fbGwid < 0)
                    {
                        return;
                    }
                    Runnable r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            // Whole-house commands address a DeviceInfo whose UId is -1 rather
                            // than a listed device, here with APP.hueSatDelay as the last
                            // argument.
                            deviceInfo.setUId(-1);
                            app.getSerial().setDeviceHueSat(deviceInfo, (byte) (h * 255 / 360), (byte) (s * 254), (short) APP.hueSatDelay);
                        }
                    };
                    new Thread(r).start();
                    if(APP.hueGwConnect)
                    {
                        // Group "0" in the Hue API is the group that holds every light on the
                        // bridge; a failed apply is only logged.
                        Group hueGroup = app.getBridge().getBridgeState().getGroup("0");
                        final LightState lightState=new LightState();
                        lightState.setHue((int)(h*65535/360));
                        lightState.setSaturation((int)(s*254));
                        hueGroup.apply(lightState, new BridgeResponseCallback()
                        {
                            @Override
                            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1)
                            {
                                if(returnCode!=ReturnCode.SUCCESS)
                                    Log.e("Hue","操作失败");
                            }
                        });
                    }
                }
            }
        });
        colorPicker.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Keeps the parent from taking over the drag so the picker keeps receiving moves;
                // returning false leaves the picker's own touch handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        seekBright = findViewById(R.id.seek_bright);
        seekBright.setIndicatorTextFormat("${PROGRESS}%");
        // Starts from the caller's "bright" extra, 50 when absent.
        seekBright.setProgress(intent.getFloatExtra("bright",50));
        seekBright.setOnSeekChangeListener(new OnSeekChangeListener()
        {
            @Override
            public void onSeeking(SeekParams seekParams)
            {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(final IndicatorSeekBar seekBar)
            {
                // Commands go out only when the drag ends, so one drag sends one level instead of
                // a stream of them.
                float value=seekBar.getProgressFloat();
                if(fbGroup != null)
                {
                    if(APP.fbGwid < 0)
                    {
                        Toast.makeText(RoomActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Percent to one byte: 50 gives 127.5, cut to 127, and 100 gives 255,
                            // which the cast stores as -1.
                            app.getSerial().setGroupLevel(fbGroup.getGroupId(), (byte) (value * 255 / 100));
                        }
                    };
                    new Thread(runnable).start();
                }
                else if(hueGroup != null)
                {
                    final LightState lightState=new LightState();
                    // Hue brightness runs 1 to 254: 0 maps to 1, 100 to 254 and 50 to 127.5, cut
                    // to 127; getRoomDevice reverses this with (b - 1) * 100 / 253.
                    lightState.setBrightness((int)(value * 253 / 100 + 1));
                    hueGroup.apply(lightState);
                }
                else if(roomPos == -1)
                {
                    // Unlike the colour picker, the whole-house level goes to the serial gateway
                    // only when it is connected, and a negative fbGwid then returns before the Hue
                    // command and the list update below.
                    if(APP.fbGwConnect)
                    {
                        if(APP.fbGwid < 0)
                        {
                            return;
                        }
                        Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DeviceInfo deviceInfo = new DeviceInfo();
                                deviceInfo.setUId(-1);
                                app.getSerial().setDeviceLevel(deviceInfo, (byte) (value * 255 / 100), (short) APP.brightDelay);
                            }
                        };
                        new Thread(runnable).start();
                    }
                    if(APP.hueGwConnect)
                    {
                        Group hueGroup = app.getBridge().getBridgeState().getGroup("0");
                        final LightState lightState=new LightState();
                        lightState.setBrightness((int)(value * 253 / 100 + 1));
                        hueGroup.apply(lightState, new BridgeResponseCallback()
                        {
                            @Override
                            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1)
                            {
                                if (returnCode != ReturnCode.SUCCESS)
                                {
                                    Log.e("Hue", "操作失败");
                                }
                            }
                        });
                    }
                }
                // Every row takes the new level right away without waiting for replies, even when
                // none of the three branches sent anything.
                for (int i = 0; i < deviceList.size(); i++)
                {
                    deviceList.get(i).setBrightness(value);
                }
                rdAdapter.setData(deviceList);
                rdAdapter.notifyDataSetChanged();
            }
        });

        chkSwitch = findViewById(R.id.btn_switch);
        // Initial state comes from the "switch" extra, false when absent.
        chkSwitch.setChecked(intent.getBooleanExtra("switch",false));

        chkSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the state after the click has already toggled the box.
                final boolean b = chkSwitch.isChecked();
                if(fbGroup != null)
                {
                    if(APP.fbGwid < 0)
                    {
                        Toast.makeText(RoomActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Runnable r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 1 for on, 0 for off.
                            app.getSerial().setGroupState(fbGroup.getGroupId(), (byte) (b ? 1 : 0));
                        }
                    };
                    new Thread(r).start();
                }
                else if(hueGroup != null)
                {
                    final LightState lightState=new LightState();
                    lightState.setOn(b);
                    hueGroup.apply(lightState);
                }
                else if(roomPos == -1)      //全屋
                {
                    // As with brightness, a connected gateway with a negative fbGwid returns
                    // before the Hue command and the list update.
                    if(APP.fbGwConnect)
                    {
                        if(APP.fbGwid < 0)
                        {
                            return;
                        }
                        Runnable r = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DeviceInfo deviceInfo = new DeviceInfo();
                                deviceInfo.setUId(-1);
                                app.getSerial().setDeviceState(deviceInfo, (byte) (b ? 1 : 0));
                            }
                        };
                        new Thread(r).start();
                    }
                    if(APP.hueGwConnect)
                    {
                        Group hueGroup = app.getBridge().getBridgeState().getGroup("0");
                        final LightState lightState=new LightState();
                        lightState.setOn(b);
                        hueGroup.apply(lightState, new BridgeResponseCallback()
                        {
                            @Override
                            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1)
                            {
                                if (returnCode != ReturnCode.SUCCESS)
                                {
                                    Log.e("Hue", "操作失败");
                                }
                            }
                        });
                    }
                }
                // Mirrors the switch onto every row so the list matches it at once.
                for (int i = 0; i < deviceList.size(); i++)
                {
                    deviceList.get(i).setState(b);
                }
                rdAdapter.setData(deviceList);
                rdAdapter.notifyDataSetChanged();
            }
        });

        rvDevice = findViewById(R.id.rv_device);
        rvDevice.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvDevice.setLayoutManager(llm);

        deviceList=new ArrayList<>();
        // The adapter holds the same list object, and later setData calls hand it back again after
        // edits.
        rdAdapter=new RoomDeviceAdapter(this,deviceList);
        rvDevice.setAdapter(rdAdapter);

        // Runs last so deviceList and rdAdapter exist before any branch fills them.
        getRoomDevice();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        receiver = new RoomBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.feibi.devicecallback");
        // Only the gateway device-callback action is taken; RoomBroadcastReceiver decides from its
        // extras what changed.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Broadcasts sent while paused are missed; the next onResume registers a new receiver.
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed()
    {
        // Result code 1 carries the room id, the switch state, the seek bar percentage and the
        // position, so the caller can update its entry for this room.
        Intent intent=new Intent();
        intent.putExtra("id",roomId);
        intent.putExtra("switch",chkSwitch.isChecked());
        intent.putExtra("seek",seekBright.getProgressFloat());
        intent.putExtra("pos",roomPos);      //返回options位置
        setResult(1,intent);
        super.onBackPressed();
    }

    //返回刷新页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only replies to request code 1 are handled; result 3 edits a row and 4 removes one, each
        // behind a range check so a missing "pos" (-1) changes nothing.
        if (requestCode == 1)
        {
            if(resultCode == 3)      //设备有修改
            {
                int pos = data.getIntExtra("pos", -1);
                int sw = data.getIntExtra("sw", 0);
                String name = data.getStringExtra("name");
                if(pos >= 0 && pos < deviceList.size())
                {
                    HGDevice hgDevice = deviceList.get(pos);
                    hgDevice.setDeviceName(name);
                    // Any nonzero "sw" counts as on.
                    hgDevice.setState(sw != 0);
                    rdAdapter.notifyDataSetChanged();

                }
            }
            else if(resultCode == 4)      //设备已删除
            {
                int pos = data.getIntExtra("pos", -1);
                if(pos >= 0 && pos < deviceList.size())
                {
                    // remove(int) drops the row at pos and shifts later rows up by one.
                    deviceList.remove(pos);
                    rdAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Picks where the devices come from using the "gtype" extra: gateway 2 leaves the list empty
     * for the receiver to fill, Hue fills it on this thread before the first draw, and the other
     * cases use worker threads that finish with message 2.
     */
    private void getRoomDevice()
    {
        final Intent intent = getIntent();
        int gwtype = intent.getIntExtra("gtype", 0);
        Log.w("Room", "gw type " + gwtype);
        if(gwtype == 2)
        {
            int gid = intent.getIntExtra("gid", -1);
            fbGroup = app.getFbGroupByGid(gid);
            Log.w("Febit", "gid " + gid + ", " + roomId);
            // Nothing is added to deviceList here; RoomBroadcastReceiver's GROUP_MEMBER case adds
            // this group's devices when a broadcast for its id arrives.
            app.getSerial().getGroupMember((short) gid, null);
        }
        else if(gwtype == 1)
        {
            String hid = intent.getStringExtra("hid");
            hueGroup = app.getHueGroup(hid);
            // Ids that app.getHueLight cannot find are skipped.
            List<String> id = intent.getStringArrayListExtra("gli");
            for (int i = 0; i < id.size(); i++)
            {
                LightPoint lightPoint = app.getHueLight(id.get(i));
                if(lightPoint != null)
                {
                    // COLOR_LIGHT is the default; the checks below replace it for
                    // colour-temperature, on/off and dimmable lights, and any other type stays a
                    // colour light.
                    int type = DeviceType.COLOR_LIGHT;
                    if(lightPoint.getLightType() == LightType.COLOR_TEMPERATURE)
                    {
                        type = DeviceType.TEMPERATURE_LIGHT;
                    }
                    if(lightPoint.getLightType() == LightType.ON_OFF)
                    {
                        type = DeviceType.ONOFF_LIGHT;
                    }
                    if(lightPoint.getLightType() == LightType.DIMMABLE)
                    {
                        type = DeviceType.DIMMABLE_LIGHT;
                    }
                    LightState hueState = lightPoint.getLightState();
                    // A reachable light gets status 1, an unreachable one 0.
                    HGDevice device = new HGDevice(lightPoint.getName(), type, hueState.isReachable() ? 1 : 0, hueState.isOn());
                    device.setHueId(lightPoint.getIdentifier());
                    device.setGatewayType(1);
                    Integer brightness = hueState.getBrightness();
                    if(brightness != null)
                    {
                        // Reverse of the Hue scale: 254 gives 100, 1 gives 0 and 128 gives about
                        // 50.2; a null brightness leaves the row's default value.
                        device.setBrightness((brightness - 1) * 100f / 253);
                    }
                    deviceList.add(device);
                }
            }
        }
        else        //其他类型
        {
            if(roomPos == -1)       //全屋
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Short pause before reading the gateways' device lists; an interrupt
                            // only ends the wait early.
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {

                        }
                        if(APP.hueGwConnect)
                        {
                            List<LightPoint> lightPointList = app.getHueLights();
                            for (LightPoint lightPoint : lightPointList)
                            {
                                // Every Hue light is listed as a colour light here, whatever its
                                // LightType.
                                HGDevice device = new HGDevice(lightPoint.getName(), DeviceType.COLOR_LIGHT, lightPoint.getLightState().isReachable() ? 1 : 0, lightPoint.getLightState().isOn());
                                device.setHueId(lightPoint.getIdentifier());
                                device.setGatewayType(1);
                                if(lightPoint.getLightState().getBrightness() != null)
                                {
                                    device.setBrightness((lightPoint.getLightState().getBrightness() - 1) * 100f / 253);
                                }
                                deviceList.add(device);
                            }
                        }
                        if(APP.fbGwConnect)
                        {
                            List<DeviceInfo> fbDeviceList = app.getFbDevices();
                            for (DeviceInfo info : fbDeviceList)
                            {
                                // Devices with hasSwitchable 0 are not listed.
                                if(info.hasSwitchable == 0)     //去掉传感器
                                {
                                    continue;
                                }
                                int t = Utils.getFebitType(info);
                                HGDevice device = new HGDevice(info.getDeviceName(), t, info.getDeviceStatus(), info.getDeviceState() != 0);
                                device.setFbId(info.getUId());
                                device.setGatewayType(2);
                                device.setBrightness(info.getBrightness());
                                deviceList.add(device);
                            }
                        }
                        // The list was built on this thread; message 2 has the main thread redraw
                        // it.
                        handler.sendEmptyMessage(2);
                    }
                }).start();
                return;
            }
            else
            {
                if (roomId >= 0)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // A result beginning with "error " is treated as a failure;
                                // anything else is parsed as JSON.
                                String result = Utils.getContent("https://api.smarthome.example/smarthome/api/home/getHouseDevice", "houseId=" + roomId + "&deviceType=0" + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign);
                                if(result.startsWith("error "))
                                {
                                    Message m=new Message();
                                    m.what=0;
                                    // substring(6) drops the six-character "error " prefix, and
                                    // the rest sits between the server_error text and a closing
                                    // parenthesis in the toast sent through message 0.
                                    m.obj=getString(R.string.server_error)+result.substring(6)+")";
                                    handler.sendMessage(m);
                                    return;
                                }
                                else
                                {
                                    Log.w("Room", result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    int retCode = jsonObject.getInt("retCode");
                                    // retCode 0 means success; each entry's nested "device" object
                                    // gives name, type, online status and switch (nonzero is on),
                                    // and the outer "id" becomes the row's id.
                                    if (retCode == 0)
                                    {
                                        JSONArray deviceInfo = jsonObject.getJSONArray("deviceInfo");
                                        for (int i = 0; i < deviceInfo.length(); i++)
                                        {
                                            JSONObject device=deviceInfo.getJSONObject(i);
                                            JSONObject deviceX=device.getJSONObject("device");
                                            HGDevice hgDevice=new HGDevice(deviceX.getString("deviceName"),deviceX.getInt("deviceType"),deviceX.getInt("onlineStatus"),deviceX.getInt("dSwitch")!=0);
                                            hgDevice.setId(device.getInt("id"));
                                            deviceList.add(hgDevice);
                                        }
                                        // Only a successful parse posts a refresh; a nonzero
                                        // retCode is only logged and the list stays empty.
                                        handler.sendEmptyMessage(2);
                                    }
                                    else
                                    {
                                        Log.e("room", "获取房间失败");
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Network and JSON errors end here with a stack trace only, so the
                                // screen shows no devices and no toast.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    Log.e("Room", "不存在的房间");
                }
            }
        }
    }

    /**
     * Sets the room switch without sending any command, since setChecked does not fire the click
     * listener that talks to the gateways.
     */
    public void setSwitchButton(boolean b)
    {
        chkSwitch.setChecked(b);
    }


    //广播接收器
    public class RoomBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only gtype 2 rooms react; for Hue, whole-house and server rooms every broadcast is
            // dropped.
            if(fbGroup == null)
            {
                return;
            }
            String action = intent.getAction();
            if("com.feibi.devicecallback".equals(action))
            {
                // The command type rides in the "action" extra, separate from the intent's action
                // string.
                int command = intent.getIntExtra("action", -1);
                switch (command)
                {
                    case Constant.SWITCH_STATE:     //设备开关状态
                        // Every gateway-2 row with the matching UId takes the new state; rows from
                        // the Hue bridge are skipped even if their ids clash.
                        int uid = intent.getIntExtra("exter_uid", -1);
                        for (int i = 0; i < deviceList.size(); i++)
                        {
                            HGDevice hgDevice = deviceList.get(i);
                            if(hgDevice.getGatewayType() != 2)
                            {
                                continue;
                            }
                            if(hgDevice.getFbId() == uid)
                            {
                                int state = intent.getIntExtra("exter_state", -1);
                                hgDevice.setState(state != 0);
                                rdAdapter.setData(deviceList);
                                rdAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case Constant.BRIGHTNESS:     //设备亮度
                        uid = intent.getIntExtra("exter_uid", -1);
                        // Running sum and count of gateway-2 rows whose brightness is 0 or more,
                        // used to set the room slider to their mean.
                        float brightness = 0;

                        int num = 0;
                        for (int i = 0; i < deviceList.size(); i++)
                        {
                            HGDevice hgDevice = deviceList.get(i);
                            if(hgDevice.getGatewayType() != 2)
                            {
                                continue;
                            }
                            int id = hgDevice.getFbId();
                            if(id == uid)
                            {
                                DeviceInfo deviceInfo = app.getFbDevice(id);
                                // Level 0 to 255 becomes a percent: 255 gives 100 and 128 about
                                // 50.2; a missing extra gives -100 / 255, about -0.39, which the
                                // sum below leaves out.
                                float level = intent.getIntExtra("exter_level", -1) * 100f / 255;
                                if(deviceInfo != null)
                                {
                                    // The shared DeviceInfo is updated too, so lists later built
                                    // from app.getFbDevices see the new level.
                                    deviceInfo.setBrightness(level);
                                }
                                hgDevice.setBrightness(level);
                                rdAdapter.setData(deviceList);
                                rdAdapter.notifyDataSetChanged();
                            }
                            if(hgDevice.getBrightness() >= 0)
                            {
                                brightness += hgDevice.getBrightness();
                                num++;
                            }
                        }
                        // Example: rows at 40 and 60 plus one at -1 give (40 + 60) / 2 = 50; with
                        // no counted rows the slider is left alone.
                        if(num != 0)
                        {
                            seekBright.setProgress(brightness / num);
                        }
                        // falls through
                    case Constant.GROUP_MEMBER:     //组成员
                        // Members are merged only when the broadcast's group id equals this room's
                        // group id.
                        int gid = intent.getIntExtra("exter_gid", -1);
                        Log.w("Febit", "分组id  " + gid + ", " + fbGroup.getGroupId());
                        if(fbGroup.getGroupId() == gid)
                        {
                            int[] memberIds = intent.getIntArrayExtra("group_member");
                            // Each known member either refreshes the status and state of its
                            // existing row or is added as a new row, so repeated broadcasts do not
                            // duplicate rows; ids unknown to app.getFbDevice are skipped.
                            for (int i = 0; i < memberIds.length; i++)
                            {
                                DeviceInfo deviceInfo = app.getFbDevice(memberIds[i]);
                                if(deviceInfo != null)
                                {
                                    boolean found = false;
                                    for (int j = 0; j < deviceList.size(); j++)
                                    {
                                        HGDevice hgDevice = deviceList.get(j);
                                        if(hgDevice.getGatewayType() == 2)
                                        {
                                            if(hgDevice.getFbId() == deviceInfo.getUId())
                                            {
                                                hgDevice.setStatus(deviceInfo.getDeviceStatus());
                                                hgDevice.setState(deviceInfo.getDeviceState() != 0);
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                    if(!found)
                                    {
                                        HGDevice device = new HGDevice(deviceInfo.getDeviceName(), Utils.getFebitType(deviceInfo), deviceInfo.getDeviceStatus(), deviceInfo.getDeviceState() != 0);
                                        device.setFbId(deviceInfo.getUId());
                                        device.setGatewayType(2);
                                        device.setBrightness(deviceInfo.getBrightness());
                                        deviceList.add(device);
                                    }

                                }
                            }
                            // The switch is turned on only when every row is on, which also holds
                            // for an empty list; it is never turned off here.
                            boolean allOn = true;
                            for (int i = 0; i < deviceList.size(); i++)
                            {
                                HGDevice hgDevice = deviceList.get(i);
                                if(!hgDevice.getState())
                                {
                                    allOn = false;
                                    break;
                                }
                            }
                            if(allOn)
                            {
                                chkSwitch.setChecked(true);
                            }
                            Log.w("Febit", "组成员数 " + deviceList.size());
                            rdAdapter.setData(deviceList);
                            rdAdapter.notifyDataSetChanged();

                            // After the merge, a worker thread asks the serial link for the level
                            // of each gateway-2 row whose type is dimmable.
                            Runnable r = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    for (int i = 0; i < deviceList.size(); i++)
                                    {
                                        HGDevice hgDevice = deviceList.get(i);
                                        if(hgDevice.getGatewayType() == 2)
                                        {
                                            DeviceInfo deviceInfo = app.getFbDevice(hgDevice.getFbId());
                                            if(DeviceType.isDimmable(Utils.getFebitType(deviceInfo)))
                                            {
                                                app.getSerial().getDeviceLevel(deviceInfo);
                                            }
                                        }
                                    }
                                }
                            };
                            new Thread(r).start();
                        }
                        break;
                }
            }
        }
    }


}
