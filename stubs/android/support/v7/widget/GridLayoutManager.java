// Stand-in for the Android support library's GridLayoutManager: rows of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    /**
     * A spanCount below 1 isn't refused here, unlike the support class, which throws.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(spanCount);
    }
}
