/*
 * Live view of one doorbell. The connect button creates the player once, then connects and starts
 * playback on a worker thread, and only then enables the intercom and snapshot buttons. The
 * intercom toggle starts a microphone thread whose loop is governed by the talking flag. Snapshots
 * are fetched, written and shown off the UI thread. onDestroy clears the flag first, then stops
 * the intercom and playback and destroys the player.
 */
package com.hg.newhome.activity;

import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.R;
import com.ixretro.playlibrary.TOCOPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A doorbell's live view ("did", "name"): connects as its administrator with the password typed
 * and plays it; the intercom sends the microphone to the doorbell while it is on, and a snapshot
 * is saved in the app's pictures and shown.
 */
public class DoorbellPlayActivity extends AppCompatActivity {
    private String did;
    /**
     * -1 until the first connect creates a player. Later connects reuse the same player.
     */
    private int playId = -1;
    /**
     * volatile because the UI thread writes it and the microphone thread reads it as its loop
     * condition. Clearing it ends the recording.
     */
    private volatile boolean talking;
    private TextView tvState;
    private Button btnIntercom;
    private ImageView ivSnap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_play);
        did = getIntent().getStringExtra("did");
        setTitle(getIntent().getStringExtra("name"));
        tvState = findViewById(R.id.tv_state);
        btnIntercom = findViewById(R.id.btn_intercom);
        ivSnap = findViewById(R.id.iv_snap);
        final EditText edtPassword = findViewById(R.id.edt_password);
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect(edtPassword.getText().toString());
            }
        });
        btnIntercom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the intercom is stopped, so the recording loop exits
                // within one read.
                if (talking) {
                    talking = false;
                    TOCOPlayer.TOCO_StopIntercome(playId);
                    btnIntercom.setText(R.string.doorbell_talk);
                } else if (TOCOPlayer.TOCO_StartIntercome(playId) == 0) {
                    talking = true;
                    btnIntercom.setText(R.string.doorbell_talk_stop);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendMicrophone();
                        }
                    }).start();
                }
            }
        });
        findViewById(R.id.btn_snap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snap();
            }
        });
    }

    private void connect(final String password) {
        final View surface = findViewById(R.id.sv_play);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses the player on a retry, for example a wrong password followed by the right
                // one.
                if (playId < 0) {
                    playId = TOCOPlayer.TOCO_CreatePlayer(surface);
                }
                // The user name is always "admin"; only the password comes from the form.
                final int ret = TOCOPlayer.TOCO_Connect(10000, did, "admin", password, "", "", "");
                // Playback is attempted only after a connect result of 0 or more.
                final boolean playing = ret >= 0 && TOCOPlayer.TOCO_StartPlay(playId) == 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playing) {
                            tvState.setText(R.string.camera_playing);
                            btnIntercom.setEnabled(true);
                            findViewById(R.id.btn_snap).setEnabled(true);
                        } else {
                            // Only -2 from the connect maps to the wrong-password message. Any
                            // other connect or playback failure shows the generic one.
                            Toast.makeText(DoorbellPlayActivity.this,
                                    ret == -2 ? R.string.doorbell_wrong_password : R.string.doorbell_connect_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /** Reads the microphone and hands it to the doorbell until the intercom is turned off. */
    private void sendMicrophone() {
        // 8 kHz mono 16-bit PCM, using the platform's minimum buffer size both for the recorder
        // and for each read.
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] data = new byte[size];
        record.startRecording();
        // Each read blocks until data arrives, so a cleared flag takes effect after the current
        // read.
        while (talking) {
            int n = record.read(data, 0, size);
            // Zero or negative results from read are not sent.
            if (n > 0) {
                TOCOPlayer.TOCO_PutIntercomeData(playId, data, n);
            }
        }
        // The microphone is released once the loop ends, so another recorder can open it.
        record.stop();
        record.release();
    }

    private void snap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null picture means nothing is saved or shown, and no message appears.
                final byte[] picture = TOCOPlayer.TOCO_Snap(playId);
                if (picture == null) {
                    return;
                }
                // Saved under the app's own external Pictures directory as did, an underscore, the
                // current milliseconds and ".png", so each snapshot gets a new name.
                final File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), did + "_" + System.currentTimeMillis() + ".png");
                // A failed write is only logged; the image and the "saved" toast still appear.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(picture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded from the bytes in memory, not from the file, so it shows even if
                        // the write failed.
                        ivSnap.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
                        Toast.makeText(DoorbellPlayActivity.this, getString(R.string.doorbell_snap_saved, file.getName()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared first so the microphone thread stops. The player is then stopped and
        // destroyed, only if one was created.
        talking = false;
        if (playId >= 0) {
            TOCOPlayer.TOCO_StopIntercome(playId);
            TOCOPlayer.TOCO_StopPlay(playId);
            TOCOPlayer.TOCO_DestroyPlayer(playId);
        }
        super.onDestroy();
    }
}
