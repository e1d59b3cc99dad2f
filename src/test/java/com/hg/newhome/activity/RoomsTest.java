/*
 * Robolectric tests of the main screen's rooms page, the room screen its rows open and the
 * add-room screen, all against a local cloud server. Every test logs in through login(), which
 * waits for a gateway of type 1 and one of type 2 to connect, records the bridge's light ids and
 * collects the gateway's broadcast reports. Screens are started from the intents the main screen
 * records, and their results are handed back by result() so the rooms page reloads. Checks read
 * device state through APP, turning sliders into 0-255 levels, and the cloud is reset after each
 * test.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static com.hg.newhome.activity.control.LightControlTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.CloudServer;

/** The rooms page of the main screen, the room screen it opens and the add-room screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Set by login(); each test must call login() before any helper that reads it.
     */
    private MainActivity main;
    private APP app;
    /**
     * Filled at login with each bridge light's state keyed by id; the checks use its keys as the
     * full set of bridge lights.
     */
    private final Map<String, LightState> bridgeWas = new HashMap<>();
    /**
     * Copy-on-write, so the waits can stream it while the receiver keeps adding reports.
     */
    private final List<Intent> reports = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /** Logs in and opens the main screen, both gateways connected; the gateway's reports are kept. */
    private void login() throws Exception {
        main = AboutPageTest.loginToMain("demo@example.com").get();
        app = APP.getInstance();
        // Both a type-1 and a type-2 gateway must be connected before the bridge lights are read
        // and any row is used.
        waitFor(() -> connected(1) && connected(2));
        for (LightPoint light : app.getHueLights()) {
            bridgeWas.put(light.getIdentifier(), light.getLightState());
        }
        // Every broadcast with this action is kept, so tests can look for the report a change
        // should cause.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.feibi.devicecallback"));
    }

    private boolean connected(int type) {
        // True if any gateway of this type is connected; false if none is or no gateway exists.
        for (Gateway gw : APP.getInstance().getGateways()) {
            if (gw.getType() == type && gw.getConnectState()) {
                return true;
            }
        }
        return false;
    }

    /** The cloud as it was. */
    @After
    public void restore() throws Exception {
        // Runs after every test, so cloud changes such as added rooms don't carry into the next
        // test.
        CloudServer.reset();
    }

    /** Shows the rooms page, which loads the rooms again. */
    private ViewGroup roomsPage() {
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Lets the main looper run the posted reload before the page is read.
        ShadowLooper.idleMainLooper();
        return shown();
    }

    private ViewGroup shown() {
        // The view pager's first child is the page that is showing, whose children are the room
        // rows.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
    }

    /** Clicks (or long-presses) the view and starts the screen it opens. */
    private <T extends Activity> T open(View view, boolean longPress, Class<T> screen) {
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // Only the intent of the screen the click asked for is recorded; the check fails early if
        // another screen was requested.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from that intent, so the screen gets its extras just as in the app.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Backs out of a screen, or takes its result once it finished, and hands it to the main screen. */
    private void result(Activity screen) {
        if (!screen.isFinishing()) {
            // A screen that already finished has set its result; otherwise back press is what ends
            // it.
            screen.onBackPressed();
        }
        // The screen's own intent goes with the result so the main screen can match it to its
        // request.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static CheckBox box(View view, int id) {
        return view.findViewById(id);
    }

    /** Drags the seek bar to about percent; the gateway's level (0-255) it then shows. */
    private static int slide(View bar, int percent) {
        // Lets pending main-thread work run before the bar's size is read.
        ShadowLooper.idleMainLooper();
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Touches at left padding plus that share of the track, e.g. a 500-pixel track with 20
        // padding and 40 gives x = 220.
        touch(bar, bar.getPaddingLeft() + track * percent / 100f, bar.getHeight() / 2f);
        // Progress is a percent, so 40 gives 40 * 255 / 100 = 102.
        return (int) (((IndicatorSeekBar) bar).getProgressFloat() * 255 / 100);
    }

    private LightState hue(String lid) {
        return app.getHueLight(lid).getLightState();
    }

    private boolean fbOn(int... uids) {
        for (int uid : uids) {
            // A device state of 0 counts as off; with no uids given the method returns true.
            if (app.getFbDevice(uid).getDeviceState() == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean fbLevel(int level, int... uids) {
        for (int uid : uids) {
            // The device's brightness is scaled from percent to 0-255 and rounded before comparing
            // with the level.
            if (Math.round(app.getFbDevice(uid).getBrightness() * 255 / 100) != level) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theRoomsPageListsRoomsAndSwitchesAndDimsThemOnTheGatewayAndBridge() throws Exception {
        login();
        ViewGroup page = roomsPage();
        // One add-room row, the all-devices row, then four rooms from the gateway and the bridge,
        // which can share a name.
        assertEquals(6, page.getChildCount());
        assertEquals("Add room", text(page.getChildAt(0), R.id.tv_add));
        assertEquals("All devices", text(page.getChildAt(1), R.id.text_item));
        assertEquals("Living room", text(page.getChildAt(2), R.id.text_item));
        assertEquals("Study", text(page.getChildAt(3), R.id.text_item));
        assertEquals("Living room", text(page.getChildAt(4), R.id.text_item));
        assertEquals("Hall", text(page.getChildAt(5), R.id.text_item));

        // the gateway's living room: Hall light, Colour bulb, Socket, Curtain
        assertFalse(box(page.getChildAt(2), R.id.switch_item).isChecked());
        box(page.getChildAt(2), R.id.switch_item).performClick();
        // Switching the gateway's living room on has to turn on devices 1, 3, 5 and 6.
        waitFor(() -> fbOn(1, 3, 5, 6));
        int level = slide(page.getChildAt(2).findViewById(R.id.seek_item), 40);
        // Device 5 is left out of the level check, which only covers 1, 3 and 6.
        waitFor(() -> fbLevel(level, 1, 3, 6));
        // the bridge's living room: Ceiling and Desk
        box(page.getChildAt(4), R.id.switch_item).performClick();
        waitFor(() -> hue("1").isOn() && hue("2").isOn());
        slide(page.getChildAt(4).findViewById(R.id.seek_item), 40);
        // 40 percent becomes 102 on both of the bridge room's lights, the same value slide
        // computes.
        waitFor(() -> hue("1").getBrightness() == 102 && hue("2").getBrightness() == 102);
        ViewGroup lights = open(page.getChildAt(4), false, RoomActivity.class).findViewById(R.id.rv_device);
        assertEquals(2, lights.getChildCount());
        assertEquals("Desk", text(lights.getChildAt(1), R.id.tv_name));

        // without permission the study's switch goes back
        APP.fbGwid = -1;
        box(page.getChildAt(3), R.id.switch_item).performClick();
        assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // The switch has to fall back to unchecked, and devices 2 and 4 must stay off.
        waitFor(() -> !box(page.getChildAt(3), R.id.switch_item).isChecked());
        assertFalse(fbOn(2) || fbOn(4));
        // the bridge's lights still follow the switch and slider of all devices
        boolean all = !box(page.getChildAt(1), R.id.switch_item).isChecked();
        box(page.getChildAt(1), R.id.switch_item).performClick();
        waitFor(() -> bridgeWas.keySet().stream().allMatch(id -> hue(id).isOn() == all));
        // Maps the 0-255 level to 1-254: 20 percent gives 51, then 51 * 253 / 255 = 50, plus 1 =
        // 51.
        int bri = slide(page.getChildAt(1).findViewById(R.id.seek_item), 20) * 253 / 255 + 1;
        // A difference of 1 is allowed for rounding between the two scales.
        waitFor(() -> bridgeWas.keySet().stream().allMatch(id -> Math.abs(hue(id).getBrightness() - bri) <= 1));
        APP.fbGwid = 1;
    }

    @Test
    public void aRoomListsItsDevicesTakesColourBrightnessAndSwitchAndGivesItsStateBack() throws Exception {
        login();
        RoomActivity room = open(roomsPage().getChildAt(2), false, RoomActivity.class);
        assertEquals("Living room", text(room.getWindow().getDecorView(), R.id.tv_title));
        ViewGroup list = room.findViewById(R.id.rv_device);
        // The room screen loads its devices after start, so the wait is for all four rows.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Hall light", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("Online", text(list.getChildAt(0), R.id.tv_status));
        assertTrue(box(list.getChildAt(0), R.id.btn_switch).isChecked());
        assertFalse(box(list.getChildAt(1), R.id.btn_switch).isChecked());

        // colour: the colour bulb takes hue 121° (85) at full saturation
        View wheel = room.findViewById(R.id.color_picker);
        float r = wheel.getWidth() / 2f;
        // Touches the wheel's rim at 121 degrees from its centre; with y growing downward the
        // angle runs clockwise from the right.
        touch(wheel, r + (float) Math.cos(Math.toRadians(121)) * r, r + (float) Math.sin(Math.toRadians(121)) * r);
        // The expected report is for device 3 with clusid 0x0300, attrid 0 and data 85.
        waitFor(() -> reports.stream().anyMatch(i -> i.getIntExtra("exter_uid", -1) == 3 && i.getCharExtra("clusid", ' ') == 0x0300
                && i.getCharExtra("attrid", ' ') == 0 && i.getIntExtra("data", -1) == 85));
        // 60 percent gives a level of 153, which devices 1, 3 and 6 must reach.
        int level = slide(room.findViewById(R.id.seek_bright), 60);
        waitFor(() -> fbLevel(level, 1, 3, 6));
        room.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> fbOn(1, 3, 5, 6));

        // a device's own switch and slider
        box(list.getChildAt(0), R.id.btn_switch).performClick();
        // Turning device 1 off by its own switch must produce a report with state 0 for uid 1.
        waitFor(() -> reports.stream().anyMatch(i -> i.getIntExtra("exter_uid", -1) == 1 && i.getIntExtra("exter_state", -1) == 0));
        // Lets the switch's update run before the next slider is read and dragged.
        ShadowLooper.idleMainLooper();
        // 20 percent on device 3's own slider gives 51.
        int own = slide(list.getChildAt(1).findViewById(R.id.sk_brightness), 20);
        waitFor(() -> fbLevel(own, 3));

        // back: the rooms page shows the room's switch and brightness, now the mean of its devices'
        IndicatorSeekBar bright = room.findViewById(R.id.seek_bright);
        // Dimming one device lowers the room's bar below the 153 level, so the wait ends only
        // after that recomputed value shows.
        waitFor(() -> bright.getProgressFloat() < level * 100f / 255);
        float mean = bright.getProgressFloat();
        result(room);
        View row = shown().getChildAt(2);
        // The rooms page row must show exactly the room screen's final value, hence the zero
        // delta.
        assertEquals(mean, ((IndicatorSeekBar) row.findViewById(R.id.seek_item)).getProgressFloat(), 0);
        assertTrue(box(row, R.id.switch_item).isChecked());
    }

    @Test
    public void allDevicesAreSwitchedAndDimmedOnBothGateways() throws Exception {
        login();
        // the bridge's search adds the on/off bulb near it, a light without brightness
        Robolectric.buildActivity(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("gateway", 1)).setup();
        waitFor(() -> app.getHueLight("8") != null);
        RoomActivity all = open(roomsPage().getChildAt(1), false, RoomActivity.class);
        ViewGroup list = all.findViewById(R.id.rv_device);
        // The all-devices screen lists every bridge light plus the gateway's six devices.
        waitFor(() -> list.getChildCount() == app.getHueLights().size() + 6);
        all.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> fbOn(1, 2, 3, 4, 5, 6) && bridgeWas.keySet().stream().allMatch(id -> hue(id).isOn()));
        int level = slide(all.findViewById(R.id.seek_bright), 30);
        // 30 percent gives 76 on the gateway, then 76 * 253 / 255 = 75, plus 1 = 76 on the bridge.
        int bri = level * 253 / 255 + 1;
        // Devices 4 and 5 are left out of the level check.
        waitFor(() -> fbLevel(level, 1, 2, 3, 6) && bridgeWas.keySet().stream().allMatch(id -> Math.abs(hue(id).getBrightness() - bri) <= 1));
        result(all);
        View row = shown().getChildAt(1);
        assertTrue(box(row, R.id.switch_item).isChecked());
    }

    @Test
    public void aRoomIsAddedEditedAndDeletedOnTheGateway() throws Exception {
        login();
        AddRoomActivity add = open(roomsPage().getChildAt(0), false, AddRoomActivity.class);
        ((EditText) add.findViewById(R.id.edt_name)).setText("Bedroom");
        ((ViewGroup) add.findViewById(R.id.ll_pics)).getChildAt(1).performClick();
        ViewGroup devices = add.findViewById(R.id.rv_device);
        // Hall light and Desk lamp of the gateway; the bridge's Ceiling is refused then
        devices.getChildAt(0).performClick();
        devices.getChildAt(1).performClick();
        // Row 6 is a bridge light; once gateway devices are picked its box stays unchecked.
        devices.getChildAt(6).performClick();
        assertFalse(box(devices.getChildAt(6), R.id.btn_switch).isChecked());
        add.findViewById(R.id.btn_save).performClick();
        result(add);
        // The new room is gateway group 3 and holds devices 1 and 2 in that order.
        assertEquals(List.of(app.getFbDevice(1), app.getFbDevice(2)), app.getSerial().getGroupDevices((short) 3));
        ViewGroup page = roomsPage();
        // The new gateway room shows at row 4, ahead of the bridge's rooms.
        assertEquals("Bedroom", text(page.getChildAt(4), R.id.text_item));
        ImageView icon = page.getChildAt(4).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.bedroom, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // renamed, Desk lamp out and Socket in
        AddRoomActivity edit = open(page.getChildAt(4), true, AddRoomActivity.class);
        devices = edit.findViewById(R.id.rv_device);
        assertTrue(box(devices.getChildAt(1), R.id.btn_switch).isChecked());
        ((EditText) edit.findViewById(R.id.edt_name)).setText("Guest room");
        box(devices.getChildAt(1), R.id.btn_switch).performClick();
        // Unchecks the desk lamp and picks row 4; the click on row 6 is refused again.
        devices.getChildAt(4).performClick();
        devices.getChildAt(6).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        result(edit);
        // After editing, group 3 holds devices 1 and 5.
        assertEquals(List.of(app.getFbDevice(1), app.getFbDevice(5)), app.getSerial().getGroupDevices((short) 3));
        assertEquals("Guest room", text(roomsPage().getChildAt(4), R.id.text_item));

        AddRoomActivity delete = open(roomsPage().getChildAt(4), true, AddRoomActivity.class);
        delete.findViewById(R.id.btn_delete).performClick();
        result(delete);
        // Deleting removes group 3 and the page goes back to its six rows.
        assertEquals(null, app.getFbGroupByGid(3));
        assertEquals(6, roomsPage().getChildCount());

        // on the bridge: its first two lights, then deleted
        add = open(roomsPage().getChildAt(0), false, AddRoomActivity.class);
        ((EditText) add.findViewById(R.id.edt_name)).setText("Office");
        devices = add.findViewById(R.id.rv_device);
        // Rows 6 and 7 are the bridge's first two lights, so this room is made on the bridge.
        devices.getChildAt(6).performClick();
        devices.getChildAt(7).performClick();
        add.findViewById(R.id.btn_save).performClick();
        // The bridge answers in the background, so the screen has to finish before its result is
        // taken.
        waitFor(add::isFinishing);
        result(add);
        assertEquals("Office", app.getHueGroup("3").getName());
        // The bridge group keeps the light ids in the order of the app's bridge light list.
        assertEquals(List.of(app.getHueLights().get(0).getIdentifier(), app.getHueLights().get(1).getIdentifier()), app.getHueGroup("3").getLightIds());
        assertEquals("Office", text(shown().getChildAt(6), R.id.text_item));
        delete = open(shown().getChildAt(6), true, AddRoomActivity.class);
        delete.findViewById(R.id.btn_delete).performClick();
        // The delete also waits on the bridge before the result is handed back.
        waitFor(delete::isFinishing);
        result(delete);
        assertEquals(null, app.getHueGroup("3"));
        assertEquals(6, shown().getChildCount());
    }
}
