/* Stand-in for the DiscreteScrollView carousel's item transformer (the library is not served). */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item widths (0 at the centre). */
    void transformItem(View item, float position);
}
