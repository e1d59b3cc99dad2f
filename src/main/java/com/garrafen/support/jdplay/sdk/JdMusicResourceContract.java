/*
 * Presenter/View contract for browsing and playing music resources. getMusicResource and
 * getMusicResourceMore page through a category, and the View receives each page through
 * setMusicResource. play starts either a song list at an index or a whole category.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;

import java.util.List;

public interface JdMusicResourceContract {

    interface Presenter {
        void getMusicResource(BCategory category);

        void getMusicResourceMore();

        void play(List<EglSong> songs, int index);

        void play(BCategory category);
    }

    interface View {
        void onOperationFail(int code, String msg);

        /**
         * data holds BCategory or EglSong items.
         */
        void setMusicResource(List<?> data, boolean isLast, boolean hasMore);
    }
}
