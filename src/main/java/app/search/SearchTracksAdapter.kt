/*
 * Binds each search result to a row that shows its title, artist, index counted from 1, thumbnail
 * and a favorite heart. Each bind makes a fresh boolean holder that the row's
 * FavoriteClickListener shares with the FavoriteUpdateListener it attaches, so the heart can
 * toggle without a rebind. favoriteIds is one list that every row reads and that successful
 * updates change. A tap on the row passes its position, the playlist and the full video list to
 * PlaylistClickListener.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import databinding.AccountViewBinding
import app.ui.ImageLoader
import kotlin.jvm.internal.Ref
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.search.SearchFragment

class SearchTracksAdapter(
    private val videos: ArrayList<Video>,
    private val favoriteIds: ArrayList<String>?,
    private val playlist: Playlist?,
    private val failureHandler: ActivityResultLauncher<Intent>,
    private val fragment: SearchFragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as AccountViewHolder
        val video = videos[position]
        // With a null favoriteIds, every row starts unfavorited.
        val isFavorite = favoriteIds?.contains(video.id) == true
        // playlist here and fragment below must be non-null by bind time, or !! throws a
        // NullPointerException.
        val currentPlaylist = playlist!!
        val handler = failureHandler
        val searchFragment = fragment!!
        val binding = viewHolder.binding
        val title = binding.title as TextView
        val favoriteButton = binding.favoriteButton as ImageButton
        title.text = video.track.trim()
        (binding.artist as TextView).text = video.artist.trim()
        (binding.index as TextView).text = (position + 1).toString()
        ImageLoader.loadImage(binding.thumbnail as ImageView, video.thumbnail, false)
        // Because each bind makes a new holder, a recycled view never keeps the favorite state of
        // the item it showed before.
        val favoriteState = Ref.BooleanRef()
        favoriteState.element = isFavorite
        if (favoriteState.element) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_orange_24dp)
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_24dp)
        }
        viewHolder.itemView.setOnClickListener(PlaylistClickListener(position, searchFragment, currentPlaylist, videos))
        favoriteButton.setOnClickListener(FavoriteClickListener(favoriteState, viewHolder, video, favoriteIds, handler))
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(group.context)
        // attachToRoot is false, so the RecyclerView adds the row itself while the parent still
        // supplies the layout params.
        val layout = layoutInflater.inflate(R.layout.item_search_tracks, group, false)
        val binding = AccountViewBinding.bind(layout)
        return AccountViewHolder(binding.root as ConstraintLayout)
    }
}
