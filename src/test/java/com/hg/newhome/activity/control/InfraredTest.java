/*
 * Tests the IR blaster's screens under Robolectric, building each one from the intent its parent
 * started and handing results back by hand. Before each test, a login runs through LoginActivity
 * and MainActivity until the gateway connects. A receiver on the device-callback broadcast
 * collects the blaster's answers (action 23 from uid 14) as raw bytes, and attribute reports
 * (action 13) as text. Presses are checked by taking answers in arrival order through answer, and
 * reports by removing the expected line. open and the learning test drop earlier answers, so that
 * answer sees only the press under test.
 */
package com.hg.newhome.activity.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.LoginActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.util.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** The IR blaster (uid 14) and its remotes' screens, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class InfraredTest {

    /**
     * Raw answer payloads in arrival order; answer() takes them from the front.
     */
    private final List<byte[]> answers = new ArrayList<>();
    /**
     * Each report is stored as cluster:attribute=value, for example 0201:0011=2650.
     */
    private final List<String> reports = new ArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /** Logs in and opens the main screen, which connects the gateway; collects the blaster's answers. */
    @Before
    public void login() throws Exception {
        // The flag is cleared first so that the wait at the end sees this login's connection and
        // not an earlier one.
        APP.fbGwConnect = false;
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("action", -1) == 23 && intent.getIntExtra("exter_uid", -1) == 14) {
                    answers.add(intent.getByteArrayExtra("data"));
                } else if (intent.getIntExtra("action", -1) == 13) {
                    // Cluster and attribute arrive as chars and are printed as four hex digits, so
                    // cluster 0x0201, attribute 0x001c and value 5 give 0201:001c=5.
                    reports.add(String.format("%04x:%04x=%d", (int) intent.getCharExtra("clusid", (char) 0),
                            (int) intent.getCharExtra("attrid", (char) 0), intent.getIntExtra("data", -1)));
                }
            }
        }, new IntentFilter("com.feibi.devicecallback"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // MainActivity is built from the intent the login screen started; opening it connects the
        // gateway.
        Robolectric.buildActivity(MainActivity.class, startedBy(login).intent).setup();
        waitFor(() -> APP.fbGwConnect);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all. Each round idles the main looper
     * so that posted UI work and callbacks run. It fails with timed out while the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Takes the next started request rather than peeking at it, waiting until one has been
     * recorded.
     */
    private static ShadowActivity.IntentForResult startedBy(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /**
     * Unlike the ScenesTest helper, this one waits for the toast, so a toast shown after an
     * asynchronous reply is also caught.
     */
    private static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The blaster's next answer to command cmd: {kind, key, 0 done / 1 failed}. */
    private int[] answer(int cmd) throws InterruptedException {
        waitFor(() -> !answers.isEmpty());
        byte[] d = answers.remove(0);
        assertEquals((byte) cmd, d[10]);
        return new int[]{d[12], (d[13] & 0xFF) | d[14] << 8, d[15]};
    }

    /** Opens the blaster as the device list does, and waits for its remotes and version. */
    private InfraredActivity open(boolean sceneMode) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredActivity.class)
                .putExtra("pos", 4).putExtra("uid", 14).putExtra("name", "IR blaster");
        if (sceneMode) {
            intent.putExtra("sceneMode", true);
        }
        InfraredActivity ir = Robolectric.buildActivity(InfraredActivity.class, intent).setup().get();
        // Waits until the remote list has rows and the version has been read, then drops the
        // answers from that loading.
        waitFor(() -> rows(ir).size() > 0 && ir.getVersion() != null);
        answers.clear();
        assertEquals("010203040506", ir.getVersion());
        assertEquals(21, ir.getVerSum());
        return ir;
    }

    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(activity instanceof InfraredActivity ? R.id.rv_device : R.id.rv_key);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(activity instanceof InfraredActivity ? R.id.rv_device : R.id.rv_key);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so rows and
        // row expect every row to be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds a remote of the kind at item of the type list, named name. */
    private static void add(InfraredActivity ir, int item, String name) {
        // The add menu opens a list of remote kinds. Here item 0 is refused with ir_exists, while
        // items 1 and 2 add the remotes later opened as the TV and the set-top box.
        shadowOf(ir).clickMenuItem(R.id.menu_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        nameAndConfirm(name);
    }

    private static void nameAndConfirm(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        confirm(dialog);
    }

    /** Clicks the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(Activity activity, int id) {
        View key = activity.findViewById(id);
        // A press is sent as a down touch event, then an up touch event, at 0,0 on the key's view.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theBlasterListsItsRemotesAddsOneOfEachKindAndDeletesOne() throws Exception {
        InfraredActivity ir = open(false);
        assertEquals(List.of("Living room AC", "My keys"), rows(ir));
        add(ir, 1, "Bedroom TV");
        waitFor(() -> rows(ir).size() == 3);
        add(ir, 2, "Cable box");
        waitFor(() -> rows(ir).size() == 4);
        // Added remotes are placed before My keys, which stays last.
        assertEquals(List.of("Living room AC", "Bedroom TV", "Cable box", "My keys"), rows(ir));
        assertEquals(ir.getString(R.string.ir_exists), toastAfter(() -> add(ir, 0, "Second AC")));

        // Long-pressing the TV row, choosing the first item and confirming removes that remote.
        // The serial's stored IR data for device 14 then comes down to 3 entries.
        row(ir, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("Living room AC", "Cable box", "My keys"), rows(ir));
        waitFor(() -> APP.getInstance().getSerial().getIRData(APP.getInstance().getFbDevice(14)).size() == 3);
    }

    @Test
    public void theAirConditionerSendsEachKeyAndItsRowKeepsTheState() throws Exception {
        InfraredActivity ir = open(false);
        row(ir, 0).performClick();
        ShadowActivity.IntentForResult started = startedBy(ir);
        // Request code 1 opens the air conditioner; TV and box rows use 2 and learned keys use 3.
        assertEquals(1, started.requestCode);
        AirConditionActivity ac = Robolectric.buildActivity(AirConditionActivity.class, started.intent).setup().get();
        int[] ids = {R.id.btn_switch, R.id.temp_plus, R.id.temp_minus, R.id.btn_mode, R.id.btn_speed, R.id.btn_direction};
        // off, then mode*120 + swing*60 + fan*15 + temperature offset + 3
        int[] keys = {13, 14, 13, 133, 148, 208};
        // From 13, the plus and minus keys move the code by one. The mode press then adds 120,
        // giving 133, the fan press adds 15, giving 148, and the swing press adds 60, giving 208.
        for (int i = 0; i < ids.length; i++) {
            press(ac, ids[i]);
            assertArrayEquals(new int[]{1, keys[i], 0}, answer(0x82));
        }
        assertEquals("26℃", text(ac, R.id.tv_temperature));
        assertEquals("Mode: Dry", text(ac, R.id.tv_mode));
        assertEquals("Fan: High", text(ac, R.id.tv_speed));
        assertEquals("Swing: Swing", text(ac, R.id.tv_direction));
        ac.onBackPressed();
        // Back returns result code 2. Handing it to the blaster screen makes the row keep its
        // state, so the reopened screen shows Dry and Swing again.
        assertEquals(2, shadowOf(ac).getResultCode());
        shadowOf(ir).receiveResult(started.intent, 2, shadowOf(ac).getResultIntent());

        row(ir, 0).performClick();
        AirConditionActivity again = Robolectric.buildActivity(AirConditionActivity.class, startedBy(ir).intent).setup().get();
        assertEquals("Mode: Dry", text(again, R.id.tv_mode));
        assertEquals("Swing: Swing", text(again, R.id.tv_direction));
    }

    @Test
    public void inSceneModeTheChosenRemoteAndKeyGoBackToTheSceneEditor() throws Exception {
        InfraredActivity ir = open(true);
        row(ir, 0).performClick();
        ShadowActivity.IntentForResult started = startedBy(ir);
        AirConditionActivity ac = Robolectric.buildActivity(AirConditionActivity.class, started.intent).setup().get();
        press(ac, R.id.btn_switch);
        ac.onBackPressed();
        shadowOf(ir).receiveResult(started.intent, 2, shadowOf(ac).getResultIntent());
        // In scene mode the blaster screen finishes as soon as the remote returns, with result
        // code 3. It passes position 4, uid 14, remote type 1 and key 13, the switch's key from
        // the press above.
        assertTrue(ir.isFinishing());
        assertEquals(3, shadowOf(ir).getResultCode());
        Intent result = shadowOf(ir).getResultIntent();
        assertEquals(4, result.getIntExtra("pos", -1));
        assertEquals(14, result.getIntExtra("uid", -1));
        assertEquals(1, result.getIntExtra("type", -1));
        assertEquals(13, result.getIntExtra("key", -1));
    }

    @Test
    public void theThermostatReadsAndChangesItsStateOnTheGateway() throws Exception {
        // The thermostat is uid 13 on the gateway, opened directly with type 2 rather than through
        // the blaster.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirConditionActivity.class)
                .putExtra("pos", 12).putExtra("uid", 13).putExtra("type", 2).putExtra("name", "Air conditioner");
        AirConditionActivity ac = Robolectric.buildActivity(AirConditionActivity.class, intent).setup().get();
        waitFor(() -> text(ac, R.id.tv_direction).equals("Room: 24.5℃") && text(ac, R.id.tv_speed).equals("Fan: Low")
                && text(ac, R.id.tv_temperature).equals("--"));
        // each press, and the attribute the gateway reports changed
        Object[][] presses = {{R.id.btn_switch, "0201:001c=5"}, {R.id.temp_plus, "0201:0011=2650"},
                {R.id.btn_mode, "0201:001c=3"}, {R.id.btn_mode, "0201:001c=4"}, {R.id.btn_speed, "0202:0000=5"}};
        for (Object[] p : presses) {
            press(ac, (Integer) p[0]);
            // remove returns true only once the expected report has arrived, so each press waits
            // for its own report in turn.
            waitFor(() -> reports.remove(p[1]));
        }
        // The set point is reported in hundredths: 2650 is shown as 26.5℃. The two mode presses
        // report 3 and then 4, which leaves Heat.
        assertEquals("26.5℃", text(ac, R.id.tv_temperature));
        assertEquals("Mode: Heat", text(ac, R.id.tv_mode));
        assertEquals("Fan: Auto", text(ac, R.id.tv_speed));
        // the unit's own remote sets the fan to smart (6), a mode the screen has no name for
        APP.getInstance().getSerial().sense(13, 0x0202, 0, 6);
        waitFor(() -> reports.remove("0202:0000=6"));
        ac.onBackPressed();
        // The result keeps speed 5, the last value the screen named, rather than the 6 just
        // reported.
        assertEquals(3, shadowOf(ac).getResultCode());
        assertEquals(2650, shadowOf(ac).getResultIntent().getIntExtra("temperature", -1));
        assertEquals(5, shadowOf(ac).getResultIntent().getIntExtra("speed", -1));
    }

    @Test
    public void theTvAndSetTopBoxKeysReachTheBlaster() throws Exception {
        InfraredActivity ir = open(false);
        add(ir, 1, "TV");
        add(ir, 2, "Box");
        waitFor(() -> rows(ir).size() == 4);
        // Each entry gives the remote's row, the key to press, and the key code the blaster must
        // answer with, under kind 2.
        int[][] remotes = {{1, R.id.btn_vol_add, 0x11}, {2, R.id.btn_power, 0x01}};
        for (int[] remote : remotes) {
            row(ir, remote[0]).performClick();
            ShadowActivity.IntentForResult started = startedBy(ir);
            assertEquals(2, started.requestCode);
            TelevisionActivity tv = Robolectric.buildActivity(TelevisionActivity.class, started.intent).setup().get();
            // The custom keys are shown for the TV row but not for the box.
            assertEquals(remote[0] == 1, tv.findViewById(R.id.customa).getVisibility() == View.VISIBLE);
            assertEquals(remote[0] == 1, tv.findViewById(R.id.customb).getVisibility() == View.VISIBLE);
            press(tv, remote[1]);
            assertArrayEquals(new int[]{2, remote[2], 0}, answer(0x82));
            tv.onBackPressed();
            assertEquals(remote[0], shadowOf(tv).getResultIntent().getIntExtra("pos", -1));
        }
    }

    /**
     * Asks the cloud for blaster 14's learned keys with the current operator token and searches
     * the reply text. Any failure counts as false, so a wait keeps polling.
     */
    private static boolean cloudHas(String key) {
        try {
            return Utils.getContent("http://app.homecloud.example/smarthome/api/device/selInfrared",
                    "gatUser=demo&uid=14&htype=5&operatorToken=" + APP.operatorToken).contains(key);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void learnedKeysAreLearnedSavedSentAndDeleted() throws Exception {
        InfraredActivity ir = open(false);
        row(ir, 1).performClick();
        ShadowActivity.IntentForResult started = startedBy(ir);
        assertEquals(3, started.requestCode);
        IRStudyActivity study = Robolectric.buildActivity(IRStudyActivity.class, started.intent).setup().get();
        waitFor(() -> rows(study).equals(List.of("Fan")));

        // The cloud knows key 1 only and the blaster holds keys 1 and 2: learning into key 2 fails.
        assertEquals("学习失败", toastAfter(() -> shadowOf(study).clickMenuItem(R.id.menu_add)));
        assertEquals(study.getString(R.string.match_success), toastAfter(() -> shadowOf(study).clickMenuItem(R.id.menu_add)));
        nameAndConfirm("Lamp");
        assertEquals(List.of("Fan", "Lamp"), rows(study));
        // The cloud stores the new key as number 3; the answers from learning are then dropped so
        // that only the send and the delete are checked.
        waitFor(() -> cloudHas("\"keyNum\":3"));
        answers.clear();

        row(study, 1).performClick();
        // Clicking the key sends kind 5, key 3 under command 0x82; deleting it gives the same
        // answer under 0x85.
        assertArrayEquals(new int[]{5, 3, 0}, answer(0x82));
        row(study, 1).performLongClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("Fan"), rows(study));
        assertArrayEquals(new int[]{5, 3, 0}, answer(0x85));
        waitFor(() -> !cloudHas("\"keyNum\":3"));
    }
}
