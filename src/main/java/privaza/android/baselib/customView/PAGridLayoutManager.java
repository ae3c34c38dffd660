package privaza.android.baselib.customView;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager for lists whose data may change while a layout pass runs: an
 * inconsistency (IndexOutOfBoundsException) is logged instead of crashing the app.
 */
public class PAGridLayoutManager extends GridLayoutManager {

    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PAGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("PAGridLayoutManager", "inconsistent list data", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
