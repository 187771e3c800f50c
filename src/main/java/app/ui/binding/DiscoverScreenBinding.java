/*
 * Inflates the charts screen and keeps typed references to its thirteen child views under the
 * CoordinatorLayout root. The field names do not match the layout IDs that fill them, so the
 * mapping in inflate is the reference for what each field holds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import me.obratix.obratix.R;

public final class DiscoverScreenBinding implements ViewBinding {
    public final CoordinatorLayout rootLayout;
    /**
     * Filled from charts_spotify_section.
     */
    public final ConstraintLayout contentLayout;
    /**
     * Filled from charts_spotify_list.
     */
    public final RecyclerView listView;
    /**
     * Filled from charts_youtube_section, not from an empty-state view.
     */
    public final ConstraintLayout emptyLayout;
    /**
     * Filled from charts_youtube_list.
     */
    public final RecyclerView secondaryList;
    public final TextView titleText;
    public final DiscreteScrollView carousel;
    public final TextView subtitleText;
    public final ProgressBar loadingBar;
    public final Toolbar toolbar;
    /**
     * Filled from charts_spotify_view_all.
     */
    public final Button playButton;
    /**
     * Filled from charts_youtube_view_all.
     */
    public final Button shuffleButton;
    /**
     * Filled from charts_years_view_all.
     */
    public final Button nextButton;
    /**
     * Filled from charts_years_list.
     */
    public final RecyclerView queueList;

    public DiscoverScreenBinding(
            CoordinatorLayout root,
            ConstraintLayout contentLayout,
            RecyclerView recyclerView1,
            ConstraintLayout emptyLayout,
            RecyclerView recyclerView2,
            TextView titleText,
            DiscreteScrollView carousel,
            TextView subtitleText,
            ProgressBar progressBar,
            Toolbar toolbar,
            Button playButton,
            Button shuffleButton,
            Button nextButton,
            RecyclerView recyclerView3) {
        this.rootLayout = root;
        this.contentLayout = contentLayout;
        this.listView = recyclerView1;
        this.emptyLayout = emptyLayout;
        this.secondaryList = recyclerView2;
        this.titleText = titleText;
        this.carousel = carousel;
        this.subtitleText = subtitleText;
        this.loadingBar = progressBar;
        this.toolbar = toolbar;
        this.playButton = playButton;
        this.shuffleButton = shuffleButton;
        this.nextButton = nextButton;
        this.queueList = recyclerView3;
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }

    /** Inflates the Charts tab's layout (fragment_charts) and binds its views. */
    public static DiscoverScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root cast below requires the layout's top view to be a CoordinatorLayout, or it
        // throws ClassCastException.
        View root = inflater.inflate(R.layout.fragment_charts, parent, attachToParent);
        // Arguments follow the constructor's parameter order, and each ID is looked up once with
        // findViewById. No ID is checked here, so one the layout lacks leaves its field null
        // instead of being reported.
        return new DiscoverScreenBinding((CoordinatorLayout) root,
                root.findViewById(R.id.charts_spotify_section), root.findViewById(R.id.charts_spotify_list),
                root.findViewById(R.id.charts_youtube_section), root.findViewById(R.id.charts_youtube_list),
                root.findViewById(R.id.charts_title), root.findViewById(R.id.charts_carousel),
                root.findViewById(R.id.charts_subtitle), root.findViewById(R.id.charts_progress),
                root.findViewById(R.id.charts_toolbar), root.findViewById(R.id.charts_spotify_view_all),
                root.findViewById(R.id.charts_youtube_view_all), root.findViewById(R.id.charts_years_view_all),
                root.findViewById(R.id.charts_years_list));
    }
}
