package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Binds a screen with content and empty layouts, three lists, a carousel, two texts, a progress
 * bar, three buttons and a toolbar. getRoot always returns the coordinator root.
 */
public final class DiscoverScreenBinding implements x5.a_2 {
    public final CoordinatorLayout rootLayout;
    public final ConstraintLayout contentLayout;
    public final RecyclerView listView;
    public final ConstraintLayout emptyLayout;
    public final RecyclerView secondaryList;
    public final TextView titleText;
    public final DiscreteScrollView carousel;
    public final TextView subtitleText;
    public final ProgressBar loadingBar;
    public final Toolbar toolbar;
    public final Button playButton;
    public final Button shuffleButton;
    public final Button nextButton;
    public final RecyclerView queueList;

    /**
     * Arguments of the same type are told apart only by position. The RecyclerViews map first to
     * listView, second to secondaryList and last to queueList. The ConstraintLayouts, TextViews
     * and Buttons likewise follow field order. Reordering them still compiles but swaps views.
     */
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
}
