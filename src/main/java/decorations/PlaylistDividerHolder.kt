package decorations

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** The line between the rows of the user's playlists. */
class PlaylistDividerHolder(context: Context?) : DividerItemDecoration(context!!, VERTICAL)
