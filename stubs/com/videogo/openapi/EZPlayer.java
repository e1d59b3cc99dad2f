package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * The camera SDK's player for one camera (part of the EZOpenSDK stand-in): it reports to its
 * handler that live view is playing, or failed (the device is offline or gone), and that it stopped.
 * The picture is a renderer's work: the surface is accepted and nothing is drawn.
 */
public class EZPlayer {
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private boolean playing;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public boolean startRealPlay() {
        playing = EZOpenSDK.playable(deviceSerial, cameraNo);
        handler.sendEmptyMessage(playing ? EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS
                : EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL);
        return playing;
    }

    public boolean stopRealPlay() {
        if (!playing) {
            return false;
        }
        playing = false;
        handler.sendEmptyMessage(EZConstants.EZRealPlayConstants.MSG_REALPLAY_STOP_SUCCESS);
        return true;
    }

    public void release() {
        handler = null;
    }
}
