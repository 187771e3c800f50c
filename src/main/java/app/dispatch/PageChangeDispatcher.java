/*
 * Routes ViewPager2 page events to one of several receivers chosen by kind. Kind 1, made by the
 * no-argument constructor, fans each event out to a list of other callbacks in list order; kind 0
 * refreshes a LifecycleEnforcer on selection and on scroll-state changes; kind 2 posts player work
 * when the scroll state changes; kind 3 retitles a playlist fragment on selection. Events a kind
 * does not handle return without effect, and the target must have the type its kind casts it to.
 */
package app.dispatch;

import android.widget.TextView;

import app.playback2.YoutubePlayerTask;

import androidx.viewpager2.widget.ViewPager2;

import bindings.ServiceConfigHolder;

import databinding.FragmentYoutubePlayerBinding;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import me.obratix.obratix.ui.floatingPlayer.playerOne.nowPlayingAndRelatedVideos.NowPlayingPlaylistFragment;
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment;

public final class PageChangeDispatcher extends ViewPager2.OnPageChangeCallback
{
    public final int kind;
    public final Object target;

    /**
     * The list starts empty, so until callbacks are added every kind 1 event does nothing.
     */
    public PageChangeDispatcher() {
        super();
        kind = 1;
        target = new ArrayList<>(3);
    }

    public PageChangeDispatcher(Object obj, int i) {
        super();
        kind = i;
        target = obj;
    }

    @Override
    public void onPageSelected(int i) {
        switch (kind) {
            case 0: {
                ((LifecycleEnforcer) target).update(false);
                return;
            }
            case 1: {
                // Iterating the ArrayList fails with ConcurrentModificationException if a callback
                // adds or removes callbacks during dispatch; it is rethrown with a message naming
                // that cause and the original kept as its cause.
                try {
                    for (ViewPager2.OnPageChangeCallback callback : (ArrayList<ViewPager2.OnPageChangeCallback>) target) {
                        callback.onPageSelected(i);
                    }
                }
                catch(ConcurrentModificationException e) {
                    throw new ConcurrentModificationException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            }
            case 3: {
                NowPlayingPlaylistFragment playlistFragment = (NowPlayingPlaylistFragment) target;
                // Page 0 shows the now-playing title and page 1 the related title; other pages
                // leave the text as it is.
                if(i == 0) {
                    ServiceConfigHolder binding = playlistFragment.binding;
                    // getClass() throws NullPointerException if the binding is gone, before the
                    // title is touched.
                    binding.getClass();
                    ((TextView) binding.titleView).setText("Now Playing");
                }
                else {
                    if(i == 1) {
                        ServiceConfigHolder binding = playlistFragment.binding;
                        binding.getClass();
                        ((TextView) binding.titleView).setText("Related");
                    }
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only kind 1 forwards scroll offsets; kind 0 updates on selection and on state changes
        // but not on each scroll frame.
        switch (kind) {
            case 1: {
                try {
                    for (ViewPager2.OnPageChangeCallback callback : (ArrayList<ViewPager2.OnPageChangeCallback>) target) {
                        callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
                catch(ConcurrentModificationException e) {
                    throw new ConcurrentModificationException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        Object subject = target;
        switch (kind) {
            case 0: {
                ((LifecycleEnforcer) subject).update(false);
                return;
            }
            case 1: {
                try {
                    for (ViewPager2.OnPageChangeCallback callback : (ArrayList<ViewPager2.OnPageChangeCallback>) subject) {
                        callback.onPageScrollStateChanged(i);
                    }
                }
                catch(ConcurrentModificationException e) {
                    throw new ConcurrentModificationException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            }
            case 2: {
                // Each scroll-state change posts YoutubePlayerTask(fragment, 7) to the player
                // view, so the work runs later on the UI thread rather than inside the pager
                // callback.
                YoutubePlayerFragment playerFragment = (YoutubePlayerFragment) subject;
                FragmentYoutubePlayerBinding binding = playerFragment.getBinding();
                binding.getClass();
                binding.getYoutubePlayerView().post(new YoutubePlayerTask(playerFragment, 7));
                return;
            }
            default: {
                // The title follows the selected page, handled in onPageSelected.
                return;
            }
        }
    }
}
