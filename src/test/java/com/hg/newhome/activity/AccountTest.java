/*
 * Drives the account screens (splash auto-login, login, registration, password reset and the
 * agreement links) under Robolectric against CloudServer, which is started once for the whole
 * class. Each test starts a screen, then waits on background replies with waitFor, which polls a
 * condition while draining the main looper. It then reads the outcome from the shadow's next
 * started intent, the latest toast, the "smarthome" shared preferences or the activity result.
 * brokenCloud points the app at a local socket that fails or stays silent; restoreCloud must
 * follow it, so the tests call it in finally blocks.
 */
package com.hg.newhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.control.SensorScreensTest;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Read once when the class loads; restoreCloud hands this port back to useCloud so later
     * requests reach CloudServer again.
     */
    private static final String CLOUD_PORT = System.getProperty("http.proxyPort");

    /** Screens whose code countdown goes on posting to them for a minute. */
    private final List<ActivityController<?>> countdownScreens = new ArrayList<>();

    /**
     * Every test here sends requests to CloudServer, so it is started once before the first test
     * runs.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /** Left as a user leaves them: without their windows, the countdown's posts lay out nothing in a later test. */
    @After
    public void leaveCountdownScreens() {
        // JUnit 4 makes a new instance for each test, so this list holds only the screens the
        // finishing test built, each taken through pause, stop and destroy in that order.
        for (ActivityController<?> screen : countdownScreens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * setup() runs create, start, resume and makes the activity visible; recording the controller
     * lets leaveCountdownScreens destroy it after the test.
     */
    private <T extends Activity> T countdownScreen(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        countdownScreens.add(screen);
        return screen.get();
    }

    /**
     * The condition is checked before any sleep, so one already true returns at once. Otherwise
     * each miss sleeps 100 ms and then idles the main looper so posted callbacks run. The assert
     * fails on the 101st false check (i == 100), about 10 s in.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent startedBy(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // takes the intent off the shadow's queue, so it must not be fetched a second time.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String toastAfter(Runnable action) throws InterruptedException {
        // Clearing the toasts first keeps a toast from an earlier step from passing for the reply
        // to this action.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void splashWith(String user, String password) {
        // commit() writes synchronously, so a SplashActivity built right after reads these values;
        // mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", 0).edit()
                .putString("user_name", user).putString("password", password).putBoolean("auto_login", true).commit();
    }

    /** Answers every request with HTTP 500, or, silent, never answers. */
    private static ServerSocket brokenCloud(boolean silent) throws Exception {
        // Port 0 makes the OS pick a free port. Only one connection is accepted, so only the first
        // request gets this treatment. A silent server holds that connection open for 5 s without
        // a byte of reply.
        ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                if (silent) {
                    Thread.sleep(5000);
                } else {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    int length = 0;
                    // Header lines are read up to the blank line that ends them. For
                    // "Content-Length: 42", substring(15) skips the 15 characters of
                    // "content-length:", leaving " 42", which trims to 42.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // The body is read before replying so the request counts as sent in full; the
                    // reply then carries a 500 status with an empty body.
                    in.read(new char[length]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        }).start();
        // From here on the app sends its cloud requests to this socket instead of CloudServer.
        SensorScreensTest.useCloud(String.valueOf(socket.getLocalPort()));
        return socket;
    }


    private static void restoreCloud(ServerSocket socket) throws Exception {
        // The app is pointed back at CloudServer before the socket closes, so no request is sent
        // to a closed port in between.
        SensorScreensTest.useCloud(CLOUD_PORT);
        socket.close();
    }

    @Test
    public void splashWithSavedAutoLoginLandsOnMainWithTheHome() throws Exception {
        // The saved credentials with auto_login set make the splash log in by itself. The home
        // name from the reply must reach APP.homeName, and then the action bar of the MainActivity
        // built from the same intent.
        splashWith("demo@example.com", "123456");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = startedBy(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo home", APP.homeName);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Demo home", main.getActionBar().getTitle());
    }

    @Test
    public void splashWaitsForALoginSlowerThanItsPauseAndOpensNothingOnceClosed() throws Exception {
        splashWith("demo@example.com", "123456");
        android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", 0);
        // With the token removed, the helper thread below waits for this run's login to store a
        // fresh one before it starts delaying the cloud.
        sp.edit().remove("operator_token").commit();
        // once the login is answered, the cloud takes 3 s over the address and gateway requests
        Thread slow = new Thread(() -> {
            try {
                // Polls every millisecond until the login reply has written operator_token into
                // the shared preferences.
                while (sp.getString("operator_token", null) == null) {
                    Thread.sleep(1);
                }
                synchronized (CloudServer.class) {
                    Thread.sleep(3000);
                }
            } catch (InterruptedException ignored) {
            }
        });
        slow.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
        // Joining makes sure the 3 s hold is over before the second splash is built, so that
        // splash is not slowed by it.
        slow.join();

        // A splash closed with back straight after setup must start nothing, even after 4 s of
        // sleep and a drained looper.
        Activity closed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        closed.onBackPressed();
        Thread.sleep(4000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void splashWhoseCloudTimesOutLandsOnLogin() throws Exception {
        splashWith("demo@example.com", "123456");
        // The login request gets no reply, and the splash must fall back to LoginActivity within
        // waitFor's 10 s; finally restores the cloud even when the assertion fails.
        ServerSocket silent = brokenCloud(true);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), startedBy(splash).getComponent().getClassName());
        } finally {
            restoreCloud(silent);
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user name is refused with the input_email string. A wrong password shows the
        // server's message text as is, and neither case starts a screen.
        type(login, R.id.edt_user, "");
        assertEquals(login.getString(R.string.input_email), toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.edt_user, "demo@example.com");
        type(login, R.id.edt_psw, "wrong!");
        assertEquals("Wrong password", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginSavesTheAccountAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user, "demo@example.com");
        type(login, R.id.edt_psw, "123456");
        // The click on chk_auto is what leads to auto_login being saved as true, checked together
        // with the credentials and the home name from the login reply.
        login.findViewById(R.id.chk_auto).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        android.content.SharedPreferences sp = login.getSharedPreferences("smarthome", 0);
        assertEquals("demo@example.com", sp.getString("user_name", null));
        assertEquals("123456", sp.getString("password", null));
        assertTrue(sp.getBoolean("auto_login", false));
        assertEquals("Demo home", sp.getString("home_name", null));
    }

    @Test
    public void registrationWithTheMailedCodeReturnsTheAccountToLogin() throws Exception {
        RegisterActivity register = countdownScreen(RegisterActivity.class);
        type(register, R.id.edit_email, "new@example.com");
        assertEquals("The verification code was sent", toastAfter(() -> register.findViewById(R.id.btn_send).performClick()));
        // Picks a code that cannot match the mailed one: "111111" if the outbox holds "000000",
        // else "000000". This forces the wrong-code toast.
        type(register, R.id.edt_auth, "000000".equals(CloudServer.outbox("new@example.com")) ? "111111" : "000000");
        type(register, R.id.edt_psw, "secret1");
        assertEquals("Wrong verification code", toastAfter(() -> register.findViewById(R.id.btn_register).performClick()));
        type(register, R.id.edt_auth, CloudServer.outbox("new@example.com"));
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // Result code 1, with an intent holding the account, is how the register screen hands the
        // new account back.
        assertEquals(1, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // The register link starts a screen, and the saved result is delivered against that
        // intent, as the finished register screen would deliver it. The login fields must then be
        // filled from it.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), 1, result);
        assertEquals("new@example.com", ((TextView) login.findViewById(R.id.edt_user)).getText().toString());
        assertEquals("secret1", ((TextView) login.findViewById(R.id.edt_psw)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        assertEquals("My home", APP.homeName);
    }

    @Test
    public void sendingACodeChecksTheAccountFormatAndAnErrorReply() throws Exception {
        RegisterActivity register = countdownScreen(RegisterActivity.class);
        type(register, R.id.edit_email, "12345");
        // "12345" fails the local format check. A registered address gets the server's refusal
        // text. The 11-digit number passes the format check, since its request reaches the broken
        // cloud and the 500 status comes back as "Server error (500)".
        assertEquals(register.getString(R.string.input_format), toastAfter(() -> register.findViewById(R.id.btn_send).performClick()));
        type(register, R.id.edit_email, "demo@example.com");
        assertEquals("This account is already registered", toastAfter(() -> register.findViewById(R.id.btn_send).performClick()));
        ServerSocket failing = brokenCloud(false);
        try {
            type(register, R.id.edit_email, "13800138000");
            assertEquals("Server error (500)", toastAfter(() -> register.findViewById(R.id.btn_send).performClick()));
        } finally {
            restoreCloud(failing);
        }
    }

    @Test
    public void passwordResetWithTheMailedCodeReturnsTheNewPassword() throws Exception {
        // The account is first created through the same API calls the app makes: a mailed code,
        // then registration with the encrypted old password, each carrying APP.sign.
        String sign = "&sign=" + APP.sign;
        Utils.getContent("http://app.vendor.example/smarthome/api/user/sendmailfb", "email=reset@example.com" + sign);
        Utils.getContent("http://app.vendor.example/smarthome/api/user/reguserfb", "username=reset@example.com&password="
                + StringUtils.getEncrypt("oldpass") + "&checkcode=" + CloudServer.outbox("reset@example.com") + sign);

        SetPasswordActivity reset = countdownScreen(SetPasswordActivity.class);
        type(reset, R.id.edt_user, "nobody@example.com");
        // An unknown address is refused with user_no_exist before any code is sent to the known
        // one.
        assertEquals(reset.getString(R.string.user_no_exist), toastAfter(() -> reset.findViewById(R.id.btn_send).performClick()));
        type(reset, R.id.edt_user, "reset@example.com");
        assertEquals("The verification code was sent", toastAfter(() -> reset.findViewById(R.id.btn_send).performClick()));
        type(reset, R.id.edt_auth, CloudServer.outbox("reset@example.com"));
        type(reset, R.id.edt_npsw, "newpass");
        reset.findViewById(R.id.btn_setpsw).performClick();
        waitFor(reset::isFinishing);
        assertEquals(1, shadowOf(reset).getResultCode());
        // The screen returns the new password in the "password" extra with result code 1, and the
        // cloud must then accept a login with its encrypted form.
        assertEquals("newpass", shadowOf(reset).getResultIntent().getStringExtra("password"));
        String reply = Utils.getContent("http://app.smarthome.example/smarthome/api/user/userlogin",
                "username=reset@example.com&password=" + StringUtils.getEncrypt("newpass") + sign);
        assertTrue(reply, reply.contains("\"retCode\":0"));
    }

    @Test
    public void theAgreementLinksOpenTheShippedPages() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView hint = register.findViewById(R.id.tv_hint);
        // The hint's clickable spans are, in text order, the privacy link and then the agreement
        // link.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        links[0].onClick(hint);
        Intent page = shadowOf(register).getNextStartedActivity();
        assertEquals("privacy.html", page.getStringExtra("web"));
        // BrowserActivity reads the "web" extra as an asset name: the title comes from
        // R.string.privacy, the WebView loads it from android_asset, and the asset itself must
        // hold "Privacy policy".
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(register.getString(R.string.privacy), browser.getActionBar().getTitle());
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(new String(browser.getAssets().open("privacy.html").readAllBytes()).contains("Privacy policy"));
        links[1].onClick(hint);
        assertEquals("agreement.html", shadowOf(register).getNextStartedActivity().getStringExtra("web"));
    }
}
