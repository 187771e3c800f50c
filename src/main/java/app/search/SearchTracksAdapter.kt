package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import b5.c1_2
import b5.d0_2
import databinding.AccountViewBinding
import app.ui.ImageLoader
import kotlin.jvm.internal.Ref
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.search.SearchFragment
import v1.s_2

class SearchTracksAdapter(
    private val videos: ArrayList<Video>,
    private val favoriteIds: ArrayList<String>?,
    private val playlist: Playlist?,
    private val failureHandler: s_2,
    private val fragment: SearchFragment?
) : d0_2() {

    override fun a(): Int {
        return videos.size
    }

    override fun f(holder: c1_2, position: Int) {
        val viewHolder = holder as AccountViewHolder
        val video = videos[position]
        // A null favoriteIds list counts every video as not favorite.
        val isFavorite = favoriteIds?.contains(video.id) == true
        // Binding requires both playlist and fragment; either being null throws
        // NullPointerException here.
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
        // A fresh BooleanRef on each bind is shared by the click listener and its completion
        // listener, so a tap updates the state both read; rebinding recomputes it from
        // favoriteIds.
        val favoriteState = Ref.BooleanRef()
        favoriteState.element = isFavorite
        if (favoriteState.element) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_orange_24dp)
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_24dp)
        }
        viewHolder.a.setOnClickListener(PlaylistClickListener(position, searchFragment, currentPlaylist, videos))
        favoriteButton.setOnClickListener(FavoriteClickListener(favoriteState, viewHolder, video, favoriteIds, handler))
    }

    override fun g(group: ViewGroup, viewType: Int): c1_2 {
        val layoutInflater = LayoutInflater.from(group.context)
        val layout = layoutInflater.inflate(R.layout.item_search_tracks, group, false)
        val binding = AccountViewBinding.bind(layout)
        return AccountViewHolder(binding.root as ConstraintLayout)
    }
}
