package privaza.android.baselib.interfaces;

import android.view.View;

/** A click on the row at position of a list. */
public interface RecyclerViewClickListener {

    void onClicked(View view, int position);
}
