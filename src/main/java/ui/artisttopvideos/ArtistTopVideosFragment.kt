/*
 * Shows an artist's top videos. When the fragment holds no videos yet, onViewCreated reads the
 * Artist from its arguments, points the presenter at that artist's "artist-top-10" node and
 * registers a value listener ordered by "position". showVideos hides the progress bar, keeps the
 * list and hands it to a child DisplayVideosFragment. onDestroyView unregisters the listener. The
 * presenter is the shared state: it holds the reference and the listener that these lifecycle
 * methods pass between them.
 */
package ui.artisttopvideos

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.ProgressFrameBinding
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment

class ArtistTopVideosFragment : Fragment() {
    private lateinit var binding: ProgressFrameBinding
    private lateinit var mArtistTopVideosPresenter: ArtistTopVideosPresenter
    /**
     * Lives on the fragment instance rather than on the view, so a recreated view that already has
     * a non-empty list starts no new query.
     */
    var videos: ArrayList<Video> = arrayListOf()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_artist_top_videos, container, false)
        binding = ProgressFrameBinding.bind(view)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only a listener stored by onViewCreated is unregistered; a null one means no query was
        // started.
        val listener = mArtistTopVideosPresenter.listener
        if (listener != null) {
            mArtistTopVideosPresenter.mArtistVideosRef.removeEventListener(listener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mArtistTopVideosPresenter = ArtistTopVideosPresenter(this)
        // Reads the "artist_key" argument that newInstance sets, using the typed getParcelable
        // from API 33. A missing argument throws through !!.
        val artist = (if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable("artist_key", Artist::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Artist>("artist_key")
        })!!

        if (videos.isEmpty()) {
            binding.progressBar.visibility = View.VISIBLE
            mArtistTopVideosPresenter.mArtistVideosRef = mArtistTopVideosPresenter.database.reference.child("artists-data").child(artist.artistId).child("artist-top-10")
            val topTracksQuery = mArtistTopVideosPresenter.mArtistVideosRef.orderByChild("position")
            val listener = ArtistTopVideosListener(mArtistTopVideosPresenter, artist)
            topTracksQuery.addValueEventListener(listener)
            // Stored so onDestroyView can unregister it.
            mArtistTopVideosPresenter.listener = listener
        }
    }

    fun showVideos(videos: ArrayList<Video>, artist: Artist) {
        binding.progressBar.visibility = View.GONE
        this.videos = videos
        val videoArray = videos.toTypedArray()
        val bundle = Bundle()
        // No playlist goes with these videos, and play_position 0 starts playback at the first
        // one.
        bundle.putParcelable("playlist_key", null)
        bundle.putParcelableArray("videos_key", videoArray)
        bundle.putInt("play_position", 0)
        val videosDisplayFragment = DisplayVideosFragment()
        videosDisplayFragment.arguments = bundle
        childFragmentManager.beginTransaction()
            .add(R.id.artistVideosContainer, videosDisplayFragment)
            .commit()
        // The artist's name is saved under "playlist_name_key" with apply, which writes it
        // asynchronously.
        context?.getSharedPreferences("playlist_name", Context.MODE_PRIVATE)
            ?.edit()
            ?.run {
                putString("playlist_name_key", artist.artist)
                apply()
            }
    }

    companion object {
        /** The artist screen's top videos tab for the artist. */
        fun newInstance(artist: Artist) = ArtistTopVideosFragment().apply {
            arguments = Bundle().apply { putParcelable("artist_key", artist) }
        }
    }
}
