/*
 * Shows the current playlist as a scrollable list positioned at the playing video. The list comes
 * from the fragment arguments when they have videos, and otherwise from the tracks and current
 * index held by the activity-scoped PlaybackViewModel. The view binding is created in onCreateView
 * and must exist before onViewCreated fills it. Every action from the list's adapter is passed on
 * to listener, or dropped when listener is null.
 */
package app.playback2

import hk.VideoActionListener
import adapters.VideoAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.listeners.PlaybackViewModel
import app.ui.binding.RecyclerLayoutBinding
import me.obratix.obratix.R
import me.obratix.obratix.models.Video

class NowPlayingFragment : Fragment(), VideoActionListener {
    var videos: ArrayList<Video> = ArrayList()
    var currentPosition: Int = 0

    lateinit var adapter: VideoAdapter
    lateinit var binding: RecyclerLayoutBinding

    var listener: VideoActionListener? = null
    /**
     * Store, factory and creation extras all come from the hosting activity, so this view model is
     * the same instance that the activity and its other fragments use.
     */
    val viewModelDelegate =
        ViewModelLazy(PlaybackViewModel::class, { DelegateGetter(this, 0)() as ViewModelStore },
            { DelegateGetter(this, 1)() as ViewModelProvider.Factory }, { DelegateGetter(this, 2)() as CreationExtras })
    var favoriteVideoIds: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_now_playing, container, false)
        val list = root.findViewById<RecyclerView>(R.id.recycler_view_now_playing)
        // Fails at once with the missing view's resource name instead of a later null dereference.
        if (list == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.recycler_view_now_playing)}")
        }

        this.binding = RecyclerLayoutBinding(root as LinearLayout, list, 1)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            // API 33 added the typed getParcelableArrayList; older versions use the deprecated
            // untyped one.
            val playlistVideos =
                if (Build.VERSION.SDK_INT >= 33) args.getParcelableArrayList("playlist_videos", Video::class.java)
                else @Suppress("DEPRECATION") args.getParcelableArrayList<Video>("playlist_videos")

            // A missing key gives null here, which becomes an empty list and triggers the view
            // model fallback below.
            videos = ArrayList(playlistVideos.orEmpty())
            currentPosition = args.getInt("current_playing_position", 0)

            val favorites = args.getStringArrayList("favorite_videos")
            favoriteVideoIds = ArrayList(favorites.orEmpty())
        }

        // Runs only when the arguments supplied no videos; if the view model holds no tracks
        // either, the list stays empty.
        if (videos.isEmpty()) {
            (viewModelDelegate.value.tracks.value as List<Video>?)?.let { tracks ->
                videos = ArrayList(tracks)
                // A null index defaults to the first item.
                currentPosition = viewModelDelegate.value.currentIndex.value as Int? ?: 0
            }
        }

        adapter = VideoAdapter(videos, favoriteVideoIds, this)
        binding.list.layoutManager = LinearLayoutManager(binding.list.context)
        binding.list.adapter = adapter
        binding.list.scrollToPosition(currentPosition)
    }

    /**
     * These callbacks come from the adapter, and each one only forwards to listener.
     */
    override fun onVideoAdded(video: Video) { listener?.onVideoAdded(video) }
    override fun onVideoShare(video: Video) { listener?.onVideoShare(video) }

    override fun onVideoDetails(video: Video) { listener?.onVideoDetails(video) }

    override fun onVideoRemoveFavorite(video: Video) { listener?.onVideoRemoveFavorite(video) }

    override fun onVideoCheckedChanged(video: Video, isChecked: Boolean) { listener?.onVideoCheckedChanged(video, isChecked) }

    override fun onVideoRemoved(video: Video, position: Int) { listener?.onVideoRemoved(video, position) }

    override fun onVideoPlay(video: Video) { listener?.onVideoPlay(video) }

    override fun onVideoOptions(video: Video) { listener?.onVideoOptions(video) }
}
