package bindings

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the user's playlists tab (layout fragment_user_playlists). */
class UserPlaylistsBinding(
    val root: ConstraintLayout,
    val fabUserPlaylist: View,
    val emptyText: View,
    val emptyImage: View,
    val progressBar: View,
    val userPlaylistsRecyclerView: View,
    val kind: Int
)
