/*
 * Opens the camera screens from the main screen and checks what EZOpenSDK serves them. securityRow
 * clicks the fifth tab, then a row of that page, and builds whichever activity the click started.
 * The camera list is then awaited until it holds its three devices. Row helpers click a row's
 * button and build the screen it starts; for the two-camera device (row 1) they first pick the
 * second camera in a dialog. EZOpenSDK.reset after each test undoes the delete test's removal,
 * which later tests would otherwise see as a missing row.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The cameras of the main screen's security page and the screens their rows open, on the camera cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @After
    public void resetCloud() {
        // Tests wait for exactly three camera rows, so a device deleted by one test must be
        // restored before the next.
        EZOpenSDK.reset();
    }

    /** Builds the main screen and opens the screen a row of its security page starts. */
    static Activity securityRow(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(4).performClick();
        RecyclerView page = (RecyclerView) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
        page.getChildAt(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Building the activity from the started intent passes its extras on, as a real start
        // would.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An intent naming a class that cannot be loaded fails the test through AssertionError
            // instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static EZCameraActivity cameras() throws InterruptedException {
        // Row 1 of the security page opens the camera list, which fills in later, so the helper
        // waits until all three rows are laid out.
        EZCameraActivity cameras = (EZCameraActivity) securityRow(1);
        waitFor(() -> list(cameras).getChildCount() == 3);
        return cameras;
    }

    private static RecyclerView list(Activity screen) {
        // The list is the first child of the content view; it is reached this way rather than by
        // an id.
        return (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Clicks a view of a camera row and opens the screen it starts. */
    private static Activity open(EZCameraActivity cameras, int row, int button) {
        list(cameras).getChildAt(row).findViewById(button).performClick();
        // Idling the looper runs the click's posted work before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(cameras).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /** Clicks a button of the two-camera device's row and picks its second camera: the intent of the screen it starts. */
    private static Intent pickSecondCamera(EZCameraActivity cameras, int button) {
        list(cameras).getChildAt(1).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the camera-choice dialog is the second camera; the screen is not built here,
        // so callers check the intent itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(cameras).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.list);
        // The row view is built straight from the adapter, so the text is read whether or not the
        // ListView has laid that row out yet.
        return ((TextView) list.getAdapter().getView(row, null, list)).getText().toString();
    }

    @Test
    public void listsTheCamerasByName() throws Exception {
        // Rows keep the device order: "Front door" first and "Cellar" third.
        RecyclerView list = list(cameras());
        assertEquals("Front door", text(list.getChildAt(0), R.id.camera_name_tv));
        assertEquals("Cellar", text(list.getChildAt(2), R.id.camera_name_tv));
    }

    @Test
    public void playsAOneCameraDeviceLiveAndStopsIt() throws Exception {
        // The title is the camera's name. The state text must reach camera_playing, and a click on
        // btn_play must bring it to camera_stopped.
        Activity play = open(cameras(), 0, R.id.item_play_btn);
        assertEquals("Front door", play.getTitle().toString());
        waitFor(() -> text(play.getWindow().getDecorView(), R.id.tv_play_state).equals(play.getString(R.string.camera_playing)));
        play.findViewById(R.id.btn_play).performClick();
        waitFor(() -> text(play.getWindow().getDecorView(), R.id.tv_play_state).equals(play.getString(R.string.camera_stopped)));
    }

    @Test
    public void aTwoCameraDeviceAsksWhichCameraToPlayLiveOrBack() throws Exception {
        EZCameraActivity cameras = cameras();
        // The live view gets the chosen camera as the EXTRA_CAMERA_INFO parcelable, so its name is
        // "Garage gate" and not the first camera's.
        Intent live = pickSecondCamera(cameras, R.id.item_play_btn);
        assertEquals(EZRealPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("Garage gate", ((EZCameraInfo) live.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")).getCameraName());
        Intent next = pickSecondCamera(cameras, R.id.tab_remoteplayback_btn);
        // The recordings screen for the second camera lists one clip, shown as a start and end
        // time.
        Activity recordings = Robolectric.buildActivity(EZPlayBackListActivity.class, next).setup().get();
        assertEquals("Garage gate", recordings.getTitle().toString());
        waitFor(() -> ((ListView) recordings.findViewById(R.id.list)).getCount() == 1);
        assertEquals("00:05:00 - 00:06:00", rowText(recordings, 0));
    }

    @Test
    public void listsTodaysRecordingsAndTheAlarmMessages() throws Exception {
        EZCameraActivity cameras = cameras();
        // The first device has two clips today, the first at 00:15:02 - 00:16:40.
        Activity recordings = open(cameras, 0, R.id.tab_remoteplayback_btn);
        waitFor(() -> ((ListView) recordings.findViewById(R.id.list)).getCount() == 2);
        assertEquals("00:15:02 - 00:16:40", rowText(recordings, 0));

        Activity messages = open(cameras, 0, R.id.tab_alarmlist_btn);
        waitFor(() -> ((ListView) messages.findViewById(R.id.list)).getCount() == 2);
        // Only the end of each message row is compared: the first message ends in "Motion
        // detected" and the second in "Person detected".
        assertEquals(true, rowText(messages, 0).endsWith("Motion detected"));
        assertEquals(true, rowText(messages, 1).endsWith("Person detected"));
    }

    @Test
    public void showsTheSettingsOfAnOfflineDevice() throws Exception {
        // Row 2 is the offline device; its settings screen shows its name, serial and the offline
        // string.
        Activity settings = open(cameras(), 2, R.id.tab_setdevice_btn);
        assertEquals("Cellar", text(settings.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("C69988776", text(settings.getWindow().getDecorView(), R.id.tv_serial));
        assertEquals(settings.getString(R.string.offline), text(settings.getWindow().getDecorView(), R.id.tv_state));
    }

    @Test
    public void onlyTheAdministratorDeletesACamera() throws Exception {
        // APP.userType is static and outlives the test, so its value is restored in finally.
        int userType = APP.userType;
        try {
            EZCameraActivity cameras = cameras();
            // With userType 2, the delete item gives one toast and leaves all three devices with
            // EZOpenSDK.
            APP.userType = 2;
            list(cameras).getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(3, EZOpenSDK.getInstance().getDeviceList(0, 20).size());
            // With userType 1 the same steps remove the row, drop serial C61234567 from the
            // screen's devices and leave two devices with EZOpenSDK.
            APP.userType = 1;
            list(cameras).getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            waitFor(() -> list(cameras).getChildCount() == 2);
            assertEquals(null, cameras.getEzDevice("C61234567"));
            assertEquals(2, EZOpenSDK.getInstance().getDeviceList(0, 20).size());
        } finally {
            APP.userType = userType;
        }
    }
}
