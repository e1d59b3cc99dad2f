/*
 * Plays a camera's live stream on a SurfaceView. onCreate creates an SDK player for the camera,
 * gives it the handler and the surface holder, and starts playback at once. The player then
 * reports its state through the handler, which keeps the playing flag, the state text and the
 * button label in step. The button reads the flag to decide whether to stop or restart, and
 * onDestroy stops and releases the player.
 */
package com.hg.newhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hg.newhome.R;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;

/**
 * A camera's live view: it starts playing on opening; the button stops and plays it again. The
 * player's reports (playing, failed, stopped) show under the picture.
 */
public class EZRealPlayActivity extends AppCompatActivity {
    private EZPlayer player;
    private TextView tvState;
    private Button btnPlay;
    /**
     * Set only from the player's messages, so it stays false until the success report arrives; a
     * tap before then calls start again.
     */
    private boolean playing;

    /**
     * Created with the activity on the UI thread, so the player's reports are handled there and
     * may change views.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS) {
                playing = true;
                tvState.setText(R.string.camera_playing);
                btnPlay.setText(R.string.camera_stop);
            } else {
                playing = false;
                tvState.setText(msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL
                        ? R.string.camera_play_fail : R.string.camera_stopped);
                btnPlay.setText(R.string.camera_play);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_realplay);
        EZCameraInfo camera = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        setTitle(camera.getCameraName());
        tvState = findViewById(R.id.tv_play_state);
        btnPlay = findViewById(R.id.btn_play);
        player = EZOpenSDK.getInstance().createPlayer(camera.getDeviceSerial(), camera.getCameraNo());
        player.setHandler(handler);
        player.setSurfaceHold(((SurfaceView) findViewById(R.id.realplay_sv)).getHolder());
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    player.stopRealPlay();
                } else {
                    player.startRealPlay();
                }
            }
        });
        player.startRealPlay();
    }

    @Override
    protected void onDestroy() {
        // Stops the stream and frees the player created in onCreate before the activity goes away.
        player.stopRealPlay();
        player.release();
        super.onDestroy();
    }
}
