/*
 * Lets new devices join one gateway and lists each new device as it appears. The extra "gateway",
 * or otherwise whether the ZigBee gateway is connected, picks one of two paths. On the ZigBee path
 * the gateway is opened for joining, and a broadcast receiver adds each announced device. On the
 * bridge path the light ids known before a search are noted, and after the search the lights not
 * among them are added. Both paths append to the one list the adapter shows. The receiver is
 * registered only between onResume and onPause, so announcements that arrive while the page is
 * paused are not listed.
 */
package com.hg.newhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.eltezo.zllctl.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.AddDeviceAdapter;
import com.hg.newhome.model.HGDevice;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds devices to a gateway: the ZigBee gateway lets new devices join and lists each one it
 * announces; the bridge searches for new lights and lists those found. Back, the device list shows them.
 */
public class AddDeviceActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, which holds this same instance, so adding and calling
     * notifyDataSetChanged is enough to show a device. Entries are only ever appended, never
     * removed or checked for duplicates.
     */
    private final List<HGDevice> found = new ArrayList<>();
    private AddDeviceAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("action", -1) == Constant.NEW_DEVICE) {
                // The broadcast carries only the device's uid, which is looked up in APP; when the
                // lookup returns null, the announcement is dropped.
                DeviceInfo info = APP.getInstance().getFbDevice(intent.getIntExtra("exter_uid", -1));
                if (info != null) {
                    found.add(MainActivity.fbDevice(info));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView list = findViewById(R.id.rv_device);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddDeviceAdapter(this, found);
        list.setAdapter(adapter);

        // "gateway" is the index into R.array.gateway_type, sent when both gateways are connected;
        // without it, the gateway that is connected.
        boolean zigbee = APP.fbGwConnect;
        // For example, a "gateway" of 0 picks ZigBee and 1 picks the bridge; with no extra and the
        // ZigBee gateway not connected, the bridge is used.
        if (getIntent().hasExtra("gateway")) {
            zigbee = getIntent().getIntExtra("gateway", 0) == 0;
        }
        TextView hint = findViewById(R.id.tv_hint);
        if (zigbee) {
            hint.setText(R.string.join_hint);
            // Called with 60; announcements then reach the receiver registered in onResume.
            APP.getInstance().getSerial().permitJoin(60);
        } else {
            hint.setText(R.string.search_lights);
            searchLights();
        }
    }

    /** Lists the lights the bridge has after its search that it did not have before. */
    private void searchLights() {
        // The snapshot is taken before the search, so only lights that the search adds count. For
        // example, known {1, 2} and lights {1, 2, 3} afterwards lists only 3.
        final Set<String> known = new HashSet<>();
        for (LightPoint light : APP.getInstance().getHueLights()) {
            known.add(light.getIdentifier());
        }
        APP.getInstance().getBridge().findNewDevices(new BridgeResponseCallback() {
            @Override
            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> errors) {
                // The list and adapter are changed on the UI thread, the same thread where the
                // receiver adds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads APP's light list after the callback; the callback's own responses
                        // and errors are not examined.
                        for (LightPoint light : APP.getInstance().getHueLights()) {
                            if (!known.contains(light.getIdentifier())) {
                                found.add(MainActivity.hueDevice(light));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("com.feibi.devicecallback"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
