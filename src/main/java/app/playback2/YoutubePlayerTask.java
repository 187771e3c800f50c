/*
 * Runnable acting on the player fragment, where kind picks one small job. Kinds 0 to 3 each hide
 * one of four indicator views, and kind 4 hides the controls. Kind 5 records the current video in
 * the signed-in user's recently played list, and kind 6 leaves user fullscreen. Any other kind
 * connects the child pages back to the fragment. Kinds 0 to 3 need the fragment's binding to still
 * exist.
 */
package app.playback2;

import androidx.fragment.app.Fragment;

import app.recentlyplayed.RecentlyPlayedRepository;

import databinding.FragmentYoutubePlayerBinding;

import com.google.firebase.auth.FirebaseAuth;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment;

public final class YoutubePlayerTask implements Runnable {
    public final int kind;
    public final YoutubePlayerFragment fragment;

    public YoutubePlayerTask(YoutubePlayerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FragmentYoutubePlayerBinding binding = this.fragment.getBinding();
                // getClass fails fast with a NullPointerException when the binding is gone.
                binding.getClass();
                // Visibility 8 is View.GONE, so the indicator also stops taking up layout space.
                binding.getFirstIndicator().setVisibility(8);
                return;
            }
            case 1: {
                FragmentYoutubePlayerBinding binding = this.fragment.getBinding();
                binding.getClass();
                binding.getThirdIndicator().setVisibility(8);
                return;
            }
            case 2: {
                FragmentYoutubePlayerBinding binding = this.fragment.getBinding();
                binding.getClass();
                binding.getSecondIndicator().setVisibility(8);
                return;
            }
            case 3: {
                FragmentYoutubePlayerBinding binding = this.fragment.getBinding();
                binding.getClass();
                binding.getFourthIndicator().setVisibility(8);
                return;
            }
            case 4:
                this.fragment.hideControls();
                return;
            case 5:
                YoutubePlayerFragment fragment = this.fragment;
                // An index equal to the list size means playback is past the last video, so
                // nothing is recorded; for example, with 3 videos index 3 is skipped.
                if (fragment.getCurrentVideoIndex() != fragment.getVideoList().size()) {
                    Video video = (Video) fragment.getVideoList().get(fragment.getCurrentVideoIndex());
                    RecentlyPlayedRepository recentlyPlayedRepository = (RecentlyPlayedRepository) fragment.getLazyDelegate().getValue();
                    // The current user is null when nobody is signed in, and add receives it
                    // unchanged.
                    recentlyPlayedRepository.add(FirebaseAuth.getInstance().getCurrentUser(), video);
                    return;
                }
                return;
            case 6:
                this.fragment.setUserFullscreen(false);
                return;
            default:
                fragment = this.fragment;
                // Child pages are looked up by the tags f0 and f1; a missing child, or one of
                // another type, is skipped.
                Fragment fragmentById = fragment.getChildFragmentManager().findFragmentByTag("f0");
                NowPlayingFragment nowPlayingFragment = fragmentById instanceof NowPlayingFragment ? (NowPlayingFragment) fragmentById :  null;

                if (nowPlayingFragment != null) {
                    nowPlayingFragment.setListener(fragment);
                }

                fragmentById = fragment.getChildFragmentManager().findFragmentByTag("f1");
                RelatedVideosFragment relatedVideosFragment = fragmentById instanceof RelatedVideosFragment ? (RelatedVideosFragment) fragmentById :  null;

                if (relatedVideosFragment != null) {
                    // Gives the related-videos page a reference to the player fragment.
                    relatedVideosFragment.youtubePlayer = fragment;
                }
        }
    }
}
