/*
 * Delivers local song lists: songs found on the SD card and local scene music entries.
 */
package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.LocalSceneMusic;

import java.util.List;

public interface ILocalMusicCallBack {

    void onGetSdSongsSuccess(List<EglSong> songLists);

    void onQueryLocalSceneMusic(List<LocalSceneMusic> songLists);
}
