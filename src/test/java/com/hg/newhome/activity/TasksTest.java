/*
 * Tests the tasks page, tab 3 of MainActivity, and holds the login and navigation helpers that
 * ScenesTest also uses. Robolectric only records the activities that are started. So next builds a
 * screen from the last intent its caller started, leaving the request queued. Later, back or save
 * takes that same request and hands the screen's result code and intent to the caller; each next
 * is therefore followed by one of them on the same caller. Tasks are added through AddTaskActivity
 * and its timer, scene and sensor pickers, then reopened to check what the gateway gives back.
 */
package com.hg.newhome.activity;

import static com.hg.newhome.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

/** The tasks page: the gateway's tasks, a task added and changed through AddTaskActivity and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private MainActivity main;

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudServer.start();
    }

    /** Logs in, both gateways connected, and shows the page. */
    static ActivityController<MainActivity> login(int page) throws Exception {
        // Uses AboutPageTest's login, then waits for the bridge object and a connected gateway of
        // type 2 before clicking the tab at index page.
        ActivityController<MainActivity> main = AboutPageTest.loginToMain("demo@example.com");
        waitFor(() -> APP.getInstance().getBridge() != null && zigbeeConnected());
        ((LinearLayout) main.get().findViewById(R.id.tabs)).getChildAt(page).performClick();
        return main;
    }

    /**
     * True when any gateway of type 2 reports itself connected; false for an empty list.
     */
    private static boolean zigbeeConnected() {
        for (Gateway gw : APP.getInstance().getGateways()) {
            if (gw.getType() == 2 && gw.getConnectState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pager's first child is the task list; its children are the rows in list order, and new
     * tasks are appended at the end.
     */
    private ViewGroup taskPage() {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeking leaves the request queued for back or save. The class check fails the test at
        // once if another screen was started. setup() then runs the create, start and resume steps
        // with the intent and its extras.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Goes back from a screen, its result handed to the activity that started it. */
    static void back(Activity from, Activity screen) {
        // The request must be taken before the back press; its intent tells receiveResult which
        // request the screen's result code and intent answer.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        screen.onBackPressed();
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks the first scene in the scene picker the row opens. */
    private static void pickScene(AddTaskActivity add, int row) {
        // row is the task screen's row that opens the picker, either the trigger or the action
        // scene.
        add.findViewById(row).performClick();
        TaskSceneActivity picker = next(add, TaskSceneActivity.class);
        ((ViewGroup) picker.findViewById(R.id.rv_scene)).getChildAt(0).performClick();
        back(add, picker);
    }

    /** Saves the task and hands the result to the main screen. */
    private void save(AddTaskActivity add) throws InterruptedException {
        // The request that opened the task screen is taken from main first. The test then waits
        // until the screen is finishing, since finishing need not happen within the click.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void aTimerTaskIsAddedOnTheGatewayListedAndChanged() throws Exception {
        main = login(3).get();
        waitFor(() -> taskPage().getChildCount() == 2);
        assertEquals("Wake up", text(taskPage().getChildAt(0), R.id.tv_name));
        assertEquals("Device task", text(taskPage().getChildAt(1), R.id.tv_type));

        shadowOf(main).clickMenuItem(R.id.menu_add);
        AddTaskActivity add = next(main, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.edt_name)).setText("Evening");
        // without a trigger the task is refused
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.task_incomplete), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.rl_timer).performClick();
        TaskTimerActivity timer = next(add, TaskTimerActivity.class);
        timer.findViewById(R.id.rl_time).performClick();
        // Idling the main looper lets the time picker dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 19 and 5 come back on the task screen as 19:05, with the minutes padded to two digits.
        time.updateTime(19, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saturday and Sunday are chosen; when the task is reopened below, Sunday reads checked
        // and Monday does not.
        timer.findViewById(R.id.rl_sat).performClick();
        timer.findViewById(R.id.rl_sun).performClick();
        back(add, timer);
        assertEquals("19:05", text(add.getWindow().getDecorView(), R.id.tv_timer));
        pickScene(add, R.id.rl_scene);
        save(add);
        // The new task is appended at index 2, after the two existing ones.
        assertEquals(3, taskPage().getChildCount());
        assertEquals("Evening", text(taskPage().getChildAt(2), R.id.tv_name));
        assertEquals("Timer task", text(taskPage().getChildAt(2), R.id.tv_type));

        // opened again, the gateway tells what it is; renamed
        taskPage().getChildAt(2).performClick();
        AddTaskActivity edit = next(main, AddTaskActivity.class);
        // The reopened screen fills in from the gateway asynchronously. Once the scene name reads
        // Home, a timer task shows 19:05 and hides its device row.
        waitFor(() -> text(edit.getWindow().getDecorView(), R.id.tv_scene).equals("Home"));
        assertEquals("19:05", text(edit.getWindow().getDecorView(), R.id.tv_timer));
        assertEquals(View.GONE, edit.findViewById(R.id.rl_device).getVisibility());
        edit.findViewById(R.id.rl_timer).performClick();
        TaskTimerActivity again = next(edit, TaskTimerActivity.class);
        assertEquals(true, ((android.widget.CheckBox) again.findViewById(R.id.chk_sun)).isChecked());
        assertEquals(false, ((android.widget.CheckBox) again.findViewById(R.id.chk_mon)).isChecked());
        back(edit, again);
        ((EditText) edit.findViewById(R.id.edt_name)).setText("Late evening");
        save(edit);
        // Saving a reopened task replaces it, so the count stays 3.
        assertEquals(3, taskPage().getChildCount());
        assertEquals("Late evening", text(taskPage().getChildAt(2), R.id.tv_name));
    }

    /** The sensor's row in the sensor picker. */
    private static View picked(TaskDeviceActivity picker, String name) {
        ViewGroup list = picker.findViewById(R.id.rv_device);
        int i = 0;
        while (!text(list.getChildAt(i), R.id.tv_name).equals(name)) {
            i++;
        }
        return list.getChildAt(i);
    }

    @Test
    public void aSceneTaskAndADeviceTaskAreAdded() throws Exception {
        main = login(3).get();
        waitFor(() -> taskPage().getChildCount() == 2);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        AddTaskActivity add = next(main, AddTaskActivity.class);
        ((EditText) add.findViewById(R.id.edt_name)).setText("After home");
        // A scene as the trigger and a scene as the action make a scene task; here both are the
        // first scene in the picker.
        pickScene(add, R.id.rl_trigger);
        pickScene(add, R.id.rl_scene);
        save(add);
        assertEquals("Scene task", text(taskPage().getChildAt(2), R.id.tv_type));

        shadowOf(main).clickMenuItem(R.id.menu_add);
        AddTaskActivity device = next(main, AddTaskActivity.class);
        ((EditText) device.findViewById(R.id.edt_name)).setText("Smoke");
        device.findViewById(R.id.rl_device).performClick();
        TaskDeviceActivity sensors = next(device, TaskDeviceActivity.class);
        picked(sensors, "Smoke alarm").performClick();
        // The sensor row opens a list of conditions. Its first item becomes =1, shown on the task
        // screen as Smoke alarm =1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        back(device, sensors);
        assertEquals("Smoke alarm =1", text(device.getWindow().getDecorView(), R.id.tv_device));
        pickScene(device, R.id.rl_scene);
        save(device);
        assertEquals("Smoke", text(taskPage().getChildAt(3), R.id.tv_name));
        assertEquals("Device task", text(taskPage().getChildAt(3), R.id.tv_type));

        // opened again, the picker shows the sensor's condition
        taskPage().getChildAt(3).performClick();
        AddTaskActivity edit = next(main, AddTaskActivity.class);
        waitFor(() -> text(edit.getWindow().getDecorView(), R.id.tv_device).equals("Smoke alarm =1"));
        edit.findViewById(R.id.rl_device).performClick();
        TaskDeviceActivity picker = next(edit, TaskDeviceActivity.class);
        // When a task is reopened, the picker shows the condition it already holds on the sensor's
        // row.
        assertEquals("=1", text(picked(picker, "Smoke alarm"), R.id.tv_state));

        // a lone minus sign is no temperature: only the humidity is taken
        picked(picker, "Climate sensor").performClick();
        // The temperature field holds only a minus sign, while humidity uses spinner position 2
        // and 40. The condition keeps just the humidity, shown with one decimal as <40.0%.
        AlertDialog partial = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) partial.findViewById(R.id.edt_temp)).setText("-");
        ((Spinner) partial.findViewById(R.id.spin_humi)).setSelection(2);
        ((EditText) partial.findViewById(R.id.edt_humi)).setText("40");
        partial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work of the dialog's positive button before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<40.0%", text(picked(picker, "Climate sensor"), R.id.tv_state));

        // the climate sensor above 26.5 ℃ and below 40 %, shown in degrees and percent
        picked(picker, "Climate sensor").performClick();
        // Spinner position 1 reads as > and position 2 as <. The two parts are joined by a comma
        // on the picker row and by a space on the task screen.
        AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) conditions.findViewById(R.id.spin_temp)).setSelection(1);
        ((EditText) conditions.findViewById(R.id.edt_temp)).setText("26.5");
        ((Spinner) conditions.findViewById(R.id.spin_humi)).setSelection(2);
        ((EditText) conditions.findViewById(R.id.edt_humi)).setText("40");
        conditions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(">26.5\u2103, <40.0%", text(picked(picker, "Climate sensor"), R.id.tv_state));
        back(edit, picker);
        assertEquals("Climate sensor >26.5\u2103 <40.0%", text(edit.getWindow().getDecorView(), R.id.tv_device));
    }
}
