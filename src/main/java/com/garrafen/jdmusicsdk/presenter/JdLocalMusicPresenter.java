/*
 * Fetches the SD-card song list and the local scene-music list through the shared JdMusicOpenApi
 * and hands them to the ILocalMusicCallBack view. Both queries are asynchronous. Each JSON array
 * result is parsed with fastjson into entity lists. Only a successful, non-empty list reaches the
 * view. A failed, empty or unparsable-to-empty answer is only logged, so the view gets no failure
 * callback.
 */
package com.garrafen.jdmusicsdk.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.JdMusicConstant;
import com.garrafen.jdmusicsdk.JdMusicOpenApi;
import com.garrafen.jdmusicsdk.callback.ILocalMusicCallBack;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.LocalSceneMusic;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.List;

public class JdLocalMusicPresenter {
	private static final String TAG = "JdMusicPresenter";
	private ILocalMusicCallBack mMusicView;
	private int mMediaState = JdMusicConstant.MEDIA_STATE_IDLE;
	private List<JDMusicChannel> jdMusicChannels = new ArrayList<>();
	private Context mContext;
	private JdMusicOpenApi mJdMusicOpenApi;

	public JdLocalMusicPresenter(Context context, ILocalMusicCallBack musicView) {
		this.mMusicView = musicView;
		this.mContext = context;
		mJdMusicOpenApi = JdMusicOpenApi.getInstance();
	}

	/**
	 * The view hears from this only when the service answers RESULT_OK with a non-empty JSON array
	 * of EglSong. Every other outcome ends at the error log below.
	 */
	public void querySdCardSongs() {
		mJdMusicOpenApi.getSdcardSongs(new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(msg)) {
					List<EglSong> source = JSON.parseArray(msg, EglSong.class);
					if (source != null && source.size() != 0) {
						mMusicView.onGetSdSongsSuccess(source);
						return;
					}
				}
				Log.e(TAG, "getSdcardSongs is null!");
			}
		});
	}

	public void queryLocalSceneMusic() {
		// Sends the same fixed keyword that JdPlayPresenter.playLocalSceneMusic puts into its
		// requests. The result is a JSON array of LocalSceneMusic, reported only when non-empty.
		mJdMusicOpenApi.queryLocalSceneMusic("情景_", new JdbaseCallback() {
			@Override
			public void onResult(int code, String msg, String extra) {
				if (code == JdMusicConstant.RESULT_OK && !TextUtils.isEmpty(msg)) {
					List<LocalSceneMusic> source = JSON.parseArray(msg, LocalSceneMusic.class);
					if (source != null && source.size() != 0) {
						mMusicView.onQueryLocalSceneMusic(source);
						return;
					}
				}
				Log.e(TAG, "queryLocalSceneMusic is null!");
			}
		});
	}
}
