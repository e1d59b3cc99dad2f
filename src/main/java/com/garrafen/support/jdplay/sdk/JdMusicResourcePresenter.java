/*
 * Feeds music categories and songs from a remote model to a view, and starts playback through the
 * PlayListController singleton. Each load or load-more call hands the model a fresh listener. That
 * listener forwards failures with their codes and passes category or song lists to the view after
 * blanking image paths that name local drawables. Paging is left to the model, and this class
 * keeps no state of its own besides the view and model references.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.resource.IJdMusicResourceListener;
import com.garrafen.support.jdplay.resource.IJdMusicResourceModel;
import com.garrafen.support.jdplay.resource.JdMusicResourceModelRemote;
import com.garrafen.support.jdplay.resource.PlayListController;

import java.util.List;

public class JdMusicResourcePresenter implements JdMusicResourceContract.Presenter {

    private static final String TAG = "JdMusicResourcePresente";

    private Context mContext;
    private JdMusicResourceContract.View mView;
    private IJdMusicResourceModel mJdMusicResourceModel;

    public JdMusicResourcePresenter(Context mContext, JdMusicResourceContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;

        // One model instance serves every request from this presenter, so load and load-more calls
        // go to the same object.
        this.mJdMusicResourceModel = new JdMusicResourceModelRemote(mContext);
    }

    /**
     * A new listener is created per request, and all of them forward to the same view, so a late
     * reply to an older request still reaches it.
     */
    private IJdMusicResourceListener createJdMusicResourceListener() {
        return new IJdMusicResourceListener() {
            @Override
            public void onNoNet() {
                // Lack of network is reported with code -8 and a fixed message.
                mView.onOperationFail(-8, "no net");
            }

            @Override
            public void onFail(int code, String msg) {
                // Model failures pass through with the model's own code and message.
                mView.onOperationFail(code, msg);
            }

            // Grouped categories are ignored, so only flat category lists and song lists ever
            // reach the view.
            @Override
            public void onGetCategoryGroup(List<List<BCategory>> bCategories, boolean allLoaded) {
            }

            @Override
            public void onGetCategoryList(List<BCategory> categories, boolean allLoaded, boolean hasMore) {
                Log.d(TAG, "onGetCategoryList size=" + categories.size() + " last=" + allLoaded + " more=" + hasMore);
                // Image paths are cleaned before the list reaches the view. categories must be
                // non-null, since size() is logged first.
                mView.setMusicResource(replaceBCategoryUnUseImagePath(categories), allLoaded, hasMore);
            }

            @Override
            public void onGetSongList(List<EglSong> songList, boolean allLoaded, boolean hasMore) {
                // As with categories, songList must be non-null because its size is logged before
                // the view is called.
                Log.d(TAG, "onGetSongList size=" + songList.size() + " last=" + allLoaded + " more=" + hasMore);
                mView.setMusicResource(replaceEglSongUnUseImagePath(songList), allLoaded, hasMore);
            }

        };
    }

    /**
     * 加载分类
     */
    @Override
    public void getMusicResource(BCategory category) {
        // The category is passed to the model as given, with a new listener for this load.
        mJdMusicResourceModel.getMusicResource(category, createJdMusicResourceListener());
    }

    /**
     * 加载更多
     */
    @Override
    public void getMusicResourceMore() {
        mJdMusicResourceModel.getMusicResourceMore(createJdMusicResourceListener());
    }

    /**
     * 歌曲播放
     *
     * @param data
     * @param index
     */
    @Override
    public void play(List<EglSong> data, int index) {
        // Playback starts at index within data, with fixed source arguments. Nothing here checks
        // that index is within the list.
        PlayListController.getInstance().play(data, "OpenSdk", "-1", "-1", "", "", index);
    }

    /**
     * 播放分类
     *
     * @param category
     */
    @Override
    public void play(BCategory category) {
        PlayListController.getInstance().play(category);
    }

    /**
     * 替换本地图片资源
     *
     * @param songList
     * @return
     */
    private List<EglSong> replaceEglSongUnUseImagePath(List<EglSong> songList) {
        // Songs are changed in place, and the same list is returned.
        for (EglSong song : songList) {
            if (!TextUtils.isEmpty(song.getImgPath())) {
                // Only paths with the R.drawable. prefix are blanked, so "R.drawable.cover"
                // becomes "". Empty paths and paths with any other prefix are kept as they are.
                if (song.getImgPath().startsWith("R.drawable.")) {
                    song.setImgPath("");
                }
            }
        }
        return songList;
    }

    /**
     * 替换本地图片资源
     *
     * @param categories
     * @return
     */
    private List<BCategory> replaceBCategoryUnUseImagePath(List<BCategory> categories) {
        // Same rule as for songs: categories are edited in place, and only R.drawable. paths are
        // cleared to "".
        for (BCategory category : categories) {
            if (!TextUtils.isEmpty(category.getImagePath())) {
                if (category.getImagePath().startsWith("R.drawable.")) {
                    category.setImagePath("");
                }
            }
        }
        return categories;
    }


}
