/*
 * Starts the app as a launcher would and prints the screen it ends on. The cloud server is started
 * first. The launcher activity is found through the package manager, and each activity that a
 * screen starts is opened in turn. Opening stops once 30 polls in a row start nothing, and then
 * the screen's class, title and visible texts are printed through the recursive `print`.
 */
package com.hg.newhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cloud.CloudServer;

/**
 * The app's start, not a test: starts the stand-ins, launches the manifest's launcher activity as
 * the host does, follows the screens it opens until it settles and prints the screen it lands on.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that matches MAIN plus LAUNCHER in this package is taken; `get(0)`
        // throws if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Setting the component makes the intent explicit, as a launcher sends it, so the activity
        // gets the same intent it would get at a real start.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // `quiet` counts polls in a row that started no activity and goes back to 0 whenever a new
        // screen opens. With a 100 ms sleep each round, the app must stay still for about 3 s
        // before the loop ends.
        for (int quiet = 0; quiet < 30; ) {
            // The sleep gives background threads time to post their results, and idling the main
            // looper then runs what they posted.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            // Only the newest screen is followed; its started intent comes from the screen that
            // was current at the time.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            quiet = 0;
        }
        System.out.println("Screen: " + screen.getClass().getName());
        // The action bar's title is preferred, and the activity title is used only when there is
        // no action bar.
        System.out.println("Title: " + (screen.getActionBar() != null ? screen.getActionBar().getTitle() : screen.getTitle()));
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children. TextViews, including their subclasses such as buttons and edit fields, print their
     * text, or their hint in brackets when they are empty. A TextView with neither text nor hint
     * prints nothing, and other leaf views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
