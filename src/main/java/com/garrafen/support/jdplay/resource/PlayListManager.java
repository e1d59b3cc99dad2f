/*
 * Keeps one shared play queue and play mode and tells registered listeners when either changes.
 * The song data lives in a PlayListInfor object. Insertions remember the current song first, edit
 * the list, then recompute the position from that song. List edits end in doPlayListChange, which
 * fires playlist callbacks only when the md5 fingerprint differs from the last one seen. Mode
 * switches always notify mode listeners. Navigation and selection notify song listeners.
 * getNextSong, getPreSong and getEglSongByPos move the position, so they are not pure reads.
 */
package com.garrafen.support.jdplay.resource;

import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.api.data.resource.EglSong;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayListManager{

    private static final String TAG = "PlayListManager";
    /**
     * Starts as LOOP_LIST; getNextSong and getPreSong read it to choose the next position.
     */
    private PlayMode mCurrentMode;
    private List<PlayModeCallBack> playModeCallBacks;
    private List<PlayListCallback> playListCallbacks;
    private List<PlaySongCallback> playSongCallbacks;
    private PlayListInfor playListInfor;
    /**
     * Fingerprint of the list as last reported; it is null at start, so the first non-null
     * fingerprint always counts as a change and notifies playlist listeners.
     */
    private String md5;


    /**
     * Created when the class loads, so getInstance hands out this one object.
     */
    private static PlayListManager playListManager = new PlayListManager();

    private PlayListManager() {
        mCurrentMode = PlayMode.LOOP_LIST;
        playModeCallBacks = new ArrayList<>();
        playListCallbacks = new ArrayList<>();
        playSongCallbacks = new ArrayList<>();
        playListInfor = new PlayListInfor();
    }

    /**
     * All three listener lists reject an entry already present by equals, so a callback added
     * twice still gets one call per event.
     */
    public void addPlayModeListener(PlayModeCallBack playModeCallBack) {
        if (playModeCallBacks.contains(playModeCallBack)) {
            return;
        }
        playModeCallBacks.add(playModeCallBack);
    }

    public void switchPlayMode() {
        // Cycles by modulo 3: LOOP_LIST(0) -> LOOP_SINGLE(1) -> SHUFFLE(2) -> LOOP_LIST(0),
        // notifying every time.
        mCurrentMode = PlayMode.valueOf((mCurrentMode.getValue() + 1) % 3);
        notifyPlayModeChange();
    }

    public void switchPlayMode(String key) {
        // key must not be null, because equals is called on it. An unknown key such as "X" maps to
        // LOOP_LIST through keyOf and still notifies, even when LOOP_LIST was already the mode.
        if (key.equals(mCurrentMode.getKey())) {
            return;
        }
        mCurrentMode = PlayMode.keyOf(key);
        notifyPlayModeChange();
    }

    public void switchPlayMode(int value) {
        if (value == mCurrentMode.getValue()) {
            return;
        }
        // A value outside 0..2 maps to LOOP_LIST and notifies the same way.
        mCurrentMode = PlayMode.valueOf(value);
        notifyPlayModeChange();
    }

    public PlayMode getPlayMode(){
        return mCurrentMode;
    }

    private void notifyPlayModeChange() {
        if(playModeCallBacks == null || playModeCallBacks.size() == 0){
            return;
        }
        for(PlayModeCallBack callBack : playModeCallBacks){
            callBack.onModeChange(mCurrentMode);
        }
    }

    public static PlayListManager getInstance(){
        if(playListManager == null){
            playListManager = new PlayListManager();
        }
        return playListManager;
    }

    public void addPlayListCallback(PlayListCallback callback) {
        if (playListCallbacks.contains(callback)) {
            return;
        }
        playListCallbacks.add(callback);
    }

    private void notifyPlayListChange() {
        if (playListCallbacks == null || playListCallbacks.size() == 0) {
            return;
        }
        for (PlayListCallback callBack : playListCallbacks) {
            callBack.onPlayListChange();
        }
    }

    public void addPlaySongCallback(PlaySongCallback callBack) {
        if (playSongCallbacks.contains(callBack)) {
            return;
        }
        playSongCallbacks.add(callBack);
    }

    private void notifyPlaySongChange(){
        if(playSongCallbacks == null || playSongCallbacks.size() == 0) return;
        for(PlaySongCallback callBack : playSongCallbacks){
            // The current song is looked up anew for each listener.
            callBack.onPlaySongChange(getCurrentSong());
        }
    }

    /**
     * Replaces every list field in one step. Song listeners are told afterwards even when the
     * fingerprint shows no change.
     */
    public synchronized void setPlayList(List<EglSong> songList,
                                         String playListName,
                                         String playListId,
                                         String playListType,
                                         String playImgPath,
                                         String extString,
                                         int bindKey,
                                         int currPos) {
        playListInfor.setmCurrPos(currPos);
        playListInfor.setmBindKey(bindKey);
        playListInfor.setExtString(extString);
        playListInfor.setmPlayImgPath(playImgPath);
        playListInfor.setmPlayListId(playListId);
        playListInfor.setmPlayListName(playListName);
        playListInfor.setmPlayListType(playListType);
        playListInfor.setSongs(songList);
        playListInfor.dataChange();
        doPlayListChange();
        notifyPlaySongChange();
    }

    public void setPlayList(String jsonStr) {
        // Null or blank text is logged and ignored, which leaves the current list and fingerprint
        // untouched.
        if (jsonStr == null || TextUtils.isEmpty(jsonStr.trim())) {
            Log.e("PlayListManager", "jsonStr is null");
            return;
        }
        Log.d(TAG, "parsePlayListJson start");
        playListInfor.setPlayList(jsonStr);
        String nowMd5 = playListInfor.getMd5();
        boolean changeFlag = !nowMd5.equals(md5);
        md5 = nowMd5;
        if (changeFlag) {
            notifyPlayListChange();
        }
        // Song listeners hear of the parsed position only when it is above 0; a list that starts
        // at position 0 raises no song event here.
        if(playListInfor.getmCurrPos() > 0){
            notifyPlaySongChange();
        }
    }

    /**
     * Shared tail of the list-editing methods: it refreshes the fingerprint and fires
     * onPlayListChange only if the fingerprint differs from the stored md5, so an edit that yields
     * the same fingerprint stays silent.
     */
    private void doPlayListChange() {
        playListInfor.dataChange();
        String nowMd5 = playListInfor.getMd5();
        boolean changeFlag = !nowMd5.equals(md5);
        md5 = nowMd5;
        if (changeFlag) {
            notifyPlayListChange();
        }
    }

    public void setCurrentEglSong(int index) {
        // There is no bounds check on index; listeners fire only when the position actually
        // changes.
        if (playListInfor.getmCurrPos() != index) {
            playListInfor.setmCurrPos(index);
            notifyPlaySongChange();
        }
    }

    public void setCurrentEglSong(EglSong eglSong){
        if(playListInfor.getSongs() == null){
            return;
        }
        // Matches by equals and takes the first occurrence; a song not in the list is ignored.
        int index = playListInfor.getSongs().indexOf(eglSong);
        if(index >= 0){
            setCurrentEglSong(index);
        }
    }

    public synchronized boolean addSongToPlayList(int index, EglSong eglSong) {
        EglSong current = getCurrentSong();
        // An index at or beyond the end appends; a negative index reaches List.add and throws.
        if (playListInfor.getEglSongs().size() > index) {
            playListInfor.getEglSongs().add(index, eglSong);
        } else {
            playListInfor.getEglSongs().add(eglSong);
        }
        // Puts the position back on the song that was current. Example: in [A,B,C] with B at 1,
        // inserting X at 0 gives [X,A,B,C] and position 2.
        playListInfor.setmCurrPos(playListInfor.getEglSongs().indexOf(current));
        doPlayListChange();
        return true;
    }

    public synchronized void addSongToNext(EglSong eglSong) {
        EglSong current = getCurrentSong();
        int pos = playListInfor.getmCurrPos();
        // A song already queued is moved rather than duplicated; if it sat ahead of the current
        // song, removing it shifts the current position down by one.
        int realIndex = playListInfor.getEglSongs().indexOf(eglSong);
        if (realIndex >= 0) {
            playListInfor.getEglSongs().remove(eglSong);
            if (realIndex < pos) {
                pos--;
            }
        }
        // Example: in [A,B,C,D] with C at 2, adding A removes it (pos becomes 1) and inserts it at
        // 2, giving [B,C,A,D] with C at 1. Math.min keeps the index within the list size.
        playListInfor.getEglSongs().add(Math.min(pos + 1, playListInfor.getEglSongs().size()), eglSong);
        playListInfor.setmCurrPos(playListInfor.getEglSongs().indexOf(current));
        doPlayListChange();
    }


    /**
     * Uses the same placement and position rule as addSongToPlayList, for a batch that keeps its
     * order.
     */
    public synchronized boolean addSongsToPlayList(int index, List<EglSong> eglSongs) {
        EglSong current = getCurrentSong();
        if (playListInfor.getEglSongs().size() > index) {
            playListInfor.getEglSongs().addAll(index, eglSongs);
        } else {
            playListInfor.getEglSongs().addAll(eglSongs);
        }
        playListInfor.setmCurrPos(playListInfor.getEglSongs().indexOf(current));
        doPlayListChange();
        return true;
    }

    public synchronized void addSongsToPlayList(List<EglSong> eglsongs,
                                   boolean isCoveredList) {
        // Covering clears the list and resets the position to 0. Otherwise songs are appended and
        // the position still points at the same song.
        if (isCoveredList) {
            playListInfor.getEglSongs().clear();
            playListInfor.setmCurrPos(0);
        }
        playListInfor.getEglSongs().addAll(eglsongs);
        doPlayListChange();
        notifyPlaySongChange();
    }

    public synchronized boolean removeSong(int index) {
        boolean result = false;
        int currPos = playListInfor.getmCurrPos();
        if (playListInfor.getEglSongs().size() > index) {
            // remove returns the removed element, so a null entry in the list counts as not
            // removed.
            if (playListInfor.getEglSongs().remove(index) != null) {
                result = true;
                // A song removed before the current one moves it down by one; the current song
                // removed from the end of the list leaves the new last song current.
                if (index < currPos || currPos == playListInfor.getEglSongs().size()) {
                    // Example: in [A] at position 0, removing index 0 leaves an empty list and
                    // position -1.
                    playListInfor.setmCurrPos(currPos - 1);
                }
            }
        }
        if(result){
            doPlayListChange();
        }
        // Compares with the position read before removal, so song listeners are told when the
        // current song itself was removed.
        if(index == currPos){
            notifyPlaySongChange();
        }
        return result;
    }

    public synchronized boolean removeSong(EglSong eglSong) {
        // Only the first occurrence by equals is removed.
        int index = playListInfor.getEglSongs().indexOf(eglSong);
        if(index >= 0){
            return removeSong(index);
        }
        return false;
    }

    public EglSong getCurrentSong() {
        return playListInfor.getCurrentEglSong();
    }

    public int getCurrentPos(){
        return playListInfor.getmCurrPos();
    }

    /**
     * Not a pure lookup: a valid pos becomes the current position, and song listeners are notified
     * before the song is returned.
     */
    public EglSong getEglSongByPos(int pos) {
        if(playListInfor.getEglSongs().size() <= pos){
            Log.e(TAG,"pos is erro");
            return null;
        }
        playListInfor.setmCurrPos(pos);
        notifyPlaySongChange();
        return playListInfor.getEglSongs().get(pos);
    }

    public EglSong getNextSong() {
        int currentPos = playListInfor.getmCurrPos();
        // An empty list returns null without moving the position or notifying.
        if (playListInfor.getEglSongs() == null || playListInfor.getEglSongs().size() == 0) {
            Log.e("PlayListManager", "eglsong list is empty");
            return null;
        }
        int playMode = mCurrentMode.getValue();
        if (playMode == PlayMode.LOOP_LIST.getValue()) {
            // LOOP_LIST wraps: with 3 songs, position 2 goes to 0.
            if (currentPos == playListInfor.getEglSongs().size() - 1) {
                currentPos = 0;
            } else {
                currentPos += 1;
            }
        } else if (playMode == PlayMode.LOOP_SINGLE.getValue()) {
            // single loop keeps the current position
        } else if (playMode == PlayMode.SHUFFLE.getValue()) {
            // Picks any index in [0, size), which can be the current one.
            Random random = new Random();
            currentPos = random.nextInt(playListInfor.getEglSongs().size());
        }
        playListInfor.setmCurrPos(currentPos);
        // Notifies even under LOOP_SINGLE, where the position did not change.
        notifyPlaySongChange();
        return getCurrentSong();
    }

    public EglSong getPreSong() {
        int currentPos = playListInfor.getmCurrPos();
        if (playListInfor.getEglSongs() == null || playListInfor.getEglSongs().size() == 0) {
            Log.e("PlayListManager", "eglsong list is empty");
            return null;
        }
        int playMode = mCurrentMode.getValue();
        if (playMode == PlayMode.LOOP_LIST.getValue()) {
            // Wraps backwards: position 0 goes to the last index.
            if (currentPos == 0) {
                currentPos = playListInfor.getEglSongs().size() - 1;
            } else {
                currentPos -= 1;
            }
        } else if (playMode == PlayMode.LOOP_SINGLE.getValue()) {
            // single loop keeps the current position
        } else if (playMode == PlayMode.SHUFFLE.getValue()) {
            Random random = new Random();
            currentPos = random.nextInt(playListInfor.getEglSongs().size());
        }
        playListInfor.setmCurrPos(currentPos);
        notifyPlaySongChange();
        return getCurrentSong();
    }

    public synchronized void clearPlayList() {
        // Swaps in a fresh PlayListInfor without notifying anyone and without resetting md5.
        // Objects obtained earlier from getPlayListInfor still point at the old data.
        playListInfor = new PlayListInfor();
    }

    public boolean isLastSong(){
        // On an empty list size-1 is -1, so position 0 or -1 counts as the last song.
        return playListInfor.getmCurrPos() >= playListInfor.getEglSongs().size() - 1;
    }
    
    /**
     * Returns the live object; edits made through it skip the fingerprint check and the listeners.
     */
    public PlayListInfor getPlayListInfor(){
        return this.playListInfor;
    }

    public interface PlayModeCallBack{
        void onModeChange(PlayMode playMode);
    }

    public interface PlayListCallback{
        void onPlayListChange();
    }

    public interface  PlaySongCallback{
        void onPlaySongChange(EglSong eglSong);
    }

    /**
     * Each mode pairs a string key with an integer value used by the switchPlayMode overloads; the
     * value order drives the cycle in switchPlayMode().
     */
    public enum PlayMode{
        LOOP_LIST("REPEAT_ALL", 0),
        LOOP_SINGLE("REPEAT_ONE",  1),
        SHUFFLE("SHUFFLE", 2);


        private int value;

        private String key;

        PlayMode(String key, int value) {
            this.value = value;
            this.key = key;
        }

        /**
         * Adds a lookup by number beside the enum's built-in lookup by name; anything outside 0..2
         * falls back to LOOP_LIST.
         */
        public static PlayMode valueOf(int value) {
            switch (value) {
                case 0:
                    return LOOP_LIST;
                case 1:
                    return LOOP_SINGLE;
                case 2:
                    return SHUFFLE;
            }
            return LOOP_LIST;
        }

        /**
         * Exact, case-sensitive match on the key; null or unknown keys give LOOP_LIST.
         */
        public static PlayMode keyOf(String key) {
            if ("REPEAT_ALL".equals(key)) {
                return LOOP_LIST;
            }
            if ("REPEAT_ONE".equals(key)) {
                return LOOP_SINGLE;
            }
            if ("SHUFFLE".equals(key)) {
                return SHUFFLE;
            }
            return LOOP_LIST;
        }

        public int getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }
}
