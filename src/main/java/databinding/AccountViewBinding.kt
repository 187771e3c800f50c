/*
 * Holds references to one search result row's views. They are looked up by id once, when bind
 * wraps an already inflated row.
 */
package databinding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import me.obratix.obratix.R

/** The views of layout/item_search_tracks: one search result row. */
class AccountViewBinding private constructor(val root: View) {
    /**
     * Lookups happen once, in the constructor, so a holder reuses them instead of searching the
     * view tree each time a row is bound.
     */
    val title: TextView = root.findViewById(R.id.search_track_title)
    val artist: TextView = root.findViewById(R.id.search_track_artist)
    val index: TextView = root.findViewById(R.id.search_track_index)
    val thumbnail: ImageView = root.findViewById(R.id.search_track_thumbnail)
    val favoriteButton: ImageButton = root.findViewById(R.id.search_track_favorite)

    companion object {
        @JvmStatic
        fun bind(view: View) = AccountViewBinding(view)
    }
}
