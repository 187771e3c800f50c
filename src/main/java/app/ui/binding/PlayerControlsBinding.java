/*
 * Holds the views of the floating player's controls: a FrameLayout root, eleven image buttons,
 * five constraint sections, a seek bar, a PlayerOneWebView, a progress bar and four text views.
 * Nothing here looks views up; callers pass every view to the constructor, and getRoot returns the
 * frame.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneWebView;

public final class PlayerControlsBinding implements androidx.viewbinding.ViewBinding {
    public final FrameLayout rootLayout;
    public final ImageButton playButton;
    public final ImageButton pauseButton;
    public final ImageButton nextButton;
    public final ImageButton previousButton;
    public final ImageButton shuffleButton;
    public final ImageButton repeatButton;
    public final ImageButton likeButton;
    public final ImageButton volumeButton;
    public final ImageButton fullscreenButton;
    public final ImageButton closeButton;
    public final ImageButton expandButton;
    public final ConstraintLayout controlsLayout;
    public final ConstraintLayout progressLayout;
    public final ConstraintLayout videoLayout;
    public final ConstraintLayout infoLayout;
    public final ConstraintLayout queueLayout;
    public final SeekBar seekBar;
    public final PlayerOneWebView webView;
    public final ProgressBar loadingBar;
    public final TextView titleText;
    public final TextView artistText;
    public final TextView elapsedText;
    public final TextView durationText;

    /**
     * Many parameters share a type (eleven ImageButtons, five ConstraintLayouts, four TextViews),
     * so passing two of them in swapped order still compiles. Callers must keep this exact order.
     */
    public PlayerControlsBinding(
            FrameLayout root,
            ImageButton playButton,
            ImageButton pauseButton,
            ImageButton nextButton,
            ImageButton previousButton,
            ImageButton shuffleButton,
            ImageButton repeatButton,
            ImageButton likeButton,
            ImageButton volumeButton,
            ImageButton fullscreenButton,
            ImageButton closeButton,
            ImageButton expandButton,
            ConstraintLayout controlsLayout,
            ConstraintLayout progressLayout,
            ConstraintLayout videoLayout,
            ConstraintLayout infoLayout,
            ConstraintLayout queueLayout,
            SeekBar seek,
            PlayerOneWebView webView,
            ProgressBar loadingBar,
            TextView title,
            TextView artist,
            TextView elapsed,
            TextView duration) {
        // Every parameter is stored unchanged, with no null checks, so a null argument stays null
        // in its field.
        this.rootLayout = root;
        this.playButton = playButton;
        this.pauseButton = pauseButton;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.shuffleButton = shuffleButton;
        this.repeatButton = repeatButton;
        this.likeButton = likeButton;
        this.volumeButton = volumeButton;
        this.fullscreenButton = fullscreenButton;
        this.closeButton = closeButton;
        this.expandButton = expandButton;
        this.controlsLayout = controlsLayout;
        this.progressLayout = progressLayout;
        this.videoLayout = videoLayout;
        this.infoLayout = infoLayout;
        this.queueLayout = queueLayout;
        // The seek, title, artist, elapsed and duration parameters land in fields with longer
        // names; only the field names are public.
        this.seekBar = seek;
        // The web view is typed as PlayerOneWebView, so callers can use its own members without
        // casting.
        this.webView = webView;
        this.loadingBar = loadingBar;
        this.titleText = title;
        this.artistText = artist;
        this.elapsedText = elapsed;
        this.durationText = duration;
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
