/*
 * Shows a list of videos related to the one whose id arrives in the fragment arguments.
 * onCreateView inflates the layout and wraps its progress bar and recycler view in a binding,
 * throwing if either is missing. onViewCreated copies the favorites id list from the arguments and
 * attaches a VideoAdapter over relatedVideos and favorites. When a video id is given, it also
 * shows the progress bar and launches SuspendTask kind 21 in the lifecycle scope. onDestroyView
 * clears the binding, so any later use must handle null.
 */
package app.playback2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.VideoAdapter;

import app.bindings.UserRecentBinding;

import app.callbacks.FragmentCallback;

import app.coroutines.SuspendTask;


import androidx.fragment.app.Fragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment;

public final class RelatedVideosFragment extends Fragment {
    /**
     * Starts empty, and the adapter is built over this same list instance.
     */
    public final ArrayList relatedVideos;
    public final ArrayList favorites;
    public VideoAdapter adapter;
    public UserRecentBinding binding;
    /**
     * Assigned by YoutubePlayerTask when the host fragment wires up its child pages; it stays null
     * until then.
     */
    public YoutubePlayerFragment youtubePlayer;

    public RelatedVideosFragment() {
        this.relatedVideos = new ArrayList<>();
        this.favorites = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getClass();
        View view = inflater.inflate(R.layout.fragment_related_videos, container, false);
        // id tracks the view being looked up, so the exception below names the first one that is
        // missing.
        int id = R.id.progress_bar_related_videos;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_bar_related_videos);

        if (progressBar != null) {
            id = R.id.recycler_view_related_videos;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view_related_videos);

            if (recyclerView != null) {
                // The root view is cast to FrameLayout and returned as the fragment's view.
                FrameLayout binding = (FrameLayout) view;
                this.binding = new UserRecentBinding(22, binding, progressBar, recyclerView);
                binding.getClass();
                return (View) binding;
            }
        }

        // Reached when either child view is missing; for example, a missing recycler view reports
        // recycler_view_related_videos.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.getClass();
        // Ids are appended to favorites on every call of onViewCreated for this instance.
        ArrayList favoriteIds = null;

        if (getArguments() != null) {
            favoriteIds = ((Bundle) getArguments()).getStringArrayList("favorites");
        }

        if (favoriteIds != null) {
            this.favorites.addAll(favoriteIds);
        }

        this.adapter = new VideoAdapter(this.relatedVideos, this.favorites, new FragmentCallback(this, 9));
        UserRecentBinding binding = this.binding;

        // The adapter is created even when the binding is null; it is just not attached to any
        // list.
        if (binding != null) {
            RecyclerView relatedVideoList = (RecyclerView) binding.thirdView;
            Context context = relatedVideoList.getContext();
            relatedVideoList.setLayoutManager(new LinearLayoutManager(context));
            relatedVideoList.setAdapter(this.adapter);
        }

        String videoId;
        if (getArguments() != null) {
            videoId = ((Bundle) getArguments()).getString("video_id");
        } else {
            videoId = null;
        }

        if (videoId != null) {
            UserRecentBinding binding2 = this.binding;

            // Visibility 0 is View.VISIBLE, so the spinner shows before the task starts.
            if (binding2 != null) {
                ((ProgressBar) binding2.secondView).setVisibility(0);
            }

            // The coroutine runs in the fragment's lifecycle scope, so it is cancelled when that
            // lifecycle ends; nothing is launched without a video id.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new SuspendTask(this, videoId, null, 21));
        }
    }
}
