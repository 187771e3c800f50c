package me.obratix.obratix.ui.youtubeSearch;

import binding.ServiceConfigHolder;

import app.dispatch3.FragmentMenuProvider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import credentials.auth.DelegatingFactory;

import com.airbnb.lottie.LottieAnimationView;

import ed.b_2;

import errors.ErrorReporter;

import app.host.i_2;

import java.util.ArrayList;

import kj.j_2;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.SecurePref;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

import nj.e0_2;
import nj.o0_2;

import pi.m_2;

import tasks.YoutubeSearchTask;

import uj.e_2;

import v1.c0_2;
import v1.s0_2;
import v1.z_2;

import app.ui.AppUtils;

/**
 * Runs a YouTube search from a SEARCH intent and shows the results in a DisplayVideosFragment
 * inside frameContainer.
 */
public final class YoutubeSearchFragment extends z_2 {

    public ServiceConfigHolder binding;
    public final m_2 searchLazy = new m_2(new DelegatingFactory(20));
    public SearchView searchView;
    public String query;

    @Override
    public final View W(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_youtube_search, viewGroup, false);
        // Holds the ID being looked up, so the error names the first missing view.
        int missingId = R.id.frameContainer;
        // frameContainer is only checked for presence, not stored, because results are later
        // placed in it by ID.
        if (((FrameLayout) b_2.j(inflate, R.id.frameContainer)) != null) {
            missingId = R.id.pb_search_youtube;
            ProgressBar progressBar = (ProgressBar) b_2.j(inflate, R.id.pb_search_youtube);
            if (progressBar != null) {
                missingId = R.id.yt_search_not_found_anim;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) b_2.j(inflate, R.id.yt_search_not_found_anim);
                if (lottieAnimationView != null) {
                    missingId = R.id.yt_search_not_found_iv;
                    ImageView imageView = (ImageView) b_2.j(inflate, R.id.yt_search_not_found_iv);
                    if (imageView != null) {
                        missingId = R.id.yt_search_not_found_tv;
                        TextView textView = (TextView) b_2.j(inflate, R.id.yt_search_not_found_tv);
                        if (textView != null) {
                            // Here contentView is the not-found TextView, not a list as in the
                            // import screen.
                            this.binding = new ServiceConfigHolder((FrameLayout) inflate, progressBar, lottieAnimationView, imageView, textView, 11);
                            FrameLayout frameLayout = (FrameLayout) inflate;
                            return frameLayout;
                        }
                    }
                }
            }
        }
        ErrorReporter.missingValue("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void Y() {
        this.S = true;
        // The binding is cleared on view destruction, so async results must check it, as
        // showSearchResults does.
        this.binding = null;
    }

    @Override
    public final void h0(Bundle bundle, View view) {
        l0().g(new FragmentMenuProvider(12, this), M());
        c0_2 activity = D();
        a.a_2 actionBar = ((i_2) activity).r();
        if (actionBar != null) {
            actionBar.W(0.0f);
            actionBar.V(true);
        }
        Context context = m0();
        new SecurePref(context);
        new m_2(new DelegatingFactory(21));
        Intent intent = l0().getIntent();
        // This runs each time the view is created while the activity still holds the SEARCH
        // intent, so the search runs again each time.
        if (intent != null && "android.intent.action.SEARCH".equals(intent.getAction())) {
            this.query = intent.getStringExtra("query");
            m_2 cache = AppUtils.cache;
            search:
            {
                if (AppUtils.isNetworkAvailable(m0())) {
                    String str = this.query;
                    if (!j_2.f0(str)) {
                        String str2 = this.query;
                        e_2 dispatcher = o0_2.a;
                        // The search task is started without waiting for it. Leaving the block
                        // keeps the not-found views hidden.
                        e0_2.s(e0_2.b(uj.d_2.c), null, null, new YoutubeSearchTask(this, str2, null, 24), 3);
                        break search;
                    }
                }
                // No network or a blank query: show the not-found state
                ((ProgressBar) this.binding.progressBar).setVisibility(8);
                ((TextView) this.binding.contentView).setText(K(R.string.no_internet_error));
                ((TextView) this.binding.contentView).setVisibility(0);
                ((LottieAnimationView) this.binding.lottieView).setVisibility(0);
                ((ImageView) this.binding.imageView).setVisibility(0);
            }
            SearchView searchView2 = this.searchView;
            // searchView may be null, so both uses check it.
            if (searchView2 != null) {
                searchView2.q(this.query);
            }
            SearchView searchView3 = this.searchView;
            if (searchView3 != null) {
                searchView3.clearFocus();
            }
            // The query is saved even when no search ran. The authority must match the declared
            // suggestions provider, and mode 1 stores queries only.
            new SearchRecentSuggestions(m0(), "me.obratix.obratix.helpers.RecentQueriesProviders", 1).saveRecentQuery(this.query, null);
        }
    }

    /**
     * Does nothing if the view is already gone when results arrive.
     */
    public final void showSearchResults(ArrayList<Video> arrayList) {
        ServiceConfigHolder serviceConfigHolder = this.binding;
        if (serviceConfigHolder != null) {
            ImageView imageView = (ImageView) serviceConfigHolder.imageView;
            LottieAnimationView lottieAnimationView = (LottieAnimationView) serviceConfigHolder.lottieView;
            TextView textView = (TextView) serviceConfigHolder.contentView;
            ((ProgressBar) serviceConfigHolder.progressBar).setVisibility(8);
            if (arrayList.size() > 0) {
                textView.setVisibility(8);
                lottieAnimationView.setVisibility(8);
                imageView.setVisibility(8);
                openResultsPlaylist(arrayList);
                return;
            }
            // An empty result still opens the results fragment. The not-found views are shown on
            // top of it.
            openResultsPlaylist(arrayList);
            textView.setVisibility(0);
            lottieAnimationView.setVisibility(0);
            imageView.setVisibility(0);
        }
    }

    public final void openResultsPlaylist(ArrayList<Video> arrayList) {
        Playlist playlist = new Playlist("n/a", "Youtube search result", "n/a", "", "n/a", "youtube", "", 0L, 0, null, 768, null);
        // A typed Video array, so the bundle holds the Video parcelables themselves.
        Parcelable[] parcelableArr = (Parcelable[]) arrayList.toArray(new Video[0]);
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlist_key", playlist);
        bundle.putParcelableArray("videos_key", parcelableArr);
        // Playback starts at the first result.
        bundle.putInt("play_position", 0);
        z_2 displayVideosFragment = new DisplayVideosFragment();
        displayVideosFragment.q0(bundle);
        s0_2 fragmentManager = E();
        v1.a_2 transaction = new v1.a_2(fragmentManager);
        // Results go into frameContainer, which is why W requires that view.
        transaction.m(R.id.frameContainer, displayVideosFragment, null);
        transaction.g(true, true);
    }
}
