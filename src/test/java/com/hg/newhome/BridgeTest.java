/*
 * Drives the app's lighting-bridge code through the `APP` singleton against a `BridgeDevice` that
 * `login` resets before every test. `login` registers the home's bridge gateway, opens
 * `MainActivity` and waits until the app holds a connected bridge. The tests then change lights,
 * groups, scenes and devices through the SDK classes the app uses. The bridge reports back through
 * `Answer`, which blocks until its callback fires, or the test polls with `waitFor`, which idles
 * the main looper between checks.
 */
package com.hg.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.hg.newhome.activity.MainActivity;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightSource;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.MultiSourceLuminaire;
import com.philips.lighting.hue.sdk.wrapper.standin.BridgeDevice;
import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The lighting bridge as the app drives it, against the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The only field this state sets is on = false; it is passed both to a group and to a deleted
     * light.
     */
    private static final LightState OFF = new LightState().setOn(false);

    private APP app;

    /** The bridge's answer, as the app's callbacks get it. */
    private static class Answer extends BridgeResponseCallback {
        /**
         * With a count of 1, the latch lets `get` return after the first callback. A later
         * callback overwrites `code` without blocking.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private ReturnCode code;

        @Override
        public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> responses, List<HueError> errors) {
            code = returnCode;
            done.countDown();
        }

        ReturnCode get() throws InterruptedException {
            // Waits at most 5 s and fails with "no answer" instead of hanging when the bridge
            // never calls back.
            assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            return code;
        }
    }

    /**
     * Checks up to 100 times with 50 ms between checks, about 5 s in all. Each round idles the
     * main looper so that callbacks posted there by background work can run and change what `done`
     * reads.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Reads the state the app holds for light `lid`; a light the app doesn't know makes this throw
     * a NullPointerException.
     */
    private LightState state(String lid) {
        return app.getHueLight(lid).getLightState();
    }

    /** As after login: the home's gateways are loaded, then the main screen opens and connects. */
    @Before
    public void login() throws Exception {
        // Resetting the device first gives every test the same lights, groups and scenes, whatever
        // earlier tests changed.
        BridgeDevice.reset();
        app = APP.getInstance();
        // The flag is static and outlives a single test, so it is cleared here; otherwise the main
        // screen could treat the bridge as already connected.
        APP.hueGwConnect = false;
        // The gateway id 2 set here is the value `mainScreenConnectsToTheHomesBridge` expects back
        // in `APP.hueGwId`.
        app.addGateway(1, "001788FFFE123456", null).setGatewayId(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A non-null bridge marks the end of the connection the main screen started.
        waitFor(() -> app.getBridge() != null);
    }

    @Test
    public void mainScreenConnectsToTheHomesBridge() {
        assertEquals(2, APP.hueGwId);
        LightPoint ceiling = app.getHueLight("1");
        assertEquals("Ceiling", ceiling.getName());
        assertEquals(LightType.COLOR, ceiling.getLightType());
        assertTrue(ceiling.getLightState().isReachable());
    }

    @Test
    public void discoveryFindsTheBridgeOnLoopbackAndAnswersOnTheMainThread() throws Exception {
        List<BridgeDiscoveryResult> found = new ArrayList<>();
        ReturnCode[] codes = new ReturnCode[2];
        BridgeDiscovery discovery = new BridgeDiscovery();
        discovery.search(new BridgeDiscoveryCallback() {
            @Override
            public void onFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode) {
                // The result callback must run on the main thread even though the search works in
                // the background.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                found.addAll(bridges);
                codes[0] = returnCode;
            }
        });
        // a second search while one runs is turned away at once
        discovery.search(BridgeDiscovery.BridgeDiscoveryOption.IPSCAN.flag, new BridgeDiscoveryCallback() {
            @Override
            public void onFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode) {
                codes[1] = returnCode;
            }
        });
        // The refusal arrives synchronously: the looper has not been idled yet, so BUSY must be
        // set before `search` returns.
        assertEquals(ReturnCode.BUSY, codes[1]);
        waitFor(() -> codes[0] != null);
        assertEquals(ReturnCode.SUCCESS, codes[0]);
        // The single result found is compared by value: IP address and bridge id.
        assertEquals(List.of(new BridgeDiscoveryResult("127.0.0.1", "001788FFFE123456")), found);
    }

    @Test
    public void colouringALight() throws Exception {
        // a colour picked as sRGB red, in a state that leaves on unset
        LightState red = new LightState().setXYBWithColor(new HueColor(new HueColor.RGB(255, 0, 0), null, null));
        // The xy point is computed on the client as soon as the colour is set, before anything is
        // sent.
        assertEquals(0.64, red.getColor().getXY().x, 0.001);
        Answer answer = new Answer();
        app.getHueLight("1").updateState(red, BridgeConnectionType.LOCAL, answer);
        assertEquals(ReturnCode.SUCCESS, answer.get());
        // The bridge's stored xy, read back from the app's light, matches the red the client
        // computed: about 0.64 and 0.33.
        assertEquals(0.64, state("1").getXY().getValue1(), 0.001);
        assertEquals(0.33, state("1").getXY().getValue2(), 0.001);
        assertEquals(54, (int) state("1").getBrightness());
        // warm white, 366 mired (2732 K), lies on the black-body curve
        HueColor warm = new LightState().setCT(366).getColor();
        assertEquals(0.457, warm.getXY().x, 0.001);
        assertEquals(0.410, warm.getXY().y, 0.001);
    }

    @Test
    public void groupsTakeAStateAndGroupZeroIsEveryLight() throws Exception {
        // No callback is passed here, so the test polls the cached states of lights 1 and 2 until
        // both are off.
        app.getHueGroup("1").apply(OFF);
        waitFor(() -> !state("1").isOn() && !state("2").isOn());
        Answer answer = new Answer();
        // Group "0", taken from the bridge state, reaches every light, including lights that are
        // not in group 1.
        app.getBridge().getBridgeState().getGroup("0").apply(new LightState().setBrightness(128), answer);
        assertEquals(ReturnCode.SUCCESS, answer.get());
        for (LightPoint light : app.getHueLights()) {
            // The light's name is the failure message, so a failing run names the light that
            // missed the brightness.
            assertEquals(light.getName(), 128, (int) light.getLightState().getBrightness());
        }
    }

    @Test
    public void recallingAScene() throws Exception {
        Answer answer = new Answer();
        app.getHueScene("relax01").recall(BridgeConnectionType.LOCAL, answer);
        assertEquals(ReturnCode.SUCCESS, answer.get());
        // The scene sets light 1 to 447 mired and switches light 2 on at brightness 144.
        assertEquals(447, (int) state("1").getCT());
        assertEquals(144, (int) state("2").getBrightness());
        assertTrue(state("2").isOn());
    }

    @Test
    public void renamingAndDeletingALightThenTheBridgeNoLongerKnowsIt() throws Exception {
        LightPoint hall = app.getHueLight("3");
        // The configuration is read from the light, changed and sent back, and the app's cached
        // name follows once the callback reports success.
        LightConfiguration config = hall.getLightConfiguration();
        config.setName("Porch");
        Answer renamed = new Answer();
        hall.updateConfiguration(config, BridgeConnectionType.LOCAL, renamed);
        assertEquals(ReturnCode.SUCCESS, renamed.get());
        assertEquals("Porch", app.getHueLight("3").getName());

        Answer deleted = new Answer();
        app.getBridge().deleteDevice(hall, deleted);
        assertEquals(ReturnCode.SUCCESS, deleted.get());
        // After the delete, the app no longer returns a light for id "3".
        assertNull(app.getHueLight("3"));
        Answer again = new Answer();
        // Deleting the same light again is answered with NOT_FOUND rather than a second success.
        app.getBridge().deleteDevice(hall, again);
        assertEquals(ReturnCode.NOT_FOUND, again.get());
        Answer switched = new Answer();
        // The `LightPoint` object kept from before the delete can still send updates, but the
        // bridge answers NOT_FOUND.
        hall.updateState(OFF, BridgeConnectionType.LOCAL, switched);
        assertEquals(ReturnCode.NOT_FOUND, switched.get());
    }

    @Test
    public void compoundLightsPassAStateToTheirPoints() throws Exception {
        // Light "10" is a compound light source holding two points; a state sent to it must reach
        // each point.
        LightSource strip = (LightSource) app.getHueLight("10");
        assertEquals(2, strip.getLights().size());
        // the core sets no update mode: the null default holds
        Answer answer = new Answer();
        strip.updateState(new LightState().setOn(true).setBrightness(77), BridgeConnectionType.LOCAL, answer);
        assertEquals(ReturnCode.SUCCESS, answer.get());
        for (LightPoint point : strip.getLights()) {
            assertEquals(77, (int) point.getLightState().getBrightness());
        }
        MultiSourceLuminaire lamp = (MultiSourceLuminaire) app.getHueLight("12");
        Answer lampAnswer = new Answer();
        lamp.updateState(new LightState().setBrightness(66), BridgeConnectionType.LOCAL, lampAnswer);
        assertEquals(ReturnCode.SUCCESS, lampAnswer.get());
        // For a multi-source luminaire, the check is the luminaire's own state, not its points'
        // states.
        assertEquals(66, (int) lamp.getLightState().getBrightness());
    }
}
