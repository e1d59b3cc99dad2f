/*
 * Wraps the JdMusicOpenApi singleton for one IMusicView. The constructor installs a listener that
 * turns player messages into view callbacks and records play state in mMediaState, then calls
 * init. Query methods ask the API asynchronously, parse the JSON result with fastjson and pass
 * lists or media info to the view; play, pause, seek and list-mode methods forward straight to the
 * API. querySceneMusic fills jdMusicChannels, which playSceneMusic(String) searches. togglePlay
 * chooses between pause and play from mMediaState, so both depend on earlier callbacks. release
 * unbinds the music service.
 */
package com.garrafen.jdmusicsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.JdMediaInfo;
import com.garrafen.jdmusicsdk.entity.LocalSceneMusic;
import com.garrafen.jdmusicsdk.entity.PlaySceneMusicByIndex;
import com.garrafen.jdmusicsdk.entity.PlaySceneMusicStyle;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.List;

public class JdMusicPresenter {

    private final static String TAG = "JdMusicPresenter";
    /**
     * Used for API init and for the toast shown when switching list mode fails.
     */
    private Context mContext;
    private IMusicView mMusicView;
    private JdMusicOpenApi mJdMusicOpenApi;
    /**
     * Play state as last set by the message listener or a media info query: -1 initially and after
     * 20008, 1 after 20001, 2 after 20002 or 20005, 3 after 20006.
     */
    private int mMediaState = JdMusicConstant.MEDIA_STATE_IDLE;
    /**
     * Cache of the last non-empty scene-music query result. The view is handed this same list
     * object, not a copy, so a later successful query clears and refills the list the view already
     * holds.
     */
    private List<JDMusicChannel> jdMusicChannels = new ArrayList<>();

    /**
     * 设备内置音乐SDK业务处理类
     */
    public JdMusicPresenter(Context context, IMusicView view) {
        this.mMusicView = view;
        mContext = context;
        mJdMusicOpenApi = JdMusicOpenApi.getInstance();
        // Messages not matched below are ignored; wParam and lParam carry message-specific
        // strings.
        mJdMusicOpenApi.setJdMusicDataListener(new JdMusicOpenApi.JdMusicDataListener() {
            @Override
            public void onMessageReceiver(int msgId, String wParam, String lParam) {
                switch (msgId) {
                    case JdMusicConstant.SONG_CHANGE_CALLBACK:
                        EglSong song = JSON.parseObject(wParam, EglSong.class);
                        mMusicView.onSongChange(song);
                        break;

                    case JdMusicConstant.PROGRESS_CALLBACK:
                        // Both parameters must be decimal integer strings, otherwise
                        // Integer.valueOf throws NumberFormatException inside the listener.
                        mMusicView.onProgress(Integer.valueOf(wParam), Integer.valueOf(lParam));
                        break;

                    case JdMusicConstant.PREPARED_CALLBACK:
                        mMediaState = JdMusicConstant.MEDIA_STATE_PREPARED;
                        mMusicView.onPlayStatus(mMediaState);
                        break;
                    // A finished seek and a start both report the playing state.
                    case JdMusicConstant.SEEKCOMPLETED_CALLBACK:
                    case JdMusicConstant.START_CALLBACK:
                        mMediaState = JdMusicConstant.MEDIA_STATE_PLAYING;
                        mMusicView.onPlayStatus(mMediaState);
                        break;
                    case JdMusicConstant.PAUSE_CALLBACK:
                        mMediaState = JdMusicConstant.MEDIA_STATE_PAUSE;
                        mMusicView.onPlayStatus(mMediaState);
                        break;
                    // Completion resets to idle, so the next togglePlay calls play rather than
                    // pause.
                    case JdMusicConstant.COMPLETED_CALLBACK:
                        mMediaState = JdMusicConstant.MEDIA_STATE_IDLE;
                        mMusicView.onPlayStatus(mMediaState);
                        break;
                    case JdMusicConstant.LIST_MODE_CALLBACK:
                        mMusicView.onListModeChange(wParam);
                        break;
                }
            }
        });
        // The listener is set before init, so it is already registered when the API is
        // initialised.
        mJdMusicOpenApi.init(mContext);
    }

    public void queryMediaInfo() {
        //查询当前媒体信息
        mJdMusicOpenApi.getJdMediaInfo(new JdbaseCallback() {
            @Override
            public void onResult(int code, String result, String report) {
                // On a non-OK code or an empty result nothing reaches the view and mMediaState
                // keeps its old value.
                if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(result)) {
                    JdMediaInfo info = JSON.parseObject(result, JdMediaInfo.class);
                    // The song goes to the view unchecked, and progress and duration are reported
                    // before the play status.
                    EglSong song = info.getEglSong();
                    mMusicView.onSongChange(song);
                    mMusicView.onProgress(info.getProgress(), info.getDuration());
                    // Playing maps to 2, anything else to -1. mMediaState takes it too, so
                    // togglePlay acts on the state the view shows.
                    mMediaState = info.isPlaying() ? JdMusicConstant.MEDIA_STATE_PLAYING : JdMusicConstant.MEDIA_STATE_IDLE;
                    mMusicView.onPlayStatus(mMediaState);
                }
            }
        });
    }

    public void querySdCardSongs() {
        mJdMusicOpenApi.getSdcardSongs(new JdbaseCallback() {
            @Override
            public void onResult(int code, String result, String extra) {
                // A failed call, an empty result or an empty parsed list only logs; the view is
                // not called.
                if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(result)) {
                    List<EglSong> sdSongs = JSON.parseArray(result, EglSong.class);
                    if (sdSongs != null && sdSongs.size() != 0) {
                        mMusicView.onGetSdSongsSuccess(sdSongs);
                        return;
                    }
                }
                Log.e(TAG, "getSdcardSongs is null!");
            }
        });
    }

    public void querySceneMusic() {
        mJdMusicOpenApi.querySceneMusic(new JdbaseCallback() {
            @Override
            public void onResult(int code, String result, String extra) {
                // The view is called in all three branches: with the freshly parsed channels on
                // success, otherwise with whatever the cache held before, possibly an empty list.
                if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(result)) {
                    List<JDMusicChannel> sceneMusic = JSON.parseArray(result, JDMusicChannel.class);
                    if (sceneMusic == null || sceneMusic.size() == 0) {
                        mMusicView.onQuerySceneMusic(jdMusicChannels);
                        Log.e(TAG, "querySceneMusic is null!");
                    } else {
                        jdMusicChannels.clear();
                        jdMusicChannels.addAll(sceneMusic);
                        mMusicView.onQuerySceneMusic(jdMusicChannels);
                    }
                } else {
                    mMusicView.onQuerySceneMusic(jdMusicChannels);
                    Log.e(TAG, "querySceneMusic is null!");
                }
            }
        });
    }

    /**
     * 播放推荐列表中的所有音乐，根据（Id）播放
     */
    public void playSceneMusic(String channelId) {
        // Returns on the first channel whose id equals channelId. Before any successful
        // querySceneMusic the cache is empty and the call only logs; a null or empty channelId
        // never matches.
        for (JDMusicChannel channel : jdMusicChannels) {
            if (!TextUtils.isEmpty(channelId) && channelId.equals(channel.getId())) {
                mJdMusicOpenApi.playSceneMusic(channel);
                return;
            }
        }
        Log.e(TAG, "not found sceneId sceneMusic!");
    }

    /**
     * 播放推荐列表中的所有音乐, 直接传入@sceneMusic
     */
    public void playSceneMusic(JDMusicChannel channel) {
        // A null channel is ignored without logging.
        if (channel != null)
            mJdMusicOpenApi.playSceneMusic(channel);
    }

    /**
     * 播放当前音乐
     *
     * @param music
     */
    public void playMusic(EglSong music) {
        mJdMusicOpenApi.playSong(music);
    }

    /**
     * 播放指定列表，指定音乐和位置
     *
     * @param list
     * @param index
     */
    public void playMusicByIndex(List<EglSong> list, int index) {
        mJdMusicOpenApi.playSongByIndex(list, index);
    }

    public void togglePlay() {
        Log.d(TAG, "togglePlay mMediaState:" + mMediaState);
        // Prepared and playing lead to pause; idle, paused or any other value leads to play.
        // Example: after a pause message mMediaState holds the pause state, so this calls play(),
        // and the following start message sets it to playing.
        if (mMediaState == JdMusicConstant.MEDIA_STATE_PREPARED || mMediaState == JdMusicConstant.MEDIA_STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        mJdMusicOpenApi.start();
    }

    public void pause() {
        mJdMusicOpenApi.pause();
    }

    public void next() {
        mJdMusicOpenApi.next();
    }

    public void prev() {
        mJdMusicOpenApi.prev();
    }

    /**
     * 列表播放顺序轮询
     */
    public void switchListMode() {
        mJdMusicOpenApi.switchListMode(new JdbaseCallback() {
            @Override
            public void onResult(int code, String value, String report) {
                // Only negative codes are shown, as a toast of the returned value; other codes
                // give no feedback here.
                if (code < 0) {
                    Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public String queryListMode() {
        // Returns synchronously from the API, unlike the other queries, which answer through
        // callbacks.
        return mJdMusicOpenApi.queryListMode();
    }

    /**
     * 音乐seek
     *
     * @param progress
     */
    public void seekTo(long progress) {
        mJdMusicOpenApi.seekTo(progress);
    }

    public void release() {
        // Only unbinds; mMediaState and jdMusicChannels keep their values.
        mJdMusicOpenApi.unbindMusicService();
    }

    /**
     * 获取情景音乐
     */
    public void queryLocalSceneMusic() {
        // The keyword string here is the same one both playLocalSceneMusic overloads put in their
        // requests.
        mJdMusicOpenApi.queryLocalSceneMusic("情景-", new JdbaseCallback() {
            @Override
            public void onResult(int code, String value, String response) {
                // Non-empty results go to the view; every other outcome only logs.
                if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(value)) {
                    List<LocalSceneMusic> sdLocSceneSongs = JSON.parseArray(value, LocalSceneMusic.class);
                    if (sdLocSceneSongs != null && sdLocSceneSongs.size() != 0) {
                        mMusicView.onQueryLocalSceneMusic(sdLocSceneSongs);
                        return;
                    }
                }
                Log.e(TAG, "queryLocalSceneMusic is null!");
            }
        });
    }

    /**
     * 情景音乐，使用@folderIndex和@songIndex方式播放
     *
     * @param folderIndex
     * @param songIndex
     */
    public void playLocalSceneMusic(int folderIndex, int songIndex) {
        // Identifies folder and song by position, serialises the request to JSON and sends it; the
        // callback only logs failures.
        PlaySceneMusicByIndex psm = new PlaySceneMusicByIndex();
        psm.setSongIndex(songIndex);
        psm.setFolderIndex(folderIndex);
        psm.setKeyWord("情景-");
        mJdMusicOpenApi.playLocalSceneMusic(JSON.toJSONString(psm), new JdbaseCallback() {
            @Override
            public void onResult(int code, String msg, String extra) {
                if (code != JdMusicConstant.RESULT_OK) {
                    Log.e(TAG, "播放失败:" + msg);
                }
            }
        });
    }

    /**
     * 情景音乐，使用@folderId和@songId方式播放
     *
     * @param folderId
     * @param songId
     */
    public void playLocalSceneMusic(String folderId, String songId) {
        // Same flow as the index overload, but folder and song are identified by id strings.
        PlaySceneMusicStyle psm = new PlaySceneMusicStyle();
        psm.setSongId(songId);
        psm.setFolderId(folderId);
        psm.setKeyWord("情景-");
        mJdMusicOpenApi.playLocalSceneMusic(JSON.toJSONString(psm), new JdbaseCallback() {
            @Override
            public void onResult(int code, String msg, String extra) {
                if (code != JdMusicConstant.RESULT_OK) {
                    Log.e(TAG, "播放失败:" + msg);
                }
            }
        });
    }
}
