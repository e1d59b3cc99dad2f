/*
 * Checks how the app logs in and connects the home's ZigBee gateway, and what `APP` then holds of
 * it. The cloud server is started once for the class. The static `fbGwConnect` flag is cleared
 * before each test, so `waitFor(() -> APP.fbGwConnect)` waits for a new connection. `login` fills
 * in the login screen, opens the main screen with the intent the login screen starts, and waits
 * until that screen has connected the gateway. The tests read devices, groups, scenes and curtains
 * through `APP` and `Utils`.
 */
package com.hg.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.activity.LoginActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.database.DeviceDB;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.util.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** The ZigBee gateway as the app reaches it: APP's connection to it and what it holds of the gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    private APP app;

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    @Before
    public void disconnected() {
        // `fbGwConnect` is static and survives from one test to the next; without this reset, a
        // connection from an earlier test would end the waits at once.
        APP.fbGwConnect = false;
    }

    /**
     * Polls up to 100 times, 50 ms apart, about 5 s, and idles the main looper each round so that
     * posted callbacks run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs in to the demo account and opens the main screen, which connects the home's gateway. */
    private void login() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] main = new Intent[1];
        // The lambda stores the intent in the array because a captured local must be effectively
        // final; `getNextStartedActivity` also consumes the intent, so it is read only once.
        waitFor(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        waitFor(() -> APP.fbGwConnect);
        app = APP.getInstance();
    }

    @Test
    public void afterLoginTheGatewayIsConnectedWithItsDevicesGroupsScenesAndCurtains() throws Exception {
        // The curtain row is written before login so that the app's curtain map is filled from the
        // database; inserting (id, 6, 1) makes `curtainMap.get(6)` return 1.
        DeviceDB curtains = new DeviceDB(RuntimeEnvironment.getApplication());
        curtains.insert("00124B0001A2B3C4", 6, 1);
        curtains.close();
        login();
        assertEquals("demo", APP.fbGwUser);
        assertEquals("888888", APP.fbGwPsw);
        assertEquals(1, APP.fbGwid);
        assertEquals(15, app.getFbDevices().size());
        DeviceInfo lamp = app.getFbDevice(2);
        assertEquals("Desk lamp", lamp.getDeviceName());
        assertEquals(DeviceType.TEMPERATURE_LIGHT, Utils.getFebitType(lamp));
        // The gateway reports brightness on a 0–255 scale, and the app stores it as a percentage:
        // 128 × 100 / 255 ≈ 50.2.
        assertEquals(128 * 100f / 255, lamp.getBrightness(), 0.01);
        assertEquals(DeviceType.DOOR_SENSOR, Utils.getFebitType(app.getFbDevice(7)));
        assertEquals(0, app.getFbDevice(7).hasSwitchable);
        assertTrue(Utils.isSensorDoorlock(app.getFbDevice(12).getDeviceId()));
        assertFalse(Utils.isSensorDoorlock(lamp.getDeviceId()));
        assertEquals(R.drawable.kind_light, Utils.getDeviceIcon(Utils.getFebitType(lamp)));
        // Unknown device and group ids give null, not an exception.
        assertNull(app.getFbDevice(99));
        assertEquals(2, app.getFbGroupByGid(2).getGroupId());
        assertNull(app.getFbGroupByGid(9));
        assertEquals("Away", app.getFbScene(2).getSenceName());
        assertEquals(1, (int) app.curtainMap.get(6));
    }

    @Test
    public void theFirstType2GatewayThatAcceptsItsPasswordIsConnected() throws Exception {
        app = APP.getInstance();
        // Gateways are added in this order: a type 2 with a wrong password, a type 1 with no
        // password, and a type 2 with the right password but no gateway id.
        Gateway wrong = app.addGateway(2, "00124B0001A2B3C4", null);
        wrong.setGatewayId(1);
        wrong.setFbUser("demo");
        wrong.setFbPsw("000000");
        app.addGateway(1, "001788FFFE123456", null).setFbUser("demo");
        Gateway unregistered = app.addGateway(2, "00124B0001A2B3C4", null);
        unregistered.setFbUser("demo");
        unregistered.setFbPsw("888888");
        // Before `connectFbGateway` runs, the app holds no ZigBee devices.
        assertTrue(app.getFbDevices().isEmpty());
        app.connectFbGateway();
        waitFor(() -> APP.fbGwConnect);
        // -1 shows that the third gateway, the one whose id was never set, is the one that
        // connected, after the wrong password was refused.
        assertEquals(-1, APP.fbGwid);
        assertEquals(15, app.getFbDevices().size());
    }
}
