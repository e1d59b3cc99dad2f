/*
 * Tests the main screen's device page after a real login against CloudServer. The page mixes
 * gateway devices, bridge lights, a speaker found over simulated Wi-Fi, and a mattress. Gateway
 * reports are fed in through app.getSerial(), and each test waits for the list to rebind. Rows are
 * looked up by name on every use, because a rebind replaces the views. Dialogs are answered
 * through AboutPageTest.press, and static APP fields changed for a permission or connection case
 * are restored in finally blocks. Screens opened from rows are built from their intents, and their
 * results are handed back to MainActivity with receiveResult.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AboutPageTest.press;
import static com.hg.newhome.activity.AboutPageTest.toastAfter;
import static com.hg.newhome.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.sdk.JdPlayManager;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.control.HTSensorActivity;
import com.hg.newhome.activity.control.MattressActivity;
import com.hg.newhome.activity.control.MusicActivity;
import com.hg.newhome.activity.control.RGBLightControlActivity;
import com.hg.newhome.activity.control.SceneSwitchActivity;
import com.hg.newhome.activity.control.SensorActivity;
import com.hg.newhome.activity.control.SwitchControlActivity;
import com.hg.newhome.activity.control.TemperatureLightActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import cloud.CloudServer;

/** The main screen's device list, as it opens after login, and the add-device screen it starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Set by login, which every test calls first.
     */
    private MainActivity main;
    private final APP app = APP.getInstance();

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /** Logs in (the phone on Wi-Fi, so the speaker SDK finds the speakers) and waits for both gateways' rows. */
    private void login(String user) throws Exception {
        // The active network is reported as a connected Wi-Fi network. The speaker SDK is started,
        // and the test waits until it knows a device, so the speaker row can appear after login.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JdPlayManager.getInstance().initialize(app);
        waitFor(() -> !JdDeviceManager.getInstance(app).getDevices().isEmpty());
        main = AboutPageTest.loginToMain(user).get();
        // Waits for a gateway row, a bridge light row and the speaker row, so every source has
        // been bound before assertions begin.
        waitFor(() -> row("Hall light") != null && row("Desk") != null && row("客厅音箱") != null);
    }

    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
    }

    private View row(String name) {
        // Starts at 1 because child 0 is the add-device header. Only laid-out children are
        // searched, and null means no such row is showing.
        for (int i = 1; i < list().getChildCount(); i++) {
            if (text(list().getChildAt(i), R.id.tv_name).equals(name)) {
                return list().getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private CheckBox switchOf(String name) {
        return row(name).findViewById(R.id.btn_switch);
    }

    /** Clicks the row and checks the screen it starts. */
    private Intent open(String name, Class<? extends Activity> screen) {
        row(name).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails the test if the row started a different screen; the intent is returned so its
        // extras can be checked.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Long-presses the row and gives the device a new name. */
    private void rename(String name, String to) {
        row(name).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(to);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void delete(String name) {
        row(name).performLongClick();
        // The neutral button of the long-press dialog asks to delete, and the positive button of
        // the dialog that follows confirms it.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private boolean on(String lid) {
        return app.getHueLight(lid).getLightState().isOn();
    }

    @Test
    public void afterLoginTheDevicesPageListsTheHomesDevicesWithTheirState() throws Exception {
        login("demo@example.com");
        // The view pager has six pages, and the device list's header row offers add_device.
        assertEquals(6, ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(main.getString(R.string.add_device), text(list().getChildAt(0), R.id.tv_add));
        assertTrue(switchOf("Hall light").isChecked());
        assertFalse(switchOf("Wall switch").isChecked());
        assertEquals(main.getString(R.string.online), text(row("Wall switch"), R.id.tv_status));
        assertEquals(main.getString(R.string.door_close), text(row("Front door"), R.id.tv_state));
        // The climate row joins temperature and humidity as "25.0℃ / 60.0%".
        assertEquals("25.0\u2103 / 60.0%", text(row("Climate sensor"), R.id.tv_state));
        // The desk row's switch must match the bridge light's own state, whatever it is at the
        // start.
        assertEquals(on("2"), switchOf("Desk").isChecked());
        assertEquals(main.getString(R.string.online), text(row("客厅音箱"), R.id.tv_status));
        assertNotNull(row(main.getString(R.string.mattress)));
        // the gateway's reports follow: the motion sensor's alarm, the light switched elsewhere
        app.getSerial().sense(9, 0x0500, 0x0080, 0);
        // Setting gateway device 1 to 0 must clear the hall light's switch once the report rebinds
        // the list.
        app.getSerial().setDeviceState(app.getFbDevice(1), 0);
        waitFor(() -> !switchOf("Hall light").isChecked()
                && text(row("Hall motion"), R.id.tv_state).equals(main.getString(R.string.human_normal)));
    }

    @Test
    public void aRowsSwitchSwitchesTheDeviceAndWithoutPermissionReverts() throws Exception {
        login("demo@example.com");
        switchOf("Wall switch").performClick();
        // The click turns gateway device 4 on, state 1.
        waitFor(() -> app.getFbDevice(4).getDeviceState() == 1);
        int gwid = APP.fbGwid;
        // With fbGwid at -1 the click is refused with no_permission, the switch goes back to
        // checked, and the device keeps state 1.
        APP.fbGwid = -1;
        try {
            assertEquals(main.getString(R.string.no_permission), toastAfter(() -> switchOf("Wall switch").performClick()));
            assertTrue(switchOf("Wall switch").isChecked());
            assertEquals(1, app.getFbDevice(4).getDeviceState());
        } finally {
            APP.fbGwid = gwid;
        }
        // The light is toggled relative to its state at the start, then back, so the test does not
        // depend on that state.
        boolean was = on("2");
        switchOf("Desk").performClick();
        waitFor(() -> on("2") != was);
        switchOf("Desk").performClick();
        waitFor(() -> on("2") == was);
        // a tap on a row's switch as a report binds the list again goes nowhere
        CheckBox gone = switchOf("Wall switch");
        app.getSerial().setDeviceState(app.getFbDevice(1), 0);
        waitFor(() -> !switchOf("Hall light").isChecked());
        gone.performClick();
        assertEquals(1, app.getFbDevice(4).getDeviceState());
    }

    @Test
    public void rowsOpenTheirControlScreensWhoseResultsUpdateOrRemoveTheRow() throws Exception {
        login("demo@example.com");
        Intent lamp = open("Desk lamp", TemperatureLightActivity.class);
        // Gateway lights pass uid and dtype (2 and 2 here), while the bridge light passes its
        // string lid "1" and dtype 1.
        assertEquals(2, lamp.getIntExtra("uid", -1));
        assertEquals(2, lamp.getIntExtra("dtype", -1));
        Intent ceiling = open("Ceiling", RGBLightControlActivity.class);
        assertEquals("1", ceiling.getStringExtra("lid"));
        assertEquals(1, ceiling.getIntExtra("dtype", -1));
        assertEquals(16, open("Front door", SensorActivity.class).getIntExtra("type", -1));
        Intent climate = open("Climate sensor", HTSensorActivity.class);
        assertEquals(10, climate.getIntExtra("uid", -1));
        // its new readings stay, in the row after back and on the screen opened again
        HTSensorActivity sensor = Robolectric.buildActivity(HTSensorActivity.class, climate).setup().get();
        // The readings are in hundredths: 2310 is shown as 23.1℃ and 5525 as 55.25%.
        app.getSerial().sense(10, 0x0402, 0, 2310);
        app.getSerial().sense(10, 0x0405, 0, 5525);
        waitFor(() -> ((TextView) sensor.findViewById(R.id.tv_humidity)).getText().toString().equals("55.25%"));
        sensor.onBackPressed();
        // The result from back carries the readings to the row, and a new sensor screen built from
        // the same intent shows them too.
        shadowOf(main).receiveResult(climate, shadowOf(sensor).getResultCode(), shadowOf(sensor).getResultIntent());
        assertEquals("23.1\u2103 / 55.25%", text(row("Climate sensor"), R.id.tv_state));
        HTSensorActivity again = Robolectric.buildActivity(HTSensorActivity.class, climate).setup().get();
        assertEquals("23.1\u2103", ((TextView) again.findViewById(R.id.tv_temperature)).getText().toString());
        // The scene switch screen gets its two scenes as a serializable list, and the speaker
        // screen gets the speaker's name.
        assertEquals(2, ((List<?>) open("Scene switch", SceneSwitchActivity.class).getSerializableExtra("scene")).size());
        assertEquals("客厅音箱", open("客厅音箱", MusicActivity.class).getStringExtra("name"));
        open(main.getString(R.string.mattress), MattressActivity.class);

        Intent wall = open("Wall switch", SwitchControlActivity.class);
        SwitchControlActivity screen = Robolectric.buildActivity(SwitchControlActivity.class, wall).setup().get();
        screen.findViewById(R.id.switch1).performClick();
        screen.onBackPressed();
        shadowOf(main).receiveResult(wall, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Switch 1 clicked on the control screen is handed back through its result, and the row's
        // switch shows it checked.
        assertTrue(switchOf("Wall switch").isChecked());

        Intent socket = open("Socket", SwitchControlActivity.class);
        SwitchControlActivity socketScreen = Robolectric.buildActivity(SwitchControlActivity.class, socket).setup().get();
        shadowOf(socketScreen).clickMenuItem(R.id.menu_device_delete);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting from the control screen ends it with result code 4. Delivered to the main
        // screen, this removes the row at once, and the gateway device goes later.
        assertEquals(4, shadowOf(socketScreen).getResultCode());
        shadowOf(main).receiveResult(socket, 4, shadowOf(socketScreen).getResultIntent());
        assertNull(row("Socket"));
        waitFor(() -> app.getFbDevice(5) == null);
    }

    @Test
    public void aDeviceIsRenamedAndDeletedFromItsRowByThoseAllowedTo() throws Exception {
        login("demo@example.com");
        rename("Socket", "Kitchen socket");
        // The gateway device takes the new name, and the row is found under it.
        waitFor(() -> "Kitchen socket".equals(app.getFbDevice(5).getDeviceName()));
        assertNotNull(row("Kitchen socket"));
        rename("Desk", "Desk left");
        // The bridge light is renamed and back again, so the later steps find it as "Desk".
        waitFor(() -> "Desk left".equals(app.getHueLight("2").getName()));
        rename("Desk left", "Desk");
        waitFor(() -> "Desk".equals(app.getHueLight("2").getName()));
        // a light deleted from the bridge elsewhere keeps its row until the list loads again; renamed, the row takes the name
        app.getBridge().deleteDevice(app.getHueLight("2"), null);
        waitFor(() -> app.getHueLight("2") == null);
        // The light is already gone from APP, yet the rename still changes the row's name.
        rename("Desk", "Desk right");
        assertNotNull(row("Desk right"));

        int userType = APP.userType;
        try {
            APP.userType = 3;
            // userType 3 may not rename and userType 2 may not delete. Each is refused with its
            // own toast, and gateway device 6 keeps its name.
            assertEquals(main.getString(R.string.save_fail_permission), toastAfter(() -> rename("Curtain", "Blind")));
            APP.userType = 2;
            assertEquals(main.getString(R.string.delete_fail_permission), toastAfter(() -> delete("Curtain")));
        } finally {
            APP.userType = userType;
        }
        assertEquals("Curtain", app.getFbDevice(6).getDeviceName());
        assertNotNull(app.getFbDevice(6));
        // A delete with the test's own user type removes both the gateway device and its row.
        delete("Kitchen socket");
        waitFor(() -> app.getFbDevice(5) == null && row("Kitchen socket") == null);
    }

    @Test
    public void newDevicesJoinTheGatewayOrTheBridgeFromTheHeaderAndAreListed() throws Exception {
        login("demo@example.com");
        list().getChildAt(0).performClick();
        // Item 0 of the header dialog joins devices to the gateway, and the intent passes gateway
        // 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent zigbee = shadowOf(main).getNextStartedActivity();
        assertEquals(0, zigbee.getIntExtra("gateway", -1));
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, zigbee).setup().get();
        RecyclerView found = add.findViewById(R.id.rv_device);
        // The search finds two devices, and the water sensor has a row with water_normal even
        // though the add screen was left with RESULT_CANCELED.
        waitFor(() -> found.getChildCount() == 2);
        assertEquals("Water sensor", text(found.getChildAt(0), R.id.tv_name));
        assertEquals("Bedside lamp", text(found.getChildAt(1), R.id.tv_name));
        add.onBackPressed();
        shadowOf(main).receiveResult(zigbee, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.water_normal), text(row("Water sensor"), R.id.tv_state));

        // the bridge finds the light near it; deleted from its row, the light is near it again
        list().getChildAt(0).performClick();
        // Item 1 searches near the bridge; deleting the "Porch" light afterwards removes light "7"
        // and its row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent bridge = shadowOf(main).getNextStartedActivity();
        AddDeviceActivity search = Robolectric.buildActivity(AddDeviceActivity.class, bridge).setup().get();
        waitFor(() -> ((RecyclerView) search.findViewById(R.id.rv_device)).getChildCount() > 0);
        search.onBackPressed();
        shadowOf(main).receiveResult(bridge, Activity.RESULT_CANCELED, null);
        delete("Porch");
        waitFor(() -> app.getHueLight("7") == null && row("Porch") == null);

        boolean fb = APP.fbGwConnect, hue = APP.hueGwConnect;
        // With neither the gateway nor the bridge connected, the header shows no_connect; both
        // flags are restored in finally.
        APP.fbGwConnect = false;
        APP.hueGwConnect = false;
        try {
            assertEquals(main.getString(R.string.no_connect), toastAfter(() -> list().getChildAt(0).performClick()));
        } finally {
            APP.fbGwConnect = fb;
            APP.hueGwConnect = hue;
        }
    }
}
