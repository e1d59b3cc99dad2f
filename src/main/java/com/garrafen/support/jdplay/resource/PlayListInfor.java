/*
 * Holds one play list: its metadata, its songs, the current position, an md5 and the JSON form
 * sent to the device. setPlayList parses that JSON into the fields and songs, keeping the md5 the
 * JSON carries or hashing the whole text. dataChange goes the other way: it rebuilds the JSON from
 * the fields, computes the md5 before the md5 and position are added, and resets paging for
 * pageable list types. The song list object is kept for the life of the instance: setSongs copies
 * into it, and both song getters return it directly.
 */
package com.garrafen.support.jdplay.resource;

import android.text.TextUtils;
import android.util.Log;

import com.garrafen.jdmusicsdk.entity.PageInfo;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.api.data.resource.SongListType;
import com.garrafen.support.jdplay.internal.JdPlayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListInfor {

    private final static String TAG = "PlayListInfor";

    //播放列表名称
    private String mPlayListName;
    //播放列表ID
    private String mPlayListId;
    //播放列表类型
    private String mPlayListType;
    //列表图片路径
    private String mPlayImgPath;
    //扩展信息（ext1）
    private String extString;
    private long mPlayPos;
    //绑定key
    private int mBindKey;
    /**
     * The JSON last parsed or built; null until setPlayList succeeds or dataChange runs.
     */
    private String mPlayListJson;
    /**
     * Replaced by setPlayList or dataChange; PlayListController sends it to identify the list.
     */
    private String md5;



    //当前播放歌曲在列表中的位置；
    private int mCurrPos;

    //分页信息
    private PageInfo pageInfo;

    //列表中的歌曲
    private List<EglSong> songs = new ArrayList<>();


    /**
     * A mCurrPos of -1 means no current song, so getCurrentEglSong returns null until a position
     * is set.
     */
    public PlayListInfor() {
        mPlayPos = 0L;
        mBindKey = -1;
        mCurrPos = -1;
        md5 = "abc";
    }

    /**
     * Returns the same list as getSongs, so changes made through it show up in the next dataChange
     * output.
     */
    public List<EglSong> getEglSongs() {
        return songs;
    }

    public String getmPlayListName() {
        return mPlayListName;
    }

    public String getmPlayListId() {
        return mPlayListId;
    }

    public String getmPlayListType() {
        return mPlayListType;
    }

    public String getmPlayImgPath() {
        return mPlayImgPath;
    }

    public String getExtString() {
        return extString;
    }

    public long getmPlayPos() {
        return mPlayPos;
    }

    public int getmBindKey() {
        return mBindKey;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public int getmCurrPos() {
        return mCurrPos;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Copies the elements, so later changes to the caller's list have no effect here; null just
     * empties the list.
     */
    public void setSongs(List<EglSong> songs) {
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    public void setmPlayListName(String mPlayListName) {
        this.mPlayListName = mPlayListName;
    }

    public void setmPlayListId(String mPlayListId) {
        this.mPlayListId = mPlayListId;
    }

    public void setmPlayListType(String mPlayListType) {
        this.mPlayListType = mPlayListType;
    }

    public void setmPlayImgPath(String mPlayImgPath) {
        this.mPlayImgPath = mPlayImgPath;
    }

    public void setExtString(String extString) {
        this.extString = extString;
    }

    public void setmPlayPos(long mPlayPos) {
        this.mPlayPos = mPlayPos;
    }

    public void setmBindKey(int mBindKey) {
        this.mBindKey = mBindKey;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setmCurrPos(int mCurrPos) {
        this.mCurrPos = mCurrPos;
    }

    public String getmPlayListJson() {
        return mPlayListJson;
    }

    public List<EglSong> getSongs() {
        return songs;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public EglSong getCurrentEglSong() {
        // With 3 songs, a position of 2 gives the third song, while 3 or -1 gives null.
        if (songs != null && songs.size() > 0 && mCurrPos >= 0 && songs.size() > mCurrPos) {
            return songs.get(mCurrPos);
        } else {
            return null;
        }
    }

    public void setPlayList(String jsonStr) {
        // Blank or null input leaves every field as it was.
        if (jsonStr == null || TextUtils.isEmpty(jsonStr.trim())) {
            Log.e(TAG, "jsonStr is null");
            return;
        }
        Log.d(TAG, "parsePlayListJson start");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            mPlayListName = jsonObject.optString("song_list_name");
            // A missing "song_list_type" becomes "0", because optInt defaults to 0.
            mPlayListType = jsonObject.optInt("song_list_type") + "";
            mPlayListId = jsonObject.optString("song_list_id");
            mPlayImgPath = jsonObject.optString("imgPath");
            extString = jsonObject.optString("ext1");
            mBindKey = jsonObject.optInt("bind_key", -1);
            mCurrPos = jsonObject.optInt("pos", -1);

            JSONArray jsonArray = jsonObject.optJSONArray("songs");
            // Songs are cleared before parsing. If an exception stops the loop, the list holds the
            // songs read so far and the metadata is already replaced, but md5 and mPlayListJson
            // keep their old values because they are set last.
            songs.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    EglSong eglSong = new EglSong();
                    // "song_id" and "source" are required: a missing key throws JSONException, and
                    // a non-numeric source throws NumberFormatException, which is not caught here.
                    eglSong.songId = object.getString("song_id");
                    eglSong.Name = object.optString("song_name");
                    eglSong.singer = object.optString("singers");
                    eglSong.imgPath = object.optString("pic_url");
                    eglSong.Path = object.optString("song_url");
                    eglSong.albumId = object.optString("album_id");
                    eglSong.isLocal = object.optInt("islocal");
                    eglSong.sourceType = Integer.valueOf(object.getString("source"));
                    songs.add(eglSong);
                }
            }

            String newMd5 = jsonObject.optString("md5");
            Log.d(TAG, "parsePlayListJson newMd5:" + newMd5);
            // A missing or empty "md5" falls back to the md5 of the whole input text.
            md5 = TextUtils.isEmpty(newMd5) ? JdPlayUtils.md5(jsonStr) : newMd5;
            mPlayListJson = jsonStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "parsePlayListJson end  mCurrPos" + mCurrPos + "    eglSongs:" + songs.size());

    }


    public void dataChange() {
        JSONObject jsonObject = new JSONObject();
        JSONArray songJsonArray = new JSONArray();

        try {
            jsonObject.put("song_list_id", mPlayListId);
            jsonObject.put("song_list_type", mPlayListType);
            jsonObject.put("song_list_name", mPlayListName);
            jsonObject.put("bind_key", mBindKey);
            jsonObject.put("imgPath", mPlayImgPath);
            jsonObject.put("ext1", extString);

            for (EglSong eglSong : songs) {
                JSONObject eglSongJson = new JSONObject();
                eglSongJson.put("song_id", eglSong.songId);
                eglSongJson.put("song_name", eglSong.Name);
                eglSongJson.put("source", eglSong.sourceType);
                eglSongJson.put("singers", eglSong.singer);
                eglSongJson.put("pic_url", eglSong.imgPath);
                eglSongJson.put("album_id", eglSong.albumId);

                // A local song has its "JdMusic_local:" prefix stripped and its path turned into
                // the media server's URL, with islocal 1. Other songs keep their path, with
                // islocal 2.
                if (eglSong.isLocal == EglSong.ISLOCAL) {
                    String realUrl = eglSong.Path;
                    // Only paths that start with the prefix are changed; any other local path goes
                    // to convertDmsUrl as it is.
                    if (eglSong.Path.startsWith("JdMusic_local:")) {
                        realUrl = eglSong.Path.replace("JdMusic_local:", "");
                    }
                    realUrl = JdPlayUtils.convertDmsUrl(realUrl);
                    eglSongJson.put("song_url", realUrl);
                    eglSongJson.put("islocal", EglSong.ISLOCAL);
                } else {
                    eglSongJson.put("song_url", eglSong.Path);
                    eglSongJson.put("islocal", EglSong.UNLOCAL);
                }
                songJsonArray.put(eglSongJson);
            }

            jsonObject.put("songs", songJsonArray);
            // The hash is taken before "md5" and "pos" are added, so the same list with a
            // different current position keeps the same md5.
            md5 = JdPlayUtils.md5(jsonObject.toString());
            jsonObject.put("md5", md5);
            jsonObject.put("pos", mCurrPos);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayListJson = jsonObject.toString();

        // mPlayListType, once set, must be a numeric string here. List types that page restart at
        // page 1 with a size of 30.
        if (mPlayListType != null && SongListType.valueOf(Integer.parseInt(mPlayListType)).isAvailablePage()) {
            // Paging restarts with page index 1 and page size 30.
            pageInfo = new PageInfo().edit().putAvailablePage(true)
                    .putAvailablePage(true).
                            putPageIndex(1).putPageSize(30)
                    .commit();
        }
    }
}
