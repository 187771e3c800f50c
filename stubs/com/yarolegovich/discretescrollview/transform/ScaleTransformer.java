/*
 * Stand-in for the DiscreteScrollView carousel's scale transformer (the library is not served):
 * the centred item is shown at full size, its neighbours shrink down to minScale.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private final float minScale;

    public ScaleTransformer() {
        this(0.8f);
    }

    public ScaleTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (1f - minScale) * closeness;
        // The pivot is always the centre; the library's Builder lets it be set.
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
