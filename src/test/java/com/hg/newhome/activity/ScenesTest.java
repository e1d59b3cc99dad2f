/*
 * Runs the scenes page of MainActivity under Robolectric after TasksTest.login(2), against a local
 * CloudServer that is started once for the class and reset after every test, along with the music
 * service. Rows are found by their position in the pager's list. Results are read from the app's
 * device and light registries, from toasts, and from the scenes the cloud recorded for the demo
 * account. Screens opened from a row are built and given back their results through TasksTest.next
 * and back.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static com.hg.newhome.activity.TasksTest.back;
import static com.hg.newhome.activity.TasksTest.login;
import static com.hg.newhome.activity.TasksTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.JdMusicOpenApi;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.control.DimmableLightActivity;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cloud.CloudServer;

/** The scenes page: a gateway scene run, and edited with its music in EditSceneActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private MainActivity main;

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /**
     * Unbinding the music service and clearing the cloud's record of scenes that ran keeps the
     * tests apart; the empty-record check in the bridge test relies on it.
     */
    @After
    public void reset() throws Exception {
        JdMusicOpenApi.getInstance().unbindMusicService();
        CloudServer.reset();
    }

    /**
     * The pager's first child is taken as the scene list; getChildAt gives null past its last row,
     * which is what the waitFor calls poll on.
     */
    private View scene(int position) {
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0)).getChildAt(position);
    }

    private static int state(int uid) {
        return APP.getInstance().getFbDevice(uid).getDeviceState();
    }

    private static LightState light(String lid) {
        return APP.getInstance().getHueLight(lid).getLightState();
    }

    /**
     * The toast is reset first so an older one cannot be returned, and it is read straight after
     * the action, so only a toast shown during the click itself is caught.
     */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aGatewaySceneRunsAndTheCloudIsToldButNotWithoutTheRight() throws Exception {
        main = login(2).get();
        waitFor(() -> scene(1) != null);
        assertEquals("Away", ((TextView) scene(1).findViewById(R.id.text_name)).getText().toString());
        assertEquals(main.getString(R.string.execute_success), toastAfter(() -> scene(1).findViewById(R.id.btn_execute).performClick()));
        // Away sets devices 1 and 5 to 0; the states arrive asynchronously, hence the wait.
        waitFor(() -> state(1) == 0 && state(5) == 0);
        waitFor(() -> CloudServer.scenesRun("demo").equals(Arrays.asList("Away")));

        // With the gateway id at -1 the execute button is refused with no_permission. The 300 ms
        // pause gives a scene that was sent anyway time to change device 1, which must still read
        // 0.
        APP.fbGwid = -1;
        assertEquals(main.getString(R.string.no_permission), toastAfter(() -> scene(0).findViewById(R.id.btn_execute).performClick()));
        Thread.sleep(300);
        assertEquals(0, state(1));
        APP.fbGwid = 1;
    }

    @Test
    public void aBridgeSceneIsRecalledOnTheBridge() throws Exception {
        // The controller is kept so that MainActivity can be paused and resumed, after which it
        // lists the connected bridge's scenes.
        ActivityController<MainActivity> controller = login(2);
        main = controller.get();
        // back on the main screen once the bridge is connected, its scenes are listed
        controller.pause().resume();
        waitFor(() -> scene(2) != null);
        assertEquals("Relax", ((TextView) scene(2).findViewById(R.id.text_name)).getText().toString());
        LightState ceiling = light("1"), desk = light("2");
        ShadowToast.reset();
        scene(2).findViewById(R.id.btn_execute).performClick();
        // The bridge answers asynchronously, so the toast is waited for rather than read at once.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.execute_success), ShadowToast.getTextOfLatestToast());
        assertTrue(light("2").isOn());
        assertEquals(144, (int) light("2").getBrightness());
        assertEquals(144, (int) light("1").getBrightness());
        // the bridge's lights as they were
        APP.getInstance().getHueLight("1").updateState(ceiling);
        APP.getInstance().getHueLight("2").updateState(desk);
        // The test goes on only once the lights report the states written back to them.
        waitFor(() -> light("2").isOn() == desk.isOn() && light("1").getBrightness().equals(ceiling.getBrightness()));
        // Unlike a gateway scene, a bridge scene that runs is not reported to the cloud.
        assertTrue(CloudServer.scenesRun("demo").isEmpty());

        // its editor shows its lights, Ceiling and Desk, checked
        scene(2).findViewById(R.id.ll_scene).performLongClick();
        ViewGroup lights = next(main, EditSceneActivity.class).findViewById(R.id.rv_device);
        for (int i = 0; i < lights.getChildCount(); i++) {
            String name = ((TextView) lights.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            // A row's box must be checked exactly when the row is Ceiling or Desk; the row's name
            // serves as the assertion message.
            assertEquals(name, name.equals("Ceiling") || name.equals("Desk"), ((CheckBox) lights.getChildAt(i).findViewById(R.id.btn_switch)).isChecked());
        }
    }

    @Test
    public void anEditedSceneGivesItsNewStatesAndPlaysItsMusic() throws Exception {
        main = login(2).get();
        // The music channel ch2 must be loaded before the editor lists its music.
        waitFor(() -> scene(0) != null && APP.getMusic("ch2") != null);
        scene(0).findViewById(R.id.ll_scene).performLongClick();
        EditSceneActivity edit = next(main, EditSceneActivity.class);
        ViewGroup devices = edit.findViewById(R.id.rv_device);
        View hall = devices.getChildAt(0);
        assertEquals("Hall light", ((TextView) hall.findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> ((CheckBox) devices.getChildAt(0).findViewById(R.id.btn_switch)).isChecked());

        // in the scene the hall light goes off now; the light stays as it is
        devices.getChildAt(0).performClick();
        // The row opens the light's own screen. Its switch there changes only the state kept in
        // the scene, so after back device 1 still reads 1.
        DimmableLightActivity light = next(edit, DimmableLightActivity.class);
        ((CheckBox) light.findViewById(R.id.btn_switch)).performClick();
        back(edit, light);
        assertEquals(1, state(1));
        ((ViewGroup) edit.findViewById(R.id.rv_music)).getChildAt(1).performClick();
        ((EditText) edit.findViewById(R.id.edt_stts)).setText("Welcome home");
        // an emptied number field is read as 0
        ((EditText) edit.findViewById(R.id.edt_duration)).setText("");
        // The request that opened the editor is taken from main before saving, so that the
        // editor's result can be handed to main under that request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        edit.findViewById(R.id.btn_save).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        scene(0).findViewById(R.id.btn_execute).performClick();
        waitFor(() -> state(1) == 0);
        assertEquals(1, state(5));
        // A one-element holder lets the callback lambda pass the song id out; the test polls it
        // until the callback has run.
        String[] song = new String[1];
        JdMusicOpenApi.getInstance().getJdMediaInfo((code, info, unused) -> song[0] = JSON.parseObject(info).getJSONObject("eglSong").getString("songId"));
        waitFor(() -> song[0] != null);
        // the channel's first song
        assertEquals("sd2", song[0]);
        assertTrue(CloudServer.scenesRun("demo").contains("Home"));
    }
}
