package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spacing for a vertical product list: a gap (8dp) at the sides and below every row. */
public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {

    private final int space;

    public CustomMarginDecorationList(Context context) {
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = space;
        outRect.right = space;
        outRect.top = position == 0 ? space : 0;
        outRect.bottom = space;
    }
}
