/*
 * Shows a list of history records for one device, fetched from a remote history service and
 * rendered through HistoryAdapter. The starting intent supplies the device uid, its device type
 * and parallel arrays of search types and their labels; the first search type loads on start, and
 * the toolbar menu or a pull-to-refresh loads again. Each load runs on a new background thread
 * that posts a JSON request, turns the reply's parallel Time and Value arrays into maps with
 * "text" and "time" keys, and posts the finished list to the main-thread handler. The handler
 * shows only the list from the newest load, shows toasts for errors and stops the refresh spinner.
 */
package com.hg.newhome.activity.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.adapter.HistoryAdapter;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvTitle;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvHistory;

    /**
     * Search type codes from the intent extra "item", sent to the server as "type"; null when the
     * extra is absent, and then no load is ever started.
     */
    private int[] items;
    /**
     * Labels for the type dialog, passed to AlertDialog.Builder.setItems, so a dialog tap at
     * position i selects items[i].
     */
    private String[] itemStr;
    /**
     * Index into items of the type being shown; it starts at 0, matching the first load in
     * onCreate, and pull-to-refresh reloads items[select].
     */
    private int select;

    private HistoryAdapter adapter;
    /**
     * Same list object the adapter was built with until the first finished load replaces it; after
     * that it is whatever list message 0 last delivered, written only on the main thread.
     */
    private List<Map<String, Object>> historyList;
    // The number of the last load started; only that load's list reaches the adapter.
    private int loads;

    /**
     * Both come from intent extras and default to 0 when absent; uid goes into every request and
     * deviceType only chooses the state labels for search type 3.
     */
    private int uid, deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23+ the status bar turns white with dark icons; on API 21–22, where dark icons
        // are not available, a fixed translucent colour is used instead so light icons stay
        // visible; older versions keep the theme default.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0x80808080);
        }
        setContentView(R.layout.activity_history);
        toolbar = findViewById(R.id.toolbar);
        // The empty toolbar title leaves the title to tvTitle, which is filled from the intent's
        // "title" extra below.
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
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // A pull repeats the load for the type currently selected; the spinner is stopped later by
        // handler message 2.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (items != null) getList(items[select]);
            }
        });
        rvHistory = findViewById(R.id.rv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on an empty list so the screen can draw before the first reply
        // arrives.
        historyList = new ArrayList<>();
        adapter = new HistoryAdapter(this, historyList);
        rvHistory.setAdapter(adapter);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        tvTitle.setText(title);
        uid = intent.getIntExtra("uid", 0);
        deviceType = intent.getIntExtra("type", 0);
        // items and itemStr are read as two separate arrays and used by position, so entry i of
        // one belongs with entry i of the other.
        items = intent.getIntArrayExtra("item");
        itemStr = intent.getStringArrayExtra("itemstr");
        // The first load uses items[0], the same entry select points to at this moment.
        if (items != null)
            getList(items[0]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens a dialog listing itemStr; choosing an entry stores its index and loads that type,
        // and cancel changes nothing.
        if (id == R.id.menu_type) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alarm_type);
            builder.setItems(itemStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // select is stored before loading so that a later pull-to-refresh repeats this
                    // type and not the earlier one.
                    select = i;
                    if (items != null)
                        getList(items[select]);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getList(final int searchType) {
        // getList is only called from onCreate, the refresh listener and the dialog listener, all
        // on the main thread, so loads is incremented on one thread and the handler can compare
        // message.arg1 with it safely.
        final int load = ++loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each load fills a list of its own, never the field, which only the main thread sets.
                List<Map<String, Object>> historyList;
                try {
                    String url = "https://dev.fbeecloud.com/datahistory/";
                    // The body sends uid as a JSON string, searchType as a JSON number and asks
                    // for at most 100 records; the gateway user name and password come from static
                    // fields on APP.
                    String postBody = "{\"userNo\":\"" + APP.fbGwUser + "\",\"userPass\":\"" + APP.fbGwPsw + "\",\"uid\":\"" + uid + "\",\"type\":" + searchType + ",\"limit\":100}";
                    String result = Utils.getContentJson(url, postBody);
                    Log.w("febit", result);
                    // org.json throws JSONException when the reply is not valid JSON or has no
                    // ErrorMsg key, and every such error falls into the catch below, which shows
                    // the network error toast.
                    JSONObject jsonObject = new JSONObject(result);
                    String errorMsg = jsonObject.getString("ErrorMsg");
                    // The comparison ignores case, so a reply of "ok" or "Ok" also counts as
                    // success.
                    if ("OK".equalsIgnoreCase(errorMsg)) {
                        Map<String, Object> map;
                        // A searchType with no case here sends no message 0, so the list from the
                        // previous load stays on screen; only the spinner is stopped afterwards.
                        switch (searchType) {
                            case 1://温湿度温度
                                JSONArray dpTempTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpTempValueArray = jsonObject.getJSONArray("Value");
                                // Each branch builds a fresh list rather than clearing the one the
                                // adapter holds, so the list on screen is never changed while
                                // this loop runs. The adapter only receives the new list when
                                // message 0 is handled on the main thread.
                                historyList = new ArrayList<>();
                                Calendar calendar = Calendar.getInstance();
                                // Value is read at the same index as Time, so the two arrays are
                                // treated as parallel; if Value is shorter, getInt throws, the
                                // whole load is abandoned and nothing new is shown.
                                for (int i = 0; i < dpTempTimeArray.length(); i++) {
                                    long time = dpTempTimeArray.getLong(i);
                                    int value = dpTempValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Temperatures arrive as hundredths of a degree: a value of
                                    // 2345 becomes 23.45 and is shown as "23.45℃" after the
                                    // temperature label.
                                    float temp = value / 100f;
                                    map.put("text", getString(R.string.temperature) + ": " + temp + "℃");
                                    // Server times are in seconds and StringUtils.getTime is given
                                    // milliseconds, so 1600000000 becomes 1600000000000 before
                                    // formatting; the one Calendar is passed to each call in the
                                    // loop.
                                    map.put("time", StringUtils.getTime(time * 1000, calendar));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 2://温湿度湿度
                                JSONArray dpHumiTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpHumiValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar2 = Calendar.getInstance();
                                for (int i = 0; i < dpHumiTimeArray.length(); i++) {
                                    long time = dpHumiTimeArray.getLong(i);
                                    int value = dpHumiValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Humidity is also in hundredths: 5678 becomes 56.78 and is
                                    // shown as "56.78%".
                                    float humi = value / 100f;
                                    map.put("text", getString(R.string.humidity) + ": " + humi + "%");
                                    map.put("time", StringUtils.getTime(time * 1000, calendar2));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 3:
                                JSONArray dpSensorTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpSensorValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar3 = Calendar.getInstance();
                                for (int i = 0; i < dpSensorTimeArray.length(); i++) {
                                    long time = dpSensorTimeArray.getLong(i);
                                    int value = dpSensorValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // For a state sensor the label depends on the device type from
                                    // the intent; an unlisted type gives the "unknown" label,
                                    // though the row and its time are still added.
                                    switch (deviceType) {
                                        case DeviceType.HUMAN_BODY://人体
                                            // Only bit 0 of the value is tested, so 2 reads as
                                            // normal and 3 as abnormal; higher bits are ignored.
                                            if ((value & 1) == 0) {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.human_normal));
                                            } else {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.human_abnormal));
                                            }
                                            break;
                                        case DeviceType.DOOR_SENSOR://门磁
                                            if ((value & 1) == 0) {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.door_close));
                                            } else {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.door_open));
                                            }
                                            break;
                                        case DeviceType.WATER_SENSOR: //水浸
                                            if ((value & 1) == 0) {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.water_normal));
                                            } else {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.water_leak));
                                            }
                                            break;
                                        case DeviceType.SMOKE_SENSOR://烟感
                                            if ((value & 1) == 0) {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.smoke_normal));
                                            } else {
                                                map.put("text", getString(R.string.state) + ": " + getString(R.string.smoke_abnormal));
                                            }
                                            break;
                                        case DeviceType.CO_SENSOR://可燃气
                                        // CO and gas sensors share one pair of labels, chosen by
                                        // the same bit-0 test.
                                        case DeviceType.GAS_SENSOR://可燃气
                                            boolean isNormal = (value & 1) == 0;
                                            map.put("text", getString(R.string.state) + ": " + getString(isNormal ? R.string.gas_normal : R.string.gas_leak));
                                            break;
                                        default:
                                            map.put("text", getString(R.string.unknown));
                                            break;
                                    }
                                    map.put("time", StringUtils.getTime(time * 1000, calendar3));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 4:
                                JSONArray dpVolTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpVolValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar4 = Calendar.getInstance();
                                for (int i = 0; i < dpVolTimeArray.length(); i++) {
                                    long time = dpVolTimeArray.getLong(i);
                                    int value = dpVolValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Voltage arrives in tenths of a volt: 33 becomes 3.3 and is
                                    // shown as "3.3V".
                                    map.put("text", getString(R.string.voltage) + ": " + (value / 10f) + "V");
                                    map.put("time", StringUtils.getTime(time * 1000, calendar4));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 5:
                                JSONArray dpLowVolTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpLowVolValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar5 = Calendar.getInstance();
                                for (int i = 0; i < dpLowVolTimeArray.length(); i++) {
                                    long time = dpLowVolTimeArray.getLong(i);
                                    int value = dpLowVolValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Unlike the other branches, the label here is a fixed literal
                                    // and not a string resource; 0 gives one label and any other
                                    // value, including negatives, gives the other.
                                    map.put("text", "电压：" + (value == 0 ? "正常" : "欠压"));
                                    map.put("time", StringUtils.getTime(time * 1000, calendar5));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 6:
                                JSONArray dpBatTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray dpBatValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar6 = Calendar.getInstance();
                                for (int i = 0; i < dpBatTimeArray.length(); i++) {
                                    long time = dpBatTimeArray.getLong(i);
                                    int value = dpBatValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Integer division halves the raw value and drops any
                                    // remainder: 151 is shown as 75%.
                                    map.put("text", getString(R.string.battery_value) + ": " + (value / 2) + "%");
                                    map.put("time", StringUtils.getTime(time * 1000, calendar6));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 8://门锁开关记录
                                JSONArray eventTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray eventValueArray = jsonObject.getJSONArray("Value");
                                JSONArray eventOperationArray = jsonObject.getJSONArray("Operation");
                                JSONArray eventUserIDArray = jsonObject.getJSONArray("UserID");
                                historyList = new ArrayList<>();
                                Calendar calendar7 = Calendar.getInstance();
                                for (int i = 0; i < eventTimeArray.length(); i++) {
                                    long time = eventTimeArray.getLong(i);
                                    int value = eventValueArray.getInt(i);
                                    int operationType = eventOperationArray.getInt(i);
                                    // Only values 0x01, 0x02, 0x03 and 0x05 produce a row; any
                                    // other value is skipped, so this list can hold fewer entries
                                    // than Time has.
                                    switch (value) {
                                        case 0x01://关门
                                        case 0x02://开门
                                            // UserID is read only for the two door events, so for
                                            // other values that array's entry at this index is
                                            // never accessed.
                                            int userID = eventUserIDArray.getInt(i);
                                            map = new HashMap<>();
                                            // operationType 0x01, or any code not listed below,
                                            // leaves openType empty and the row starts straight
                                            // with the door event text.
                                            String openType = "";
                                            if (operationType == 0x00) {
                                                openType = "密码";
                                            } else if (operationType == 0x02) {
                                                openType = "指纹";
                                            } else if (operationType == 0x03) {
                                                openType = "刷卡";
                                            } else if (operationType == 0x04) {
                                                openType = "远程";
                                            } else if (operationType == 0x05) {
                                                openType = "多重验证";
                                            }
                                            // Value 0x01 and 0x02 pick one of two door-event
                                            // labels, followed by the user ID, for example a row
                                            // ending in "用户ID: 12".
                                            map.put("text", openType + (value == 0x01 ? "关门" : "开门") + " " + "用户ID: " + userID);
                                            map.put("time", StringUtils.getTime(time * 1000, calendar7));
                                            historyList.add(map);
                                            break;
                                        case 0x05://非法卡
                                            map = new HashMap<>();
                                            map.put("text", "非法卡");
                                            map.put("time", StringUtils.getTime(time * 1000, calendar7));
                                            historyList.add(map);
                                            break;
                                        case 0x03://非法操作
                                            map = new HashMap<>();
                                            map.put("text", "非法操作");
                                            map.put("time", StringUtils.getTime(time * 1000, calendar7));
                                            historyList.add(map);
                                            break;
                                    }
                                }
                                Log.w("febit", "历史数量 " + historyList.size());
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 9://门锁报警
                                JSONArray alarmTimeArray = jsonObject.getJSONArray("Time");
                                JSONArray alarmValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar8 = Calendar.getInstance();
                                for (int i = 0; i < alarmTimeArray.length(); i++) {
                                    long time = alarmTimeArray.getLong(i);
                                    int value = alarmValueArray.getInt(i);
                                    map = new HashMap<>();
                                    String text = null;
                                    // Each value maps to one fixed label; 51 is written in decimal
                                    // while the rest are hex, and any value not listed falls back
                                    // to the generic label, so every record gives a row.
                                    if (value == 0x00) {
                                        text = "取消报警";
                                    } else if (value == 0x04) {
                                        text = "防拆报警";
                                    } else if (value == 0x05) {
                                        text = "未关锁报警";
                                    } else if (value == 0x06) {
                                        text = "胁迫报警";
                                    } else if (value == 0x07) {
                                        text = "假锁报警";
                                    } else if (value == 51) {
                                        text = "非法操作报警";
                                    } else {
                                        text = "报警";
                                    }
                                    map.put("text", text);
                                    map.put("time", StringUtils.getTime(time * 1000, calendar8));
                                    historyList.add(map);
                                }
                                Log.w("febit", "历史数量 " + historyList.size());
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 10:
                                JSONArray pm25TimeArray = jsonObject.getJSONArray("Time");
                                JSONArray pm25ValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar9 = Calendar.getInstance();
                                for (int i = 0; i < pm25TimeArray.length(); i++) {
                                    long time = pm25TimeArray.getLong(i);
                                    int value = pm25ValueArray.getInt(i);
                                    map = new HashMap<>();
                                    // Particle readings are shown as the raw integer with no
                                    // scaling or unit.
                                    map.put("text", "PM2.5: " + value);
                                    map.put("time", StringUtils.getTime(time * 1000, calendar9));
                                    historyList.add(map);
                                }
                                Log.w("febit", "历史数量 " + historyList.size());
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 15:
                                JSONArray pm10TimeArray = jsonObject.getJSONArray("Time");
                                JSONArray pm10ValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar10 = Calendar.getInstance();
                                for (int i = 0; i < pm10TimeArray.length(); i++) {
                                    long time = pm10TimeArray.getLong(i);
                                    int value = pm10ValueArray.getInt(i);
                                    map = new HashMap<>();
                                    map.put("text", "PM10: " + value);
                                    map.put("time", StringUtils.getTime(time * 1000, calendar10));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                            case 14:
                                JSONArray pm01TimeArray = jsonObject.getJSONArray("Time");
                                JSONArray pm01ValueArray = jsonObject.getJSONArray("Value");
                                historyList = new ArrayList<>();
                                Calendar calendar11 = Calendar.getInstance();
                                for (int i = 0; i < pm01TimeArray.length(); i++) {
                                    long time = pm01TimeArray.getLong(i);
                                    int value = pm01ValueArray.getInt(i);
                                    map = new HashMap<>();
                                    map.put("text", "PM1.0: " + value);
                                    map.put("time", StringUtils.getTime(time * 1000, calendar11));
                                    historyList.add(map);
                                }
                                handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                                break;
                        }
                    } else {
                        // An empty list is posted first so the previous type's rows disappear,
                        // then a toast tells why there are no rows.
                        historyList = new ArrayList<>();
                        handler.obtainMessage(0, load, 0, historyList).sendToTarget();
                        // "no datas" in any case gives the no-record tip; any other ErrorMsg text
                        // gives the server-error tip.
                        if ("no datas".equalsIgnoreCase(errorMsg)) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = getString(R.string.no_record);
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = getString(R.string.server_error);
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, whether a network, JSON or index error, shows the network
                    // error toast and leaves the displayed list unchanged, because no message 0 is
                    // sent.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
                // The short pause happens after every load, successful or not, before message 2
                // stops the refresh spinner.
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(2);
            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it; this field is set
     * while the activity is constructed on the main thread, so every case below runs on the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // message.obj is the list built by one background load and arg1 is that load's
                // number from getList.
                case 0:
                    // Only the last load started is shown; an earlier, slower load's list is dropped.
                    if (message.arg1 != loads) break;
                    historyList = (List<Map<String, Object>>) message.obj;
                    // The field and the adapter both take the new list, so later reads of
                    // historyList see what is on screen.
                    adapter.setList(historyList);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Sent from the catch block in getList when a load fails with any exception.
                    Toast.makeText(HistoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Sent once at the end of every load, including failed ones, so the spinner
                    // always stops after a load finishes.
                    swipeRefresh.setRefreshing(false);
                    break;
                case 3:
                    // message.obj is a resource string already resolved on the background thread,
                    // either the no-record or the server-error text.
                    String tip = (String) message.obj;
                    Toast.makeText(HistoryActivity.this, tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
