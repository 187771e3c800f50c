/*
 * A ViewPager whose touch swiping is off by default. pagingEnabled starts false, and while it is
 * false both touch hooks return false. The pager then neither intercepts nor handles drags, and
 * its child views still receive the touches.
 */
package me.obratix.obratix.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NonSwipeableViewPager extends ViewPager {

    private boolean pagingEnabled;

    public NonSwipeableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Passing true restores normal swiping; page changes made through setCurrentItem do not depend
     * on this flag.
     */
    public void setPagingEnabled(boolean z) {
        this.pagingEnabled = z;
    }
}
