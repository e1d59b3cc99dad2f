// Stand-in for the Android support library's RecyclerView (no reachable registry serves it): a
// LinearLayout that shows one row per adapter item, laid out by its layout manager, and binds
// every row again when the adapter's data changes and at its next layout after that.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private boolean bindAtLayout;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        setOrientation(layout.orientation);
        populate();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.views.remove(this);
        this.adapter = adapter;
        if (adapter != null)
            adapter.views.add(this);
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders)
            if (holder.itemView == child)
                return holder;
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every populate sets this flag, so each data change rebuilds and rebinds every row twice:
        // at once, and again at the next measure. The support RecyclerView binds only during its
        // layout pass.
        if (bindAtLayout) {
            populate();
            bindAtLayout = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unchecked")
    void populate() {
        bindAtLayout = true;
        removeAllViews();
        for (ViewHolder holder : holders)
            holder.position = NO_POSITION;
        holders.clear();
        if (adapter == null || layoutManager == null)
            return;
        int span = layoutManager.spanCount;
        LinearLayout line = null;
        // A new holder is created and bound for every item on each pass, with no recycling or
        // scrolling. The support RecyclerView creates views only for visible rows and reuses
        // holders.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            holders.add(holder);
            adapter.onBindViewHolder(holder, i);
            if (span <= 1) {
                addView(holder.itemView);
                continue;
            }
            if (i % span == 0) {
                line = new LinearLayout(getContext());
                line.setWeightSum(span);
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            line.addView(holder.itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views)
                view.populate();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        final int orientation;
        final int spanCount;

        LayoutManager(int orientation, int spanCount) {
            this.orientation = orientation;
            this.spanCount = spanCount;
        }
    }
}
