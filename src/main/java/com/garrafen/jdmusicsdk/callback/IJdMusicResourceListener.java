/*
 * Receives paged music resources: category and song lists with isLast and hasMore flags, grouped
 * categories with isLast only, plus failure and no-network signals.
 */
package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;

import java.util.List;

public interface IJdMusicResourceListener {
    void onFail(int code, String msg);
    void onNoNet();

    void onGetCategoryList(List<BCategory> list, boolean isLast, boolean hasMore);

    void onGetCategoryGroup(List<List<BCategory>> list, boolean isLast);

    void onGetSongList(List<EglSong> list, boolean isLast, boolean hasMore);
}
