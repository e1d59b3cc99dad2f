/*
 * Opens the sensor, door-lock, history and scene-switch screens with the extras their starters
 * put, on a connected ZigBee gateway and a history cloud server. Each test starts after connect()
 * resets the cloud and connects the gateway for user type 1. Tests read the screens' text views
 * and lists, push readings through app.getSerial().sense(), and watch toasts through toastAfter().
 * History screens are kept in historyScreens so the @After method can destroy them. slowHistory()
 * and useCloud() redirect https to a one-shot local server to order two history loads and then
 * restore the original port.
 */
package com.hg.newhome.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.model.HGScene;
import com.lzj.pass.dialog.PayPassDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import cloud.CloudServer;

/** The sensor, door-lock, history and scene-switch screens, started with their starters' extras, on the gateway and history cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

    /**
     * Read once when the class loads, before any useCloud call changes the property, so each test
     * can restore the original cloud port.
     */
    private static final String CLOUD_PORT = System.getProperty("http.proxyPort");

    private APP app;

    /** History screens, whose load still posts to them 300 ms after its list. */
    private final List<ActivityController<HistoryActivity>> historyScreens = new ArrayList<>();

    @BeforeClass
    public static void startHistoryCloud() throws Exception {
        CloudServer.start();
    }

    /** The home's gateway connected, for an administrator. */
    @Before
    public void connect() throws Exception {
        // Clears the cloud's state so records or bindings one test makes do not leak into the
        // next.
        CloudServer.reset();
        APP.fbGwConnect = false;
        APP.userType = 1;
        app = APP.getInstance();
        Gateway gw = app.addGateway(2, "00124B0001A2B3C4", null);
        gw.setGatewayId(1);
        gw.setFbUser("demo");
        gw.setFbPsw("888888");
        app.connectFbGateway();
        // Blocks until connected; the flag was cleared above, so an earlier test's connection does
        // not satisfy it.
        waitFor(() -> APP.fbGwConnect);
    }

    /** Left as a user leaves them: without their windows, a late post lays out nothing in a later test. */
    @After
    public void leaveHistoryScreens() {
        for (ActivityController<HistoryActivity> screen : historyScreens) {
            screen.pause().stop().destroy();
        }
    }

    private HistoryActivity historyScreen(Intent intent) {
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        historyScreens.add(screen);
        return screen.get();
    }

    /**
     * Allows about 5 s, 100 checks at 50 ms, idling the main looper each round so posted UI
     * updates land.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitForText(Activity activity, int id, String text) throws InterruptedException {
        TextView view = activity.findViewById(id);
        waitFor(() -> text.equals(view.getText().toString()));
    }

    /**
     * The reset comes first, so the wait ends only on a toast raised during or after action, and
     * its text is returned.
     */
    private static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A device screen as the device list starts it. */
    private static <T extends Activity> T screen(Class<T> type, int uid, String name, int deviceType) {
        Intent intent = new Intent().putExtra("pos", 0).putExtra("uid", uid).putExtra("name", name);
        if (deviceType > 0) {
            intent.putExtra("type", deviceType);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The history screen a device screen's history link opens, once its first list is in. */
    private HistoryActivity history(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.ll_history).performClick();
        HistoryActivity history = historyScreen(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> rows(history) > 0);
        return history;
    }

    private static int rows(HistoryActivity history) {
        return ((RecyclerView) history.findViewById(R.id.rv_history)).getAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition gives a holder only for rows laid out, so the tests read
     * only the first rows.
     */
    private static String row(HistoryActivity history, int i) {
        RecyclerView list = history.findViewById(R.id.rv_history);
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_history)).getText().toString();
    }

    /** Points https at a server that takes one request, opens asked, and once answer opens tells it "no datas". */
    private static ServerSocket slowHistory(CountDownLatch asked, CountDownLatch answer) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                int length = 0;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                in.read(new char[length]);
                asked.countDown();
                answer.await();
                String body = "{\"ErrorMsg\":\"no datas\"}";
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (Exception ignored) {
            }
        }).start();
        useCloud(String.valueOf(socket.getLocalPort()));
        return socket;
    }

    /** The https tunnel relays to the http proxy port; a new socket factory keeps no connection to the old one. */
    public static void useCloud(String port) throws Exception {
        System.setProperty("http.proxyPort", port);
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    /**
     * The latest dialog of any kind, cast to AlertDialog for the menus and confirmations the tests
     * click.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAlarmSensorShowsStateAndBatteryAndFollowsTheGatewaysAlarmWhichTheHistoryRecords() throws Exception {
        SensorActivity smoke = screen(SensorActivity.class, 8, "Smoke alarm", 18);
        assertEquals("No smoke", ((TextView) smoke.findViewById(R.id.tv_state)).getText().toString());
        // Before any report arrives, the smoke screen already shows "No smoke" and "Casing
        // opened".
        assertEquals("Casing opened", ((TextView) smoke.findViewById(R.id.tv_tamper)).getText().toString());
        waitForText(smoke, R.id.tv_battery, "75%");
        // A zone report with value 1 for device 8 turns the state to "Smoke detected" and the
        // tamper text to "Casing closed", and it is recorded in history.
        app.getSerial().sense(8, 0x0500, 0x0080, 1);
        waitForText(smoke, R.id.tv_state, "Smoke detected");
        assertEquals("Casing closed", ((TextView) smoke.findViewById(R.id.tv_tamper)).getText().toString());
        assertEquals("State: Smoke detected", row(history(smoke), 0));

        // an SOS button's screen (type 21); the stand-in gateway has none, so the motion sensor's zone reports serve
        SensorActivity sos = screen(SensorActivity.class, 9, "SOS button", 21);
        assertEquals("Normal", ((TextView) sos.findViewById(R.id.tv_state)).getText().toString());
        // Device 9 opened as type 21 shows "Normal", and the same kind of report with value 2
        // shows "SOS".
        app.getSerial().sense(9, 0x0500, 0x0080, 2);
        waitForText(sos, R.id.tv_state, "SOS");
    }

    @Test
    public void thePmAndTemperatureSensorsShowTheirReadingsAndFollowReports() throws Exception {
        PMSensorActivity pm = screen(PMSensorActivity.class, 11, "Air quality", 0);
        waitForText(pm, R.id.tv_pm25, "27");
        waitForText(pm, R.id.tv_pm10, "32");
        assertEquals("Good", ((TextView) pm.findViewById(R.id.tv_status)).getText().toString());
        // Raw readings are scaled before display: 2150 shows as 21.5℃, and below 5525 as 55.25%,
        // one hundredth of the value; 160 moves the status to "Moderately polluted".
        app.getSerial().sense(11, 0x0411, 0, 160);
        app.getSerial().sense(11, 0x0402, 0, 2150);
        waitForText(pm, R.id.tv_pm25, "160");
        assertEquals("Moderately polluted", ((TextView) pm.findViewById(R.id.tv_status)).getText().toString());
        waitForText(pm, R.id.tv_temperature, "21.5℃");

        HTSensorActivity ht = screen(HTSensorActivity.class, 10, "Climate sensor", 0);
        assertEquals("25.0℃", ((TextView) ht.findViewById(R.id.tv_temperature)).getText().toString());
        assertEquals("60.0%", ((TextView) ht.findViewById(R.id.tv_humidity)).getText().toString());
        app.getSerial().sense(10, 0x0405, 0, 5525);
        waitForText(ht, R.id.tv_humidity, "55.25%");
        HistoryActivity history = history(ht);
        assertEquals("Temperature: 25.0℃", row(history, 0));
        // Item 1 of the type menu switches the history from temperature to humidity, whose newest
        // row is the reading just reported.
        shadowOf(history).clickMenuItem(R.id.menu_type);
        shadowOf(dialog()).clickOnItem(1);
        waitFor(() -> "Humidity: 55.25%".equals(row(history, 0)));
    }

    @Test
    public void theDoorLockOpensWithTheRightCodeOnlyAndNotWithoutPermission() throws Exception {
        DoorlockActivity lock = screen(DoorlockActivity.class, 12, "Door lock", 0);
        waitForText(lock, R.id.tv_control, "Can be opened remotely");
        waitForText(lock, R.id.tv_state, "Locked");
        TextView battery = lock.findViewById(R.id.tv_battery);
        // The battery line may show either a percentage or a status text, so both are accepted.
        waitFor(() -> battery.getText().toString().matches("85%|Battery normal"));

        lock.findViewById(R.id.btn_open).performClick();
        EditText code = (EditText) ((PayPassDialog) ShadowDialog.getLatestDialog()).getPayViewPass().getChildAt(0);
        // Typing six digits into the code dialog submits them; a wrong code gives a failure toast
        // and the lock stays locked.
        assertEquals("操作失败", toastAfter(() -> code.setText("654321")));
        assertEquals("Locked", ((TextView) lock.findViewById(R.id.tv_state)).getText().toString());
        lock.findViewById(R.id.btn_open).performClick();
        ((EditText) ((PayPassDialog) ShadowDialog.getLatestDialog()).getPayViewPass().getChildAt(0)).setText("123456");
        waitForText(lock, R.id.tv_state, "Unlocked");
        // The remote opening is recorded as the newest history row.
        assertEquals("远程开门 用户ID: 0", row(history(lock), 0));

        // With fbGwid set to -1, pressing open gives the permission toast instead of the code
        // dialog's action.
        APP.fbGwid = -1;
        assertEquals("You have no permission for this gateway", toastAfter(() -> lock.findViewById(R.id.btn_open).performClick()));
    }

    @Test
    public void theHistoryListsEachTypeOfTheMenuAndTellsNoRecordsFromAServerError() throws Exception {
        HistoryActivity history = history(screen(SensorActivity.class, 7, "Front door", 16));
        // The door sensor's state history has two rows, newest first.
        assertEquals(2, rows(history));
        assertEquals("State: Closed", row(history, 0));
        assertEquals("State: Open", row(history, 1));
        // Menu items 1 to 3 switch the history type, and each list's newest row must match in
        // order.
        String[] first = {"Voltage: 3.0V", "电压：正常", "Battery: 90%"};
        for (int i = 0; i < first.length; i++) {
            shadowOf(history).clickMenuItem(R.id.menu_type);
            shadowOf(dialog()).clickOnItem(i + 1);
            String expected = first[i];
            waitFor(() -> expected.equals(row(history, 0)));
        }
        assertEquals("Battery: 95%", row(history, 1));

        // a type picked while an earlier pick's load still waits: the earlier answer, coming last, is not shown
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        try (ServerSocket slow = slowHistory(asked, answer)) {
            shadowOf(history).clickMenuItem(R.id.menu_type);
            shadowOf(dialog()).clickOnItem(1);
            waitFor(() -> asked.getCount() == 0);
            useCloud(CLOUD_PORT);
            shadowOf(history).clickMenuItem(R.id.menu_type);
            shadowOf(dialog()).clickOnItem(0);
            waitFor(() -> "State: Closed".equals(row(history, 0)));
            // The toast wait confirms the slow reply has been handled before the list is checked.
            toastAfter(answer::countDown); // the earlier load has had its reply
        } finally {
            // Released and restored again in finally, so a failure above leaves no thread blocked
            // and no redirected port.
            answer.countDown();
            useCloud(CLOUD_PORT);
        }
        assertEquals(2, rows(history));
        assertEquals("State: Closed", row(history, 0));

        Intent unknown = new Intent().putExtra("title", "?").putExtra("uid", 99)
                .putExtra("item", new int[]{3}).putExtra("itemstr", new String[]{"?"});
        // A history for uid 99 with item 3 finds nothing and toasts "No records".
        assertEquals("No records", toastAfter(() -> historyScreen(unknown)));
        // After fbGwPsw is replaced, the same history opening gets a toast starting "Server error
        // (".
        APP.fbGwPsw = "000000";
        assertEquals("Server error (", toastAfter(() -> historyScreen(unknown)));
    }

    @Test
    public void theSceneSwitchBindsAndUnbindsDevicesAndBindsASceneThroughTheGateway() throws Exception {
        // rows: the switchable devices 1-6, then the scene
        RecyclerView list = sceneSwitch();
        // Seven rows: six switchable devices, then the scene; row 4 starts bound.
        assertEquals(7, list.getAdapter().getItemCount());
        waitFor(() -> bound(list, 4));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_bind).performClick();
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btn_unbind).performClick();
        // Each change is checked on a new screen, so the bindings must come back from the gateway
        // rather than from the old list.
        RecyclerView reopened = sceneSwitch();
        waitFor(() -> bound(reopened, 0) && !bound(reopened, 4));
        reopened.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.btn_bind).performClick();
        RecyclerView third = sceneSwitch();
        // Once the scene in row 6 is bound, the next screen shows it bound and row 0 unbound.
        waitFor(() -> bound(third, 6) && !bound(third, 0));

        // User type 3 gets the permission toast, and the bindings stay as they were.
        APP.userType = 3;
        assertEquals("You have no permission for this gateway", toastAfter(() ->
                third.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_bind).performClick()));
        assertTrue(bound(third, 6) && !bound(third, 1));
    }

    /** The scene switch's screen as the device list starts it, with the home's scene "Away". */
    private static RecyclerView sceneSwitch() {
        ArrayList<HGScene> scenes = new ArrayList<>();
        HGScene away = new HGScene("Away");
        away.setFbId(2);
        scenes.add(away);
        Intent intent = new Intent().putExtra("pos", 0).putExtra("uid", 15).putExtra("name", "Scene switch")
                .putExtra("scene", scenes);
        return Robolectric.buildActivity(SceneSwitchActivity.class, intent).setup().get().findViewById(R.id.rv_list);
    }

    /**
     * A row counts as bound when its state label is visible.
     */
    private static boolean bound(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_state).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachScreenRenamesAndDeletesItsDeviceFromItsMenu() throws Exception {
        Activity[] screens = {screen(SensorActivity.class, 7, "Front door", 16), screen(PMSensorActivity.class, 11, "Air quality", 0),
                screen(HTSensorActivity.class, 10, "Climate sensor", 0), screen(DoorlockActivity.class, 12, "Door lock", 0),
                Robolectric.buildActivity(SceneSwitchActivity.class, new Intent().putExtra("uid", 15).putExtra("name", "Scene switch")
                        .putExtra("scene", new ArrayList<HGScene>())).setup().get()};
        // The uid each screen above was opened with, in the same order.
        int[] uids = {7, 11, 10, 12, 15};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            int uid = uids[i];
            shadowOf(screen).clickMenuItem(R.id.menu_device_edit);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Renamed " + uid);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idled so the dialog's click updates the title before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("Renamed " + uid, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            waitFor(() -> ("Renamed " + uid).equals(app.getFbDevice(uid).getDeviceName()));
            shadowOf(screen).clickMenuItem(R.id.menu_device_delete);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.isFinishing());
            // Deleting finishes the screen with result code 4, its uid and gwtype 2, and the
            // device then leaves the gateway.
            assertEquals(4, shadowOf(screen).getResultCode());
            assertEquals(uid, shadowOf(screen).getResultIntent().getIntExtra("uid", -1));
            assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("gwtype", -1));
            waitFor(() -> app.getFbDevice(uid) == null);
        }
        // a screen opened for a device the gateway no longer has opens no history
        Activity[] gone = {screen(SensorActivity.class, 7, "Front door", 16), screen(PMSensorActivity.class, 11, "Air quality", 0),
                screen(DoorlockActivity.class, 12, "Door lock", 0)};
        // The history link opens nothing for these deleted devices.
        for (Activity screen : gone) {
            screen.findViewById(R.id.ll_history).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        SensorActivity motion = screen(SensorActivity.class, 9, "Hall motion", 15);
        // User type 2 may not delete; user type 3 may not rename, and the name stays "Hall
        // motion".
        APP.userType = 2;
        assertEquals(app.getString(R.string.delete_fail_permission), toastAfter(() -> shadowOf(motion).clickMenuItem(R.id.menu_device_delete)));
        APP.userType = 3;
        shadowOf(motion).clickMenuItem(R.id.menu_device_edit);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Guest's name");
        assertEquals(app.getString(R.string.save_fail_permission),
                toastAfter(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals("Hall motion", app.getFbDevice(9).getDeviceName());
    }
}
