/*
 * Declares the callbacks a music screen implements to receive playback progress and status, track
 * changes, list-mode changes, and the results of scene-channel, SD-card and local-scene queries.
 */
package com.garrafen.jdmusicsdk;

import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.LocalSceneMusic;

import java.util.List;

/**
 * 音乐相关回调
 */

public interface IMusicView {

    void onProgress(int current, int time);

    void onPlayStatus(int status);

    void onSongChange(EglSong song);

    //查询
    void onQuerySceneMusic(List<JDMusicChannel> list);

    void onGetSdSongsSuccess(List<EglSong> songList);
     //列表循环模式改变
    void onListModeChange(String  mode);

    void onQueryLocalSceneMusic(List<LocalSceneMusic> list);

}
