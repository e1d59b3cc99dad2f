/*
 * Receives the list of recommended scene music channels.
 */
package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.JDMusicChannel;

import java.util.List;

public interface IRecommendCallBack {

    void onQuerySceneMusic(List<JDMusicChannel> jdMusicChannels);
}
