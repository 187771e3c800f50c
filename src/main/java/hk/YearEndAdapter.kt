/*
 * Lists years as single-TextView tiles from item_year. Tapping a tile builds that year's chart
 * playlist with chartOf and opens it through PlaylistAdapter.openPlaylist. Nothing is fetched
 * here, because the playlist is made from the year alone.
 */
package hk

import adapters.PlaylistAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/**
 * The year-end charts: one tile per year. A tap opens that year's chart, the playlist
 * "billboard-<year>" (the id the Android Auto browser uses for the same chart).
 */
class YearEndAdapter(private val years: List<Int>) : RecyclerView.Adapter<YearEndAdapter.YearViewHolder>() {

    class YearViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The layout's root must be a TextView, since the holder is built on that cast.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        YearViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_year, parent, false) as TextView)

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val year = years[position]
        holder.title.text = year.toString()
        holder.itemView.setOnClickListener { view -> PlaylistAdapter.openPlaylist(view, chartOf(year)) }
    }

    override fun getItemCount() = years.size

    /**
     * For 2015, chartOf gives an id ending in -2015, the name Year-End Charts 2015 and the info
     * Top tracks of 2015.
     */
    companion object {
        /** The year-end chart playlist of year. */
        @JvmStatic
        fun chartOf(year: Int) = Playlist(id = "billboard-$year", name = "Year-End Charts $year",
            info = "Top tracks of $year", category = "billboard")
    }
}
