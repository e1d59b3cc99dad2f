/*
 * Sends Wi-Fi credentials to a device as sound and waits for the device to report back.
 * sendNetConfig packs the SSID, password and a two-character random code into one text. A
 * main-thread Handler plays that text through SinVoicePlayer while a 60-second timeout message
 * waits in the queue. Device updates from the shared JdPlay listener are scanned for the code: a
 * match cancels the timeout, selects the device and reports success, while the timeout stops
 * playback and reports failure. The random code is the shared state; it is set per attempt and
 * cleared on success or timeout, so each attempt ends only once.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.api.IJdPlayDeviceListener;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.vallarix.encoder.SinVoicePlayer;

import java.util.List;
import java.util.Random;

/**
 * 设备配网的实现
 */
public class JdPlayNetConfigPresenter implements JdPlayNetConfigContract.Presenter {

    private static final String TAG = JdPlayNetConfigPresenter.class.getSimpleName();
    private static final int RECEIVERSAMPLERATE = 44100;
    private static final int MINFREQ = 7000;
    private static final int FREQRESULOTION = 2;

    private Context mContext;
    private JdPlayNetConfigContract.View mView;

    /**
     * Last text built by sendNetConfig; null until the first call, in which case the start message
     * plays nothing.
     */
    private String mSendText = null;
    /**
     * Code that a configured device must echo in its swRand field; null means no attempt is
     * pending.
     */
    private String mSoundWaveRandomCode;

    private SinVoicePlayer mSinVoicePlayer;
    private Handler mHandler;
    private static final int MSG_START_WAVE = 1000;
    private static final int MSG_NETWORK_OVERTIME = 1001;

    public JdPlayNetConfigPresenter(Context context, JdPlayNetConfigContract.View view) {
        mContext = context;
        mView = view;

        mSinVoicePlayer = new SinVoicePlayer(MINFREQ, FREQRESULOTION, RECEIVERSAMPLERATE);
        mSinVoicePlayer.setListener(mSinListener);
        JdPlay.getInstance().addDeviceListener(mIJdPlayDeviceListener);

        // Bound to the main looper, so play, stop and view callbacks run on the main thread in the
        // order they were queued.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MSG_START_WAVE:{
                        Log.v(TAG, "sendNetConfig");
                        // Stops any playback still running before the new text starts.
                        mSinVoicePlayer.stop();
                        if (!TextUtils.isEmpty(mSendText)) {
                            mSinVoicePlayer.play(mSendText, true, 1000);
                        }
                        break;
                    }
                    case MSG_NETWORK_OVERTIME:{
                        mSinVoicePlayer.stop();
                        // Clears all pending messages, including a queued start.
                        mHandler.removeCallbacksAndMessages(null);
                        mSoundWaveRandomCode = null;
                        if (mView == null) {
                            return;
                        }
                        // -2 marks the 60-second timeout.
                        mView.onNetConfigFail(-2,"连接超时!");
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void sendNetConfig(String ssid, String password) {
        String _ssid = ssid + "\n";
        String _password = password + "\n";
        // A new code per call, so a device answering an earlier attempt no longer matches.
        mSoundWaveRandomCode = getRandomString(2);
        // Example: ssid "home", password "pw" and code "a7" give "home\npw\na7".
        mSendText = _ssid + _password + mSoundWaveRandomCode;
        // Removing before sending keeps only one start queued when calls come quickly; the timeout
        // is likewise re-armed, so the 60000 ms always counts from the latest attempt.
        mHandler.removeMessages(MSG_START_WAVE);
        mHandler.sendEmptyMessage(MSG_START_WAVE);
        mHandler.removeMessages(MSG_NETWORK_OVERTIME);
        mHandler.sendEmptyMessageDelayed(MSG_NETWORK_OVERTIME,60000);
        mView.onSoundWaveStart(60000);
    }

    /**
     * Called when the view goes: the shared JdPlay stops telling this presenter of device changes.
     */
    @Override
    public void onDestroy() {
        JdPlay.getInstance().removeDeviceListener(mIJdPlayDeviceListener);
        // With the view cleared, a timeout still queued stops playback but reports nothing, and
        // the listeners below return early.
        mView = null;
    }

    private IJdPlayDeviceListener mIJdPlayDeviceListener = new IJdPlayDeviceListener() {
        @Override
        public void onDevicesStateChange(List<JdDeviceInfo> deviceList) {
            for (JdDeviceInfo deviceInfo : deviceList) {
                String softInfo = deviceInfo.getSwRand();
                Log.d(TAG, "softInfo:" + softInfo);
                // The empty check on the code stops matches when no attempt is pending; only a
                // device with online status 1 counts.
                if(!TextUtils.isEmpty(softInfo) && !TextUtils.isEmpty(mSoundWaveRandomCode)
                        && softInfo.contains(mSoundWaveRandomCode)
                        && deviceInfo.getOnlineStatus() == 1){
                    // Cancels the pending timeout so failure is not reported after success.
                    mHandler.removeCallbacksAndMessages(null);
                    JdPlay.getInstance().selectDevice(deviceInfo.getUuid());
                    // Cleared so later device updates cannot report success a second time.
                    mSoundWaveRandomCode = null;
                    if (mView == null) {
                        return;
                    }
                    mView.onNetConfigSuccess(deviceInfo.getUuid());
                    break;
                }
            }

        }

        @Override
        public String onJoinGroup(int size, int ledcolor, String flags, String data) {
            return null;
        }

        @Override
        public void onLeaveGroup(int size, int ledcolor, String flags, String data) {

        }

        @Override
        public void onCreateGroup(int size, String flags, String data) {

        }
    };

    private SinVoicePlayer.Listener mSinListener = new SinVoicePlayer.Listener() {

        @Override
        public void onPlayStart(int networkTime) {
            if (mView == null) {
                return;
            }
            Log.v(TAG, "onPlayStart");
            // networkTime comes from the player; sendNetConfig reports 60000 through the same view
            // method.
            mView.onSoundWaveStart(networkTime);

        }

        @Override
        public void onPlayEnd() {
            if (mView == null) {
                return;
            }
            Log.v(TAG, "onPlayEnd");
            mView.onSoundWaveEnd();
        }
    };

    private static String getRandomString(int length){
        //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in base, so two characters give 3844
            // possible codes.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
