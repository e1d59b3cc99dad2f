// Stand-in for the Android support library's LinearLayoutManager: rows one under the other.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        super(LinearLayout.VERTICAL, 1);
    }

    LinearLayoutManager(int spanCount) {
        super(LinearLayout.VERTICAL, spanCount);
    }
}
