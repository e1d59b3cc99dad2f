/*
 * Runs the speaker SDK's presenters end to end under Robolectric and records every call they make
 * on their views and callbacks through one dynamic-proxy recorder. The test then waits for the
 * expected calls while it idles the main looper. setUp puts the phone on Wi‑Fi, builds a
 * device-list presenter with a recorded view, starts JdPlayManager, waits for the first
 * device-list change and selects the living-room speaker. Most tests then build the presenter
 * under test with a recorded view and await its calls in the order they should arrive. All of a
 * test's views share one recorder, so every await consumes calls from one common stream. tearDown
 * detaches the control view from the shared control presenter.
 */
package com.garrafen.support.jdplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BadParcelableException;
import android.os.Parcel;

import com.garrafen.jdmusicsdk.JdMusicSdkTest;
import com.garrafen.support.jdplay.api.IJdPlayActionListener;
import com.garrafen.support.jdplay.api.IJdPlayMessageListener;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.api.data.resource.MusicSource;
import com.garrafen.support.jdplay.api.data.resource.RequestParam;
import com.garrafen.support.jdplay.api.data.resource.SongListType;
import com.garrafen.support.jdplay.api.data.resource.SongSource;
import com.garrafen.support.jdplay.entity.AlarmEntity;
import com.garrafen.support.jdplay.entity.BinderInfo;
import com.garrafen.support.jdplay.request.operate.ReqLocalSongsRequest;
import com.garrafen.support.jdplay.resource.PlayListManager;
import com.garrafen.support.jdplay.sdk.*;
import com.garrafen.support.jdplay.sdk.manager.DeviceUpdateManager;
import com.garrafen.support.jdplay.speaker.ShadowJdPlay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The speaker SDK's jobs, started as the app starts it, against the simulated speakers of
 * speakers.json. Message ids start at 65530 there, so every reply also checks that ids above
 * 32767 are matched.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    /**
     * The uuid that setUp selects, also passed wherever a presenter call needs the device id; the
     * first test checks it is the one listed speaker.
     */
    private static final String LIVING = "8c1f00a2-0001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every proxy of a test, so calls from all views land in one list in arrival order;
     * because await drops everything before its match, awaits must be written in the order the
     * calls come.
     */
    private final Calls calls = new Calls();
    private JdDeviceListPresenter devices;
    /**
     * Kept so tearDown can remove it from the singleton control presenter; left registered, a
     * later test's control() would share the presenter with this stale proxy.
     */
    private JdPlayControlContract.View playView;

    /** Records the calls made on the views and callbacks it stands for, in order. */
    static class Calls implements InvocationHandler {
        /**
         * Synchronized because SDK threads may record calls while the test thread scans; await
         * also holds this lock for its whole scan.
         */
        private final List<Object[]> seen = Collections.synchronizedList(new ArrayList<>());

        <T> T of(Class<T> type) {
            // Builds a proxy for a single interface whose every call goes to invoke below.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // These three are answered here and not recorded, giving proxies identity semantics so
            // they can sit in sets and listener lists without adding noise to the record.
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "view";
            }
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            // A method with no arguments gets null args, hence the empty array. A record is the
            // method name followed by its arguments: setVolume(55) becomes ["setVolume", 55].
            call.addAll(Arrays.asList(args == null ? new Object[0] : args));
            seen.add(call.toArray());
            // Null is returned for every recorded call, so only interfaces whose recorded methods
            // return void or a reference type can be proxied; a primitive return type would fail
            // on unboxing.
            return null;
        }

        /** Runs the main looper until a call named so with these leading arguments comes; drops the calls before it. */
        Object[] await(long ms, String name, Object... expected) {
            long end = System.currentTimeMillis() + ms;
            while (true) {
                // Runs the main-thread callbacks posted so far before each scan, since the
                // presenters deliver their results to the views through the main looper.
                ShadowLooper.idleMainLooper();
                synchronized (seen) {
                    for (int i = 0; i < seen.size(); i++) {
                        Object[] call = seen.get(i);
                        // The expected values are a prefix of the arguments, and the length check
                        // keeps call[j + 1] in range: await("setPlayOrPause", true) matches
                        // ["setPlayOrPause", true] because 2 > 1.
                        boolean match = call[0].equals(name) && call.length > expected.length;
                        for (int j = 0; match && j < expected.length; j++) {
                            // Objects.equals compares the boxed values, so the types must agree:
                            // an Integer -1 matches an int argument, but a long parameter needs a
                            // long such as 0L.
                            match = Objects.equals(expected[j], call[j + 1]);
                        }
                        if (match) {
                            // Removes the match and every earlier call, so a later await for the
                            // same name can only find a newer call.
                            seen.subList(0, i + 1).clear();
                            return call;
                        }
                    }
                    // The deadline is tested only after a full scan, so even a zero wait looks at
                    // the calls once.
                    if (System.currentTimeMillis() > end) {
                        List<String> names = new ArrayList<>();
                        for (Object[] call : seen) {
                            names.add(Arrays.toString(call));
                        }
                        // The failure lists the calls still held, which shows what arrived
                        // instead.
                        throw new AssertionError("no " + name + Arrays.toString(expected) + " in " + names);
                    }
                }
                try {
                    // Gives background threads time to answer before the looper is idled again.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        Object[] await(String name, Object... expected) {
            // Five seconds is the default wait; slower cases pass their own limit.
            return await(5000, name, expected);
        }
    }

    /**
     * True sets a connected Wi‑Fi NetworkInfo; false sets no active network at all, which the
     * connectivity broadcast test relies on.
     */
    private void network(boolean wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The phone is on Wi-Fi and the app starts the SDK as APP.onCreate does; the living-room speaker is chosen. */
    @Before
    public void setUp() {
        // The network must be set before initialize so the SDK sees Wi‑Fi when it starts.
        network(true);
        devices = new JdDeviceListPresenter(app, calls.of(JdDeviceListContract.View.class));
        // Anything recorded while the presenter was built is dropped, so the next await can only
        // match a list change that follows initialize.
        calls.seen.clear();
        JdPlayManager.getInstance().initialize(app);
        calls.await("onJdDeviceInfoChange");
        // Selecting waits for the first list so LIVING is already known to the presenter.
        devices.selectDevice(LIVING);
    }

    @After
    public void tearDown() {
        if (playView != null) {
            JdPlayControlPresenter.getInstance(app).removeJdPlayControlContractView(playView);
        }
    }

    private JdPlayControlPresenter control() {
        // A fresh recorded view per call, stored in playView so tearDown can detach it.
        playView = calls.of(JdPlayControlContract.View.class);
        JdPlayControlPresenter control = JdPlayControlPresenter.getInstance(app);
        control.addJdPlayControlContractView(playView);
        return control;
    }

    /**
     * Builds a non-local song, which is played from its path as given; the phone-storage test
     * switches one to ISLOCAL.
     */
    private static EglSong song(String id, String name, String path) {
        EglSong song = new EglSong();
        song.songId = id;
        song.Name = name;
        song.Path = path;
        song.isLocal = EglSong.UNLOCAL;
        return song;
    }

    @Test
    public void theSpeakersOnTheNetworkAreListedAndOneIsSelected() {
        // Exactly one simulated speaker answers on the network, and setUp's choice is kept.
        assertEquals(1, devices.getDeviceList().size());
        assertEquals(LIVING, devices.getSelectedDeviceUuid());
        JdDeviceInfo living = devices.getSelectedDevice();
        assertEquals("客厅音箱", living.getName());
        assertEquals(1, living.getOnlineStatus());
        assertEquals("SN-A0001", living.getHardwareInfo().getSn());
        assertEquals("2.0.1", JdPlayManager.getInstance().getVersion());
    }

    @Test
    public void theSelectedSpeakerIsShownAndRenamed() {
        JdDeviceDetailsPresenter details = new JdDeviceDetailsPresenter(app, calls.of(JdDeviceDetailsContract.View.class));
        details.getJdDeviceInfo();
        // Index 1 is the first argument of the recorded call.
        assertEquals(LIVING, ((JdDeviceInfo) calls.await("onGetJdDeviceInfoSuccess")[1]).getUuid());
        details.setDeviceName("书房音箱");
        calls.await("onSetDeviceNameSuccess");
        // A rename also triggers a device-list change that carries the new name.
        List<?> list = (List<?>) calls.await("onJdDeviceInfoChange")[1];
        assertEquals("书房音箱", ((JdDeviceInfo) list.get(0)).getName());
    }

    @Test
    public void theInputModeIsListedAndSwitched() {
        JdDeviceModePresenter modes = new JdDeviceModePresenter(app, calls.of(JdDeviceModeContract.View.class));
        modes.getDeviceModeDatas();
        Object[] call = calls.await("onDeviceModeDatasSuccess");
        // There are four modes; each entry is a map whose "value" names it, index 1 is Bluetooth,
        // and call[2] holds the current mode.
        assertEquals(4, ((List<?>) call[1]).size());
        assertEquals("蓝牙", ((Map<?, ?>) ((List<?>) call[1]).get(1)).get("value"));
        assertEquals("switchmode_online", call[2]);
        modes.switchMode("switchmode_bt");
        calls.await("onSwitchModeSuccess");
        modes.switchMode("switchmode_none");
        // An unknown mode is refused with code -1.
        calls.await("onOperationFail", -1, "操作失败");
        modes.getDeviceModeDatas();
        // The switch to Bluetooth is what the speaker reports afterwards, so it was stored and not
        // just acknowledged.
        assertEquals("switchmode_bt", calls.await("onDeviceModeDatasSuccess")[2]);
    }

    @Test
    public void playbackAndThePlayListAreControlledOnTheSpeaker() {
        JdPlayControlPresenter control = control();
        String base = "http://music.example/";
        // Starting at index 1 makes the second song, "月光", the first one named.
        control.play(Arrays.asList(song("c01", "青春", base + "c01.mp3"), song("c02", "月光", base + "c02.mp3"),
                song("c03", "老歌", base + "c03.mp3")), 1);
        // These awaits follow the order the view gets the calls; an out-of-order await would drop
        // the earlier call and then time out.
        calls.await("setPlaylist");
        calls.await("setPlayOrPause", true);
        calls.await("setSongName", "月光");
        control.next();
        calls.await("setSongName", "老歌");
        control.togglePlay();
        calls.await("setPlayOrPause", false);
        control.setVolume(55);
        calls.await("setVolume", 55);
        control.seekTo(50);
        // seekTo's argument and the reported position are on different scales: 50 is reported as
        // 99000.
        calls.await("setPosition", 99000);
        control.changePlayMode();
        // A single changePlayMode call steps the play mode to REPEAT_ONE.
        calls.await("setPlayMode", "REPEAT_ONE");

        JdPlayControlContract.JdCallBack done = calls.of(JdPlayControlContract.JdCallBack.class);
        control.addNextPlay(song("p02", "夏夜", base + "p02.mp3"), done);
        calls.await("onSuccess");
        // Queuing one song grows the three-song list to four.
        assertEquals(4, ((List<?>) calls.await("setPlaylist")[1]).size());
        // The current song "老歌" sits at position 2, so removing position 0 moves it to position 1,
        // as awaited below.
        control.deletePlayListByPos(0, done);
        calls.await("onSuccess");
        control.getPlayList(done);
        assertEquals(3, ((List<?>) calls.await("setPlaylist")[1]).size());
        // The list, then the position, then the callback; because await drops earlier calls, this
        // order must match arrival.
        calls.await("setPlaylistPosition", 1);
        calls.await("onSuccess");
        control.clearPlayList(done);
        calls.await("onSuccess");
        // An empty ArrayList equals any empty List, so this matches the cleared list whatever its
        // class.
        calls.await("setPlaylist", new ArrayList<>());
    }

    /** An edit of the play list reports its result even when the list changed before the answer came. */
    @Test
    public void aPlayListEditAlwaysReportsItsResult() {
        JdPlayControlPresenter control = control();
        JdPlayControlContract.JdCallBack done = calls.of(JdPlayControlContract.JdCallBack.class);
        List<EglSong> songs = Collections.singletonList(song("c01", "青春", "http://music.example/c01.mp3"));
        control.play(songs, 0);
        calls.await("setSongName", "青春");
        control.clearPlayList(done);
        // Sent before the clear is answered; the same callback proxy hears one success and one
        // failure, in that order, so neither edit goes unreported.
        control.addNextPlay(song("p02", "夏夜", "http://music.example/p02.mp3"), done);
        calls.await("onSuccess");
        calls.await("onFail", "操作失败");
        control.play(songs, 0);
        calls.await("setSongName", "青春");
        control.clearPlayList(done);
        // Re-selecting the speaker while the clear is pending must not swallow its result.
        devices.selectDevice(LIVING);
        calls.await("onSuccess");
    }

    @Test
    public void aSearchWithoutMatchesGivesAnEmptyList() {
        control().searchMusic("无此歌曲", calls.of(JdPlayControlContract.JdSearchCallBack.class));
        // Comparison is by list equality, so any empty result list matches.
        calls.await("onSuccess", new ArrayList<>());
    }

    /** A song the speaker plays from elsewhere, whose id names no song of the list, is shown without a place in it. */
    @Test
    public void aSongFromElsewhereHasNoPlaceInTheList() {
        // The message is handed straight to the presenter as though the speaker had sent metadata
        // for a song whose id "radio-7" matches no list entry.
        control().onMessageArrived(0, 0, (short) 0, JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_METADATA,
                "{\"id\":\"radio-7\",\"title\":\"晚间新闻\"}");
        calls.await("setSongName", "晚间新闻");
        // Position -1 marks a song that is not in the play list.
        calls.await("setPlaylistPosition", -1);
    }

    /** A song stored on the phone is offered to the speaker through the media server's URL. */
    @Test
    public void aSongOnThePhoneIsPlayedThroughTheMediaServer() {
        JdPlayControlPresenter control = control();
        // The "JdMusic_local:" prefix plus ISLOCAL marks a file on the phone.
        EglSong local = song("local-1", "录音", "JdMusic_local:/sdcard/Music/a.mp3");
        local.isLocal = EglSong.ISLOCAL;
        control.play(Collections.singletonList(local), 0);
        calls.await("setPlayOrPause", true);
        calls.await("setSongName", "录音");
        // The prefix is replaced by the local media server's address, so /sdcard/Music/a.mp3 is
        // served as this URL.
        assertEquals("http://127.0.0.1:8192/dms/sdcard/Music/a.mp3",
                JdPlay.getInstance().getMediaStates().getMetadata().getUri());
    }

    /** The phone's copy of the play list keeps its current song as songs are removed, queued and cleared. */
    @Test
    public void thePhonesPlayListKeepsItsCurrentSong() {
        PlayListManager list = PlayListManager.getInstance();
        EglSong a = song("a", "A", "http://music.example/a.mp3"), b = song("b", "B", "http://music.example/b.mp3");
        EglSong c = song("c", "C", "http://music.example/c.mp3"), d = song("d", "D", "http://music.example/d.mp3");
        // Four songs with index 2 current, so c is playing; removing a, which comes before it,
        // keeps c current.
        list.setPlayList(Arrays.asList(a, b, c, d), "OpenSdk", "-1", "-1", "", "", -1, 2);
        assertTrue(list.removeSong(a));
        assertEquals(c, list.getCurrentSong());
        // Removing a song that is no longer in the list returns false.
        assertFalse(list.removeSong(a));
        list.setCurrentEglSong(d);
        assertTrue(list.isLastSong());
        // Removing the current last song d makes the song before it, c, current.
        assertTrue(list.removeSong(d));
        assertEquals(c, list.getCurrentSong());
        // An empty list with index 0, so queuing starts from nothing.
        list.setPlayList(new ArrayList<>(), "OpenSdk", "-1", "-1", "", "", -1, 0);
        list.addSongToNext(a);
        assertEquals(Collections.singletonList(a), list.getPlayListInfor().getEglSongs());
        // Clearing and then queuing leaves only the new song.
        list.clearPlayList();
        list.addSongToNext(b);
        assertEquals(Collections.singletonList(b), list.getPlayListInfor().getEglSongs());
    }

    @Test
    public void theCatalogueIsBrowsedPageByPageAndPlayed() {
        JdMusicResourcePresenter music = new JdMusicResourcePresenter(app, calls.of(JdMusicResourceContract.View.class));
        // A null category asks for the top level, which has three entries.
        music.getMusicResource(null);
        List<?> top = (List<?>) calls.await("setMusicResource")[1];
        assertEquals(3, top.size());
        music.getMusicResource((BCategory) top.get(0));
        Object[] page = calls.await("setMusicResource");
        // The first page holds 30 songs, and the third argument true says more pages follow.
        assertEquals(30, ((List<?>) page[1]).size());
        assertEquals(true, page[3]);
        music.getMusicResourceMore();
        Object[] last = calls.await("setMusicResource");
        assertEquals("秋千", ((EglSong) ((List<?>) last[1]).get(0)).getName());
        // The next page starts with "秋千", and false marks it as the last.
        assertEquals(false, last[3]);

        // Registers a control view so the song name set by music.play is recorded.
        control();
        @SuppressWarnings("unchecked")
        List<EglSong> songs = (List<EglSong>) page[1];
        // Index 2 of the first page is "远方".
        music.play(songs, 2);
        calls.await("setSongName", "远方");
    }

    /** A category opened twice before its first page came pages on from its own answer alone. */
    @Test
    public void aCategoryOpenedTwiceStillPagesOn() {
        JdMusicResourcePresenter music = new JdMusicResourcePresenter(app, calls.of(JdMusicResourceContract.View.class));
        BCategory pop = new BCategory();
        pop.setId("pop");
        pop.setSongListType(3010);
        music.getMusicResource(pop);
        // Both requests are sent before either page arrives; both pages are awaited before paging
        // on.
        music.getMusicResource(pop);
        calls.await("setMusicResource");
        calls.await("setMusicResource");
        music.getMusicResourceMore();
        // The next page still starts with "秋千", so paging followed the category's own answer.
        assertEquals("秋千", ((EglSong) ((List<?>) calls.await("setMusicResource")[1]).get(0)).getName());
    }

    @Test
    public void anEmptyCategoryGivesAnEmptyList() {
        JdMusicResourcePresenter music = new JdMusicResourcePresenter(app, calls.of(JdMusicResourceContract.View.class));
        BCategory kids = new BCategory();
        kids.setId("kids");
        kids.setSongListType(3010);
        music.getMusicResource(kids);
        // The whole record is compared: the name, an empty list and false for both flags.
        assertEquals(Arrays.asList("setMusicResource", new ArrayList<>(), false, false),
                Arrays.asList(calls.await("setMusicResource")));
    }

    @Test
    public void alarmsAreSetLoadedUpdatedAndDeleted() {
        JdAlarmContract.View view = calls.of(JdAlarmContract.View.class);
        JdAlarmPresenter alarms = new JdAlarmPresenter(app, view);
        AlarmEntity alarm = new AlarmEntity();
        alarm.setTime("07:30:00");
        alarms.setPowerOnAlarm(alarm);
        // The first alarm set on the speaker is given id "1".
        assertEquals("1", ((AlarmEntity) calls.await("onSetAlarmSuccess")[1]).getId());
        // A new presenter loads the alarms, so the result comes from the speaker and not from the
        // first presenter's memory.
        new JdAlarmPresenter(app, view).loadAlarms();
        AlarmEntity loaded = (AlarmEntity) ((List<?>) calls.await("onLoadAlarmsSuccess")[1]).get(0);
        assertEquals(AlarmEntity.ALARM_TYPE_POWER_ON, loaded.getAlarmType());
        assertEquals(AlarmEntity.TYPE_ABSOLUTE, loaded.getType());
        assertEquals("07:30:00", loaded.getTime());
        alarm.setTime("08:00:00");
        alarms.updateAlarm(alarm);
        calls.await("onUpdateAlarmSuccess");
        alarms.deleteAlarm("1");
        calls.await("onDeleteAlarmSuccess", "1");
        alarms.deleteAlarm("1");
        // A second delete of the same id fails with -1.
        calls.await("onOperationFail", -1, "操作失败");
    }

    @Test
    public void theBluetoothNameAndPinAreReadAndSet() {
        JdBluetoothPresenter bt = new JdBluetoothPresenter(app, calls.of(JdBlueToothContract.View.class));
        bt.getBluetoothName();
        calls.await("onGetBluetoothNameSuccess", "客厅音箱-BT");
        bt.setBluetoothName("Den");
        calls.await("onSetNameSuccess");
        bt.getBluetoothName();
        calls.await("onGetBluetoothNameSuccess", "Den");
        bt.setBuetoothPwd("1234");
        calls.await("onSetPwdSuccess");
        // A two-digit PIN is refused, so the stored PIN is still 1234.
        bt.setBuetoothPwd("12");
        calls.await("onOperationFail", -1, "操作失败");
        bt.getBluetoothPWd();
        calls.await("onGetBluetoothPwdSuccess", "1234");
    }

    @Test
    public void theLedBrightnessAndNightModeAreSet() {
        JdLedCtrlPresenter led = new JdLedCtrlPresenter(app, calls.of(JdLedCtrlContract.View.class));
        led.setLedBrigth(80);
        calls.await("onSetLedBrigthSuccess");
        // 120 is refused, and the query below still reads 80.
        led.setLedBrigth(120);
        calls.await("onOperationFail", -1, "操作失败");
        led.queryLedBrigth();
        calls.await("onLedBrigth", 80);
        led.openLedNigthMode(true);
        calls.await("onSetLedNigthModeSuccess");
        led.queryLedMode();
        calls.await("onLedNigthMode", true);
    }

    @Test
    public void theScreenIsSwitchedOff() {
        JdOnOffPresenter power = new JdOnOffPresenter(app, calls.of(JdOnOffContract.View.class));
        power.powerOnOrOff(false);
        calls.await("onSwitchOnOrOffSuccess");
        power.queryDeviceStatus();
        calls.await("onDeviceStatus", false);
    }

    @Test
    public void qqBindersAreListedAndUnbound() {
        JdGetQQBindersPresenter qq = new JdGetQQBindersPresenter(app, calls.of(JdGetQQBindersContract.View.class));
        qq.queryQQBinders();
        // Two binders are listed; after the unbind, one WX binder is left.
        assertEquals(2, ((List<?>) calls.await("onQuerySuccess")[1]).size());
        qq.unQQBinders();
        calls.await("onUnbindSuccess");
        qq.queryQQBinders();
        List<?> left = (List<?>) calls.await("onQuerySuccess")[1];
        assertEquals(BinderInfo.BINDER_TYPE_WX, ((BinderInfo) left.get(0)).getBinderType());
        assertEquals(1, left.size());
    }

    @Test
    public void aSmartHomeAccountIsRegisteredLoggedInAndShared() throws Exception {
        JdSmartRegisterPresenter register = new JdSmartRegisterPresenter(app, calls.of(JdSmartRegisterContract.View.class));
        register.register("midea", "box1");
        // The account email comes back in the success call and is used to log in.
        String email = (String) calls.await("onRegisterSuccess")[1];
        register.register("midea", "box1");
        // Registering the same account again fails as already existing.
        calls.await("onRegisterFail", -1, "账号已存在");

        JdSmartLoginPresenter login = new JdSmartLoginPresenter(app, calls.of(JdSmartLoginContract.View.class));
        login.login("midea", email, "wrong");
        calls.await("onLoginFail", -1);
        // The correct password is derived from the email by createEmailPwd; "wrong" fails above.
        login.login("midea", email, JdSmartRegisterPresenter.createEmailPwd(email));
        calls.await("onLoginSuccess");
        login.getLoginInfo(LIVING);
        // The login info is JSON whose "usr" field holds the email.
        assertEquals(email, new JSONObject((String) calls.await("onLoginInfo")[1]).getString("usr"));
        login.logout(LIVING);
        calls.await("onLogoutSuccess");
        login.getLoginInfo(LIVING);
        // After logout there is no login info to read.
        calls.await("onGetLoginInfoFail", -1);

        JdSmartSharePresenter share = new JdSmartSharePresenter(app, calls.of(JdSmartShareContract.View.class));
        share.notifyShareResult(LIVING, "{\"homeId\":\"h1\"}");
        calls.await("onNotifyShareSuccess");
        share.quitShareHome("{\"homeId\":\"h1\"}");
        calls.await("onQuitShareSuccess");
        share.quitShareHome("{\"homeId\":\"h1\"}");
        // Leaving the same shared home twice fails the second time.
        calls.await("onQuitShareFail", -1);
    }

    @Test
    public void storageSongsAreReadPageByPage() throws Exception {
        // Read as page 2 of size 2 from three stored songs, the page holds only the third song,
        // s03, while total stays 3.
        new ReqLocalSongsRequest("switchmode_sdcard", 2, 2,
                calls.of(ReqLocalSongsRequest.CallBackLocalSongs.class)).doRequest();
        JSONObject page = new JSONObject((String) calls.await("onSuccess")[1]);
        assertEquals(3, page.getInt("total"));
        assertEquals("s03", page.getJSONArray("songs").getJSONObject(0).getString("songId"));
        assertEquals(1, page.getJSONArray("songs").length());
    }

    @Test
    public void theFirmwareIsCheckedAndUpdated() {
        DeviceUpdateManager update = DeviceUpdateManager.getInstance();
        DeviceUpdateManager.UpdateCallBack callBack = calls.of(DeviceUpdateManager.UpdateCallBack.class);
        update.setUpdateCallBack(callBack);
        // Setting the callback starts a check, and the simulated speaker offers a version starting
        // with "V13".
        assertTrue(((String) calls.await("onHasUpdate")[1]).startsWith("V13"));
        update.startUpdate();
        calls.await("onUpdateMsg", "已升级到 V13");
        List<?> list = (List<?>) calls.await("onJdDeviceInfoChange")[1];
        // After the update, the device list reports the new version code in the speaker's software
        // version.
        assertTrue(((JdDeviceInfo) list.get(0)).getSoftwareVersion().contains("\"verCode\":13"));
        // Setting the callback again checks again, and now there is nothing newer.
        update.setUpdateCallBack(callBack);
        calls.await("onNoUpdate");
    }

    /** A speaker that lost its power still shows in the list; its requests time out. */
    @Test
    public void aSpeakerThatDoesNotAnswerTimesOut() {
        // The speaker stays listed but stops answering, so the request ends with -2; the wait is
        // longer than the 5000 ms default.
        ShadowJdPlay.unplug(LIVING);
        new JdBluetoothPresenter(app, calls.of(JdBlueToothContract.View.class)).setBluetoothName("Den");
        calls.await(6000, "onOperationFail", -2, "请求超时");
    }

    @Test
    public void whenThePhoneLosesItsNetworkTheSpeakerIsOffline() {
        // A list whose view has gone hears no more; the shared JdPlay tells the newest listener first.
        Calls gone = new Calls();
        // Built and destroyed at once, so its view should hear nothing after this.
        new JdDeviceListPresenter(app, gone.of(JdDeviceListContract.View.class)).onDestroy();
        gone.seen.clear();
        network(false);
        // With no active network set, the connectivity broadcast makes the SDK mark the speaker
        // offline.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<?> list = (List<?>) calls.await("onJdDeviceInfoChange")[1];
        assertTrue(gone.seen.isEmpty());
        assertEquals(0, ((JdDeviceInfo) list.get(0)).getOnlineStatus());
        new JdLedCtrlPresenter(app, calls.of(JdLedCtrlContract.View.class)).queryLedBrigth();
        // Requests to an offline speaker fail at once with -3 instead of timing out.
        calls.await("onOperationFail", -3, "设备不在线");
        assertFalse(JdPlay.getInstance().isOnlineSelectDevice());
    }

    @Test
    public void aSpeakerThatHearsTheWifiSetupJoinsAndIsSelected() {
        // Audio written to an AudioTrack is handed to the simulated speakers, which receive the
        // sound-wave setup that way.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> ShadowJdPlay.hear(pcm));
        new JdPlayNetConfigPresenter(app, calls.of(JdPlayNetConfigContract.View.class)).sendNetConfig("home-net", "garden-42");
        // Setup can take long, hence the 20-second wait; the new speaker's uuid comes back and it
        // becomes the selected device.
        calls.await(20000, "onNetConfigSuccess", "8c1f00a2-0002");
        assertEquals("8c1f00a2-0002", devices.getSelectedDeviceUuid());
    }

    @Test
    public void theWifiPasswordIsNotLogged() {
        new JdPlayNetConfigPresenter(app, calls.of(JdPlayNetConfigContract.View.class)).sendNetConfig("home-net", "garden-42");
        ShadowLooper.idleMainLooper();
        // The presenter does log under this tag, so the loop below checks real messages.
        assertFalse(ShadowLog.getLogsForTag("JdPlayNetConfigPresenter").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JdPlayNetConfigPresenter")) {
            assertFalse(item.msg, item.msg.contains("garden-42"));
        }
        // Advances the main looper by a minute so the setup's pending timers run out within this
        // test.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void aSetupWithAWrongPasswordTimesOut() {
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> ShadowJdPlay.hear(pcm));
        // "garden" is not the password the simulated network takes, so the sound wave ends but no
        // speaker joins.
        new JdPlayNetConfigPresenter(app, calls.of(JdPlayNetConfigContract.View.class)).sendNetConfig("home-net", "garden");
        calls.await(20000, "onSoundWaveEnd");
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        // After the minute has passed on the looper, the setup fails with -2.
        calls.await("onNetConfigFail", -2);
    }

    /** A category and a request for it cross a parcel whole, as between activities or processes. */
    @Test
    public void aCategoryAndItsRequestComeBackWholeFromAParcel() {
        BCategory inner = new BCategory();
        inner.setId("inner");
        BCategory category = new BCategory();
        category.setId("c1");
        category.setGroupID("g1");
        category.setExt1(inner);
        // The nested category in ext1 comes back equal after the round trip.
        BCategory back = JdMusicSdkTest.copy(category, BCategory.CREATOR);
        assertEquals("g1", back.getGroupID());
        assertEquals(inner, back.getExt1());

        RequestParam param = new RequestParam();
        param.setMusicSourceId(1);
        // The edit is applied on commit, setting the name and parent together.
        param.edit().putName("流行").putParent(category).commit();
        assertEquals(1, param.getMusicSourceId());
        RequestParam read = JdMusicSdkTest.copy(param, RequestParam.CREATOR);
        assertEquals("流行", read.getName());
        // Setting only the source id leaves the source itself null after the round trip, while the
        // id survives.
        assertEquals(null, read.getMusicSource());
        assertEquals(1, read.getMusicSourceId());
        assertEquals("g1", ((BCategory) read.getParent()).getGroupID());
        param.setMusicSource(MusicSource.ChildrenReading);
        // Once a source is set, it survives the round trip.
        assertEquals(MusicSource.ChildrenReading, JdMusicSdkTest.copy(param, RequestParam.CREATOR).getMusicSource());

        // From a side whose parent class this one doesn't have, the parent can't be read past.
        Parcel parcel = Parcel.obtain();
        new RequestParam().writeToParcel(parcel, 0);
        // Rewinds to eight bytes before the end, so the writes below replace the tail of a default
        // RequestParam's parcel with a parent under a class name this process lacks.
        parcel.setDataPosition(parcel.dataSize() - 8);
        parcel.writeInt(2);
        parcel.writeString("com.example.Gone");
        parcel.writeParcelable(inner, 0);
        parcel.writeInt(1);
        parcel.writeSerializable("t");
        // Reading starts from the front of the altered parcel.
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> RequestParam.CREATOR.createFromParcel(parcel));
        // Returns the parcel to the pool.
        parcel.recycle();
    }

    /** Equal categories, requests and songs hash alike; a source's favourites are those of its group. */
    @Test
    public void equalSongsAndCategoriesHashAlikeAndFavouritesFollowTheGroup() {
        // Two default categories are equal and hash alike, so the set keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(new BCategory(), new BCategory())).size());
        assertEquals(new RequestParam(), new RequestParam());
        EglSong qingTing = song("r1", "晚间", "http://radio.example/r1");
        qingTing.sourceType = SongSource.QingTingLive.getId();
        EglSong xiMaLaYa = song("r1", "晚间", "http://radio.example/r1");
        xiMaLaYa.sourceType = SongSource.XiMaLaYaLive.getId();
        // Songs with the same id, name and path but different source types count as equal and hash
        // alike.
        assertTrue(new HashSet<>(Collections.singletonList(qingTing)).contains(xiMaLaYa));
        assertEquals(SongListType.MusicMyFavor, SongListType.getFavor(SongSource.DoubanSonglist));
        // Live radio sources map to the radio favourites list, while a song-list source maps to
        // the music one.
        assertEquals(SongListType.RadioMyFavor, SongListType.getFavor(SongSource.XiMaLaYaLive));
        assertEquals(SongListType.RadioMyFavor, SongListType.getFavor(SongSource.RadioKaoLaLive));
    }

    /** A volume or play state without a number, as the native side hands it on, still reaches the listeners. */
    @Test
    public void aMediaMessageWithoutANumberStillReachesTheListeners() throws Exception {
        // Reads the private native-side listener so the messages below enter JdPlay where the
        // native code hands them in.
        Field field = JdPlay.class.getDeclaredField("mIJdPlayActionListener");
        field.setAccessible(true);
        IJdPlayActionListener nativeSide = (IJdPlayActionListener) field.get(JdPlay.getInstance());
        IJdPlayMessageListener listener = calls.of(IJdPlayMessageListener.class);
        JdPlay.getInstance().addMessageListener(listener);
        try {
            // An empty volume payload is passed on unchanged to the listener.
            nativeSide.onMessageArrived(0, 0, (short) 0, JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_VOLUME, "");
            // The second argument is awaited as 0L because the listener receives it as a long; an
            // Integer 0 would not match.
            calls.await("onMessageArrived", 0, 0L, (short) 0, JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_VOLUME, "");
            nativeSide.onMessageArrived(0, 0, (short) 0, JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_PLAYSTATE, "on");
            calls.await("onMessageArrived", 0, 0L, (short) 0, JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_PLAYSTATE, "on");
        } finally {
            // Removes the listener even on failure, since JdPlay is shared and would otherwise
            // keep recording into this test's proxy.
            JdPlay.getInstance().removeMessageListener(listener);
        }
    }
}
