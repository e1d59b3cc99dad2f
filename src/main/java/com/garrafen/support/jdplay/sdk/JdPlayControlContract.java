/*
 * Presenter/View contract for the play screen. The Presenter sends play, mode, volume, seek and
 * playlist commands, and the View is pushed song, state and position fields one setter at a time.
 * Playlist edits and searches report through JdCallBack or JdSearchCallBack rather than the View.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;

import java.util.List;

public interface JdPlayControlContract {

    interface Presenter {
        void destroy();

        void togglePlay();

        void next();

        void prev();

        void changePlayMode();

        String getPlayMode();

        void setVolume(int volume);

        /**
         * @param progress percent of the song
         */
        void seekTo(int progress);

        void getPlayList();

        void getPlayList(JdCallBack callBack);

        void playPlaylistWithPos(int pos);

        void clearPlayList(JdCallBack callBack);

        void deletePlayListByPos(int pos, JdCallBack callBack);

        void searchMusic(String keyword, JdSearchCallBack callBack);

        void addNextPlay(EglSong song, JdCallBack callBack);

        void play(List<EglSong> songs, int pos);

        void play(BCategory category);
    }

    interface View {
        void setPlaylistPosition(int position);

        void setSongName(String name);

        void setSingerName(String name);

        void setAlbumPic(String url);

        void setPlayOrPause(boolean playing);

        void setPlayMode(String mode);

        void setVolume(int volume);

        void setDuration(int duration);

        void setPosition(int position);

        void setSeekProgress(int progress);

        void setPlaylist(List<JdSong> songs);
    }

    /**
     * Result of a playlist edit: onSuccess carries nothing, and onFail carries only a message,
     * with no code as the View contracts have.
     */
    interface JdCallBack {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Search result: the songs found, as EglSong items, which play(songs, pos) and addNextPlay
     * accept.
     */
    interface JdSearchCallBack {
        void onSuccess(List<EglSong> songs);

        void onFail(String msg);
    }
}
