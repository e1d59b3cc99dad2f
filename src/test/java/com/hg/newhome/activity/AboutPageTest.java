/*
 * Drives the about page of the main screen through its views. Each test logs in through the login
 * screen, waits until both home gateways are connected, and opens the about list with the sixth
 * tab. Rows of that list start the gateway screen (row 2), the member screen (row 3) and the
 * message screen (row 4). The results are checked in the screens' views, in dialogs and toasts,
 * and, for renames and deletions, in the cloud's own answer over HTTP. The servers start once for
 * the class, and the cloud is reset after each test so its changes don't carry over.
 * `loginToMain`, `press` and `toastAfter` are package-visible for other screen tests.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.util.Utils;
import com.ixretro.standin.Doorbell;
import com.ixretro.standin.PushServer;
import com.ixretro.tocopush.TOCOPushFCM;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.standin.BridgeDevice;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;

/** The about page of the main screen and the gateway, member and message screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    /**
     * `ZIGBEE` and `BRIDGE` are connected after login; `OFFICE` belongs to the home but stays "Not
     * connected".
     */
    private static final String ZIGBEE = "00124B0001A2B3C4", BRIDGE = "001788FFFE123456", OFFICE = "00124B0001D5E6F7";

    private MainActivity main;

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudServer.start();
        PushServer.start();
        Doorbell.start();
    }

    @After
    public void resetCloud() throws Exception {
        CloudServer.reset();
    }

    /** Logs in on the login screen and opens the main screen, both gateways connected. */
    private void login(String user) throws Exception {
        main = loginToMain(user).get();
        // `gateway` returns null for an id the app doesn't hold, so this wait assumes both
        // gateways have been added by then.
        waitFor(() -> gateway(ZIGBEE).getConnectState() && gateway(BRIDGE).getConnectState());
    }

    /** Logs in on the login screen and opens the main screen it starts. */
    static ActivityController<MainActivity> loginToMain(String user) throws Exception {
        // Resetting the bridge device first means light states switched in an earlier test don't
        // carry over.
        BridgeDevice.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText(user);
        ((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // The first activity the login screen starts is taken to be the main screen and is built
        // with its intent.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    private static Gateway gateway(String id) {
        for (Gateway gw : APP.getInstance().getGateways()) {
            if (gw.getId().equals(id)) {
                return gw;
            }
        }
        return null;
    }

    private ListView aboutPage() {
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(5).performClick();
        return (ListView) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
    }

    /** Clicks a row of the about page and opens the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        ListView about = aboutPage();
        // The row view is built fresh by the adapter and passed as the clicked view, which fires
        // the list's item-click listener as a tap would.
        about.performItemClick(about.getAdapter().getView(row, null, about), row, 0);
        // The started intent is consumed here; if the row starts nothing, `next` is null and the
        // following line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(Activity screen, int list, int position) {
        return ((ViewGroup) screen.findViewById(list)).getChildAt(position);
    }

    private static AlertDialog clickForDialog(View view) {
        view.performClick();
        // The dialog the click opened is taken from Robolectric's record of the latest alert
        // dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toastAfter(Runnable action) throws InterruptedException {
        // The reset clears older toasts so that only a toast raised by `action` can end the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks the cloud directly for home 1's gateways using the app's token and sign, so the tests
     * check the server's data and not only what the screen shows.
     */
    private static String homeGateways() throws Exception {
        return Utils.getContent("http://app.smarthome.example/smarthome/api/home/getGateway",
                "houseId=1&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign);
    }

    @Test
    public void aboutPageShowsTheAccountAndGatewaysAreListedWithStateAndDetails() throws Exception {
        login("demo@example.com");
        ListView about = aboutPage();
        // Row 0 shows the account, row 1 the home's name, and row 5 the version.
        assertEquals("demo@example.com", text(about.getAdapter().getView(0, null, about), R.id.tv_detail));
        assertEquals("Demo home", text(about.getAdapter().getView(1, null, about), R.id.tv_detail));
        assertEquals("1.0", text(about.getAdapter().getView(5, null, about), R.id.tv_detail));
        GatewayActivity screen = open(2, GatewayActivity.class);
        assertEquals("ZigBee gateway (demo)", text(row(screen, R.id.rv_gateway, 0), R.id.tv_name));
        assertEquals("Connected", text(row(screen, R.id.rv_gateway, 0), R.id.tv_id));
        assertEquals("Lighting bridge", text(row(screen, R.id.rv_gateway, 1), R.id.tv_name));
        assertEquals("Office gateway (office)", text(row(screen, R.id.rv_gateway, 2), R.id.tv_name));
        assertEquals("Not connected", text(row(screen, R.id.rv_gateway, 2), R.id.tv_id));
        // The bridge's details dialog lists IP, MAC and software; the ZigBee gateway's dialog
        // below lists its user and firmware instead.
        String bridge = text(clickForDialog(row(screen, R.id.rv_gateway, 1)).getWindow().getDecorView(), R.id.text_info);
        assertEquals("State: Connected\nID: " + BRIDGE + "\nIP: 127.0.0.1\nMAC: 00:17:88:12:34:56\nSoftware: 1941132080", bridge);
        String zigbee = text(clickForDialog(row(screen, R.id.rv_gateway, 0)).getWindow().getDecorView(), R.id.text_info);
        assertEquals("State: Connected\nID: " + ZIGBEE + "\nUser: demo\nFirmware: 2.1.5", zigbee);
    }

    @Test
    public void renamingAGatewayTheCloudKeepsTheName() throws Exception {
        login("demo@example.com");
        GatewayActivity screen = open(2, GatewayActivity.class);
        // Tapping the office gateway's row opens a dialog with a text field; the positive button
        // saves the new name, and the row then shows it with the same "(office)" suffix.
        AlertDialog dialog = clickForDialog(row(screen, R.id.rv_gateway, 2));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Study gateway");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(row(screen, R.id.rv_gateway, 2), R.id.tv_name).equals("Study gateway (office)"));
        assertTrue(homeGateways().contains("Study gateway"));
    }

    @Test
    public void aDisconnectedGatewayIsDeletedAndAConnectedOneRefused() throws Exception {
        login("demo@example.com");
        GatewayActivity screen = open(2, GatewayActivity.class);
        // On the connected ZigBee gateway, the neutral button asks for confirmation. Confirming
        // raises the `delete_gw_tip` toast, and the gateway stays in the cloud, as checked at the
        // end.
        press(clickForDialog(row(screen, R.id.rv_gateway, 0)), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.delete_gw_tip), toastAfter(() -> press(confirm, DialogInterface.BUTTON_POSITIVE)));

        // The disconnected office gateway is deleted: the list drops to two rows and the cloud no
        // longer lists it.
        press(clickForDialog(row(screen, R.id.rv_gateway, 2)), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.rv_gateway)).getChildCount() == 2);
        assertFalse(homeGateways().contains(OFFICE));
        assertTrue(homeGateways().contains(ZIGBEE));
    }

    @Test
    public void discoveryFindsTheBridgeWhichConnectsAndSwitchesALight() throws Exception {
        login("demo@example.com");
        GatewayActivity screen = open(2, GatewayActivity.class);
        ListView list = screen.findViewById(R.id.lv_bridge);
        screen.findViewById(R.id.btn_search).performClick();
        // The search fills the list in the background, so the test waits until the adapter exists
        // and shows the single bridge.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(BRIDGE, text(list.getChildAt(0), R.id.bridge_id));
        assertEquals("127.0.0.1", text(list.getChildAt(0), R.id.bridge_ip));
        // as before the main screen connected it
        gateway(BRIDGE).setConnectState(false);
        gateway(BRIDGE).setIp(null);
        // Clicking the found bridge connects it; idling the looper lets the gateway list show
        // "Connected" and the IP be stored.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", text(row(screen, R.id.rv_gateway, 1), R.id.tv_id));
        assertEquals("127.0.0.1", gateway(BRIDGE).getIp());
        // added again, as at the next login, the gateway has its address from GatewayDB
        assertEquals("127.0.0.1", APP.getInstance().addGateway(1, BRIDGE, null).getIp());

        // the bridge's lights: Ceiling's switch switches it
        int ceiling = 0;
        // Finds the list position of light "1"; the scan assumes the bridge's light list includes
        // it.
        while (!id(list, ceiling).equals("1")) {
            ceiling++;
        }
        Switch sw = list.getChildAt(ceiling).findViewById(R.id.button_switch);
        // The switch state is recorded first, so the checks after the click compare against the
        // flipped value whatever the light's starting state was.
        boolean was = sw.isChecked();
        sw.performClick();
        waitFor(() -> on("1") != was);
        // its row view bound again to a light in the other state leaves Ceiling as it is
        int other = 0;
        // Looks for a light still in the old state; Ceiling has already flipped, so it can't be
        // chosen.
        while (on(id(list, other)) != was) {
            other++;
        }
        String otherId = id(list, other);
        // Ceiling's row view is passed as the convertView for another position, as list recycling
        // would do. Its switch must then act only on the newly bound light, which the check that
        // light 1 kept its flipped state confirms.
        View reused = list.getAdapter().getView(other, list.getChildAt(ceiling), list);
        Switch otherSwitch = reused.findViewById(R.id.button_switch);
        otherSwitch.performClick();
        waitFor(() -> on(otherId) != was);
        assertEquals(!was, on("1"));
        // the bridge as it was
        otherSwitch.performClick();
        ((Switch) list.getAdapter().getView(ceiling, reused, list).findViewById(R.id.button_switch)).performClick();
        // Both lights have been switched back, so the bridge ends in the state the test found.
        waitFor(() -> on(otherId) == was && on("1") == was);
    }

    private static String id(ListView lights, int position) {
        // The adapter's items are the bridge's `LightPoint` objects, so a row's light id is read
        // from the item, not from the row view.
        return ((LightPoint) lights.getAdapter().getItem(position)).getIdentifier();
    }

    private static boolean on(String lid) {
        return APP.getInstance().getHueLight(lid).getLightState().isOn();
    }

    @Test
    public void membersAreListedAndAMembersRightsChanged() throws Exception {
        login("demo@example.com");
        ViewGroup list = members(open(3, PermissionActivity.class));
        View anna = member(list, "anna@example.com");
        assertEquals("Anna", text(anna, R.id.tv_nickname));
        assertEquals("Member", text(anna, R.id.tv_type));
        // A member without a picture of their own gets the `img_head` drawable.
        assertEquals(R.drawable.img_head, shadowOf(((ImageView) anna.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId());
        assertEquals("Administrator", text(member(list, "demo@example.com"), R.id.tv_type));
        // Item 1 of the member's dialog sets the member's rights to Visitor.
        shadowOf(clickForDialog(anna)).clickOnItem(1);
        waitFor(() -> text(member(list, "anna@example.com"), R.id.tv_type).equals("Visitor"));
    }

    /** The member list of the screen, once loaded from the cloud. */
    private static ViewGroup members(PermissionActivity screen) throws InterruptedException {
        // The member list is the first child of the screen's content view; the wait for 3 rows
        // makes sure it has loaded from the cloud.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /**
     * Returns null when no row has this email; `theAdminDeletesAMember` uses that to see that the
     * deleted member's row is gone.
     */
    private static View member(ViewGroup list, String email) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_email).equals(email)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void deleteMember(ViewGroup list, String email) {
        press(clickForDialog(member(list, email)), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theAdminDeletesAMember() throws Exception {
        login("demo@example.com");
        ViewGroup list = members(open(3, PermissionActivity.class));
        deleteMember(list, "ben@example.com");
        waitFor(() -> list.getChildCount() == 2 && member(list, "ben@example.com") == null);
        PermissionActivity again = open(3, PermissionActivity.class);
        // The reopened screen loads its members from the cloud again, so two rows show that the
        // deletion was saved on the server.
        ViewGroup reloaded = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> reloaded.getChildCount() == 2);
    }

    @Test
    public void aMemberWhoIsNotTheAdminIsRefused() throws Exception {
        // Logged in as a member who is not the administrator, both deleting a member and changing
        // rights with item 0 are refused with the same toast, and the list is unchanged.
        login("anna@example.com");
        ViewGroup list = members(open(3, PermissionActivity.class));
        assertEquals("Only the home's administrator may do this", toastAfter(() -> deleteMember(list, "ben@example.com")));
        assertEquals("Only the home's administrator may do this", toastAfter(() -> shadowOf(clickForDialog(member(list, "ben@example.com"))).clickOnItem(0)));
        assertEquals(3, list.getChildCount());
        assertEquals("Visitor", text(member(list, "ben@example.com"), R.id.tv_type));
    }

    @Test
    public void aSensorAlarmAndADoorbellRingAppearAsMessages() throws Exception {
        login("demo@example.com");
        // a zone status without the alarm bit is no message
        APP.getInstance().getSerial().sense(7, 0x0500, 0x0080, 0);
        // A zone status of 1 on device 7 creates exactly one message.
        APP.getInstance().getSerial().sense(7, 0x0500, 0x0080, 1);
        waitFor(() -> APP.getInstance().getMessages().size() == 1);
        // Push setup must report code 0 for both the init and the subscribe to the doorbell's id;
        // each wait is bounded to 10 s.
        TOCOPushFCM push = TOCOPushFCM.getFCMInstance(RuntimeEnvironment.getApplication(), "NewHome", "fcm-messages");
        CompletableFuture<Integer> init = new CompletableFuture<>();
        push.tocoPushInit((result, code) -> init.complete(code));
        assertEquals(0, (int) init.get(10, TimeUnit.SECONDS));
        CompletableFuture<Integer> sub = new CompletableFuture<>();
        push.tocoPushSubscribe("DBL-000123-KXWVT", 1, (result, code) -> sub.complete(code));
        assertEquals(0, (int) sub.get(10, TimeUnit.SECONDS));
        // The ring makes the push server queue a message in the "fcm-messages" outbox, and its
        // first entry is handed to the messaging service as if it had just arrived.
        Doorbell.ring(1);
        Robolectric.buildService(com.evvedor.ppcs_api.FCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(PushServer.outbox("fcm-messages").get(0)));

        ViewGroup list = (ViewGroup) ((ViewGroup) open(4, MessageActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        // Two rows are listed, newest first: the doorbell message on top and the sensor alarm
        // below it.
        assertEquals(2, list.getChildCount());
        assertEquals("Doorbell DBL-000123-KXWVT", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("Someone rang the doorbell", text(list.getChildAt(0), R.id.tv_msg));
        assertEquals("Front door", text(list.getChildAt(1), R.id.tv_name));
        assertEquals("Alarm triggered", text(list.getChildAt(1), R.id.tv_msg));
        // The time is shown as hours and minutes, two digits each.
        assertTrue(text(list.getChildAt(1), R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.kind_alarm, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        // Device 7's zone status goes back to 0, as it was before the alarm, so later tests don't
        // start with it raised.
        APP.getInstance().getSerial().sense(7, 0x0500, 0x0080, 0);
    }
}
