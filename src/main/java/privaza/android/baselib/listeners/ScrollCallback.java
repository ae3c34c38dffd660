package privaza.android.baselib.listeners;

import androidx.recyclerview.widget.RecyclerView;

/** Passes on the scroll events of a list. */
public interface ScrollCallback {

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
