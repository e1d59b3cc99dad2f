/*
 * A process-wide singleton that drives playback through JdMusicOpenApi and mirrors the service
 * state into one IPlayCallBack view. init stores the context and registers a listener that turns
 * service event codes into mMediaState changes and view callbacks. It must run before any other
 * method, because mJdMusicOpenApi is only assigned there. The presenter caches the current
 * playlist in mJdPlayList. queryPlayList and editPlaylist update that cache, then
 * refreshListAndPos pushes the list to the view and calls queryMediaInfo, which resyncs the song,
 * position, progress and state. For Baidu-resource and DoubanHZ list types, the list is shown as
 * one synthetic entry, and any deletion clears the whole list.
 */
package com.garrafen.jdmusicsdk.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.JdMusicConstant;
import com.garrafen.jdmusicsdk.JdMusicOpenApi;
import com.garrafen.jdmusicsdk.callback.I485DataCallBack;
import com.garrafen.jdmusicsdk.callback.IPlayCallBack;
import com.garrafen.jdmusicsdk.callback.JdCallBack;
import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.JdMediaInfo;
import com.garrafen.jdmusicsdk.entity.JdPlayList;
import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.jdmusicsdk.entity.PlaySceneMusicByIndex;
import com.garrafen.jdmusicsdk.entity.PlaySceneMusicStyle;
import com.garrafen.jdmusicsdk.entity.SongListType;
import com.garrafen.jdmusicsdk.entity.TTS;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.List;

public class JdPlayPresenter {
	public static final String INPUT_MODE_BT = "switchmode_bt";
	public static final String INPUT_MODE_USB = "switchmode_usbhost";
	public static final String INPUT_MODE_INNER_SD = "switchmode_sdcard";
	public static final String INPUT_MODE_EXT_SD = "switchmode_extsd";
	public static final String INPUT_MODE_AUX_IN = "switchmode_auxin";
	public static final String INPUT_MODE_ONLINE = "switchmode_online";
	private static JdPlayPresenter instance;
	private static final String TAG = "JdMusicPresenter";
	private Context mContext;
	private JdMusicOpenApi mJdMusicOpenApi;
	private JdPlayList mJdPlayList;
	private IPlayCallBack mMusicView;
	private I485DataCallBack m485DataCallBack;
	/**
	 * Only the event listener in init updates this field, and togglePlay is the only reader.
	 * queryMediaInfo reports a state to the view without storing it here.
	 */
	private int mMediaState = JdMusicConstant.MEDIA_STATE_IDLE;

	private JdPlayPresenter() {
	}

	/**
	 * Creates the shared instance lazily. The private constructor sets nothing, so init must run
	 * before the presenter is used.
	 */
	public static JdPlayPresenter getInstance() {
		if (instance == null) {
			synchronized (JdPlayPresenter.class) {
				if (instance == null) {
					instance = new JdPlayPresenter();
				}
			}
		}
		return instance;
	}

	public void setPlayCallBack(IPlayCallBack view) {
		this.mMusicView = view;
	}

	public void set485ReceiverListener(I485DataCallBack call) {
		this.m485DataCallBack = call;
	}

	public void init(Context context) {
		this.mContext = context;
		mJdMusicOpenApi = JdMusicOpenApi.getInstance();
		mJdMusicOpenApi.setJdMusicDataListener(new JdMusicOpenApi.JdMusicDataListener() {
			@Override
			public void onMessageReceiver(int code, String msg, String extra) {
				// While no view is set, every event is dropped. That includes the state updates,
				// so mMediaState stays unchanged, and 485 data is lost even when a 485 listener
				// exists.
				if (mMusicView == null) return;
				switch (code) {
					case JdMusicConstant.PREPARED_CALLBACK:
						mMediaState = JdMusicConstant.MEDIA_STATE_PREPARED;
						mMusicView.onPlayStatus(mMediaState);
						break;
					// A finished seek is treated as playing.
					case JdMusicConstant.SEEKCOMPLETED_CALLBACK:
						mMediaState = JdMusicConstant.MEDIA_STATE_PLAYING;
						mMusicView.onPlayStatus(mMediaState);
						break;
					case JdMusicConstant.PROGRESS_CALLBACK:
						// msg and extra must be decimal integers for progress and duration;
						// anything else makes Integer.valueOf throw NumberFormatException.
						mMusicView.onProgress(Integer.valueOf(msg), Integer.valueOf(extra));
						break;
					case JdMusicConstant.START_CALLBACK:
						mMediaState = JdMusicConstant.MEDIA_STATE_PLAYING;
						mMusicView.onPlayStatus(mMediaState);
						break;
					case JdMusicConstant.PAUSE_CALLBACK:
						mMediaState = JdMusicConstant.MEDIA_STATE_PAUSE;
						mMusicView.onPlayStatus(mMediaState);
						break;
					case JdMusicConstant.SONG_CHANGE_CALLBACK:
						// The playlist position is sent before onSongChange, matched by song id
						// against the cached list.
						EglSong song = JSON.parseObject(msg, EglSong.class);
						updatePlaylistPosition(song);
						mMusicView.onSongChange(song);
						break;
					case JdMusicConstant.COMPLETED_CALLBACK:
						// Completion returns the state to idle, so the next togglePlay calls play.
						mMediaState = JdMusicConstant.MEDIA_STATE_IDLE;
						mMusicView.onPlayStatus(mMediaState);
						break;
					case JdMusicConstant.LIST_MODE_CALLBACK:
						mMusicView.onListModeChange(msg);
						break;
					case JdMusicConstant.DATA_485_CHANGE_CALLBACK://485 返回
						if (m485DataCallBack != null)
							m485DataCallBack.onReceiverData(msg);
						break;
				}
			}
		});
		mJdMusicOpenApi.init(context);
	}


	/**
	 * Reports only playing or idle, so a paused player shows as idle. The reported state is not
	 * stored in mMediaState.
	 */
	public void queryMediaInfo() { //同时设置EglSong,p_index,progress,isplaying
		mJdMusicOpenApi.getJdMediaInfo(new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				if (code == JdMusicConstant.RESULT_OK && mMusicView != null && !TextUtils.isEmpty(msg)) {
					JdMediaInfo mediaInfo = JSON.parseObject(msg, JdMediaInfo.class);
					// The song may be null; updatePlaylistPosition then returns without a position
					// callback, while onSongChange still receives null.
					EglSong eglSong = mediaInfo.getEglSong();
					updatePlaylistPosition(eglSong);
					mMusicView.onSongChange(eglSong);
					mMusicView.onProgress(mediaInfo.getProgress(), mediaInfo.getDuration());
					mMusicView.onPlayStatus(mediaInfo.isPlaying() ? JdMusicConstant.MEDIA_STATE_PLAYING : JdMusicConstant.MEDIA_STATE_IDLE);
				}
			}
		});
	}

	public void queryPlayList(final JdCallBack jdCallBack) {
		mJdMusicOpenApi.queryPlayList("", new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				// A failed answer or "304" keeps the cached list. The caller then still gets a
				// refresh and success if a list was loaded earlier, and fails only when no list
				// was ever loaded.
				if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(msg) && !msg.equals("304")) {
					mJdPlayList = JSON.parseObject(msg, JdPlayList.class);
				}
				if (mJdPlayList != null) {
					//p_index,列表,
					refreshListAndPos(mJdPlayList);
					if (jdCallBack != null)
						jdCallBack.onSuccess();
				} else if (jdCallBack != null) jdCallBack.onFail("操作失败");
			}
		});
	}

	/**
	 * jdCallBack must be non-null. The caller hears success before the view is reset, and
	 * editPlaylist has already reset it once for "all".
	 */
	public void clearPlayList(final JdCallBack jdCallBack) {
		editPlaylist("all", new JdCallBack() {
			@Override
			public void onSuccess() {
				jdCallBack.onSuccess();
				clearMediaData();
			}

			@Override
			public void onFail(String tip) {
				jdCallBack.onFail(tip);
			}
		});
	}

	public void deletePlayListByPos(int position, final JdCallBack jdCallBack) {
		if (mJdPlayList == null) {
			jdCallBack.onFail("操作失败");
			return;
		}
		int listType = mJdPlayList.getSong_list_type();
		// These list types appear in the view as one entry, so deleting any position clears the
		// whole list.
		boolean deleteAll = SongListType.isBaiDuResource(SongListType.valueOf(listType)) || SongListType.DoubanHZ.getId() == listType;
		if (deleteAll) clearPlayList(jdCallBack);
		else editPlaylist(String.valueOf(position), jdCallBack);
	}

	/**
	 * pos is either "all" or a decimal index into the cached songs.
	 */
	private void editPlaylist(final String pos, final JdCallBack jdCallBack) {
		mJdMusicOpenApi.editPlayList(pos, new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				// An OK answer still fails when no list is cached, and msg is stored as the list's
				// new md5.
				if (code == JdMusicConstant.RESULT_OK && mJdPlayList != null) {
					mJdPlayList.setMd5(msg);//更新md5
					if ("all".equals(pos)) {
						// With the cache set to null, the refreshListAndPos call below returns at
						// once, so the view keeps the cleared state.
						mJdPlayList = null;
						clearMediaData();
					} else {
						List<JdSong> songs = mJdPlayList.getSongs();
						// Removal is by index, so "2" removes the third song. An index outside the
						// list throws IndexOutOfBoundsException.
						if (songs.remove(Integer.parseInt(pos)) != null) {
							mJdPlayList.setSongs(songs);
						}
					}
					refreshListAndPos(mJdPlayList);

					jdCallBack.onSuccess();
				} else jdCallBack.onFail("操作失败");
			}
		});
	}

	private void refreshListAndPos(JdPlayList playList) {
		if (playList == null) return;
		// The list is cached even when no view is set; only the view updates are skipped.
		this.mJdPlayList = playList;
		int listType = this.mJdPlayList.getSong_list_type();
		boolean isSingle = SongListType.isBaiDuResource(SongListType.valueOf(listType)) || SongListType.DoubanHZ.getId() == listType;
		//p_index跟进列表
		if (mMusicView == null) return;

		if (isSingle) {//单曲
			// A one-entry list is built from the playlist's own id, name and type, with a fixed
			// singer label.
			List<JdSong> mockList = new ArrayList<>();
			JdSong jdSong = new JdSong();
			jdSong.setSong_id(this.mJdPlayList.getSong_list_id());
			jdSong.setSong_name(this.mJdPlayList.getSong_list_name());
			jdSong.setSource(this.mJdPlayList.getSong_list_type());
			jdSong.setSingers("电台类型");
			mockList.add(jdSong);
			mMusicView.onPlaylist(mockList);
		} else mMusicView.onPlaylist(this.mJdPlayList.getSongs());

		// Each refresh starts an asynchronous media-info query, so the position is recomputed
		// against the new list.
		queryMediaInfo();
	}

	private void clearMediaData() {
		if (mMusicView == null) return;
		mMusicView.onProgress(0, 0);
		mMusicView.onSongChange(null);
		mMusicView.onPlayStatus(JdMusicConstant.MEDIA_STATE_IDLE);
		mMusicView.onPlaylist(new ArrayList<JdSong>());
		// A position of -1 means no song is highlighted.
		mMusicView.onPlaylistPosition(-1);
	}

	/**
	 * The position is the index of the first cached song with the same id, or -1 if none matches
	 * or no list is cached. For example, ids [a, b, c] and song b give 1. A null song or empty id
	 * produces no callback, so the view keeps its old position.
	 */
	private void updatePlaylistPosition(EglSong eglSong) {
		if (mMusicView == null) return;
		if (eglSong == null || TextUtils.isEmpty(eglSong.getSongId())) return;
		int position = -1;
		if (!TextUtils.isEmpty(eglSong.getSongId()) && mJdPlayList != null) {
			int index = 0;
			for (JdSong song : mJdPlayList.getSongs()) {
				if (eglSong.getSongId().equals(song.getSong_id())) {
					position = index;
					break;
				}
				index++;
			}
		}
		mMusicView.onPlaylistPosition(position);
	}

	public void togglePlay() {
		Log.d(TAG, "togglePlay mMediaState:" + mMediaState);
		// The choice rests only on the last event received. Before any event arrives the state is
		// idle, so the first toggle calls play.
		if (mMediaState == JdMusicConstant.MEDIA_STATE_PREPARED || mMediaState == JdMusicConstant.MEDIA_STATE_PLAYING) pause();
		else play();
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

	public void switchListMode() {
		mJdMusicOpenApi.switchListMode(new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				// Only negative codes are shown, as a toast with the service message, and this
				// uses the context stored by init.
				if (code < 0) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public String queryListMode() {
		return mJdMusicOpenApi.queryListMode();
	}

	public void seekTo(long position) {
		mJdMusicOpenApi.seekTo(position);
	}

	/**
	 * Unbinding leaves this singleton's cached playlist, state and view in place.
	 */
	public void release() {
		mJdMusicOpenApi.unbindMusicService();
	}

	//按目录索引和歌曲索引播放情景音乐
	public void playLocalSceneMusic(int folderIndex, int songIndex) {
		// Both overloads send the same fixed keyword, and a failure is only logged.
		PlaySceneMusicByIndex request = new PlaySceneMusicByIndex();
		request.setSongIndex(songIndex);
		request.setFolderIndex(folderIndex);
		request.setKeyWord("情景_");

		mJdMusicOpenApi.playLocalSceneMusic(JSON.toJSONString(request), new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				if (code != JdMusicConstant.RESULT_OK) Log.e(TAG, "播放失败:" + msg);
			}
		});
	}

	//按目录id和歌曲id播放情景音乐
	public void playLocalSceneMusic(String folderId, String songId) {
		PlaySceneMusicStyle request = new PlaySceneMusicStyle();
		request.setSongId(songId);
		request.setFolderId(folderId);
		request.setKeyWord("情景_");

		mJdMusicOpenApi.playLocalSceneMusic(JSON.toJSONString(request), new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				if (code != JdMusicConstant.RESULT_OK) Log.e(TAG, "播放失败:" + msg);
			}
		});
	}

	public void playSceneMusic(List<JDMusicChannel> sceneMusicList, String sceneId) {
		JDMusicChannel sceneChannel = null;
		// Searches linearly by id, and an empty or null sceneId never matches. If no channel
		// matches, only an error is logged.
		for (JDMusicChannel channel : sceneMusicList) {
			if (!TextUtils.isEmpty(sceneId) && sceneId.equals(channel.getId())) {
				sceneChannel = channel;
				break;
			}
		}
		if (sceneChannel == null) {//check channel
			Log.e(TAG, "not found sceneId sceneMusic!");
			return;
		}
		mJdMusicOpenApi.playSceneMusic(sceneChannel);
	}

	public void playSceneMusic(JDMusicChannel channel) {
		// A null channel is ignored without any callback.
		if(channel!=null){
			mJdMusicOpenApi.playSceneMusic(channel);
		}
	}

	public void playMusic(EglSong eglSong) {
		mJdMusicOpenApi.playSong(eglSong);
	}

	public void playMusicByIndex(List<EglSong> source,int index) {
		mJdMusicOpenApi.playSongByIndex(source, index);
	}

	public void playOnlineMusic(BCategory category){
		mJdMusicOpenApi.playBCategory(category);
	}

	public void playSongByIndex(int position){
		mJdMusicOpenApi.playSongByIndex(position);
	}

	@Deprecated
	public void playTTS(String tts, boolean isOnly) {
		mJdMusicOpenApi.playTTS(tts, isOnly);
	}

	@Deprecated
	public void playTTS(String tts) {
		// Defaults isOnly to false.
		mJdMusicOpenApi.playTTS(tts, false);
	}

	public void playTTS(TTS tts){
		mJdMusicOpenApi.playTTS(tts);
	}

	//发送485数据
	public void send485Data(String data) {
		mJdMusicOpenApi.send485Data(data);
	}

	public void enableSmartDeviceGrammar(boolean grammarNeed) {
		mJdMusicOpenApi.enableSmartDeviceGrammar(grammarNeed);
	}

	public void switchDeviceMode(String mode){
		mJdMusicOpenApi.switchDeviceMode(mode);
	}
}
