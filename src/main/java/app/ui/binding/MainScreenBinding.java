/*
 * Binds one of two screen layouts that share an app bar, header image, collapsing toolbar and
 * toolbar. Variant 0 adds a text view, tabs and a pager. Variant 1 adds a floating button, a
 * progress bar and a list. The parameter types of each constructor pick the variant, and inflate
 * builds variant 1.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class MainScreenBinding implements androidx.viewbinding.ViewBinding {
    // Which layout this binding was built for: 0 with tabs, 1 with a list
    public final int variant;
    public final CoordinatorLayout rootLayout;
    public final AppBarLayout appBar;
    /**
     * Declared as View so it can hold either the variant-0 TextView or the variant-1
     * FloatingActionButton.
     */
    public final View primaryView;
    public final ImageView headerImage;
    public final CollapsingToolbarLayout collapsingToolbar;
    /**
     * Declared as View so it can hold either the variant-0 TabLayout or the variant-1 ProgressBar.
     */
    public final View secondaryView;
    /**
     * Declared as ViewGroup so it can hold either a ViewPager2 or a RecyclerView. Callers must
     * cast according to variant.
     */
    public final ViewGroup contentView;
    public final Toolbar toolbar;

    public MainScreenBinding(
            CoordinatorLayout rootLayout,
            AppBarLayout appBar,
            TextView primaryView,
            ImageView headerImage,
            CollapsingToolbarLayout collapsingToolbar,
            TabLayout secondaryView,
            ViewPager2 contentView,
            Toolbar toolbar) {
        this.variant = 0;
        this.rootLayout = rootLayout;
        this.appBar = appBar;
        this.primaryView = primaryView;
        this.headerImage = headerImage;
        this.collapsingToolbar = collapsingToolbar;
        this.secondaryView = secondaryView;
        this.contentView = contentView;
        this.toolbar = toolbar;
    }

    /** Inflates a genre's playlist screen (fragment_genre_playlist) and binds it as variant 1. */
    public static MainScreenBinding inflate(android.view.LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is cast to CoordinatorLayout, and a root of any other type throws
        // ClassCastException.
        View root = inflater.inflate(me.obratix.obratix.R.layout.fragment_genre_playlist, parent, attachToParent);
        // The explicit casts give each argument a concrete type, so the overload with a
        // FloatingActionButton second is chosen and the result is variant 1. Without the casts,
        // the generic findViewById results could match either constructor.
        return new MainScreenBinding((CoordinatorLayout) root,
                (FloatingActionButton) root.findViewById(me.obratix.obratix.R.id.genre_playlist_filter_fab),
                (AppBarLayout) root.findViewById(me.obratix.obratix.R.id.genre_playlist_app_bar),
                (ImageView) root.findViewById(me.obratix.obratix.R.id.genre_playlist_header_image),
                (ProgressBar) root.findViewById(me.obratix.obratix.R.id.genre_playlist_progress),
                (RecyclerView) root.findViewById(me.obratix.obratix.R.id.genre_playlist_list),
                (CollapsingToolbarLayout) root.findViewById(me.obratix.obratix.R.id.genre_playlist_collapsing_toolbar),
                (Toolbar) root.findViewById(me.obratix.obratix.R.id.genre_playlist_toolbar));
    }

    @Override
    public View getRoot() {
        // Both branches return rootLayout, so the root is the same for every variant.
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }

    /**
     * Unlike the variant-0 constructor, the FloatingActionButton comes before appBar here. The
     * different parameter types keep the two overloads apart.
     */
    public MainScreenBinding(
            CoordinatorLayout rootLayout,
            FloatingActionButton primaryView,
            AppBarLayout appBar,
            ImageView headerImage,
            ProgressBar secondaryView,
            RecyclerView contentView,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar) {
        this.variant = 1;
        this.rootLayout = rootLayout;
        this.primaryView = primaryView;
        this.appBar = appBar;
        this.headerImage = headerImage;
        this.secondaryView = secondaryView;
        this.contentView = contentView;
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;
    }
}
