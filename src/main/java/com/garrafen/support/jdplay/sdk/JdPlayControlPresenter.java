/*
 * Keeps one presenter per process that mirrors the selected playback device's state into any
 * number of registered views and forwards user commands to the player. Device messages arrive
 * through onMessageArrived and are reposted to the Handler's thread. They update cached fields
 * (duration, position, play state, play mode, playlist, device mode), and each change is fanned
 * out to every view in mViews. Transport commands go straight to JdPlayMediaPlayer, while playlist
 * queries and edits go through JdPlayRequest callbacks that report to a caller-supplied callback.
 * A device switch reported through onChange resets the cache and fetches the playlist again.
 * getInstance must be given an Application before first use, because the constructor reads
 * mContext.
 */
package com.garrafen.support.jdplay.sdk;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.jdmusicsdk.entity.JdPlayList;
import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.IJdPlayMessageListener;
import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.JdPlayMediaPlayer;
import com.garrafen.support.jdplay.api.data.JdSongId;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.api.data.MediaMetadata;
import com.garrafen.support.jdplay.api.data.MediaStates;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.api.data.resource.SongListType;
import com.garrafen.support.jdplay.internal.JsonUtils;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;
import com.garrafen.support.jdplay.request.JdplayStringCallback;
import com.garrafen.support.jdplay.resource.PlayListController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JdPlayControlPresenter implements
        JdPlayControlContract.Presenter, IJdPlayMessageListener, JdDeviceManager.OnSelectedDeviceChangeListener {
    private static final String TAG = "JdPlayControlPresenter";
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile JdPlayControlPresenter mJdPlayControlPresenter;
    /**
     * Static and overwritten on every getInstance call, so the constructor and all error strings
     * use the Application passed in most recently.
     */
    private static Application mContext;
    /**
     * togglePlay reads this to choose pause or play. It is set from MEDIA_PLAYSTATE messages and
     * from full state reports, where playstate 1 means true.
     */
    private AtomicBoolean mIsPlaying = new AtomicBoolean(false);
    private JdPlayControlContract.View mView;
    /**
     * Every registered view gets each update, and a view already in the list is not added a second
     * time.
     */
    private List<JdPlayControlContract.View> mViews = new ArrayList<>();
    /**
     * Holds values in the units the device reports. seekTo and the seek percentage are both
     * computed from mDuration and mPosition.
     */
    private int mDuration;
    private int mPosition;
    private JdPlayList mJdPlayList;
    /**
     * Null until the first state report or play-mode message, and set back to null by onChange.
     * getNextPlayMode maps null to REPEAT_ALL.
     */
    private String mCurrPlayMode;
    /**
     * Replaced by DEVICE_CHNAGE_MODE messages and restored to this default by onChange.
     */
    private String mCurrDeviceMode = "switchmode_online";
    /**
     * new Handler() binds to the Looper of the thread that first builds the singleton, so every
     * message update later runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Registration runs once, when the singleton is created. From then on the presenter hears
     * device messages and selected-device changes for the life of the process.
     */
    private JdPlayControlPresenter() {
        JdPlay.getInstance().addMessageListener(this);
        JdDeviceManager.getInstance(mContext).addOnSelectDeviceChangeListener(this);
    }


    /**
     * The first, unlocked check skips the lock once the instance exists. The second check, inside
     * the lock, stops two racing threads from both constructing one. mContext is assigned before
     * either check, so the constructor sees it.
     */
    public static JdPlayControlPresenter getInstance(Application context) {
        mContext = context;
        if (mJdPlayControlPresenter == null) {
            synchronized (JdPlayControlPresenter.class) {
                if (mJdPlayControlPresenter == null) {
                    mJdPlayControlPresenter = new JdPlayControlPresenter();
                }
            }
        }
        return mJdPlayControlPresenter;
    }

    /**
     * A newly added view is filled at once from the player's current MediaStates, if there are
     * any, instead of waiting for the next message. Because onMediaStatesChanged loops over all
     * views, every registered view is refreshed as well.
     */
    public void addJdPlayControlContractView(JdPlayControlContract.View mView) {
        if (!mViews.contains(mView)) {
            mViews.add(mView);
        }
        MediaStates states = JdPlay.getInstance().getMediaStates();
        if (states != null) {
            onMediaStatesChanged(states);
        }
    }

    /**
     * Removing a view that was never added does nothing.
     */
    public void removeJdPlayControlContractView(JdPlayControlContract.View mView) {
        if (mViews.contains(mView)) {
            mViews.remove(mView);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void togglePlay() {
        // Decides from the cached play state, which reflects the device's last report rather than
        // a fresh query.
        if (mIsPlaying.get()) {
            JdPlayMediaPlayer.pause();
        } else {
            JdPlayMediaPlayer.play();
        }
    }

    @Override
    public void next() {
        JdPlayMediaPlayer.next();
    }

    @Override
    public void prev() {
        JdPlayMediaPlayer.prev();
    }

    /**
     * Cycles through the modes in this order: SINGLE, SHUFFLE, REPEAT_ALL, REPEAT_ONE, then back
     * to SINGLE. Null or any unrecognised mode leads to REPEAT_ALL.
     */
    private String getNextPlayMode(String mode) {
        if (PlayMode.SINGLE.equals(mode)) {
            return PlayMode.SHUFFLE;
        } else if (PlayMode.SHUFFLE.equals(mode)) {
            return PlayMode.REPEAT_ALL;
        } else if (PlayMode.REPEAT_ALL.equals(mode)) {
            return PlayMode.REPEAT_ONE;
        } else if (PlayMode.REPEAT_ONE.equals(mode)) {
            return PlayMode.SINGLE;
        }
        return PlayMode.REPEAT_ALL;
    }

    @Override
    public void changePlayMode() {
        // Only the request is sent here. mCurrPlayMode and the views change when the device
        // reports the new mode back through MEDIA_PLAYMODE or a state report.
        JdPlayMediaPlayer.setPlayMode(getNextPlayMode(mCurrPlayMode));
    }

    @Override
    public String getPlayMode() {
        return mCurrPlayMode;
    }

    @Override
    public void setVolume(int volume) {
        JdPlayMediaPlayer.setVolume(volume);
    }

    @Override
    public void seekTo(int progress) {
        // progress is a percentage of the duration. For example, duration 240000 and progress 25
        // seek to 240000 * 25 / 100 = 60000. While the duration is unknown (0), no seek is sent.
        if (mDuration > 0) {
            JdPlayMediaPlayer.seek(mDuration * progress / 100);
        }
    }

    @Override
    public void getPlayList() {
        getPlayList(null);
    }

    @Override
    public void getPlayList(final JdPlayControlContract.JdCallBack jdCallBack) {
        Log.d(TAG, "getPlayList 0" + ":mJdPlayList:" + mJdPlayList);
        // An empty payload requests the whole playlist, and the answer is handled in onSuccess
        // below.
        JdPlayRequest playRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_PLAYLIST, "", new JdplayStringCallback() {
            @Override
            public void onDeviceDisConnected() {
                if (jdCallBack != null) {
                    jdCallBack.onFail(mContext.getString(R.string.on_device_off));
                }
            }

            @Override
            public void onTimeOut() {
                if (jdCallBack != null) {
                    jdCallBack.onFail(mContext.getString(R.string.ontime_out));
                }
            }

            @Override
            public void onFail() {
                if (jdCallBack != null) {
                    jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "getPlayList onSuccess:" + s);
                if (!TextUtils.isEmpty(s)) {

                    // A non-empty answer other than RESULT_NOT_MODIFY replaces the cached playlist
                    // through parsePlayListInfor, then reports success.
                    if (!s.equals(JdPlay.RESULT_NOT_MODIFY)) {
                        parsePlayListInfor(s);
                        if (jdCallBack != null) {
                            jdCallBack.onSuccess();
                        }
                    } else {
                        if (JdPlay.RESULT_NOT_MODIFY.equals(s)) {
                            Log.d(TAG, "getPlayList onSuccess 1");
                            if (jdCallBack != null) {
                                jdCallBack.onSuccess();
                            }
                            // After reporting success, the views are reset to the empty media
                            // display. mJdPlayList itself is left unchanged.
                            clearMediaData();
                            return;
                        }
                        if (jdCallBack != null) {
                            jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                        }
                    }
                } else {
                    // An empty or null answer counts as a failure.
                    if (jdCallBack != null) {
                        jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                    }
                }

            }
        });
        playRequest.doRequest();
    }

    @Override
    public void playPlaylistWithPos(int pos) {
        // Asks the device to start playback at index pos of its current list.
        JdPlayMediaPlayer.setDatasourceIndex(pos);
    }

    @Override
    public void clearPlayList(final JdPlayControlContract.JdCallBack jdCallBack) {
        // Passing "all" makes editPlaylist send "remove:all". On success the caller is told first,
        // and then the views are reset. Unlike getPlayList, jdCallBack is called without a null
        // check here.
        editPlaylist("all", new JdPlayControlContract.JdCallBack() {
            @Override
            public void onSuccess() {
                jdCallBack.onSuccess();
                clearMediaData();
            }

            @Override
            public void onFail(String errorMsg) {
                jdCallBack.onFail(errorMsg);
            }
        });
    }

    @Override
    public void deletePlayListByPos(int pos, final JdPlayControlContract.JdCallBack back) {
        // Without a cached playlist the call fails at once with the timeout text and sends
        // nothing.
        if (mJdPlayList == null) {
            back.onFail(mContext.getString(R.string.ontime_out));
            return;
        }
        int song_list_type = mJdPlayList.getSong_list_type();
        // Baidu resource lists and DoubanHZ lists are treated as radio lists, which
        // refreshListAndPos shows as a single entry. Deleting any position of such a list
        // therefore clears the whole list.
        boolean isRadioType = SongListType.isBaiDuResource(SongListType.valueOf(song_list_type));
        if (SongListType.DoubanHZ.getId() == song_list_type) {
            isRadioType = true;
        }
        if (isRadioType) {
            clearPlayList(back);
        } else {
            // Any other list removes only the song at index pos.
            editPlaylist(String.valueOf(pos), back);
        }
    }

    @Override
    public void searchMusic(String keyword, final JdPlayControlContract.JdSearchCallBack jdCallBack) {
        JdPlayRequest request = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_SEARCH_MUSIC, keyword,
                new JdplayCallback() {
                    @Override
                    public void onDeviceDisConnected() {
                        jdCallBack.onFail(mContext.getString(R.string.on_device_off));
                    }

                    @Override
                    public void onTimeOut() {
                        jdCallBack.onFail(mContext.getString(R.string.ontime_out));
                    }

                    @Override
                    public void onFail() {
                        jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                    }

                    @Override
                    public void onSuccess(JdplayEvent jdplayEvent) {
                        // Only code 0 is treated as success. Any other code fails with the
                        // operation-failed text.
                        if (jdplayEvent.getCode() == 0) {
                            // Empty data or no match is an empty list; data that does not parse is a failure.
                            List<EglSong> songList = JsonUtils.jsonToArrayList(jdplayEvent.getData(), EglSong.class);
                            if (songList != null) {
                                jdCallBack.onSuccess(songList);
                            } else {
                                jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                            }
                        } else {
                            jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                        }
                    }
                });

        request.doRequest();
    }

    @Override
    public void addNextPlay(final EglSong song, final JdPlayControlContract.JdCallBack jdCallBack) {
        // With no cached playlist, the song starts a new one-song list at position 0 instead of
        // being inserted, and success is reported right away without waiting for the device.
        if (mJdPlayList == null) {
            List<EglSong> songs = new ArrayList<>();
            songs.add(song);
            PlayListController.getInstance().play(songs, "OpenSdk", "-1", "-1", "", "", 0);
            jdCallBack.onSuccess();
        } else {
            int song_list_type = mJdPlayList.getSong_list_type();
            boolean isRadioType = SongListType.isBaiDuResource(SongListType.valueOf(song_list_type));
            if (SongListType.DoubanHZ.getId() == song_list_type) {
                isRadioType = true;
            }
            if (isRadioType) {
                // Radio lists reject insertion with a fixed message and send no request.
                jdCallBack.onFail("电台歌单不支持插入操作");//电台歌单不支持此功能
            } else {
                // The song is sent as JSON to the edit-playlist action. The cached mJdPlayList is
                // not changed by this method.
                JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_EDITE_PLAYLIST, JsonUtils.objectToJson(song), new JdplayCallback() {
                    @Override
                    public void onDeviceDisConnected() {
                        jdCallBack.onFail(mContext.getString(R.string.on_device_off));
                    }

                    @Override
                    public void onTimeOut() {
                        jdCallBack.onFail(mContext.getString(R.string.ontime_out));
                    }

                    @Override
                    public void onSuccess(JdplayEvent jdplayEvent) {
                        if (jdplayEvent.getCode() == 0) {
                            jdCallBack.onSuccess();
                        } else {
                            jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                        }
                    }

                    @Override
                    public void onFail() {
                        jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                    }
                });
                jdPlayRequest.doRequest();
            }
        }
    }

    @Override
    public void play(List<EglSong> songs, int pos) {
        // Passes the same fixed arguments as the no-playlist branch of addNextPlay, but starts at
        // index pos.
        PlayListController.getInstance().play(songs, "OpenSdk", "-1", "-1", "", "", pos);
    }

    @Override
    public void play(BCategory category) {
        PlayListController.getInstance().play(category);
    }

    /**
     * Sends "remove:" followed by pos, for example "remove:3" or "remove:all". On code 0, the
     * event data becomes the cached list's md5. The cached list is then dropped for "all", or
     * loses the song at index pos otherwise, so the local copy follows the edit without a refetch.
     */
    private void editPlaylist(final String pos, final JdPlayControlContract.JdCallBack jdCallBack) {
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_EDITE_PLAYLIST, "remove:" + pos,
                new JdplayCallback() {
                    @Override
                    public void onDeviceDisConnected() {
                        jdCallBack.onFail(mContext.getString(R.string.on_device_off));
                    }

                    @Override
                    public void onTimeOut() {
                        jdCallBack.onFail(mContext.getString(R.string.ontime_out));
                    }

                    @Override
                    public void onSuccess(JdplayEvent jdplayEvent) {
                        if (jdplayEvent.getCode() == 0) {
                            if (mJdPlayList != null) {
                                mJdPlayList.setMd5(jdplayEvent.getData());
                                if ("all".equals(pos)) {
                                    mJdPlayList = null;
                                } else {
                                    List<JdSong> jdSongs = mJdPlayList.getSongs();
                                    // Converting to a primitive int selects List.remove(int index)
                                    // rather than remove(Object). For example, pos "3" removes the
                                    // fourth song.
                                    JdSong removeSong = jdSongs.remove(Integer.valueOf(pos).intValue());
                                    if (removeSong != null) {
                                        mJdPlayList.setSongs(jdSongs);
                                    }
                                }
                            }
                            jdCallBack.onSuccess();
                        } else {
                            jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                        }
                    }

                    @Override
                    public void onFail() {
                        jdCallBack.onFail(mContext.getString(R.string.onoperation_fail));
                    }
                });
        jdPlayRequest.doRequest();
    }

    /**
     * Finds the playing song's index in the cached list. The metadata id is parsed as JSON, and
     * its songId is compared with each song's song_id. The position stays -1 when there is no id,
     * no songId, no cached list or no match, and every view is given that value.
     */
    private void updatePlaylistPosition(MediaMetadata data) {
        if (data == null || TextUtils.isEmpty(data.getId())) {
            return;
        }
        int position = -1;
        String id = data.getId();
        JdSongId jdSongId = JsonUtils.jsonToObject(id, JdSongId.class);
        if (jdSongId != null && !TextUtils.isEmpty(jdSongId.getSongId()) && mJdPlayList != null) {
            List<JdSong> songs = mJdPlayList.getSongs();
            int index = 0;
            for (JdSong song : songs) {
                if (jdSongId.getSongId().equals(song.getSong_id())) {
                    position = index;
                    break;
                }
                index++;
            }
        }

        for (JdPlayControlContract.View view : mViews) {
            view.setPlaylistPosition(position);
        }
    }

    /**
     * Null metadata resets the views through clearMediaData. A missing creator is shown as
     * "unkown". An empty URI leaves the album picture untouched.
     */
    private void updateMetadata(MediaMetadata mediaMetadata) {
        if (mediaMetadata != null) {
            for (JdPlayControlContract.View view : mViews) {
                view.setSongName(mediaMetadata.getTitle());
                view.setSingerName(mediaMetadata.getCreator() == null ? "unkown" : mediaMetadata.getCreator());
                if (!TextUtils.isEmpty(mediaMetadata.getUri())) {
                    if (mediaMetadata.getUri().startsWith("airplay://")) {
                        view.setAlbumPic("airplay");
                    } else {
                        view.setAlbumPic(mediaMetadata.getAlbumurl());
                    }
                }
                updatePlaylistPosition(mediaMetadata);
            }
        } else {
            clearMediaData();
        }
    }

    /**
     * Applies a full state snapshot. The fields are cached first so that togglePlay, seekTo and
     * later position messages use the new values, and then every view is updated. For example,
     * position 30000 with duration 120000 gives a seek progress of 30000 * 100 / 120000 = 25, and
     * a duration of 0 gives 0.
     */
    private void onMediaStatesChanged(MediaStates states) {
        Log.d(TAG, "onMediaStatesChanged:" + states);
        mDuration = states.getDuration();
        mPosition = states.getPosition();
        mIsPlaying.set(states.getPlaystate() == 1);
        mCurrPlayMode = states.getPlaymode();
        for (JdPlayControlContract.View view : mViews) {
            view.setPlayOrPause(states.getPlaystate() == 1);
            view.setPlayMode(states.getPlaymode());
            view.setVolume(states.getVolume());
            view.setDuration(states.getDuration());
            view.setPosition(states.getPosition());
            view.setSeekProgress(mDuration > 0 ? mPosition * 100 / mDuration : 0);
        }
        // Metadata is applied after the transport fields, so a null metadata in the snapshot ends
        // with the views reset to the empty display.
        updateMetadata(states.getMetadata());
    }

    /**
     * Only the views are reset. mJdPlayList, mDuration, mPosition and mCurrPlayMode keep their
     * values.
     */
    private void clearMediaData() {
        for (JdPlayControlContract.View view : mViews) {
            view.setPlayOrPause(false);
            view.setPlayMode(PlayMode.REPEAT_ALL);
            view.setDuration(0);
            view.setPosition(0);
            view.setSeekProgress(0);
            view.setSongName("未知");
            view.setSingerName("未知");
            view.setAlbumPic(null);
            view.setPlaylist(new ArrayList<>());
            view.setPlaylistPosition(-1);
        }
    }

    @Override
    public void onMessageArrived(final int msgId, long timestamp, short flag, final int type, final int action, final String fValue) {
        Log.d(TAG, "onMessageArrived: msgId=" + msgId + " type=" + type + " action" + action + " value:" + fValue + "   flag:" + flag);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (type == JdPlay.PAYLOAD_TYPE_MEDIA) {
                    switch (action) {
                        // Duration is cached because the MEDIA_POSITION updates use it to
                        // compute the seek percentage.
                        case JdPlay.MEDIA_DURATION:
                            mDuration = Integer.parseInt(fValue);
                            for (JdPlayControlContract.View view : mViews) {
                                view.setDuration(mDuration);
                            }
                            break;
                        // 播放器位置改变
                        case JdPlay.MEDIA_POSITION:
                            // A null position leaves run early and no view is updated.
                            if (fValue == null) {
                                return;
                            }
                            mPosition = Integer.parseInt(fValue);
                            for (JdPlayControlContract.View view : mViews) {
                                view.setPosition(mPosition);
                                // Uses the cached mDuration from the last MEDIA_DURATION or state
                                // report. For example, position 45000 with duration 180000 gives
                                // 25, and 0 is used while the duration is unknown.
                                view.setSeekProgress(mDuration > 0 ? mPosition * 100 / mDuration : 0);
                            }
                            break;
                        //播放音量改变
                        case JdPlay.MEDIA_VOLUME:
                            // A volume that is no number is skipped, as JdPlay skips it.
                            if (fValue == null || !fValue.matches("\\d+")) {
                                return;
                            }
                            for (JdPlayControlContract.View view : mViews) {
                                view.setVolume(Integer.parseInt(fValue));
                            }
                            break;
                        case JdPlay.MEDIA_REPORT_STATES:
                            // A full state report goes through the same path as a newly added
                            // view.
                            onMediaStatesChanged(JsonUtils.jsonToObject(fValue, MediaStates.class));
                            break;
                        //播放模式切换
                        case JdPlay.MEDIA_PLAYMODE:
                            // The mode string is cached as received, so changePlayMode cycles from
                            // whatever the device last reported.
                            mCurrPlayMode = fValue;
                            for (JdPlayControlContract.View view : mViews) {
                                view.setPlayMode(mCurrPlayMode);
                            }
                            break;
                        //播放列表改变
                        case JdPlay.MEDIA_PLAYLIST:
                            parsePlayListInfor(fValue);
                            break;
                        case JdPlay.MEDIA_PLAYSTATE:
                            // Only the exact value "1" counts as playing. Any other value sets
                            // paused in both the cache and the views.
                            mIsPlaying.set(fValue.equals("1"));
                            for (JdPlayControlContract.View view : mViews) {
                                view.setPlayOrPause(fValue.equals("1"));
                            }
                            break;
                        case JdPlay.MEDIA_METADATA:
                            // An empty value is ignored and the views keep their current metadata.
                            // A value that does not parse reaches updateMetadata as null and
                            // resets the views.
                            if (!TextUtils.isEmpty(fValue)) {
                                MediaMetadata mediaMetadata = JsonUtils.jsonToObject(fValue, MediaMetadata.class);
                                updateMetadata(mediaMetadata);
                            }
                            break;
                        case JdPlay.MEDIA_REPORT_PLAY_ERRO:
                            // A play error resets play state, position and duration in the views
                            // only. The cached mIsPlaying, mPosition and mDuration keep their
                            // values.
                            for (JdPlayControlContract.View view : mViews) {
                                view.setPlayOrPause(false);
                                view.setPosition(0);
                                view.setDuration(0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (type == JdPlay.PAYLOAD_TYPE_DEVICE) {
                    if (action == JdPlay.DEVICE_CHNAGE_MODE) {
                        // Cached for getCurrentDeviceMode.
                        mCurrDeviceMode = fValue;
                    }
                }
            }
        });
    }

    @Override
    public void onPublished(String topic, int action) {

    }

    @Override
    public void onPublishFailed(String topic, int action) {

    }

    @Override
    public void onMMPlayEvent(int event, int position) {

    }

    public String getCurrentDeviceMode() {
        return mCurrDeviceMode;
    }

    /**
     * Synchronized, so the getPlayList callback and playlist messages replace the cache one at a
     * time. RESULT_NOT_MODIFY keeps the current cache. A value that does not parse also keeps the
     * previous list.
     */
    private synchronized void parsePlayListInfor(String fValue) {
        if (JdPlay.RESULT_NOT_MODIFY.equals(fValue)) {
            return;
        }
        Log.d(TAG, "parsePlayListInfor:" + fValue);

        JdPlayList jdPlayList = JsonUtils.jsonToObject(fValue, JdPlayList.class);
        if (jdPlayList != null) {
            mJdPlayList = JsonUtils.jsonToObject(fValue, JdPlayList.class);
            refreshListAndPos(mJdPlayList);
        }
    }

    /**
     * Radio lists (Baidu resources or DoubanHZ) become one synthetic JdSong built from the list's
     * id, name and type, with the fixed singer text. Other lists pass their songs as they are and
     * take the position from the current metadata.
     */
    private void refreshListAndPos(JdPlayList jdPlayList) {
        if (jdPlayList != null) {
            mJdPlayList = jdPlayList;
            int song_list_type = mJdPlayList.getSong_list_type();
            boolean isRadioType = SongListType.isBaiDuResource(SongListType.valueOf(song_list_type));
            if (SongListType.DoubanHZ.getId() == song_list_type) {
                isRadioType = true;
            }
            if (isRadioType) {
                List<JdSong> jdSongs = new ArrayList<>();
                // A list with id "0" and this fixed name is shown as empty, with position -1, and
                // no synthetic entry is built.
                if ("0".equals(mJdPlayList.getSong_list_id()) && "私人电台".equals(mJdPlayList.getSong_list_name())) {
                    for (JdPlayControlContract.View view : mViews) {
                        view.setPlaylist(jdSongs);
                        view.setPlaylistPosition(-1);
                    }
                    return;
                }

                JdSong song = new JdSong();
                song.setSong_id(mJdPlayList.getSong_list_id());
                song.setSong_name(mJdPlayList.getSong_list_name());
                song.setSource(mJdPlayList.getSong_list_type());
                song.setSingers("电台类型");
                jdSongs.add(song);
                for (JdPlayControlContract.View view : mViews) {
                    view.setPlaylist(jdSongs);
                    // The single radio entry is marked as position 0 only when the player has
                    // current MediaStates.
                    if (JdPlay.getInstance().getMediaStates() != null) {
                        view.setPlaylistPosition(0);
                    }
                }

            } else {
                for (JdPlayControlContract.View view : mViews) {
                    view.setPlaylist(mJdPlayList.getSongs());
                }
                if (JdPlay.getInstance().getMediaStates() != null) {
                    updatePlaylistPosition(JdPlay.getInstance().getMediaStates().getMetadata());
                }
            }

        }
    }


    @Override
    public void onChange() {
        Log.d(TAG, "onChange");
        mJdPlayList = null;
        mCurrPlayMode = null;
        mDuration = 0;
        mPosition = 0;
        mCurrDeviceMode = "switchmode_online";
        getPlayList();
    }

    /**
     * getNextPlayMode compares these constants with mCurrPlayMode using equals, and clearMediaData
     * uses REPEAT_ALL as the default mode shown in the views.
     */
    public interface PlayMode {
        public String REPEAT_ALL = "REPEAT_ALL";
        public String REPEAT_ONE = "REPEAT_ONE";
        public String SHUFFLE = "SHUFFLE";
        public String SINGLE = "SINGLE";
    }
}
