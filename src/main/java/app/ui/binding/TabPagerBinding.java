/*
 * Holds a tab screen's CoordinatorLayout root, tab strip, pager and toolbar, tagged with a
 * caller-given variant.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final CoordinatorLayout rootLayout;
    public final TabLayout tabs;
    public final ViewPager2 pager;
    public final Toolbar toolbar;

    /**
     * Takes the views already found, so every lookup and null check happens in the caller.
     */
    public TabPagerBinding(
            CoordinatorLayout root,
            TabLayout tabLayout,
            ViewPager2 viewPager,
            Toolbar toolbar,
            int variant) {
        this.variant = variant;
        this.rootLayout = root;
        this.tabs = tabLayout;
        this.pager = viewPager;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        // Both branches return rootLayout, so the variant does not affect the root.
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }
}
