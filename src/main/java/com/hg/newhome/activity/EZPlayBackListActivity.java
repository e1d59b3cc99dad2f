/*
 * Lists a camera's cloud recordings for one calendar day. onCreate turns the "queryDate" extra
 * into the span from that day's 00:00:00 to 23:59:59. A worker thread then searches the cloud for
 * recordings in that span and posts one "start - stop" row per file to the UI thread. A failed
 * search shows a toast and leaves the list on its empty view.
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
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.util.DateTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A camera's cloud recordings of the day of "queryDate" ("yyyy-MM-dd HH:mm:ss"), one row each
 * with its start and stop time.
 */
public class EZPlayBackListActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_list);
        final EZCameraInfo camera = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        final Calendar start = Calendar.getInstance();
        try {
            // DateTimeUtil.FORMAT is the pattern used to parse the string; Locale.US keeps the
            // parsing independent of the device language.
            start.setTime(new SimpleDateFormat(DateTimeUtil.FORMAT, Locale.US).parse(getIntent().getStringExtra("queryDate")));
        } catch (ParseException e) {
            // If the string cannot be parsed, start keeps the current time, so the day listed is
            // today.
            e.printStackTrace();
        }
        // Only the date of the parsed value matters; the time of day is zeroed here, so a query
        // time of 14:25:10 starts the span at 00:00:00 of the same day.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // end is a separate copy; adding one day and then taking away one second gives 23:59:59 of
        // the same day, so the search does not reach into the next day.
        final Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.SECOND, -1);
        setTitle(camera.getCameraName());
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, kept off the UI thread; camera, start and end are
                    // final so the worker can read them.
                    List<EZCloudRecordFile> files = EZOpenSDK.getInstance().searchRecordFileFromCloud(
                            camera.getDeviceSerial(), camera.getCameraNo(), start, end);
                    final List<String> rows = new ArrayList<>();
                    // Only the time of day is shown, since the search spans a single day.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    for (EZCloudRecordFile file : files) {
                        rows.add(format.format(file.getStartTime().getTime()) + " - " + format.format(file.getStopTime().getTime()));
                    }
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
                            Toast.makeText(EZPlayBackListActivity.this, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
