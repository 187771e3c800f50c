/*
 * Finds an artist row's picture and name views once, when the holder is made, so that each bind
 * can set them without searching the view tree again.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.R

/** One artist's picture and name. */
class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.artistImage)
    val name: TextView = view.findViewById(R.id.artistName)
}
