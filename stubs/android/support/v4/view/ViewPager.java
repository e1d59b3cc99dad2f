// Stand-in for the Android support library's ViewPager (no reachable registry serves it): a
// FrameLayout that shows the adapter's current page and rebuilds it when the adapter's data changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private int current;
    private Object page;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        page = null;
        show(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        show(item);
    }

    public int getCurrentItem() {
        return current;
    }

    void populate() {
        show(current);
    }

    /**
     * Keeps only one page and doesn't clamp item, unlike the support ViewPager.
     */
    private void show(int item) {
        if (page != null)
            adapter.destroyItem(this, current, page);
        current = item;
        page = item < adapter.getCount() ? adapter.instantiateItem(this, item) : null;
    }
}
