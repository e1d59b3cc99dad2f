/*
 * Tests the doorbell push flow against PushServer and Doorbell, which are started once for the
 * whole class. It covers the PushActivity buttons for the DPS and messaging channels and the
 * delivery of a ring as a notification. A ring can arrive through DPS_Service or through the app's
 * declared Firebase messaging service. It also covers how DPS_Service stays alive. Button tests
 * use press, which clicks and then pumps the main looper until a new line appears in the screen's
 * info log, and returns that line.
 */
package com.ixretro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.dps.ppcs_api.DPS_API;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hg.newhome.R;
import com.ixretro.pushlibrary.SharedUtils;
import com.ixretro.standin.Doorbell;
import com.ixretro.standin.PushServer;
import com.ixretro.tocopush.DPS_Service;
import com.ixretro.tocopush.TOCOPush;
import com.ixretro.tocopush.TOCOPushDPS;
import com.ixretro.tocopush.TOCOPushFCM;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String DID = "DBL-000123-KXWVT";

    @BeforeClass
    public static void startStandIns() throws Exception {
        PushServer.start();
        Doorbell.start();
    }

    /** Runs the main looper until done, for 10 s at the most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s in nanoseconds; System.nanoTime is monotonic, so clock changes do
        // not move it.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            // Fails the test once the deadline passes instead of hanging.
            assertTrue("timed out", System.nanoTime() < end);
            // Under Robolectric, posted main-looper work only runs when idled, so each round runs
            // it and then sleeps to let background threads progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Presses a button of the push screen and returns the line it appends to its log. */
    private static String press(PushActivity screen, int button) throws InterruptedException {
        TextView info = screen.findViewById(R.id.info);
        // The -1 limit keeps trailing empty strings, so "a\n" counts as 2 parts rather than 1.
        int lines = info.getText().toString().split("\n", -1).length;
        screen.findViewById(button).performClick();
        waitFor(() -> info.getText().toString().split("\n", -1).length > lines);
        // The default split drops trailing empty strings, so the last element is the last
        // non-empty line even when the log ends with a newline.
        String[] all = info.getText().toString().split("\n");
        return all[all.length - 1];
    }

    private static PushActivity screen() {
        // Opens the screen for the test device on channel 2, which later appears as sub_chan : 2
        // in the DPS check line.
        Intent intent = new Intent().putExtra("did", DID).putExtra("channel", 2);
        return Robolectric.buildActivity(PushActivity.class, intent).setup().get();
    }

    /** Inits the push and subscribes the doorbell, as the screen's buttons do. */
    private static void subscribe(TOCOPush push) throws Exception {
        CompletableFuture<Integer> init = new CompletableFuture<>();
        // Futures hold each callback's code, get waits at most 10 s, and init must report 0 before
        // the subscribe is sent.
        push.tocoPushInit((result, code) -> init.complete(code));
        assertEquals(0, (int) init.get(10, TimeUnit.SECONDS));
        CompletableFuture<Integer> sub = new CompletableFuture<>();
        push.tocoPushSubscribe(DID, 1, (result, code) -> sub.complete(code));
        assertEquals(0, (int) sub.get(10, TimeUnit.SECONDS));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String onlyNotificationText() {
        // Expects exactly one posted notification, titled with the device id.
        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Doorbell " + DID, n.extras.getString(Notification.EXTRA_TITLE));
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void dpsButtonsInitSubscribeCheckAndUnsubscribeTheDoorbell() throws Exception {
        PushActivity screen = screen();
        // Creating the screen already starts DPS_Service, and init starts it again, as the second
        // check below expects.
        assertEquals(DPS_Service.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // Subscribing before init fails with -1.
        assertEquals("DPS Subscribe 失败 , ret : -1", press(screen, R.id.dps_sub));
        assertEquals("DPS Init 成功 , ret : 0", press(screen, R.id.dps_init));
        String token = SharedUtils.getString(screen, "DPS_TOKEN");
        // Init stores a non-empty DPS token in shared preferences; the second init below must keep
        // the same token.
        assertFalse(token.isEmpty());
        assertEquals(DPS_Service.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals("DPS Subscribe 成功 , ret : 0", press(screen, R.id.dps_sub));
        assertEquals("DPS  已订阅DID有 ：  ( did : " + DID + "  ,  sub_chan : 2 ) |||  , ret : 0", press(screen, R.id.dps_chk));
        assertEquals("DPS UnSubscribe 成功 , ret : 0", press(screen, R.id.dps_unsub));
        assertEquals("DPS  已订阅DID有 ：  , ret : 0", press(screen, R.id.dps_chk));
        assertEquals("DPS Init 成功 , ret : 0", press(screen, R.id.dps_init));
        assertEquals(token, SharedUtils.getString(screen, "DPS_TOKEN"));
        ((TextView) screen.findViewById(R.id.dev_eventCH)).setText("99999999999");
        // Deinit is pressed with an oversized event-channel text entered, still logs its line, and
        // subscribing afterwards fails again with -1.
        assertEquals("DPS DeInit", press(screen, R.id.dps_deinit));
        assertEquals("DPS Subscribe 失败 , ret : -1", press(screen, R.id.dps_sub));
    }

    @Test
    public void messagingButtonsWaitForTheTokenThenSubscribeCheckAndUnsubscribe() throws Exception {
        PushActivity screen = screen();
        // Messaging init fails with -1 until a token has been handed to the app.
        assertEquals("FCM Init 失败 , ret : -1", press(screen, R.id.fcm_init));
        // the messaging platform hands the app its token
        Robolectric.buildService(com.evvedor.ppcs_api.FCMMessagingService.class).create().get().onNewToken("fcm-screen");
        assertEquals("FCM Init 成功 , ret : 0", press(screen, R.id.fcm_init));
        assertEquals("FCM Subscribe 成功 , ret : 0", press(screen, R.id.fcm_sub));
        // The messaging check lists only the device id followed by a comma, while the DPS check
        // also prints the channel.
        assertEquals("FCM  已订阅DID有 ： " + DID + ", , ret : 0", press(screen, R.id.fcm_chk));
        assertEquals("FCM UnSubscribe 成功 , ret : 0", press(screen, R.id.fcm_unsub));
        assertEquals("FCM  已订阅DID有 ：  , ret : 0", press(screen, R.id.fcm_chk));
        assertEquals("FCM DeInit", press(screen, R.id.fcm_deinit));
        assertEquals("FCM Subscribe 失败 , ret : -1", press(screen, R.id.fcm_sub));
    }

    @Test
    public void aRingReachesDpsServiceAsTheNotificationAlsoAfterTheServerDroppedIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Subscribes through the DPS instance directly, without the screen.
        subscribe(TOCOPushDPS.getDPSInstance(app));
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class).create();
        try {
            // Fires the alarm that was scheduled, and its PendingIntent starts DPS_Service, as the
            // next started service shows.
            shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
            ShadowLooper.idleMainLooper();
            assertEquals(DPS_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // A ring with 1 becomes the doorbell text and a ring with 0 the motion text, as the
            // two checks show.
            Doorbell.ring(1);
            waitFor(() -> shadowOf(notifications()).size() == 1);
            assertEquals("Someone rang the doorbell", onlyNotificationText());

            notifications().cancelAll();
            // The second ring must still arrive as a notification after the server drops its
            // connections.
            PushServer.dropConnections();
            Doorbell.ring(0);
            waitFor(() -> shadowOf(notifications()).size() == 1);
            assertEquals("Motion at the door", onlyNotificationText());
        } finally {
            // Destroys the service and deinitialises DPS even when an assertion fails.
            service.destroy();
            DPS_API.DPS_DeInitialize();
        }
    }

    @Test
    public void dpsServiceKeepsItsWakeLockAndAlarmWhenSweptAwayAndItsThreadEndsWhenDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Snapshot of live threads, so that only threads started during this test are checked at
        // the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class).create();
        try {
            // Calls onTaskRemoved as when the app is swiped away; afterwards an alarm must still
            // be scheduled and the latest wake lock held.
            service.get().onTaskRemoved(new Intent());
            // the service's own restart reaches the running service
            service.startCommand(0, 1);
            assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            service.destroy();
            DPS_API.DPS_DeInitialize();
        }
        // Threads from Executors' default factory are named "pool-…"; this polls because such
        // threads end asynchronously after destroy.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void aRingForTheMessagingTokenIsTheNotificationAndAMalformedPushIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The messaging instance is created with a fixed token, so the ring lands in PushServer's
        // outbox for that token.
        subscribe(TOCOPushFCM.getFCMInstance(app, "NewHome", "fcm-ring"));
        Doorbell.ring(1);
        Map<String, String> push = PushServer.outbox("fcm-ring").get(0);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolves the service the manifest declares for the Firebase messaging action, so the
        // test drives whichever class the app registers rather than naming one.
        String declared = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(declared).asSubclass(FirebaseMessagingService.class)).create().get();

        // A payload holding only an id posts nothing, as the zero count below confirms.
        service.onMessageReceived(new RemoteMessage(Map.of("payload", Base64.encodeToString("{\"id\":1}".getBytes(), 0))));
        FirebaseMessagingService other = Robolectric.buildService(com.evvedor.ppcs_api.FCMInstanceIDService.class).create().get();
        for (FirebaseMessagingService each : new FirebaseMessagingService[] {service, other}) {
            // An empty data map and a payload that is not Base64 must both be ignored by each
            // service without throwing.
            each.onMessageReceived(new RemoteMessage(Map.of()));
            each.onMessageReceived(new RemoteMessage(Map.of("payload", "not Base64!")));
        }
        assertEquals(0, shadowOf(notifications()).size());
        // Passing the server's queued message unchanged gives exactly one ring notification.
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals("Someone rang the doorbell", onlyNotificationText());
    }
}
