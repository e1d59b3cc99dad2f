/*
 * Screen for exercising two push back ends, DPS and FCM, against one device id and event channel.
 * onCreate styles the status bar, wires ten buttons to the shared onClick, fills the two fields
 * from the launching intent, starts DPS_Service and logs both SDK versions. Each click shows the
 * progress bar and calls the matching TOCOPushDPS or TOCOPushFCM method with the current field
 * values. The result callback then posts through mHandler to hide the bar and append one line to
 * mInfo. FCM calls get their instance from appName and the token saved under FCM_TOKEN.
 */
package com.ixretro.push;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.newhome.R;
import com.ixretro.listener.OnChkListener;
import com.ixretro.listener.OnInitListener;
import com.ixretro.listener.OnSubListener;
import com.ixretro.listener.OnUnSubListener;
import com.ixretro.pushlibrary.SharedUtils;
import com.ixretro.tocopush.DPS_Service;
import com.ixretro.tocopush.TOCOPushDPS;
import com.ixretro.tocopush.TOCOPushFCM;

import java.util.Map;

public class PushActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Same log tag as DPSPushReceiver, so both can be filtered together.
     */
    private String TAG = "pushdemo";

    private EditText mDevDid, mDevEventCH;
    private Button mDpsInit, mDpsDeInit, mDpsSub, mDpsUnSub, mFcmInit, mFcmDeInit, mFcmSub, mFcmUnSub, mDpsChk, mFcmChk;
    private ProgressBar progressBar;
    private TextView mInfo;

    /**
     * Created with the activity on the main thread, so Runnables posted to it from SDK callbacks
     * run where the views may be changed.
     */
    private Handler mHandler = new Handler();

    /**
     * Application name handed to every TOCOPushFCM.getFCMInstance call in onClick.
     */
    private String appName = "APP_NAME_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 23 the status bar is white with dark icons and the layout extends beneath it.
        // On 21 and 22, which lack the light-icon flag, it gets a fixed non-white colour. On 19
        // and 20 it is only made translucent, and earlier versions keep the default.
        Window window = getWindow();
        //修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The up arrow is enabled on the toolbar installed just before, so setSupportActionBar
        // must come first. The title is cleared.
        setContentView(R.layout.activity_push);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mDevDid = findViewById(R.id.dev_did);
        mDevEventCH = findViewById(R.id.dev_eventCH);
        mDpsInit = findViewById(R.id.dps_init);
        mDpsDeInit = findViewById(R.id.dps_deinit);
        mDpsSub = findViewById(R.id.dps_sub);
        mDpsUnSub = findViewById(R.id.dps_unsub);
        mFcmInit = findViewById(R.id.fcm_init);
        mFcmDeInit = findViewById(R.id.fcm_deinit);
        mFcmSub = findViewById(R.id.fcm_sub);
        mFcmUnSub = findViewById(R.id.fcm_unsub);
        mDpsChk = findViewById(R.id.dps_chk);
        mFcmChk = findViewById(R.id.fcm_chk);
        mInfo = findViewById(R.id.info);
        progressBar = findViewById(R.id.progress);


        // All ten buttons share onClick, which tells them apart by view id.
        mDpsInit.setOnClickListener(this);
        mDpsDeInit.setOnClickListener(this);
        mDpsSub.setOnClickListener(this);
        mDpsUnSub.setOnClickListener(this);
        mFcmInit.setOnClickListener(this);
        mFcmDeInit.setOnClickListener(this);
        mFcmSub.setOnClickListener(this);
        mFcmUnSub.setOnClickListener(this);
        mDpsChk.setOnClickListener(this);
        mFcmChk.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing channel extra defaults to 1; the number is stored as text and parsed again in
        // onClick on every click.
        mDevDid.setText(intent.getStringExtra("did"));
        mDevEventCH.setText(String.valueOf(intent.getIntExtra("channel",1)));

        //启动 DPS_Service
        startService(new Intent(getApplicationContext(), DPS_Service.class));

        // Versions are only logged, not shown in mInfo.
        String dpsVer = TOCOPushDPS.tocoSDKVersion();
        String fcmVersion = TOCOPushFCM.tocoSDKVersion();

        Log.w(TAG,String.format(" dpsVer : %s , fcmVer : %s",dpsVer,fcmVersion));

    }

    /**
     * Reads both fields at click time, so edits apply from the next click, and starts at most one
     * SDK call per click; a view id with no case does nothing.
     */
    @Override
    public void onClick(View v) {

        // Parsed on every click, before the switch, even though init, deinit and no other action
        // ignore it. Empty text, or text that is no valid int for parseInt, gives channel 0.
        String eventCHStr = mDevEventCH.getText().toString();
        int event_ch = 0;
        if (!eventCHStr.equals("")) {
            try {
                event_ch = Integer.parseInt(eventCHStr);
            } catch (NumberFormatException e) {
            }
        }

        switch (v.getId()) {
            case R.id.dps_init:
                Log.w(TAG, "dps init...");

                // The bar stays visible until the Runnable posted from the callback hides it; if
                // the listener is never called it stays shown.
                progressBar.setVisibility(View.VISIBLE);

                // The init result is logged on the callback's thread before the UI update is
                // posted.
                TOCOPushDPS.getDPSInstance(getApplicationContext()).tocoPushInit(new OnInitListener() {
                    @Override
                    public void onInitResult(final boolean result, final int errorCode) {
                        Log.w(TAG, "init " + result + " " + errorCode);
                      // result and errorCode are final so the Runnable can capture them; the post
                      // moves the view changes onto the main looper.
                      mHandler.post(new Runnable() {
                          @Override
                          public void run() {

                              progressBar.setVisibility(View.INVISIBLE);

                              // For example, result true with errorCode 0 appends "DPS Init 成功 ,
                              // ret : 0"; false shows 失败 with the code.
                              mInfo.append("DPS Init " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                          }
                      });
                    }
                });
                break;

            case R.id.dps_deinit:
                progressBar.setVisibility(View.VISIBLE);
                // Deinit takes no listener, so the UI update is queued right after the call
                // returns, with no success or error code to report.
                TOCOPushDPS.getDPSInstance(getApplicationContext()).tocoPushDeInit();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            mInfo.append("DPS DeInit\n");
                        }
                    });

                break;

            case R.id.dps_sub:
                progressBar.setVisibility(View.VISIBLE);
                // Subscribes the did text exactly as typed, untrimmed, on the parsed channel; the
                // outcome is reported only through onSubResult.
                TOCOPushDPS.getDPSInstance(getApplicationContext()).tocoPushSubscribe(mDevDid.getText().toString(),
                        event_ch, new OnSubListener() {
                            @Override
                            public void onSubResult(final boolean result, final int errorCode) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.INVISIBLE);

                                        mInfo.append("DPS Subscribe " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                                    }
                                });

                            }
                        });
                break;

            case R.id.dps_unsub:
                progressBar.setVisibility(View.VISIBLE);
                // Same inputs as subscribe; the outcome line is appended by onUnSubResult.
                TOCOPushDPS.getDPSInstance(getApplicationContext()).tocoPushUnSubscribe(mDevDid.getText().toString(),
                        event_ch, new OnUnSubListener() {
                            @Override
                            public void onUnSubResult(final boolean result, final int errorCode) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.INVISIBLE);

                                        mInfo.append("DPS UnSubscribe " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                                    }
                                });

                            }
                        });
                break;

            case R.id.fcm_init:
                progressBar.setVisibility(View.VISIBLE);
                // getFCMInstance is called afresh on each FCM click with appName and whatever
                // SharedUtils holds under FCM_TOKEN; this activity reads that key but never writes
                // it.
                TOCOPushFCM.getFCMInstance(getApplicationContext(), appName,SharedUtils.getString(getApplicationContext(),"FCM_TOKEN")).tocoPushInit(new OnInitListener() {
                    @Override
                    public void onInitResult(final boolean result, final int errorCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.INVISIBLE);

                                mInfo.append("FCM Init " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                            }
                        });

                    }
                });
                break;

            case R.id.fcm_deinit:
                progressBar.setVisibility(View.VISIBLE);
                // As with DPS deinit, there is no callback, so the bar is hidden without waiting
                // for the SDK.
                TOCOPushFCM.getFCMInstance(getApplicationContext(), appName,SharedUtils.getString(getApplicationContext(),"FCM_TOKEN")).tocoPushDeInit();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            mInfo.append("FCM DeInit\n");
                        }
                    });
                break;

            case R.id.fcm_sub:
                Log.w(TAG, "fcm sub...");

                progressBar.setVisibility(View.VISIBLE);
                // Logs the subscribe result on the callback's thread, then posts the same UI
                // update pattern as the DPS case.
                TOCOPushFCM.getFCMInstance(getApplicationContext(), appName,SharedUtils.getString(getApplicationContext(),"FCM_TOKEN")).tocoPushSubscribe(mDevDid.getText().toString(),
                        event_ch, new OnSubListener() {
                            @Override
                            public void onSubResult(final boolean result, final int errorCode) {
                                Log.w(TAG, "sub " + result + " " + errorCode);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.INVISIBLE);

                                        mInfo.append("FCM Subscribe " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                                    }
                                });
                            }
                        });
                break;

            case R.id.fcm_unsub:
                progressBar.setVisibility(View.VISIBLE);
                // Unsubscribe passes the same getFCMInstance arguments as the other FCM cases, so
                // every FCM action uses appName and the FCM_TOKEN value.
                TOCOPushFCM.getFCMInstance(getApplicationContext(), appName,SharedUtils.getString(getApplicationContext(),"FCM_TOKEN")).tocoPushUnSubscribe(mDevDid.getText().toString(),
                        event_ch, new OnUnSubListener() {
                            @Override
                            public void onUnSubResult(final boolean result, final int errorCode) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.INVISIBLE);

                                        mInfo.append("FCM UnSubscribe " + (result ? "成功" : "失败") + " , ret : " + errorCode + "\n");
                                    }
                                });

                            }
                        });
                break;

            case R.id.dps_chk:
                progressBar.setVisibility(View.VISIBLE);
                // Keys of alarmDids are dids and values are printed as sub_chan; the summary is
                // built on the callback's thread and captured by the Runnable. A map {A → "1"}
                // yields " ( did : A  ,  sub_chan : 1 ) ||| ". Entries follow the map's own
                // iteration order, and an empty map shows nothing before ", ret".
                TOCOPushDPS.getDPSInstance(getApplicationContext()).tocoPushChkSubscribe(mDevDid.getText().toString(), event_ch, new OnChkListener() {
                    @Override
                    public void onChkResult(Map<String, String> alarmDids, final int errorCode) {

                        StringBuilder sb = new StringBuilder();

                        for (String did:alarmDids.keySet()) {
                            sb.append(" ( did : ").append(did).append("  ,  sub_chan : ").append(alarmDids.get(did)).append(" ) ||| ");
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                mInfo.append("DPS  已订阅DID有 ： " + sb + " , ret : " + errorCode + "\n");
                            }
                        });
                    }
                });
                break;

            case R.id.fcm_chk:
                progressBar.setVisibility(View.VISIBLE);
                // The FCM check prints only the keys, each followed by a comma: keys A and B give
                // "A,B,", and an empty map leaves the list blank.
                TOCOPushFCM.getFCMInstance(getApplicationContext(), appName,SharedUtils.getString(getApplicationContext(),"FCM_TOKEN")).tocoPushChkSubscribe(mDevDid.getText().toString(), event_ch, new OnChkListener() {
                    @Override
                    public void onChkResult(Map<String, String> alarmDids, final int errorCode) {
                        StringBuilder sb = new StringBuilder();
                        for (String did :
                                alarmDids.keySet()) {
                            sb.append(did).append(",");
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                mInfo.append("FCM  已订阅DID有 ： " + sb + " , ret : " + errorCode + "\n");
                            }
                        });
                    }
                });
                break;
        }

    }
}
