package privaza.android.baselib.listeners;

import android.view.View;

/** A click on the row at position of a list. */
public interface ItemClickListener {

    void onClicked(View view, int position);
}
