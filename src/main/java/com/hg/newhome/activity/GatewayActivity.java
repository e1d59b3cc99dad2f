/*
 * Shows the home's gateways and lets the user search for a bridge and connect it. Search results
 * fill the lower list. Tapping a result calls connectBridge, which on success refreshes the
 * gateway list and switches the same ListView over to the bridge's lights. Messages to the UI go
 * through the main-looper handler via sendMessage.
 */
package com.hg.newhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.BridgeDeviceAdapter;
import com.hg.newhome.adapter.BridgeDiscoveryResultAdapter;
import com.hg.newhome.adapter.GatewayListAdapter;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;

import java.util.List;

/**
 * The home's gateways, with their state and details, to rename or delete; below them, the bridges
 * a search finds on the network: the one picked is connected and its lights listed with their
 * switches.
 */
public class GatewayActivity extends AppCompatActivity {

    private GatewayListAdapter adapter;
    private ListView bridgeList;
    /**
     * Kept as a field so that every search uses the same discovery object.
     */
    private BridgeDiscovery discovery = new BridgeDiscovery();

    // 0 shows a text, 1 lists the gateways again.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so sendMessage may be called from any thread
            // and these toast and adapter changes still happen on the UI thread.
            if (msg.what == 0) {
                Toast.makeText(GatewayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                // Reads the gateways from APP again, so changes made there since the screen
                // opened, for example by connecting a bridge, are shown.
                adapter.setData(APP.getInstance().getGateways());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway);
        RecyclerView list = findViewById(R.id.rv_gateway);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GatewayListAdapter(this, APP.getInstance().getGateways());
        list.setAdapter(adapter);
        bridgeList = findViewById(R.id.lv_bridge);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBridge();
            }
        });
    }

    private void searchBridge() {
        discovery.search(new BridgeDiscoveryCallback() {
            @Override
            public void onFinished(final List<BridgeDiscoveryResult> bridges, ReturnCode returnCode) {
                // Each search replaces the list with its own results; bridges is final so the
                // click listener can index it by position.
                bridgeList.setAdapter(new BridgeDiscoveryResultAdapter(GatewayActivity.this, bridges));
                bridgeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        connectBridge(bridges.get(position));
                    }
                });
            }
        });
    }

    /** Connects the bridge picked and lists its lights. */
    private void connectBridge(BridgeDiscoveryResult result) {
        // A refused bridge only shows a text; the list keeps the search results so another bridge
        // can be tried.
        if (!APP.getInstance().connectBridge(result)) {
            sendMessage(getString(R.string.bridge_not_home));
            return;
        }
        sendMessage(1);
        BridgeDeviceAdapter lights = new BridgeDeviceAdapter(this);
        lights.setHueLights(APP.getInstance().getHueLights());
        // The click listener is cleared before the lights replace the results, so tapping a light
        // no longer treats its position as an index into the bridges.
        bridgeList.setOnItemClickListener(null);
        bridgeList.setAdapter(lights);
    }

    /**
     * Posts a toast text as message 0.
     */
    public void sendMessage(String text) {
        handler.obtainMessage(0, text).sendToTarget();
    }

    /**
     * Posts an empty message; 1 reloads the gateway list.
     */
    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }
}
