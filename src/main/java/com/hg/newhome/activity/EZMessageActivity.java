/*
 * Lists a device's alarm messages from the past seven days. onCreate sets up an empty list with an
 * empty view, then starts a worker thread. That thread asks the SDK for the alarms and hands the
 * formatted rows back to the UI thread, which is the only thread that changes the adapter. A
 * failed request only shows a toast and leaves the list empty.
 */
package com.hg.newhome.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.hg.newhome.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAlarmInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm messages of the device "com.videogo.EXTRA_DEVICE_ID" (its serial) of the last week,
 * newest first: when and what.
 */
public class EZMessageActivity extends AppCompatActivity {
    /**
     * Starts empty and is filled once, on the UI thread, when the alarm request returns.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_list);
        final String serial = getIntent().getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        setTitle(serial);
        ListView list = findViewById(R.id.list);
        // The empty view shows until rows arrive, and stays if the device has no alarms.
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar end = Calendar.getInstance();
                // begin is a copy, so moving it back a week leaves end at now; opened at noon on
                // the 10th, the window runs from noon on the 3rd to noon on the 10th.
                Calendar begin = (Calendar) end.clone();
                begin.add(Calendar.DAY_OF_MONTH, -7);
                try {
                    // Blocking network call, hence the worker thread; 0 and 20 are the page index
                    // and page size passed to the SDK.
                    List<EZAlarmInfo> alarms = EZOpenSDK.getInstance().getAlarmList(serial, 0, 20, begin, end);
                    final List<String> rows = new ArrayList<>();
                    for (EZAlarmInfo alarm : alarms) {
                        // Each row is the alarm's start time, two spaces, then its name.
                        rows.add(alarm.getAlarmStartTime() + "  " + alarm.getAlarmName());
                    }
                    // Rows are built off the UI thread and added in one batch on it, since the
                    // adapter must only change on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(rows);
                        }
                    });
                } catch (BaseException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EZMessageActivity.this, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
