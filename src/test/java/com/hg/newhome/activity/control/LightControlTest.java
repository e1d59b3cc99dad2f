/*
 * Drives the light, switch and curtain screens under Robolectric against a connected ZigBee
 * gateway, and in some tests a bridge, checking both the device state the app object holds and the
 * extras each screen returns on back. The @Before method connects the gateway and registers a
 * receiver that stores every device-callback broadcast in reports, which reported() and the stream
 * filters later search. Tests open screens through open(), which builds the extras a starter
 * passes, then act through touch(), slide() and pick(). They poll with waitFor(), which also
 * drains the main looper so posted UI work runs between checks. hue() is only called after
 * connectBridge() has made the bridge available.
 */
package com.hg.newhome.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;
import com.philips.lighting.hue.sdk.wrapper.standin.BridgeDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The light, switch and curtain screens, opened with the extras the device, room and scene lists put. */
@RunWith(RobolectricTestRunner.class)
public class LightControlTest {

    /**
     * Copy-on-write, so reported() and the stream filter iterate a snapshot and never fail if a
     * broadcast is appended during the loop.
     */
    private final List<Intent> reports = new CopyOnWriteArrayList<>();
    private APP app;

    /** As after login: the home's ZigBee gateway is connected; its reports are kept. */
    @Before
    public void connect() throws Exception {
        // Reset first, so each test starts from BridgeDevice's reset state rather than whatever an
        // earlier test left on the bridge lights.
        BridgeDevice.reset();
        app = APP.getInstance();
        // Both flags are cleared so the waitFor below waits for this test's own connection, not a
        // flag left true by an earlier test.
        APP.fbGwConnect = false;
        APP.hueGwConnect = false;
        APP.userType = 1;
        // The gateway's id and credentials must be set before connectFbGateway is called below;
        // connectBridge later adds a second gateway of type 1 alongside this one.
        Gateway gw = app.addGateway(2, "00124B0001A2B3C4", null);
        gw.setGatewayId(1);
        gw.setFbUser("demo");
        gw.setFbPsw("888888");
        app.connectFbGateway();
        // Blocks until the connection flag is set, so the screens opened by the test find a
        // connected gateway.
        waitFor(() -> APP.fbGwConnect);
        // Registered only after connecting, so reports holds the broadcasts sent from this point
        // on; the list is a field, so each test starts with an empty one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.feibi.devicecallback"));
    }

    /**
     * Adds the bridge gateway with id 2 and waits until app.getBridge() is non-null; every test
     * that reads hue() calls this first.
     */
    private void connectBridge() throws Exception {
        app.addGateway(1, "001788FFFE123456", null).setGatewayId(2);
        app.connectBridge();
        waitFor(() -> app.getBridge() != null);
    }

    /**
     * Checks up to 100 times, 50 ms apart, so a condition still false after about 5 s fails with
     * "timed out" on the check where i reaches 100. Idling the main looper each round runs
     * callbacks that background replies posted, which the screens need before their state changes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * True if any stored broadcast has exter_uid equal to uid and carries key with the given
     * value, e.g. reported(2, "exter_level", 102). The hasExtra test keeps a wanted value of -1
     * from matching a broadcast that simply lacks the key.
     */
    private boolean reported(int uid, String key, int value) {
        for (Intent r : reports) {
            if (r.getIntExtra("exter_uid", -1) == uid && r.hasExtra(key) && r.getIntExtra(key, -1) == value) {
                return true;
            }
        }
        return false;
    }

    private LightState hue(String lid) {
        return app.getHueLight(lid).getLightState();
    }

    /** Opens a screen with a starter's extras: pos, name and the rest in pairs. */
    private static <T extends Activity> T open(Class<T> screen, int pos, String name, Object... extras) {
        Intent intent = new Intent(APP.getInstance(), screen).putExtra("pos", pos).putExtra("name", name);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Touches the view at x, y: down and up. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the brightness bar of screen to percent. */
    private static void slide(Activity screen, int percent) {
        View bar = screen.findViewById(R.id.seek_bright);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + track * percent / 100f, bar.getHeight() / 2f);
    }

    /** Picks hue (degrees) and saturation (0 to 1) on the colour wheel of screen. */
    private static void pick(Activity screen, double hue, double sat) {
        View wheel = screen.findViewById(R.id.color_picker);
        float r = wheel.getWidth() / 2f;
        touch(wheel, r + (float) (Math.cos(Math.toRadians(hue)) * sat * r), r + (float) (Math.sin(Math.toRadians(hue)) * sat * r));
    }

    /**
     * Idles before pressing back so pending posts have updated the screen's state, then checks the
     * result code and returns the result intent.
     */
    private static Intent back(Activity screen, int code) {
        ShadowLooper.idleMainLooper();
        screen.onBackPressed();
        assertEquals(code, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void aSwitchAndABridgeLightGoOnAndOffAndTheResultCarriesTheirState() throws Exception {
        // a socket that is on, opened and left: its state comes back unchanged
        Activity socket = open(SwitchControlActivity.class, 4, "Socket", "type", 12, "uid", 5, "dtype", 2, "switch", true);
        // The socket opened with "switch" true and left at once must hand back sw 1 with result
        // code 3.
        assertEquals(1, back(socket, 3).getIntExtra("sw", -1));

        SwitchControlActivity screen = open(SwitchControlActivity.class, 3, "Wall switch", "type", 9, "uid", 4, "dtype", 2, "switch", false);
        CheckBox box = screen.findViewById(R.id.switch1);
        // Three clicks toggle on, off and on; each wait confirms the gateway applied the change
        // before the next click.
        box.performClick();
        waitFor(() -> app.getFbDevice(4).getDeviceState() == 1);
        box.performClick();
        waitFor(() -> app.getFbDevice(4).getDeviceState() == 0);
        box.performClick();
        // the screen has had the gateway's three reports, the last one on
        waitFor(() -> reports.stream().filter(r -> r.getIntExtra("exter_uid", -1) == 4 && r.hasExtra("exter_state")).count() == 3);
        Intent result = back(screen, 3);
        assertEquals(3, result.getIntExtra("pos", -1));
        assertEquals(1, result.getIntExtra("sw", -1));
        // devid comes back as a short extra, so it is read with getShortExtra; mod true marks that
        // the state was changed on this screen.
        assertEquals(0x0002, result.getShortExtra("devid", (short) 0));
        assertTrue(result.getBooleanExtra("mod", false));

        connectBridge();
        // The current on state is read rather than assumed, so the toggle and the restoring click
        // at the end work from either state.
        boolean wasOn = hue("2").isOn();
        SwitchControlActivity light = open(SwitchControlActivity.class, 0, "Desk", "type", 6, "lid", "2", "dtype", 1, "switch", wasOn);
        box = light.findViewById(R.id.switch1);
        box.performClick();
        waitFor(() -> hue("2").isOn() != wasOn);
        result = back(light, 3);
        assertEquals("2", result.getStringExtra("lid"));
        // After one toggle the result's sw is the opposite of the starting state: 0 if the light
        // was on, 1 if it was off.
        assertEquals(wasOn ? 0 : 1, result.getIntExtra("sw", -1));
        box.performClick();
        waitFor(() -> hue("2").isOn() == wasOn);
    }

    @Test
    public void aColourTemperatureLightTakesItsTemperatureAndBrightnessAndShowsWhatItReports() throws Exception {
        TemperatureLightActivity screen = open(TemperatureLightActivity.class, 1, "Desk lamp", "uid", 2, "dtype", 2, "switch", false);
        View picker = screen.findViewById(R.id.ct_picker);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        touch(picker, width / 4f, 10);
        // Integer order matters: with a 480 px screen, 480 / 4 = 120, 120 * 3800 / 480 = 950, and
        // 950 + 2700 gives 3650, the temperature the touch at a quarter of the width must send.
        int ct = width / 4 * 3800 / width + 2700;
        waitFor(() -> reported(2, "exter_ct", ct));
        slide(screen, 40);
        // 40 percent of the bar is reported as level 102, 40 percent of 255.
        waitFor(() -> reported(2, "exter_level", 102));
        Intent result = back(screen, 3);
        assertEquals(ct, result.getIntExtra("ct", -1));
        assertEquals(102, result.getIntExtra("bri", -1));

        // changed elsewhere, the lamp reports its new state and the screen takes it
        DeviceInfo lamp = app.getFbDevice(2);
        app.getSerial().SetColorTemperature(lamp, 5000, (short) 0);
        app.getSerial().setDeviceLevel(lamp, (byte) 255, (short) 0);
        waitFor(() -> reported(2, "exter_ct", 5000) && reported(2, "exter_level", 255));
        // After the lamp reports level 255, the screen moves its bar to 100.
        assertEquals(100, ((IndicatorSeekBar) screen.findViewById(R.id.seek_bright)).getProgressFloat(), 0);
        result = back(screen, 3);
        assertEquals(5000, result.getIntExtra("ct", -1));
        assertEquals(255, result.getIntExtra("bri", -1));

        connectBridge();
        LightState before = hue("1");
        TemperatureLightActivity light = open(TemperatureLightActivity.class, 2, "Ceiling", "lid", "1", "dtype", 1, "switch", true);
        touch(light.findViewById(R.id.ct_picker), width / 4f, 10);
        // The bridge stores colour temperature as 1000000 divided by the kelvin value; for 3650
        // that is 273 after integer division.
        waitFor(() -> hue("1").getCT() != null && hue("1").getCT() == 1000000 / ct);
        slide(light, 40);
        // Bridge brightness runs from 1: 253 * 40 / 100 = 101, plus 1 gives 102.
        waitFor(() -> hue("1").getBrightness() == 253 * 40 / 100 + 1);
        assertEquals("1", back(light, 3).getStringExtra("lid"));
        // Writes back the state read before the screen opened and waits until the brightness
        // matches it again.
        app.getHueLight("1").updateState(before);
        waitFor(() -> hue("1").getBrightness().equals(before.getBrightness()));
    }

    @Test
    public void dimmingAndColouringReachTheDeviceButInSceneEditOnlyTheResult() throws Exception {
        Activity dimmable = open(DimmableLightActivity.class, 0, "Hall light", "uid", 1, "dtype", 2, "switch", true);
        slide(dimmable, 40);
        // The device object holds brightness as a percentage, so the 40 percent slide reads back
        // as 40 while the result's bri is 102.
        waitFor(() -> Math.round(app.getFbDevice(1).getBrightness()) == 40);
        assertEquals(102, back(dimmable, 3).getIntExtra("bri", -1));

        Activity colour = open(RGBLightControlActivity.class, 2, "Colour bulb", "id", 7, "uid", 3, "dtype", 2, "switch", false);
        pick(colour, 90, 0.5);
        // Picking hue 90 at half saturation sends the bulb values 63 and 127, which the result
        // returns as hue and sat.
        waitFor(() -> reported(3, "data", 63) && reported(3, "data", 127));
        Intent result = back(colour, 3);
        assertEquals(63, result.getIntExtra("hue", -1));
        assertEquals(127, result.getIntExtra("sat", -1));

        // scene edit: the scene's stored state comes in and the chosen one goes back, the bulb stays off
        reports.clear();
        Activity scene = open(RGBLightControlActivity.class, 5, "Colour bulb", "uid", 3, "edit", true, "switch", false,
                "bright", 200, "hue", 10, "sat", 20, "dtype", 2);
        ((CheckBox) scene.findViewById(R.id.btn_switch)).performClick();
        pick(scene, 180, 1.1);
        slide(scene, 20);
        // A fixed pause, because this checks that nothing arrives and there is no event to wait
        // for.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(reports.isEmpty());
        assertEquals(0, app.getFbDevice(3).getDeviceState());
        // The result carries the choices made on screen: switched on, hue 127, saturation 254 from
        // the pick beyond the rim, and brightness 51, which is 20 percent of 255.
        result = back(scene, 3);
        assertEquals(1, result.getIntExtra("sw", -1));
        assertEquals(127, result.getIntExtra("hue", -1));
        assertEquals(254, result.getIntExtra("sat", -1));
        assertEquals(51, result.getIntExtra("bri", -1));
    }

    @Test
    public void aCurtainOpensStopsAndClosesAndAReversedOneTheOtherWay() throws Exception {
        // from the device list: "type", no "dtype"
        Activity curtain = open(CurtainControlActivity.class, 5, "Curtain", "uid", 6, "switch", false, "type", 11);
        // Each pair is a button id and the device state its click must produce: open 1, stop 2,
        // close 0.
        int[][] presses = {{R.id.btn_open, 1}, {R.id.btn_stop, 2}, {R.id.btn_close, 0}, {R.id.btn_open, 1}};
        for (int[] press : presses) {
            curtain.findViewById(press[0]).performClick();
            waitFor(() -> app.getFbDevice(6).getDeviceState() == press[1]);
        }
        assertEquals(1, back(curtain, 3).getIntExtra("sw", -1));

        // from a room: "dtype"; this curtain runs reversed
        app.curtainMap.put(6, 1);
        Activity reversed = open(CurtainControlActivity.class, 0, "Curtain", "uid", 6, "dtype", 2, "switch", true);
        reversed.findViewById(R.id.btn_open).performClick();
        waitFor(() -> app.getFbDevice(6).getDeviceState() == 0);
        reversed.findViewById(R.id.btn_stop).performClick();
        waitFor(() -> app.getFbDevice(6).getDeviceState() == 2);
        assertEquals(0, back(reversed, 3).getIntExtra("sw", -1));
        // The reversed mapping is checked again after back, on the same screen object.
        reversed.findViewById(R.id.btn_close).performClick();
        waitFor(() -> app.getFbDevice(6).getDeviceState() == 1);
    }

    @Test
    public void renameAndDeleteFromTheMenuAndWithoutPermissionTheSwitchReverts() throws Exception {
        DimmableLightActivity screen = open(DimmableLightActivity.class, 0, "Hall light", "uid", 1, "dtype", 2, "switch", true);
        shadowOf(screen).clickMenuItem(R.id.menu_device_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Porch light");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Porch light".equals(app.getFbDevice(1).getDeviceName()));
        // The new name reaches the gateway and also comes back in the result under "name".
        assertEquals("Porch light", back(screen, 3).getStringExtra("name"));

        TemperatureLightActivity lamp = open(TemperatureLightActivity.class, 1, "Desk lamp", "uid", 2, "dtype", 2, "switch", false);
        shadowOf(lamp).clickMenuItem(R.id.menu_device_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getFbDevice(2) == null);
        assertTrue(lamp.isFinishing());
        // Deleting finishes the screen with result code 4, carrying the row's pos and the device's
        // uid.
        assertEquals(4, shadowOf(lamp).getResultCode());
        assertEquals(1, shadowOf(lamp).getResultIntent().getIntExtra("pos", -1));
        assertEquals(2, shadowOf(lamp).getResultIntent().getIntExtra("uid", -1));

        // With fbGwid set to -1, the bulb's switch shows the no_permission toast, unticks itself,
        // and the bulb stays off.
        APP.fbGwid = -1;
        DeviceInfo bulb = app.getFbDevice(3);
        Activity colour = open(RGBLightControlActivity.class, 2, "Colour bulb", "uid", 3, "dtype", 2, "switch", false);
        CheckBox box = colour.findViewById(R.id.btn_switch);
        box.performClick();
        assertEquals(colour.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !box.isChecked());
        assertEquals(0, bulb.getDeviceState());
        Activity curtain = open(CurtainControlActivity.class, 5, "Curtain", "uid", 6, "dtype", 2, "switch", false);
        curtain.findViewById(R.id.btn_open).performClick();
        // A fixed pause, since the curtain is expected not to move and there is no change to wait
        // for.
        Thread.sleep(200);
        assertEquals(0, app.getFbDevice(6).getDeviceState());
    }
}
