/*
 * Tests the music SDK's presenters under Robolectric by checking, in order, what they report back
 * to their views. One View object records every callback as a short text line in log, and keeps
 * the latest song or catalogue list in resource so a test can pass an entry back in. flush runs
 * what was posted to the main looper, so the service's answers arrive before log is read and
 * cleared. Presenters are built on the application context, and unbind disconnects the music
 * service after each test.
 */
package com.garrafen.jdmusicsdk;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrafen.jdmusicsdk.callback.I485DataCallBack;
import com.garrafen.jdmusicsdk.callback.ILocalMusicCallBack;
import com.garrafen.jdmusicsdk.callback.IOnlineCallBack;
import com.garrafen.jdmusicsdk.callback.IPlayCallBack;
import com.garrafen.jdmusicsdk.callback.JdCallBack;
import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.jdmusicsdk.entity.LocalSceneMusic;
import com.garrafen.jdmusicsdk.entity.MusicSource;
import com.garrafen.jdmusicsdk.entity.RequestParam;
import com.garrafen.jdmusicsdk.entity.SongListType;
import com.garrafen.jdmusicsdk.entity.SongSource;
import com.garrafen.jdmusicsdk.entity.TTS;
import com.garrafen.jdmusicsdk.presenter.JdLocalMusicPresenter;
import com.garrafen.jdmusicsdk.presenter.JdOnlineMusicPresenter;
import com.garrafen.jdmusicsdk.presenter.JdPlayPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/** The built-in music player's presenters against the player service stand-in (stubs/.../jdbase). */
@RunWith(RobolectricTestRunner.class)
public class JdMusicSdkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback records in arrival order; each flush returns and empties it, so each assertion sees
     * only what happened since the previous flush.
     */
    private final List<String> log = new ArrayList<>();
    private final View view = new View();
    /**
     * The last list a view callback delivered (SD songs or a catalogue page), which tests index
     * into for their next request.
     */
    private List<?> resource;

    /** Runs what the service posted to the main looper and hands back what the views were told. */
    private List<String> flush() {
        // idle runs only the tasks already due and not delayed ones, which is why tests that wait
        // for timed events use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before clearing, so the returned list does not change when log is reused.
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    /**
     * A BCategory with only its id set, the form the tests pass to getMusicResource and
     * playOnlineMusic.
     */
    private static BCategory category(String id) {
        BCategory category = new BCategory();
        category.setId(id);
        return category;
    }

    /** value written to a parcel and read back, as between activities or processes */
    public static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start; without it the read would
        // begin after the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * An EglSong with only an id and a source type, so the hashing test can vary one field while
     * keeping the other.
     */
    private static EglSong song(String id, int sourceType) {
        EglSong song = new EglSong();
        song.setSongId(id);
        song.setSourceType(sourceType);
        return song;
    }

    @After
    public void unbind() {
        JdMusicOpenApi.getInstance().unbindMusicService();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void musicPresenterBrowsesTheDeviceAndControlsPlayback() {
        // Building the presenter starts the service connection, and this flush lets it finish
        // while discarding whatever was reported in the meantime.
        JdMusicPresenter presenter = new JdMusicPresenter(context, view);
        flush();
        presenter.querySdCardSongs();
        presenter.querySceneMusic();
        // Both answers arrive only at flush, in the order the queries were made: four SD songs,
        // then two scene channels.
        assertEquals(asList("sd sd1,sd2,sd3,sd4", "channels ch1,ch2"), flush());
        // resource still holds the SD list, since the scene query reports through
        // onQuerySceneMusic and leaves resource alone, so index 2 is sd3.
        presenter.playMusicByIndex((List<EglSong>) resource, 2);
        assertEquals(asList("song sd3", "status 2"), flush());
        presenter.playSceneMusic("ch2");
        assertEquals(asList("song sd2", "status 2"), flush());
        presenter.togglePlay();
        presenter.next();
        // togglePlay on a playing song reports a pause (status 3); next then reports sd4 as the
        // new song and playing status 2.
        assertEquals(asList("status 3", "song sd4", "status 2"), flush());
        presenter.seekTo(220000);
        presenter.switchListMode();
        // Seeking to 220000 of a 221000 ms song leaves 1000 ms; the progress report follows the
        // status, and the list mode moves to REPEAT_ONE.
        assertEquals(asList("status 2", "progress 220000/221000", "mode REPEAT_ONE"), flush());
        // queryListMode answers at once with the mode's name, so no flush is needed.
        assertEquals("REPEAT_ONE", presenter.queryListMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Advancing the clock by one second covers those remaining 1000 ms, so the song ends
        // (status -1) and REPEAT_ONE starts sd4 again.
        assertEquals(asList("status -1", "song sd4", "status 2"), flush());
        presenter.queryMediaInfo();
        // After the restart, progress is 0 of 221000.
        assertEquals(asList("song sd4", "progress 0/221000", "status 2"), flush());
        // a presenter made while the song plays learns it from the media info and pauses it
        presenter = new JdMusicPresenter(context, view);
        flush();
        presenter.queryMediaInfo();
        // The media info reports are dropped; only the pause that follows matters here.
        flush();
        presenter.togglePlay();
        assertTrue(flush().contains("status 3"));
    }

    @Test
    public void playPresenterKeepsThePlayListAndSpeaksSendsAndSwitchesInput() {
        JdPlayPresenter presenter = JdPlayPresenter.getInstance();
        // The callbacks are registered before init so every later report reaches view; the reports
        // made during init are dropped by flush.
        presenter.setPlayCallBack(view);
        presenter.set485ReceiverListener(view);
        presenter.init(context);
        flush();
        presenter.switchDeviceMode(JdPlayPresenter.INPUT_MODE_INNER_SD);
        presenter.queryPlayList(view);
        // Switching to the inner SD source starts sd1 with no playlist position (pos -1); the
        // playlist query then gives the list, ok, and the current entry's position, song, progress
        // and status.
        assertEquals(asList("pos -1", "song sd1", "status 2", "playlist sd1,sd2,sd3,sd4", "ok",
                "pos 0", "song sd1", "progress 0/184000", "status 2"), flush());
        presenter.deletePlayListByPos(2, view);
        // Deleting position 2 removes sd3, and the same sequence as a playlist query follows with
        // the three remaining songs.
        assertEquals(asList("playlist sd1,sd2,sd4", "ok", "pos 0", "song sd1", "progress 0/184000", "status 2"), flush());
        TTS tts = new TTS();
        tts.setTts("晚安");
        presenter.playTTS(tts);
        presenter.send485Data("01 03 00 00");
        // Speaking the text reports a pause (status 3), and the 485 data returns through
        // onReceiverData unchanged.
        assertEquals(asList("status 3", "485 01 03 00 00"), flush());
        // flush does not move the clock, so this 400 ms advance is what lets delayed tasks run
        // before the input switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        presenter.switchDeviceMode(JdPlayPresenter.INPUT_MODE_BT);
        assertEquals(asList("status 2", "status 3"), flush());
        presenter.playLocalSceneMusic(0, 1);
        // Arguments 0 and 1 are expected to start song f1s2 with no playlist position.
        assertEquals(asList("pos -1", "song f1s2", "status 2"), flush());
        presenter.clearPlayList(view);
        List<String> cleared = flush();
        // containsAll checks the four cleared-state reports without fixing their order: stopped
        // status, empty playlist, no position, and ok.
        assertTrue(cleared.containsAll(asList("status -1", "playlist ", "pos -1", "ok")));
    }

    @Test
    public void localMusicPresenterListsSdSongsAndSceneFolders() {
        // The API is initialised and flushed before the presenter is built, so its queries find
        // the service connected.
        JdMusicOpenApi.getInstance().init(context);
        flush();
        JdLocalMusicPresenter presenter = new JdLocalMusicPresenter(context, view);
        presenter.querySdCardSongs();
        presenter.queryLocalSceneMusic();
        assertEquals(asList("sd sd1,sd2,sd3,sd4", "folders 情景_起床,情景_睡眠"), flush());
    }

    @Test
    public void onlinePresenterPagesTheCatalogueToItsLastPage() {
        JdMusicOpenApi.getInstance().init(context);
        flush();
        JdOnlineMusicPresenter presenter = new JdOnlineMusicPresenter(context, view);
        presenter.getMusicResource(null);
        // A null category gives the top level: 2 entries, with last and more both false.
        assertEquals(asList("resource 2 false false"), flush());
        // each answer is paged by its own request, not by one sent after it
        presenter.getMusicResource((BCategory) resource.get(1));
        presenter.getMusicResource(null);
        // Both answers arrive in one flush: category 1's page of 30 (last and more true), then the
        // top level's 2 entries, which leaves resource holding the top level again.
        assertEquals(asList("resource 30 true true", "resource 2 false false"), flush());
        // resource holds the top level again, so get(1) is the same category as before, and its
        // first page starts with n01.
        presenter.getMusicResource((BCategory) resource.get(1));
        assertEquals(asList("resource 30 true true"), flush());
        assertEquals("n01", ((EglSong) resource.get(0)).getSongId());
        presenter.getMusicResourceMore();
        assertEquals(asList("resource 2 true false"), flush());
        // The next page has only 2 songs, the second being n32, so the category holds 30 + 2 = 32
        // songs and more turns false.
        assertEquals("n32", ((EglSong) resource.get(1)).getSongId());
        presenter.getMusicResource(category("nowhere"));
        // An unknown id fails with code -1 and the id in the message.
        assertEquals(asList("fail -1 no category nowhere"), flush());
    }

    @Test
    public void callsBeforeTheServiceConnectsFailThenWork() {
        // With no flush after construction the service is not connected yet, so the scene query
        // answers with an empty list, the catalogue request fails with -1, and queryListMode
        // returns null.
        JdMusicPresenter presenter = new JdMusicPresenter(context, view);
        presenter.querySceneMusic();
        new JdOnlineMusicPresenter(context, view).getMusicResource(null);
        assertNull(presenter.queryListMode());
        assertEquals(asList("channels ", "fail -1 service not connected"), flush());
        // The previous flush let the connection finish, so the same query now lists both channels.
        presenter.querySceneMusic();
        assertEquals(asList("channels ch1,ch2"), flush());
    }

    @Test
    public void emptyAndRadioPlayLists() {
        JdPlayPresenter presenter = JdPlayPresenter.getInstance();
        presenter.setPlayCallBack(view);
        presenter.init(context);
        flush();
        presenter.queryPlayList(view);
        // Without a source switch or a started song the list is empty: ok follows, then no song,
        // progress 0/0 and stopped (-1).
        assertEquals(asList("playlist ", "ok", "song null", "progress 0/0", "status -1"), flush());
        presenter.deletePlayListByPos(0, view);
        // No code appears in the line, so this failure came through onFail rather than
        // onOperationFail.
        assertEquals(asList("fail 操作失败"), flush());
        // a radio list shows as one entry, and deleting any entry clears it
        presenter.playOnlineMusic(category("news"));
        presenter.queryPlayList(view);
        assertTrue(flush().contains("playlist news"));
        presenter.deletePlayListByPos(0, view);
        assertTrue(flush().containsAll(asList("playlist ", "ok")));
    }

    @Test
    public void entitiesKeepTheirFieldsThroughAParcelAndCompareAsTheyHash() {
        BCategory category = category("news");
        category.setExt1(new Rect(1, 2, 3, 4));
        // A Rect is Parcelable, so the extra survives the parcel copy.
        assertEquals(new Rect(1, 2, 3, 4), copy(category, BCategory.CREATOR).getExt1());
        JDMusicChannel channel = new JDMusicChannel();
        channel.setExt1(new Rect(1, 2, 3, 4));
        channel.setSongs("sd1,sd2");
        JDMusicChannel copied = copy(channel, JDMusicChannel.CREATOR);
        assertEquals(new Rect(1, 2, 3, 4), copied.getExt1());
        assertEquals("sd1,sd2", copied.getSongs());
        // an extra replaced by one that is neither Serializable nor Parcelable
        category.setExt1("晴天");
        category.setExt1(Optional.of("晴天"));
        // The String set first has been replaced, so the copy carries only the Optional: BCategory
        // drops it as null, while JDMusicChannel keeps its toString text.
        assertNull(copy(category, BCategory.CREATOR).getExt1());
        channel.setExt1("晴天");
        channel.setExt1(Optional.of("晴天"));
        assertEquals("Optional[晴天]", copy(channel, JDMusicChannel.CREATOR).getExt1());

        RequestParam request = new RequestParam();
        request.setMusicSource(MusicSource.ChildrenReading);
        request.setMusicSourceId(MusicSource.ChildrenReading.getId());
        // edit().putName().commit() returns a RequestParam, reassigned here; the source and its id
        // must survive both that and a parcel copy.
        request = request.edit().putName("儿童").commit();
        assertEquals(MusicSource.ChildrenReading.getId(), request.getMusicSourceId());
        assertEquals(MusicSource.ChildrenReading, copy(request, RequestParam.CREATOR).getMusicSource());
        // A fresh RequestParam differs from one with a source and a name set.
        assertFalse(new RequestParam().equals(request));

        // Each set holds two objects that compare equal: empty channels, empty categories, and
        // songs with the same id but different source types.
        assertEquals(1, new HashSet<>(asList(new JDMusicChannel(), new JDMusicChannel())).size());
        assertEquals(1, new HashSet<>(asList(new BCategory(), new BCategory())).size());
        assertEquals(1, new HashSet<>(asList(song("n01", 1041), song("n01", 3010))).size());

        // The first source maps to MusicMyFavor and each of the other three maps to RadioMyFavor.
        assertEquals(SongListType.MusicMyFavor, SongListType.getFavor(SongSource.DoubanSonglist));
        assertEquals(SongListType.RadioMyFavor, SongListType.getFavor(SongSource.XiMaLaYaLive));
        assertEquals(SongListType.RadioMyFavor, SongListType.getFavor(SongSource.RadioKaoLaLive));
        assertEquals(SongListType.RadioMyFavor, SongListType.getFavor(SongSource.MusicBaiduRadio));
    }

    /**
     * One object implements every callback interface so all presenters report into the same log,
     * one line per callback, in the formats the assertions spell out.
     */
    private class View implements IMusicView, IPlayCallBack, ILocalMusicCallBack, IOnlineCallBack,
            I485DataCallBack, JdCallBack {
        public void onProgress(int current, int time) {
            log.add("progress " + current + "/" + time);
        }

        public void onPlayStatus(int status) {
            log.add("status " + status);
        }

        public void onSongChange(EglSong song) {
            // A null song logs as "song null", which the empty-list test expects.
            log.add("song " + (song == null ? null : song.getSongId()));
        }

        public void onQuerySceneMusic(List<JDMusicChannel> list) {
            log.add("channels " + list.stream().map(JDMusicChannel::getId).collect(joining(",")));
        }

        /**
         * SD songs and catalogue pages both overwrite resource, so a test must use it before the
         * next such callback.
         */
        public void onGetSdSongsSuccess(List<EglSong> songs) {
            resource = songs;
            log.add("sd " + songs.stream().map(EglSong::getSongId).collect(joining(",")));
        }

        public void onListModeChange(String mode) {
            log.add("mode " + mode);
        }

        public void onQueryLocalSceneMusic(List<LocalSceneMusic> list) {
            log.add("folders " + list.stream().map(f -> f.folderName).collect(joining(",")));
        }

        public void onPlaylist(List<JdSong> songs) {
            log.add("playlist " + songs.stream().map(JdSong::getSong_id).collect(joining(",")));
        }

        public void onPlaylistPosition(int position) {
            log.add("pos " + position);
        }

        public void setMusicResource(List<?> targets, boolean last, boolean more) {
            resource = targets;
            // Logged as the entry count, then last, then more.
            log.add("resource " + targets.size() + " " + last + " " + more);
        }

        public void onOperationFail(int code, String msg) {
            // The code is logged here but not in onFail, which is how assertions tell the two
            // apart.
            log.add("fail " + code + " " + msg);
        }

        public void onReceiverData(String data) {
            log.add("485 " + data);
        }

        public void onSuccess() {
            log.add("ok");
        }

        public void onFail(String tip) {
            log.add("fail " + tip);
        }
    }
}
