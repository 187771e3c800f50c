/*
 * Click handler for the player's skip buttons. Kinds 0 and 2 play the next video, while kind 1 and
 * any other value play the previous one. After either step, the controls are scheduled to hide if
 * auto-hide is on.
 */
package app.playback2;

import android.view.View;

import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment;

public final class YoutubePlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final YoutubePlayerFragment fragment;

    public YoutubePlayerClickListener(YoutubePlayerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        YoutubePlayerFragment playerFragment;
        // Values above 2 fall to the default branch; for example, kind 3 or 7 plays the previous
        // video.
        switch (kind) {
            case 0:
                playerFragment = fragment;
                playerFragment.playNext();

                if (playerFragment.getAutoHideEnabled()) {
                    playerFragment.scheduleHideControls();
                }

                return;
            case 1:
                playerFragment = fragment;

                playerFragment.playPrevious();

                if (playerFragment.getAutoHideEnabled()) {
                    playerFragment.scheduleHideControls();
                }

                return;
            case 2:
                playerFragment = fragment;
                playerFragment.playNext();

                if (playerFragment.getAutoHideEnabled()) {
                    playerFragment.scheduleHideControls();
                }

                return;
            default:
                playerFragment = fragment;
                playerFragment.playPrevious();

                if (playerFragment.getAutoHideEnabled()) {
                    playerFragment.scheduleHideControls();
                }
        }
    }
}
