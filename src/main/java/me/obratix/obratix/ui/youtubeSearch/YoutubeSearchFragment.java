/*
 * Runs a YouTube search for the query carried by the host activity's SEARCH intent. If the network
 * is up and the query is not blank, it starts YoutubeSearchTask; otherwise it shows the not-found
 * views at once. showSearchResults takes a list of videos, toggles the not-found views by whether
 * the list is empty, and places a DisplayVideosFragment holding the results in frameContainer.
 * Each query that arrives is saved as a recent search suggestion.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;

import errors.ErrorReporter;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.SecurePref;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

import tasks.YoutubeSearchTask;

import app.ui.AppUtils;

public final class YoutubeSearchFragment extends Fragment {

    public ServiceConfigHolder binding;
    /**
     * The SecurePref is created on first access; that access calls requireContext, so it must come
     * after the fragment is attached.
     */
    public final Lazy searchLazy = LazyKt.lazy(() -> new SecurePref(requireContext()));
    public SearchView searchView;
    public String query;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_youtube_search, viewGroup, false);
        // missingId follows the same pattern as in other fragments: it holds the ID of the view
        // being checked, so the report names the first one missing.
        int missingId = R.id.frameContainer;
        // frameContainer is not kept in the binding, but it is still required because search
        // results are placed into it.
        if (((FrameLayout) inflate.findViewById(R.id.frameContainer)) != null) {
            missingId = R.id.pb_search_youtube;
            ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.pb_search_youtube);
            if (progressBar != null) {
                missingId = R.id.yt_search_not_found_anim;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) inflate.findViewById(R.id.yt_search_not_found_anim);
                if (lottieAnimationView != null) {
                    missingId = R.id.yt_search_not_found_iv;
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.yt_search_not_found_iv);
                    if (imageView != null) {
                        missingId = R.id.yt_search_not_found_tv;
                        TextView textView = (TextView) inflate.findViewById(R.id.yt_search_not_found_tv);
                        if (textView != null) {
                            // Later code reads contentView as the TextView, lottieView as the
                            // animation and imageView as the ImageView, so the argument order
                            // matters.
                            this.binding = new ServiceConfigHolder((FrameLayout) inflate, progressBar, lottieAnimationView, imageView, textView, 11);
                            FrameLayout frameLayout = (FrameLayout) inflate;
                            return frameLayout;
                        }
                    }
                }
            }
        }
        ErrorReporter.report("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        requireActivity().addMenuProvider(new FragmentMenuProvider(12, this), getViewLifecycleOwner());
        FragmentActivity activity = getActivity();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Context context = requireContext();
        new SecurePref(context);
        LazyKt.lazy(() -> new SecurePref(context));
        Intent intent = requireActivity().getIntent();
        // Any other intent action leaves the fragment with only the menu and action bar set up.
        if (intent != null && "android.intent.action.SEARCH".equals(intent.getAction())) {
            this.query = intent.getStringExtra("query");
            Object cache = AppUtils.cache;
            search:
            {
                if (AppUtils.isNetworkAvailable(requireContext())) {
                    String str = this.query;
                    if (!StringsKt.isBlank(str)) {
                        String str2 = this.query;
                        CoroutineDispatcher dispatcher = Dispatchers.getIO();
                        // The task receives this fragment together with the query.
                        new YoutubeSearchTask(this, str2, null, 24).start();
                        break search;
                    }
                }
                // No network or a blank query: show the not-found state
                ((ProgressBar) this.binding.progressBar).setVisibility(8);
                ((TextView) this.binding.contentView).setText(getString(R.string.no_internet_error));
                ((TextView) this.binding.contentView).setVisibility(0);
                ((LottieAnimationView) this.binding.lottieView).setVisibility(0);
                ((ImageView) this.binding.imageView).setVisibility(0);
            }
            // Both the search path and the not-found path reach the steps below, so the query is
            // echoed and saved either way. searchView is null-checked before each use.
            SearchView searchView2 = this.searchView;
            if (searchView2 != null) {
                searchView2.setQuery(this.query, false);
            }
            SearchView searchView3 = this.searchView;
            if (searchView3 != null) {
                searchView3.clearFocus();
            }
            // Mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, and it must match
            // the mode the provider with this authority was set up with.
            new SearchRecentSuggestions(requireContext(), "me.obratix.obratix.helpers.RecentQueriesProviders", 1).saveRecentQuery(this.query, null);
        }
    }

    /**
     * Returns without doing anything if the view has been destroyed. Both branches open the
     * results fragment. For example, 3 videos hide the not-found views, while 0 videos open an
     * empty list and then show those views.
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
            openResultsPlaylist(arrayList);
            textView.setVisibility(0);
            lottieAnimationView.setVisibility(0);
            imageView.setVisibility(0);
        }
    }

    public final void openResultsPlaylist(ArrayList<Video> arrayList) {
        // The playlist is built from fixed literal values; it only serves as the container passed
        // with the results.
        Playlist playlist = new Playlist("n/a", "Youtube search result", "n/a", "", "n/a", "youtube", "", 0L, 0, null);
        // toArray with new Video[0] creates an array of the list's size. The Parcelable[] cast
        // holds because array types are covariant.
        Parcelable[] parcelableArr = (Parcelable[]) arrayList.toArray(new Video[0]);
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlist_key", playlist);
        bundle.putParcelableArray("videos_key", parcelableArr);
        bundle.putInt("play_position", 0);
        Fragment displayVideosFragment = new DisplayVideosFragment();
        displayVideosFragment.setArguments(bundle);
        // The child fragment manager ties the results fragment to this fragment's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Results go into frameContainer, which is why onCreateView requires that view.
        transaction.replace(R.id.frameContainer, displayVideosFragment, null);
        // commitAllowingStateLoss lets a result that arrives after state has been saved commit
        // without an IllegalStateException, at the cost that the transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }
}
