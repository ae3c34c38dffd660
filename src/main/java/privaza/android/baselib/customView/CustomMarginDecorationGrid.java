/*
 * Sets per-item offsets for a RecyclerView grid so every gap comes out the same width. Each cell's
 * left and right insets split the spacing by column. Full-width items get only a bottom gap. Items
 * outside a GridLayoutManager, or without an adapter position, get half the gap on every side.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a product grid: the same gap (8dp) between columns and rows and at the outer
 * edges. Items spanning the full width (headers, banners) get no side gaps.
 */
public class CustomMarginDecorationGrid extends RecyclerView.ItemDecoration {

    private final int space;

    public CustomMarginDecorationGrid(Context context) {
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            outRect.set(space / 2, space / 2, space / 2, space / 2);
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        if (spanSize >= spanCount) {
            outRect.set(0, 0, 0, space);
            return;
        }
        int column = lookup.getSpanIndex(position, spanCount);
        // Example with 2 columns and space 16: column 0 gets left 16 and right 8, and column 1
        // gets left 8 and right 16, so the outer edges and the gap between cells all total 16.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap; later rows are spaced by the bottom gap of the row
        // above.
        outRect.top = lookup.getSpanGroupIndex(position, spanCount) == 0 ? space : 0;
        outRect.bottom = space;
    }
}
