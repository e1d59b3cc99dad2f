package com.hg.newhome.activity.control;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.support.jdplay.sdk.JdPlayControlContract;
import com.garrafen.support.jdplay.sdk.JdPlayControlPresenter;
import com.hg.newhome.R;

import java.util.List;

/**
 * The full-screen player of the selected speaker: the song, play/pause, previous/next, seek,
 * volume and play mode, all through the shared JdPlayControlPresenter.
 */
public class JdPlayControlActivity extends JDBaseActivity implements JdPlayControlContract.View {

    private JdPlayControlPresenter presenter;

    private ImageView ivAlbum;
    private TextView tvSongName;
    private TextView tvSinger;
    private TextView tvPosition;
    private TextView tvDuration;
    private TextView tvPlaylist;
    private ImageView btnPlay;
    private TextView btnMode;
    private SeekBar seekProgress;
    private SeekBar seekVolume;
    private int songCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdplay_control);
        ivAlbum = findViewById(R.id.iv_album);
        tvSongName = findViewById(R.id.tv_song_name);
        tvSinger = findViewById(R.id.tv_singer);
        tvPosition = findViewById(R.id.tv_position);
        tvDuration = findViewById(R.id.tv_duration);
        tvPlaylist = findViewById(R.id.tv_playlist);
        btnPlay = findViewById(R.id.btn_play);
        btnMode = findViewById(R.id.btn_mode);
        seekProgress = findViewById(R.id.seek_progress);
        seekVolume = findViewById(R.id.seek_volume);
        presenter = JdPlayControlPresenter.getInstance(getApplication());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_play:
                        presenter.togglePlay();
                        break;
                    case R.id.btn_prev:
                        presenter.prev();
                        break;
                    case R.id.btn_next:
                        presenter.next();
                        break;
                    case R.id.btn_mode:
                        presenter.changePlayMode();
                        break;
                }
            }
        };
        btnPlay.setOnClickListener(listener);
        btnMode.setOnClickListener(listener);
        findViewById(R.id.btn_prev).setOnClickListener(listener);
        findViewById(R.id.btn_next).setOnClickListener(listener);

        // The speaker is told where to go only when the finger leaves the bar.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == seekProgress) {
                    presenter.seekTo(seekBar.getProgress());
                } else {
                    presenter.setVolume(seekBar.getProgress());
                }
            }
        };
        seekProgress.setOnSeekBarChangeListener(seekListener);
        seekVolume.setOnSeekBarChangeListener(seekListener);

        presenter.addJdPlayControlContractView(this);
        showWaitDialog(getString(R.string.jdplay_playlist), getString(R.string.jdplay_loading), true);
        presenter.getPlayList(new JdPlayControlContract.JdCallBack() {
            @Override
            public void onSuccess() {
                hideWaitDialog();
            }

            @Override
            public void onFail(String msg) {
                hideWaitDialog();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.removeJdPlayControlContractView(this);
        super.onDestroy();
    }

    /** Milliseconds as m:ss. */
    private static String time(int ms) {
        int s = ms / 1000;
        return s / 60 + ":" + String.format("%02d", s % 60);
    }

    @Override
    public void setPlaylistPosition(int position) {
        tvPlaylist.setText(position < 0 ? "" : getString(R.string.jdplay_position, position + 1, songCount));
    }

    @Override
    public void setSongName(String name) {
        tvSongName.setText(name);
    }

    @Override
    public void setSingerName(String name) {
        tvSinger.setText(name);
    }

    @Override
    public void setAlbumPic(String url) {
        // As on the play bar: "airplay" is a fixed logo and null the default art.
        if ("airplay".equals(url)) {
            ivAlbum.setImageResource(R.drawable.jdplay_logo_apple);
        } else if (url != null) {
            Glide.with(this).load(url).into(ivAlbum);
        } else {
            ivAlbum.setImageResource(R.drawable.jdplay_music_default);
        }
    }

    @Override
    public void setPlayOrPause(boolean playing) {
        btnPlay.setImageResource(playing ? R.drawable.jdplay_pasue : R.drawable.jdplay_play);
    }

    @Override
    public void setPlayMode(String mode) {
        String[] keys = getResources().getStringArray(R.array.jdplay_mode_keys);
        String[] names = getResources().getStringArray(R.array.jdplay_mode_names);
        btnMode.setText(names[0]);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(mode)) {
                btnMode.setText(names[i]);
            }
        }
    }

    @Override
    public void setVolume(int volume) {
        seekVolume.setProgress(volume);
    }

    @Override
    public void setDuration(int duration) {
        tvDuration.setText(time(duration));
    }

    @Override
    public void setPosition(int position) {
        tvPosition.setText(time(position));
    }

    @Override
    public void setSeekProgress(int progress) {
        seekProgress.setProgress(progress);
    }

    @Override
    public void setPlaylist(List<JdSong> songs) {
        songCount = songs.size();
    }
}
