// Stand-in for the Android support library's Fragment (no reachable registry serves it): named
// only by Glide's with(Fragment); the app has no such fragment.
package android.support.v4.app;

public class Fragment {
}
