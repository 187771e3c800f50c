/*
 * Declares the geometry queries and settings a layout strategy supplies to
 * DiscreteScrollLayoutManager. These cover distances and offsets computed from Point values and
 * int arguments, attach and lock state, a visibility test, a listener hookup taking a
 * TaggedHolder, and a step size.
 */
package support;

import android.graphics.Point;

import app.integration.TaggedHolder;

import com.yarolegovich.discretescrollview.DiscreteScrollLayoutManager;

public interface LayoutHelper {
    float computeDistance(Point point, float f, float f2);

    void computeTargetOffset(int i, int i2, Point point);

    int computeScrollOffset(int i, int i2);

    void computeOffsetFor(Point point, int i, Point to);

    int getPageOffset(int i);

    int getItemOffset(int i, int i2);

    boolean isAttached();

    boolean isLocked();

    boolean shouldAttach(DiscreteScrollLayoutManager dsvlm);

    int getPositionOffset(int i);

    boolean isPositionVisible(Point point, int i, int i2, int i3, int i4);

    void setListener(int i, TaggedHolder taggedHolder);

    int getStep(int i, int i2);
}
