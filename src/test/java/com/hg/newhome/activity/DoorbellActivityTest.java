/*
 * Robolectric tests of the doorbell list on the main screen's security page, driven through its
 * buttons, dialogs and toasts. A push server is started once for the class and the Doorbell is
 * restarted before each test, so every test begins with a fresh doorbell. Two tests add the
 * doorbell, by AP setup and by a QR code decoded with ZXing, then check the list row, the one push
 * subscription and that neither typed password reached the log. The third subscribes the doorbell
 * first, then opens its play screen to connect, talk and take a snapshot.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hg.newhome.R;
import com.ixretro.standin.Doorbell;
import com.ixretro.standin.PushServer;
import com.ixretro.tocopush.TOCOPushDPS;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The doorbells of the main screen's security page: added by AP and QR setup, subscribed, played. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellActivityTest {
    /**
     * Doorbell id the tests expect in the list row title, the play screen title, the push
     * subscription and the snapshot toast.
     */
    private static final String DID = "DBL-000123-KXWVT";

    @BeforeClass
    public static void startPushServer() throws Exception {
        PushServer.start();
    }

    @Before
    public void freshDoorbell() throws Exception {
        // Runs before each test, so a doorbell added by one test is not already present in the
        // next.
        Doorbell.start();
    }

    private static RecyclerView list(DoorbellActivity doorbells) {
        return doorbells.findViewById(R.id.rv_doorbell);
    }

    private static AlertDialog dialogAfter(Runnable action) throws InterruptedException {
        // The dialog recorded before the action is kept so the wait only ends on a newer one, not
        // on a dialog left from an earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toastAfter(Runnable action) throws InterruptedException {
        // Clearing the toasts first keeps an older toast from ending the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** AP setup: the doorbell's networks, HomeNet picked, its password and the doorbell's. */
    private static void setUpAp(DoorbellActivity doorbells, String wifiPassword) throws InterruptedException {
        // Opens the AP setup dialog; the caller gets no result here, only the toast or list change
        // that follows the positive button.
        AlertDialog setup = dialogAfter(() -> doorbells.findViewById(R.id.btn_add_ap).performClick());
        RecyclerView networks = setup.findViewById(R.id.wifi_list);
        // Row 1 must be the neighbouring network, which proves the list was filled before anything
        // is picked.
        assertEquals("Neighbour-5G", ((TextView) networks.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());
        networks.getChildAt(1).performClick();
        // Row 1 is clicked before row 0, so the setup must use the last pick, HomeNet, and not the
        // first.
        networks.getChildAt(0).performClick();
        type(setup, R.id.edt_wifi_psw, wifiPassword);
        type(setup, R.id.edt_admin_psw, "654321");
        setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The Wi-Fi and admin passwords typed in the setup are in no log line. */
    private static boolean passwordsLogged() {
        // True when any captured log message contains either typed password, the Wi-Fi one or the
        // admin one.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("home-secret") || log.msg.contains("654321"));
    }

    @Test
    public void addsADoorbellByApSetupAndSubscribesIt() throws Exception {
        DoorbellActivity doorbells = (DoorbellActivity) CameraTest.securityRow(2);
        // A wrong Wi-Fi password has to end in the setup-failed toast. The lambda wraps
        // InterruptedException because a Runnable can't throw checked exceptions.
        assertEquals(doorbells.getString(R.string.doorbell_setup_fail), toastAfter(() -> {
            try {
                setUpAp(doorbells, "wrong");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        // The second run, with the right password, is the one that must add the doorbell.
        setUpAp(doorbells, "home-secret");
        waitFor(() -> list(doorbells).getChildCount() == 1);
        assertEquals("Doorbell " + DID, ((TextView) list(doorbells).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(1, subscriptions());
        assertFalse(passwordsLogged());
    }

    /** The doorbells the app's push token is subscribed to. */
    private static int subscriptions() throws Exception {
        // The future turns the push library's callback into a value the test thread can wait for.
        CompletableFuture<Integer> subs = new CompletableFuture<>();
        TOCOPushDPS.getDPSInstance(RuntimeEnvironment.getApplication()).tocoPushChkSubscribe("", 1, (map, ret) -> subs.complete(map.size()));
        // A 10-second limit makes a missing callback fail the test with a TimeoutException instead
        // of hanging it.
        return subs.get(10, TimeUnit.SECONDS);
    }

    /**
     * The 60-second limit bounds the whole QR flow, the decode and every wait.
     */
    @Test(timeout = 60000)
    public void addsADoorbellThatReadsTheQrCode() throws Exception {
        DoorbellActivity doorbells = (DoorbellActivity) CameraTest.securityRow(2);
        AlertDialog setup = dialogAfter(() -> doorbells.findViewById(R.id.btn_add_qr).performClick());
        type(setup, R.id.edt_ssid, "HomeNet");
        type(setup, R.id.edt_wifi_psw, "home-secret");
        type(setup, R.id.edt_admin_psw, "654321");
        AlertDialog qr = dialogAfter(() -> setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // The QR dialog's view is the ImageView holding the generated code as a bitmap.
        Bitmap code = ((BitmapDrawable) ((ImageView) shadowOf(qr).getView()).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the bitmap into ARGB ints row by row, with the width as stride, the layout
        // RGBLuminanceSource reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text is passed to Doorbell.scan, which must accept it; the doorbell only
        // shows in the list after this.
        assertTrue(Doorbell.scan(text));
        waitFor(() -> list(doorbells).getChildCount() == 1);
        assertEquals(1, subscriptions());
        assertFalse(passwordsLogged());
    }

    @Test
    public void playsADoorbellWithItsPasswordTalksAndTakesASnapshot() throws Exception {
        CompletableFuture<Boolean> subscribed = new CompletableFuture<>();
        TOCOPushDPS push = TOCOPushDPS.getDPSInstance(RuntimeEnvironment.getApplication());
        // Subscribes the doorbell id once init calls back, so the security page lists it without
        // any setup.
        push.tocoPushInit((ok, ret) -> push.tocoPushSubscribe(DID, 1, (done, code) -> subscribed.complete(done)));
        assertTrue(subscribed.get(10, TimeUnit.SECONDS));
        DoorbellActivity doorbells = (DoorbellActivity) CameraTest.securityRow(2);
        waitFor(() -> list(doorbells).getChildCount() == 1);
        list(doorbells).getChildAt(0).performClick();
        // The row click only records an intent, so the play screen is built from that intent for
        // its extras to reach it.
        DoorbellPlayActivity play = Robolectric.buildActivity(DoorbellPlayActivity.class,
                shadowOf(doorbells).getNextStartedActivity()).setup().get();
        assertEquals("Doorbell " + DID, play.getTitle().toString());

        ((EditText) play.findViewById(R.id.edt_password)).setText("wrong");
        // A wrong password must end in the wrong-password toast before any playing state.
        assertEquals(play.getString(R.string.doorbell_wrong_password), toastAfter(() -> play.findViewById(R.id.btn_connect).performClick()));
        ((EditText) play.findViewById(R.id.edt_password)).setText("888888");
        play.findViewById(R.id.btn_connect).performClick();
        TextView state = play.findViewById(R.id.tv_state);
        // With the right password the state label has to reach the playing text.
        waitFor(() -> state.getText().toString().equals(play.getString(R.string.camera_playing)));

        TextView intercom = play.findViewById(R.id.btn_intercom);
        // Each click toggles the intercom label between stop-talk and talk, so two clicks bring it
        // back.
        intercom.performClick();
        assertEquals(play.getString(R.string.doorbell_talk_stop), intercom.getText().toString());
        intercom.performClick();
        assertEquals(play.getString(R.string.doorbell_talk), intercom.getText().toString());

        // The snapshot toast must name the doorbell id and the snapshot image must be set.
        assertTrue(toastAfter(() -> play.findViewById(R.id.btn_snap).performClick()).startsWith("Snapshot saved: " + DID));
        assertNotNull(((ImageView) play.findViewById(R.id.iv_snap)).getDrawable());
    }
}
