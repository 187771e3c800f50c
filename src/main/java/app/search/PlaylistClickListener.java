/*
 * Handles a tap on one search result by asking the search fragment to play the playlist's videos,
 * starting at the index fixed when the listener was built.
 */
package app.search;

import android.view.View;

import java.util.List;

import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.search.SearchFragment;
import search.SearchActionListener;

public final class PlaylistClickListener implements View.OnClickListener {

    public final int index;
    public final SearchActionListener fragment;
    public final Playlist playlist;
    public final List videos;

    public PlaylistClickListener(int index, SearchFragment fragment,
                                 Playlist playlist, List videos) {
        this.index = index;
        this.fragment = fragment;
        this.playlist = playlist;
        this.videos = videos;
    }

    @Override
    public final void onClick(View view) {
        // The field has the SearchActionListener type, but the constructor only accepts a
        // SearchFragment, so this cast always holds.
        SearchFragment searchFragment = (SearchFragment) fragment;

        // These getClass calls work as null checks: a null fragment, playlist or video list throws
        // here, before playback starts.
        searchFragment.getClass();
        playlist.getClass();
        videos.getClass();

        // Getting the video at this index throws IndexOutOfBoundsException for an index outside
        // the list, before playVideo is called; the track value itself is not used.
        int i = index;
        ((Video) videos.get(i)).getTrack();

        searchFragment.playVideo(searchFragment.requireContext(), playlist, videos, i);
    }
}
