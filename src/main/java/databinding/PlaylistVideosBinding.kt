/*
 * Inflates the playlist screen's layout and resolves its toolbar, collapsing header, play and
 * shuffle controls, description, cover image and progress bar once each. The playlist screen then
 * reaches them as read-only properties.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import me.obratix.obratix.R

/** The views of layout/playlist_videos that the playlist screen uses. */
class PlaylistVideosBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById<Toolbar>(R.id.toolbar)
    /**
     * This is the only property typed nullable, so callers must allow for a layout without a swipe
     * refresh view. Every other lookup is declared non-null.
     */
    val swipeRefreshLayout: SwipeRefreshLayout? = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    val playVideosShuffleFab: FloatingActionButton = root.findViewById<FloatingActionButton>(R.id.playVideosShuffleFab)
    val playlistPlayBtn: View = root.findViewById<View>(R.id.playlistPlayBtn)
    val playlistName: TextView = root.findViewById<TextView>(R.id.playlistName)
    val playlistToolbarLayout: CollapsingToolbarLayout = root.findViewById<CollapsingToolbarLayout>(R.id.playlistToolbarLayout)
    val aboutPlaylistTv: TextView = root.findViewById<TextView>(R.id.aboutPlaylistTv)
    val playlistVideosThumbnail: ImageView = root.findViewById<ImageView>(R.id.playlistVideosThumbnail)
    val playlistVideosAppBarLayout: AppBarLayout = root.findViewById<AppBarLayout>(R.id.playlistVideosAppBarLayout)
    val playlistVideosProgressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.playlistVideosProgressBar)

    companion object {
        // When attachToParent is true and parent is non-null, LayoutInflater.inflate returns the
        // parent, so root and every lookup refer to the parent's tree.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PlaylistVideosBinding(inflater.inflate(R.layout.playlist_videos, parent, attachToParent))
    }
}
