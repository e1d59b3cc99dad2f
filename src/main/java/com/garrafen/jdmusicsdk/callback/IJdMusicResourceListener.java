package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;

import java.util.List;

/**
 * Listener for resource requests; failures and missing network are reported separately.
 */
public interface IJdMusicResourceListener {
    void onFail(int code, String msg);
    void onNoNet();

    void onGetCategoryList(List<BCategory> list, boolean hasChanged, boolean isUpdate);

    void onGetCategoryGroup(List<List<BCategory>> list, boolean isUpdate);

    void onGetSongList(List<EglSong> list, boolean isUpdate, boolean isUpdate1);
}
