/*
 * Singleton that sends the current play list to the device. play stores the list in
 * PlayListManager, then playCurrentList sends only a short "epos=" datasource that carries the
 * list's md5 and a position. When the device answers with MEDIA_ON_DATASOURCE_MISMATCH,
 * onMessageArrived sends the full play-list JSON instead. The controller registers as a message
 * listener when its instance is created, and finish removes that registration.
 */
package com.garrafen.support.jdplay.resource;

import android.util.Log;

import com.garrafen.support.jdplay.api.IJdPlayMessageListener;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.JdPlayMediaPlayer;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListController implements IJdPlayMessageListener {

    private static final String TAG = "PlayListController";
    /**
     * Created when the class is initialised, so the listener registration in the constructor
     * happens on first use of the class.
     */
    private static PlayListController ourInstance = new PlayListController();

    public static PlayListController getInstance() {
        return ourInstance;
    }

    private PlayListController() {
        JdPlay.getInstance().addMessageListener(this);
    }

    public void play(List<EglSong> songs, String listName, String listId, String listType, String imgPath, String ext1, int pos) {
        // -1 matches PlayListInfor's default, meaning no bind key.
        play(songs, listName, listId, listType, imgPath, ext1, -1,
                pos);
    }

    public void play(List<EglSong> songs, String listName, String listId, String listType, String imgPath, String ext1, int bindKey, int currPos) {
        PlayListManager.getInstance().setPlayList(songs, listName, listId, listType, imgPath, ext1,
                bindKey, currPos);
        Log.v(TAG,  " md5:" + PlayListManager.getInstance().getPlayListInfor().getMd5() + " json:" + PlayListManager.getInstance().getPlayListInfor().getmPlayListJson());
        // Plays the position stored by PlayListManager, not currPos passed straight through.
        playCurrentList(PlayListManager.getInstance().getPlayListInfor().getmCurrPos());
    }

    public void playCurrentList(int pos) {
        Log.v(TAG, "playCurrentList md5:" + PlayListManager.getInstance().getPlayListInfor().getMd5() + " json:" + PlayListManager.getInstance().getPlayListInfor().getmPlayListJson());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("md5", PlayListManager.getInstance().getPlayListInfor().getMd5());
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends e.g. epos={"md5":"<list md5>","pos":3}. If building the JSON threw, the object as
        // built so far is still sent.
        JdPlayMediaPlayer.setDatasource("epos=" + jsonObject.toString());
    }

    public void finish() {
        // getInstance keeps returning this same instance afterwards, so after finish the device's
        // requests for the full list are no longer answered.
        JdPlay.getInstance().removeMessageListener(this);
    }

    @Override
    public void onMMPlayEvent(int event, int position) {

    }

    @Override
    public void onPublishFailed(String topic, int action) {

    }

    @Override
    public void onPublished(String topic, int action) {

    }


    @Override
    public void onMessageArrived(int msgId, long timestamp, short flag, int actionType, int actionCode, String body) {
        Log.v(TAG, "onMessageArrived type:" + actionType + " action:" + actionCode+" value:" + body);
        // the device asks for the full play list
        if (actionType == JdPlay.PAYLOAD_TYPE_MEDIA && actionCode == JdPlay.MEDIA_ON_DATASOURCE_MISMATCH) {
            // Sends the JSON last built or parsed by PlayListInfor, whose md5 is the one given in
            // the epos messages.
            JdPlayMediaPlayer.setDatasource(PlayListManager.getInstance().getPlayListInfor().getmPlayListJson());
        }
    }

    public void play(BCategory bCategory) {
        // No songs are passed and the position is 0, so the list is described only by the
        // category's name, id, type, image and ext1 (as a string, or empty when null).
        play(null, bCategory.getName(), bCategory.getId(), "" + bCategory.getSongListType(),
                bCategory.getImagePath(), bCategory.getExt1() == null ? "" : bCategory.getExt1().toString(), 0);
    }
}
