/*
 * Callbacks of a music resource load. onNoNet and onFail report a load without data. The onGet
 * methods deliver grouped categories, categories or songs, each with its paging flags.
 */
package com.garrafen.support.jdplay.resource;

import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;

import java.util.List;

public interface IJdMusicResourceListener {

    void onNoNet();

    void onFail(int code, String msg);

    void onGetCategoryGroup(List<List<BCategory>> bCategories, boolean allLoaded);

    void onGetCategoryList(List<BCategory> categories, boolean allLoaded, boolean hasMore);

    void onGetSongList(List<EglSong> songs, boolean allLoaded, boolean hasMore);
}
