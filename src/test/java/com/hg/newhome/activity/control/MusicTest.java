/*
 * Plays a song on a speaker through the music list screen and the player screen, as the device
 * list does for a speaker row. The phone is first put on Wi-Fi and the player SDK initialised
 * until it lists a device. MainActivity is given that speaker before starting the music screen,
 * whose intent is then built into a real activity. The test browses a category and starts a song,
 * then drives play, next, seek, volume and mode on the player, and queues a song to play next.
 * Finally it destroys the music screen and checks its bar no longer follows playback.
 */
package com.hg.newhome.activity.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.api.data.JdDeviceInfo;
import com.garrafen.support.jdplay.sdk.JdPlayManager;
import com.hg.newhome.R;
import com.hg.newhome.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The speaker's music screen and player, opened as the device list opens a speaker's row. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * The Robolectric application, whose ConnectivityManager the test shadows and which the SDK is
     * initialised with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the drawable resource id the image was built from, which the checks compare with
     * R.drawable ids to tell the play and pause icons apart.
     */
    private static int art(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter; the position is also
     * passed as the row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aSongIsBrowsedPlayedControlledAndQueuedToPlayNext() throws Exception {
        // The phone is on Wi-Fi and the SDK finds the speaker, as when the app starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network info is set before initialising, so the SDK sees Wi-Fi when it starts
        // looking for devices.
        JdPlayManager.getInstance().initialize(app);
        MattressTest.waitFor(() -> !JdDeviceManager.getInstance(app).getDevices().isEmpty());
        JdDeviceInfo speaker = JdDeviceManager.getInstance(app).getDevices().get(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The speaker is set on MainActivity before it starts the music screen.
        main.setJdDevice(speaker);
        Intent intent = new Intent(main, MusicActivity.class);
        intent.putExtra("name", speaker.getName());
        main.startActivityForResult(intent, 1);
        // The music screen is built from the intent MainActivity started, so it gets exactly the
        // extras the app put.
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MusicActivity music = screen.get();
        ListView list = music.findViewById(R.id.list_music);
        MattressTest.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 1 of the first list opens a category, which replaces the title and then loads a
        // four-row list.
        click(list, 1);
        assertEquals("经典", ((TextView) music.findViewById(R.id.tv_title)).getText().toString());
        MattressTest.waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 1 of the category starts a song: the player screen is started and the bar below
        // shows the song name.
        click(list, 1);
        Intent player = shadowOf(music).getNextStartedActivity();
        assertEquals(JdPlayControlActivity.class.getName(), player.getComponent().getClassName());
        TextView bar = music.findViewById(R.id.song_name);
        MattressTest.waitFor(() -> "月光".equals(bar.getText().toString()));
        assertEquals(R.drawable.jdplay_pasue, art(music.findViewById(R.id.play_btn)));

        JdPlayControlActivity control = Robolectric.buildActivity(JdPlayControlActivity.class, player).setup().get();
        // The playlist's wait dialog closes; the base screen's firmware check offers the speaker's update.
        MattressTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("更新通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            MattressTest.waitFor(() -> !(dialog instanceof ProgressDialog) || !dialog.isShowing());
        }
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        TextView song = control.findViewById(R.id.tv_song_name);
        assertEquals("月光", song.getText().toString());
        ImageView play = control.findViewById(R.id.btn_play);
        play.performClick();
        MattressTest.waitFor(() -> art(play) == R.drawable.jdplay_play);
        control.findViewById(R.id.btn_next).performClick();
        MattressTest.waitFor(() -> "老歌".equals(song.getText().toString()));
        SeekBar seek = control.findViewById(R.id.seek_progress);
        // setProgress alone is not treated as a user drag, so the listener's onStopTrackingTouch
        // is called by hand to make the screen seek.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        TextView position = control.findViewById(R.id.tv_position);
        MattressTest.waitFor(() -> "1:39".equals(position.getText().toString()));
        SeekBar volume = control.findViewById(R.id.seek_volume);
        volume.setProgress(55);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Setting 0 without a stop-tracking call sends nothing, so the wait only passes once the
        // screen sets the bar back to 55 itself.
        volume.setProgress(0);
        MattressTest.waitFor(() -> volume.getProgress() == 55);
        TextView mode = control.findViewById(R.id.btn_mode);
        mode.performClick();
        MattressTest.waitFor(() -> "Repeat one".equals(mode.getText().toString()));

        // Reset so the wait below ends on the toast from this click and not an earlier one.
        ShadowToast.reset();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_next_play).performClick();
        MattressTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        TextView playlist = control.findViewById(R.id.tv_playlist);
        // 青春 moves from the head of the queue to after the playing song.
        MattressTest.waitFor(() -> playlist.getText().toString().equals("Song 2 of 4"));

        // closed, the music screen's bar follows the speaker no more
        ImageView barPlay = music.findViewById(R.id.play_btn);
        // Before the music screen is destroyed its bar shows the same icon as the player.
        int was = art(play);
        assertEquals(was, art(barPlay));
        screen.pause().stop().destroy();
        // Playback is toggled after the destroy; the bar keeps the old icon while the player's
        // changes.
        play.performClick();
        MattressTest.waitFor(() -> art(play) != was);
        assertEquals(was, art(barPlay));
    }
}
