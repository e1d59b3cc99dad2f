/*
 * getMusicResourceMore takes no category, so it continues the load that getMusicResource began.
 */
package com.garrafen.support.jdplay.resource;

import com.garrafen.support.jdplay.api.data.resource.BCategory;

public interface IJdMusicResourceModel {

    int getMusicResource(BCategory category, IJdMusicResourceListener listener);

    int getMusicResourceMore(IJdMusicResourceListener listener);
}
