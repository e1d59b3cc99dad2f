/*
 * Logs the demo account in through the login screen against a cloud server started once for the
 * class, then opens the mattress screen and checks its grid, its event socket and the message for
 * a refused token. Each test calls login() first, so the screen uses the token that login
 * produced. Most checks search the screen's log lines under the tag "febit" for a substring.
 * waitFor here is public static, polling every 100 ms up to 100 times, so MusicTest reuses it.
 */
package com.hg.newhome.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** The mattress screen, opened as the device list opens it, after the demo account logs in. */
@RunWith(RobolectricTestRunner.class)
public class MattressTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /**
     * Allows about 10 s, 100 checks at 100 ms, and idles the main looper each round so replies
     * posted to it are handled.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void login() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the login screen starts its next screen.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Whether the screen logged a line containing text. */
    private static boolean logged(String text) {
        // A substring match over every line logged under that tag during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("febit")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAccountsMattressesAreListedTheFirstIsSubscribedAndATapAsksForItsUser() throws Exception {
        login();
        MattressActivity bed = Robolectric.buildActivity(MattressActivity.class).setup().get();
        RecyclerView grid = bed.findViewById(R.id.rv_device);
        // The account has two mattresses, and the second row is labelled "Bed 2".
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Bed 2", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_bed)).getText().toString());
        // The event socket is opened with a fresh ticket; the first mattress's subscription is
        // acknowledged and its state arrives.
        waitFor(() -> logged("event"));
        assertTrue(logged("subscribe"));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the second bed is checked by the user name it logs.
        waitFor(() -> logged("Grandma Li"));
        bed.onBackPressed();
    }

    @Test
    public void theEventSocketIsClosedWhenTheScreenIsDestroyedWithoutBack() throws Exception {
        login();
        ActivityController<MattressActivity> bed = Robolectric.buildActivity(MattressActivity.class).setup();
        waitFor(() -> logged("subscribe"));
        // The screen is torn down without back, so only its destroy path can close the socket that
        // the log line reports closed.
        bed.pause().stop().destroy();
        waitFor(() -> logged("连接断开"));
    }

    @Test
    public void aRefusedTokenShowsTheCloudsMessage() throws Exception {
        login();
        // The token is replaced after login, so the screen's request carries "expired"; the toast
        // reset makes the wait end only on a toast this screen raises.
        APP.operatorToken = "expired";
        ShadowToast.reset();
        Robolectric.buildActivity(MattressActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
    }
}
