/*
 * Fetches music categories and song lists from the connected device as a media request, with
 * paging. A category, or an all-songs default when none is given, is turned into a RequestParam by
 * createRequestParam. The RequestParam overload sets version 2, remembers the param and sends it
 * with a 20-second timeout. The callback sorts replies by the prefix of the format string and
 * parses "category" and "songs" into lists. After a full page, it moves the param's page index
 * forward, so that getMusicResourceMore, which resends the remembered param, asks for the next
 * page.
 */
package com.garrafen.support.jdplay.resource;

import android.content.Context;
import android.util.Log;

import com.garrafen.jdmusicsdk.entity.PageInfo;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.api.data.resource.MusicSource;
import com.garrafen.support.jdplay.api.data.resource.RequestParam;
import com.garrafen.support.jdplay.api.data.resource.SongListType;
import com.garrafen.support.jdplay.internal.JsonUtils;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;

import java.util.List;

public class JdMusicResourceModelRemote implements IJdMusicResourceModel {
    private static final String TAG = "JdMusicR..M..Remote";
    private Context mContext;
    /**
     * The param sent most recently, whose PageInfo the response handler moves forward;
     * getMusicResourceMore resends this exact object.
     */
    private RequestParam mLastRequestParam;


    public JdMusicResourceModelRemote(Context context) {
        mContext = context;
    }


    @Override
    public int getMusicResourceMore(final IJdMusicResourceListener listener) {
        // Needs an earlier getMusicResource call, since that call is what sets mLastRequestParam.
        return getMusicResource(mLastRequestParam, listener);
    }

    @Override
    public int getMusicResource(final BCategory category, final IJdMusicResourceListener listener) {
        BCategory bCategory = category;
        // A null category falls back to the SongListType.All list type, with no id or name.
        if (bCategory == null) {
            bCategory = new BCategory();
            bCategory.setSongListType(SongListType.All.getId());
        }
        return getMusicResource(createRequestParam(bCategory), listener);
    }

    /**
     * 发送资源请求，并记住参数以便继续请求下一页
     */
    public int getMusicResource(final RequestParam param, final IJdMusicResourceListener listener) {
        // This changes the caller's object, so a param that is resent keeps version 2.
        param.setVersion(2);
        // Stored before sending. The response handler moves on the page index of its own param,
        // so a late response to an earlier request leaves the newer request's paging alone.
        mLastRequestParam = param;
        JdPlayRequest request = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_GET_MUSIC_RESOURCE,
                JsonUtils.objectToJson(param), new JdplayCallback() {
            @Override
            public void onDeviceDisConnected() {
                Log.d(TAG, "onDeviceDisConnected: ");
                // Failures reach the listener as fixed codes: -4 when the device is offline, -2 on
                // timeout, -1 for an unknown failure, or else the device's own nonzero code.
                listener.onFail(-4, "device offline");
            }

            @Override
            public void onTimeOut() {
                Log.w(TAG, "onTimeOut: ");
                listener.onFail(-2, "timeout");
            }

            @Override
            public void onSuccess(JdplayEvent jdplayEvent) {
                if (jdplayEvent.getCode() == 0) {
                    // ":last" is only passed on to the listener, while ":end" also stops paging
                    // below.
                    boolean isLast = jdplayEvent.getFormat().contains(":last");
                    boolean isEnd = jdplayEvent.getFormat().contains(":end");
                    if (jdplayEvent.getFormat().startsWith("categroup")) {
                        //分组信息不处理
                    } else if (jdplayEvent.getFormat().startsWith("category")) {
                        //返回分类信息
                        List<BCategory> categoryList = JsonUtils.jsonToArrayList(jdplayEvent.getData(), BCategory.class);
                        // With pageSize 30 and no ":end", a reply of 30 items makes availablePage
                        // true and moves pageIndex from 1 to 2, while 12 items leaves it false and
                        // the index unchanged. A null list also counts as a full page. A param
                        // without PageInfo never pages.
                        boolean availablePage = !isEnd && param.getPageInfo() != null
                                && (categoryList == null || categoryList.size() >= param.getPageInfo().getPageSize());
                        if (availablePage){
                            param.getPageInfo().edit().
                                    putPageIndex(param.getPageInfo().getPageIndex() + 1).commit();
                        }
                        listener.onGetCategoryList(categoryList, isLast, availablePage);
                    } else if (jdplayEvent.getFormat().startsWith("songs")) {
                        //返回歌曲信息
                        List<EglSong> songList = JsonUtils.jsonToArrayList(jdplayEvent.getData(), EglSong.class);
                        boolean availablePage = !isEnd && param.getPageInfo() != null
                                && (songList == null || songList.size() >= param.getPageInfo().getPageSize());
                        if (availablePage){
                            param.getPageInfo().edit().
                                    putPageIndex(param.getPageInfo().getPageIndex() + 1).commit();
                        }
                        listener.onGetSongList(songList, isLast, availablePage);
                    }
                } else {
                    // On a nonzero code, the event's data text is passed on as the failure
                    // message.
                    listener.onFail(jdplayEvent.getCode(), jdplayEvent.getData());
                }
            }

            @Override
            public void onFail() {
                listener.onFail(-1, "unknown");
            }
        });
        request.setTimeOut(20 * 1000);
        request.doRequest();
        // Always returns 0 at once; results and errors arrive only through the listener.
        return 0;
    }

    /**
     * Copies the category into a request. ext1 is sent as a string (empty when null) and also kept
     * raw as the transportable value. The music source comes from the list type. Only list types
     * whose isAvailablePage is true get a PageInfo, so every other type is answered in one reply
     * with no paging.
     */
    private RequestParam createRequestParam(BCategory bCategory) {
        RequestParam.Editor editor = new RequestParam().edit();
        editor.putId(bCategory.getId());
        editor.putName(bCategory.getName());
        editor.putExt1(bCategory.getExt1() == null ? "" : bCategory.getExt1().toString());
        editor.putLevel(bCategory.getNextlevel());
        editor.putMusicSourceId(MusicSource.valueOf(SongListType.valueOf(bCategory.getSongListType())).getId());
        editor.putParent(bCategory);
        editor.putType(bCategory.getSongListType());
        boolean isSongs = SongListType.valueOf(bCategory.getSongListType()).isAvailablePage();
        // Only the availablePage flag is set here; the page index and page size keep PageInfo's
        // own defaults.
        if (isSongs) editor.putPageInfo(new PageInfo().edit().putAvailablePage(isSongs).commit());
        editor.putTransportable(bCategory.getExt1());
        return editor.commit();
    }

    /**
     * Builds a one-line summary of the param for logging; the page index and page size are added
     * only when a PageInfo is present.
     */
    public static String logRequestParam(RequestParam rp) {
        String log = new StringBuilder(" id=").append(rp.getId())
                .append(" getName=").append(rp.getName())
                .append(" getLevel=").append(rp.getLevel())
                .append(" musicsource.getId=").append(rp.getMusicSource().getId())
                .append(" getType=").append(rp.getType())
                .append(" getExt1=").append(rp.getExt1()).toString();
        if (rp.getPageInfo() != null)
            log = new StringBuilder(log).append(" getPageIndex=").append(rp.getPageInfo().getPageIndex())
                    .append(" getPageSize=").append(rp.getPageInfo().getPageSize()).toString();
        return log;
    }

}
