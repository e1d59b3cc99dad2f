/*
 * Playback updates for a view: current song, progress against duration, status code, list mode
 * string, playlist and current playlist position.
 */
package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JdSong;

import java.util.List;

public interface IPlayCallBack {
    void onSongChange(EglSong song);

    void onProgress(int progress, int duration);


    void onPlayStatus(int status);

    void onListModeChange(String mode);

    void onPlaylist(List<JdSong> songs);

    void onPlaylistPosition(int position);


}
