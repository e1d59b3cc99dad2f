// Stand-in for the Android support library's FragmentActivity (no reachable registry serves it):
// named only by Glide's with(FragmentActivity); the app has no such activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
