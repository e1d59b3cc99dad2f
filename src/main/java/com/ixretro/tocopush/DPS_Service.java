/*
 * Keeps one background task blocked on the DPS_API receive call and turns each notification it
 * gets into a broadcast inside the app. onCreate loads the saved token, takes a partial wake lock,
 * submits the receive loop to a single-thread executor and schedules a repeating alarm to
 * Alarm_Receiver. onStartCommand submits a new loop when workerRunning is false; on later calls
 * while it is true, it checks the library's last alive time instead. The loop, onEnd and
 * onStartCommand all read or write workerRunning. When the loop ends, or the task is removed, the
 * service calls startService on itself so the cycle starts again.
 */
package com.ixretro.tocopush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;

import com.dps.ppcs_api.DPS_API;
import com.ixretro.pushlibrary.LogUtil;
import com.ixretro.pushlibrary.SharedUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import static com.ixretro.pushlibrary.LogUtil.LOGE;
import static com.ixretro.pushlibrary.LogUtil.LOGI;

public class DPS_Service extends Service {
    /**
     * Initializes the library, then receives in a loop. Each message is decoded as UTF-8 JSON
     * whose custom_content field is itself a JSON string; that string's payload field is Base64
     * text, which is decoded and sent as the payload extra of a com.ixretro.push broadcast limited
     * to this package.
     */
    class DPS_RecvNotify implements Runnable {
        @Override
        public void run() {
            try {
                LOGE(TAG, "DPS_RecvNotify start.....", false);
                // ret_len is an in/out length: it is set to the buffer's 1408-byte capacity before
                // each receive and holds the number of bytes written once the call returns.
                byte[] data = new byte[1408];
                byte[] dps_data;
                int[] ret_len = new int[1];
                int ret;

                // The result is only logged, so the loop still runs after a failed initialize; the
                // -1/-8/-7 branch below is the path that initializes again.
                ret = DPS_API.DPS_Initialize(TOCOPush.getServerHost(), TOCOPush.getServerPort(), TOCOPush.getServerKey(), 0);
                LOGE(TAG, "DPS_Service Runnable DPS_Initialize, ret : " + ret, false);

                // With no token in memory or storage this returns without the restart below, so a
                // later onStartCommand sees workerRunning false and starts a new worker.
                if (dpsToken.length() == 0) {
                    dpsToken = SharedUtils.getString(getApplication(), "DPS_TOKEN");
                    if (dpsToken.length() == 0) {
                        workerRunning = false;
                        return;
                    }
                }

                while (workerRunning) {
                    // Clearing the buffer and resetting the capacity on each pass means every call
                    // starts from a zeroed 1408-byte buffer.
                    Arrays.fill(data, (byte) 0);
                    ret_len[0] = 1408;

                    LOGE(TAG, "DPS_RecvNotify while....", false);
                    // Blocks for up to 86,400,000 ms (24 h); workerRunning is only checked again
                    // after this call returns.
                    ret = DPS_API.DPS_RecvNotify(dpsToken, data, ret_len, 24 * 60 * 60 * 1000);
                    // Only -1, -8 and -7 retry. Every other negative code, including the -3 and
                    // -12 that are only logged, reaches the stop below. For example, a receive
                    // that returns -3 after waiting 24 h ends the loop and leads to the restart
                    // after it.
                    if (ret < 0) {
                        if (ret == -3) {
                            LOGE(TAG, "  DPS_API.ERROR_DPS_TimeOut , ret ： " + ret, false);
                        } else if (ret == -12) {
                            LOGE(TAG, " DPS_API.ERROR_DPS_OnRecvNotify , ret ： " + ret, false);
                        } else if (ret == -1 || ret == -8 || ret == -7) {
                            // reinitialize the library and retry on these errors
                            LOGE(TAG, " DPS_API.ERROR_DPS_NotInitialized || , ret ： " + ret, false);
                            DPS_API.DPS_DeInitialize();
                            ret = DPS_API.DPS_Initialize(TOCOPush.getServerHost(), TOCOPush.getServerPort(), TOCOPush.getServerKey(), 0);
                            LOGE(TAG, "DPS_Service Runnable DPS_API.ERROR DPS_Initialize, ret : " + ret, false);
                            SystemClock.sleep(1000);
                            continue;
                        }
                        workerRunning = false;
                        break;
                    } else {
                        // Only the reported bytes are kept, so a 200-byte message gives a 200-byte
                        // array and the zero padding never reaches the JSON parser.
                        dps_data = Arrays.copyOf(data, ret_len[0]);
                        String recvData = new String(dps_data, "utf-8");
                        // Invalid JSON, a missing field or bad Base64 throws here; the catch below
                        // then ends the loop and the service is restarted.
                        JSONObject recvJson = new JSONObject(recvData);
                        String customMsg = recvJson.getString("custom_content");
                        JSONObject json = new JSONObject(customMsg);
                        String base64Payload = json.getString("payload");
                        byte[] payload = Base64.decode(base64Payload.getBytes(), Base64.DEFAULT);
                        String msg = new String(payload);
                        // Removes every backslash from the decoded text before it is broadcast.
                        msg = msg.replace("\\", "");
                        Intent intent = new Intent();
                        intent.setAction("com.ixretro.push");
                        intent.setPackage(getPackageName());
                        intent.putExtra("payload", msg);
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a break or a caught exception, but not after the missing-token return.
            // Because the service is still running, startService lands in onStartCommand with
            // workerRunning false, which submits a fresh worker.
            workerRunning = false;
            LOGE(TAG, "DPS_RecvNotify end....", true);
            DPS_API.DPS_DeInitialize();
            try {
                startService(new Intent(getApplicationContext(), DPS_Service.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String TAG ="DPS_Service";
    private ExecutorService mSingleExecutor;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Read from the DPS_TOKEN key in onCreate, and read again by the worker if it is empty.
     */
    String dpsToken = "";
    /**
     * Set to true before each submit and to false by the worker or onEnd; the loop checks it only
     * between receives.
     */
    Boolean workerRunning = false;
    /**
     * Cleared after the first onStartCommand, so the liveness check is skipped on the call that
     * follows onCreate.
     */
    private boolean isFirst = true;

    private void cancelAlarmTimer() {
        try {
            Intent intent = new Intent(getApplicationContext(), Alarm_Receiver.class);
            // Uses the same target and request code 0 as setAlarmTimer, so the PendingIntent
            // matches the scheduled one and cancel removes it; extras do not count when intents
            // are matched.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
        } catch (Exception e) {}
    }

    public void setAlarmTimer() {
        try {
            Intent intent = new Intent(getApplicationContext(), Alarm_Receiver.class);
            intent.putExtra("msg","timer");
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
            // First fires 60 s from now on the elapsed-realtime clock, waking the device, then
            // every 120 s.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60 * 1000 + SystemClock.elapsedRealtime(), 120 * 1000, sender);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate() {

        // A single thread runs tasks one at a time, so a task submitted while another is still
        // blocked waits behind it.
        mSingleExecutor = Executors.newSingleThreadExecutor();

        acquireWakeLock();
        // Loaded before the worker is submitted so that its first check finds the stored token.
        dpsToken = SharedUtils.getString(getApplication(), "DPS_TOKEN");
        workerRunning = true;
        mSingleExecutor.execute(new DPS_RecvNotify());
        setAlarmTimer();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The worker, with the wake lock and alarm, is restarted only when it has stopped;
        // otherwise, on every call after the first, the library's liveness is checked on a
        // separate thread.
        if(workerRunning == false){
            LOGE(TAG, "onStartCommand mSingleExecutor execute.....", true);
            workerRunning = true;
            mSingleExecutor.execute(new DPS_RecvNotify());
            // onEnd released these when the task was removed and the service kept running.
            acquireWakeLock();
            setAlarmTimer();
        } else {
            if(isFirst==false){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        int[] time_Sec = new int[1];
                        int ret ;
                        ret = DPS_API.DPS_GetLastAliveTime(time_Sec);
                        if (ret == 0) {
                            LOGI(TAG, "DPS_API.DPS_GetLastAliveTime ret : " + ret  + " time_Sec[0] : "+time_Sec[0]);
                            // When time_Sec is above 40, the library is deinitialized and
                            // initialized again on this short-lived thread.
                            if (time_Sec[0] > 40) {
                                LOGE(TAG, "DPS_Service onStartCommand DPS_DeInitialize, ret : " + DPS_API.DPS_DeInitialize(), false);
                                LOGE(TAG, "DPS_Service onStartCommand DPS_Initialize, ret : " + DPS_API.DPS_Initialize(TOCOPush.getServerHost(), TOCOPush.getServerPort(), TOCOPush.getServerKey(), 0), false);
                            }
                        }
                    }
                }.start();

            }
        }
        isFirst = false;
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        onEnd();
        // Lets the worker thread end once its receive returns, instead of idling for good.
        mSingleExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by onDestroy and onTaskRemoved. It stops the loop flag, releases the wake lock,
     * cancels the alarm and asks for the service to be started again.
     */
    void onEnd() {
        LOGE(TAG, "onEnd....", false);
        workerRunning = false;

        releaseWakeLock();
        cancelAlarmTimer();

        LOGE(TAG, "restart.....", false);
        try {
            startService(new Intent(getApplicationContext(), DPS_Service.class));
        } catch (Exception e) {
        }
    }

    private void acquireWakeLock() {
        // The null check means a second call does nothing while a lock exists; releaseWakeLock
        // sets it back to null so the next call creates a new lock.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // The field is set to null only when the lock was held; an unheld lock stays set, so
        // acquireWakeLock would not create another.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
