/* Stand-in for DiscreteScrollView's item transformer type (library not served here). */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 and 1 for the items one step away. */
    void transformItem(View item, float position);
}
