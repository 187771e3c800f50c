/*
 * Shows a charts screen built from four lists: a carousel of featured playlists, two grids of
 * per-country chart playlists and a grid of year-end years. onViewCreated attaches adapters to
 * lists that the fragment holds by reference. If all three playlist lists are empty, it shows the
 * loading bar and starts three database value-event queries. The listeners go onto the Browser
 * presenter so that onDestroyView can detach them from the same references. When the lists already
 * hold data, the view is restored from them. The title and subtitle follow the playlist centred in
 * the carousel.
 */
package me.obratix.obratix.ui.tabCharts

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.dispatch3.ScrollListener
import com.google.android.material.appbar.AppBarLayout
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import support.InfiniteAdapter
import support.ViewBinder
import hk.ChartAdapter
import hk.ChartViewHolder
import hk.YearEndAdapter
import ll.ClickListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import app.ui.binding.DiscoverScreenBinding
import charts.Browser
import app.ui.AppUtils
import app.dispatch.DelegateHolder
import app.integration.TaggedHolder
import app.dispatch4.TaggedHandler

import java.util.Calendar

class ChartsFragment : Fragment(), ViewBinder {

    /**
     * Set in onCreateView. Every other method reads it, so none of them may run before the view
     * exists.
     */
    lateinit var binding: DiscoverScreenBinding
    /**
     * Recreated on each onViewCreated. onDestroyView reads the listener and reference fields that
     * onViewCreated stored on it.
     */
    lateinit var mChartsPresenter: Browser

    // Featured playlists carousel
    lateinit var mInfiniteScrollWrapper: InfiniteAdapter
    lateinit var mChartsPlaylistAdapter: ChartAdapter
    /**
     * Adapters get this list itself, not a copy, so anything added later appears after a refresh.
     * The field lives as long as the fragment, not the view, so its contents outlast a recreated
     * view.
     */
    val playlists = ArrayList<Playlist>()
    // Spotify charts by country
    lateinit var mChartsByCountrySpotifyAdapter: ChartAdapter
    val chartsByCountrySpotifyPlaylists = ArrayList<Playlist>()
    // YouTube charts by country
    lateinit var mChartsByCountryYoutubeAdapter: ChartAdapter
    val chartsByCountryYoutubePlaylists = ArrayList<Playlist>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DiscoverScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the hosting activity is not an AppCompatActivity.
        val typedView = getActivity() as AppCompatActivity
        typedView.setSupportActionBar(binding.toolbar)
        binding.toolbar.setTitle(R.string.app_name)
        val appBarLayout = getView()?.findViewById<AppBarLayout>(R.id.appBarLayoutCharts)
        // The fragment passes itself as the second argument; the meaning of 3 is not shown here.
        appBarLayout?.addOnOffsetChangedListener(ScrollListener(3, this))
        mChartsPresenter = Browser(this@ChartsFragment)
        mChartsPlaylistAdapter = ChartAdapter(playlists, carouselMode = true)
        // Carousel positions come from the wrapper, not from playlists, so reading the current
        // item needs toRealPosition to map back to an index.
        mInfiniteScrollWrapper = InfiniteAdapter.wrap(mChartsPlaylistAdapter)
        binding.carousel.adapter = mInfiniteScrollWrapper
        binding.carousel.setItemTransformer(ScaleTransformer())
        // The fragment registers itself as the carousel's item-changed listener.
        binding.carousel.addOnItemChangedListener(this@ChartsFragment)
        // Both country grids share one span count, and onConfigurationChanged resets all three
        // grids to a newly computed one.
        val gridSpanCount = AppUtils.getGridSpanCount(requireContext())
        mChartsByCountrySpotifyAdapter = ChartAdapter(chartsByCountrySpotifyPlaylists, carouselMode = false)
        binding.listView.adapter = mChartsByCountrySpotifyAdapter
        binding.listView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(getContext(), gridSpanCount)
        mChartsByCountryYoutubeAdapter = ChartAdapter(chartsByCountryYoutubePlaylists, carouselMode = false)
        binding.secondaryList.adapter = mChartsByCountryYoutubeAdapter
        binding.secondaryList.layoutManager = androidx.recyclerview.widget.GridLayoutManager(getContext(), gridSpanCount)
        binding.playButton.setOnClickListener(ClickListener(this, 0))
        binding.shuffleButton.setOnClickListener(ClickListener(this, 1))
        binding.nextButton.setOnClickListener(ClickListener(this, 2))
        // Year-end charts: the 18 most recent years, starting with last year
        val currentYear = Calendar.getInstance().get(1) - 1
        // If the calendar year is Y, this gives Y-1, Y-2, … Y-18. The 1950 bound would only
        // shorten the list if Y-1 were below 1967.
        val yearItems: List<Int> = (currentYear downTo 1950).toList().take(18)
        val yearAdapter = YearEndAdapter(yearItems)
        binding.queueList.adapter = yearAdapter
        val queueSpanCount = AppUtils.getGridSpanCount(requireContext())
        val queueGrid = androidx.recyclerview.widget.GridLayoutManager(requireContext(), queueSpanCount)
        binding.queueList.layoutManager = queueGrid
        // All three lists are empty only before any data has arrived, so queries are attached just
        // then. A recreated view with data skips to the else branch.
        if (playlists.isEmpty() && (chartsByCountrySpotifyPlaylists.isEmpty()) && (chartsByCountryYoutubePlaylists.isEmpty())) {
            // 0 is View.VISIBLE and 8 is View.GONE. Every section stays hidden until data is
            // loaded.
            binding.loadingBar.setVisibility(0)
            binding.subtitleText.setVisibility(8)
            binding.contentLayout.setVisibility(8)
            binding.emptyLayout.setVisibility(8)
            binding.nextButton.setVisibility(8)

            // Load the featured playlists and the charts by country
            val featuredRef = mChartsPresenter.database.getReference().child("playlists-categories").child("top-playlist")
            mChartsPresenter.mChartFeaturedPlaylistsRef = featuredRef
            // Asks for the first nine children ordered by their position value.
            val featuredQuery = featuredRef.orderByChild("position").limitToFirst(9)
            val featuredListener = DelegateHolder(mChartsPresenter, 22)
            featuredQuery.addValueEventListener(featuredListener)
            // Stored next to the reference it was added under, so onDestroyView removes it from
            // that same node.
            mChartsPresenter.featuredListener = featuredListener

            val spotifyRef = mChartsPresenter.database.getReference().child("playlists-categories").child("spotify-by-countries")
            mChartsPresenter.mChartsByCountryPlaylistsRef = spotifyRef
            // The country queries take the first twelve children by position, not the nine used
            // for the featured list.
            val spotifyQuery = spotifyRef.orderByChild("position").limitToFirst(12)
            val spotifyListener = TaggedHolder(mChartsPresenter, 24)
            spotifyQuery.addValueEventListener(spotifyListener)
            mChartsPresenter.countryListener = spotifyListener

            val youtubeRef = mChartsPresenter.database.getReference().child("playlists-categories").child("youtube-by-countries")
            mChartsPresenter.mChartsByYoutubeRef = youtubeRef
            val youtubeQuery = youtubeRef.orderByChild("position").limitToFirst(12)
            val youtubeListener = TaggedHandler(mChartsPresenter, 22)
            youtubeQuery.addValueEventListener(youtubeListener)
            mChartsPresenter.youtubeListener = youtubeListener
        } else {
            // The data is already present, so each section is shown only if its own list is
            // non-empty, and the adapters are refreshed.
            binding.loadingBar.setVisibility(8)
            if (playlists.isNotEmpty()) {
                binding.carousel.setVisibility(0)
                binding.subtitleText.setVisibility(0)
                // The carousel may still be positioned from before. The index is checked against
                // the list before it is used.
                val realIndex = mInfiniteScrollWrapper.toRealPosition(mInfiniteScrollWrapper.layoutManager.currentPosition)
                val playlistsList = playlists
                if (realIndex in playlistsList.indices) {
                    binding.subtitleText.setText(playlistsList[realIndex].name)
                    binding.titleText.setText(playlistsList[realIndex].info)
                }
                mChartsPlaylistAdapter.refresh()
            }
            if (chartsByCountrySpotifyPlaylists.isNotEmpty()) {
                binding.contentLayout.setVisibility(0)
                mChartsByCountrySpotifyAdapter.refresh()
            }
            if (chartsByCountryYoutubePlaylists.isNotEmpty()) {
                binding.emptyLayout.setVisibility(0)
                mChartsByCountryYoutubeAdapter.refresh()
            }
            // The next button appears when either country list has items, even if the featured
            // list is empty.
            if (chartsByCountrySpotifyPlaylists.isNotEmpty() || chartsByCountryYoutubePlaylists.isNotEmpty()) {
                binding.nextButton.setVisibility(0)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val gridSpanCount = AppUtils.getGridSpanCount(requireContext())
        val spotifyLayoutManager = binding.listView.layoutManager
        // A list whose layout manager is not a GridLayoutManager is skipped, not cast.
        val spotifyGrid = if (spotifyLayoutManager is androidx.recyclerview.widget.GridLayoutManager) spotifyLayoutManager else null
        spotifyGrid?.setSpanCount(gridSpanCount)

        val youtubeLayoutManager = binding.secondaryList.layoutManager
        val youtubeGrid = if (youtubeLayoutManager is androidx.recyclerview.widget.GridLayoutManager) youtubeLayoutManager else null
        youtubeGrid?.setSpanCount(gridSpanCount)

        val queueLayoutManager = binding.queueList.layoutManager
        val queueGrid = if (queueLayoutManager is androidx.recyclerview.widget.GridLayoutManager) queueLayoutManager else null
        queueGrid?.setSpanCount(gridSpanCount)
    }

    /**
     * Reads the centred carousel position, maps it to a playlist index, and writes that playlist's
     * name and info into the header.
     */
    fun updateCurrentPlaylistInfo() {
        val lm = mInfiniteScrollWrapper.layoutManager
        val realIndex = mInfiniteScrollWrapper.toRealPosition(lm.currentPosition)
        // On an empty list, or an index past the end, the header keeps its old text.
        if (realIndex >= 0 && realIndex < playlists.size) {
            binding.subtitleText.setText(playlists[realIndex].name)
            binding.titleText.setText(playlists[realIndex].info)
        }
    }

    /**
     * Each listener is removed only if present. Listeners are set only in the loading branch of
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val presenter = mChartsPresenter
        val p = presenter.featuredListener
        if (p != null) {
            presenter.mChartFeaturedPlaylistsRef.removeEventListener(p)
        }
        val p2 = presenter.countryListener
        if (p2 != null) {
            presenter.mChartsByCountryPlaylistsRef.removeEventListener(p2)
        }
        presenter.youtubeListener?.let { presenter.mChartsByYoutubeRef.removeEventListener(it) }
    }

    /**
     * Ignores both arguments except for a nullable cast. The header update reads the carousel's
     * layout manager instead.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder as ChartViewHolder?
        updateCurrentPlaylistInfo()
    }
}
