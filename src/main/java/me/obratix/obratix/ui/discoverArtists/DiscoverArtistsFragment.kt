/*
 * Shows a grid of artists and opens an artist's video screen when one is picked. onCreateView
 * checks five views in the layout and keeps the progress bar, list and toolbar in a binding; if a
 * view is missing, it reports the error and returns no view. onViewCreated installs the toolbar,
 * creates the presenter and binds an adapter over the fragment's own artists list, starting a
 * fetch only while that list is empty. onArtistsLoaded hides the progress bar, appends results to
 * that same list and tells the adapter to redraw.
 */
package me.obratix.obratix.ui.discoverArtists

import bindings.FragmentDiscoverArtistsBinding
import presenters.DiscoverArtistsPresenter
import app.dispatch3.FragmentMenuProvider
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import androidx.viewbinding.ViewBindings
import errors.ErrorReporter
import hk.ArtistAdapter
import hk.ArtistSelectListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import app.ui.AppUtils

/**
 * A fragment showing a grid of artists to discover.
 */
class DiscoverArtistsFragment : Fragment(), ArtistSelectListener {

    private lateinit var mDiscoverArtistsPresenter: DiscoverArtistsPresenter

    private var binding: FragmentDiscoverArtistsBinding? = null
    private lateinit var mArtistAdapter: ArtistAdapter
    /**
     * This list belongs to the fragment, not its view, so it outlives onDestroyView; the adapter
     * is built over this same instance, which is why appending here and notifying shows the new
     * items.
     */
    private val artists = ArrayList<Artist>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate(R.layout.fragment_discover_artists, container, false)
        // missingId tracks the lookup about to run, so the report names the first view not found.
        var missingId = R.id.artistsProgressBar
        val progressBar = ViewBindings.findChildViewById<View>(view, R.id.artistsProgressBar) as ProgressBar?
        if (progressBar != null) {
            missingId = R.id.artistsRecyclerView
            val recyclerView = ViewBindings.findChildViewById<View>(view, R.id.artistsRecyclerView) as RecyclerView?
            if (recyclerView != null) {
                missingId = R.id.chartsByCountryAppBarLayout
                // The app bar and title view are only checked for presence; neither is kept in the
                // binding.
                if (ViewBindings.findChildViewById<View>(view, R.id.chartsByCountryAppBarLayout) as AppBarLayout? != null) {
                    missingId = R.id.discover_artists_toolbar
                    val toolbar = ViewBindings.findChildViewById<View>(view, R.id.discover_artists_toolbar) as Toolbar?
                    if (toolbar != null) {
                        missingId = R.id.yearend_toolbar_title
                        if (ViewBindings.findChildViewById<View>(view, R.id.yearend_toolbar_title) as TextView? != null) {
                            val root = view as CoordinatorLayout
                            binding = FragmentDiscoverArtistsBinding(root, progressBar, recyclerView, toolbar, 25)
                            return root
                        }
                    }
                }
            }
        }
        ErrorReporter.report("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // With a null view the fragment has no UI, and onViewCreated is not called for it.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onArtistSelected(artist: Artist) {
        val bundle = Bundle().apply { putParcelable("artist_key", artist) }
        findNavController().navigate(R.id.action_global_artistVideosFragment, bundle, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).apply {
            setSupportActionBar(binding!!.toolbar as Toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        requireActivity().addMenuProvider(FragmentMenuProvider(10, this), viewLifecycleOwner)
        mDiscoverArtistsPresenter = DiscoverArtistsPresenter(requireContext(), this)

        mArtistAdapter = ArtistAdapter(artists, this, false)
        (binding!!.recyclerView as RecyclerView).adapter = mArtistAdapter
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        (binding!!.recyclerView as RecyclerView).layoutManager = GridLayoutManager(requireContext(), spanCount)

        // When the view is recreated and the list already holds artists, they are shown again
        // without a new request or spinner.
        if (artists.isEmpty()) {
            (binding!!.progressBar as ProgressBar).visibility = View.VISIBLE
            mDiscoverArtistsPresenter.getArtists()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        ((binding!!.recyclerView as RecyclerView).layoutManager as? GridLayoutManager)?.spanCount = spanCount
    }

    fun onArtistsLoaded(artists: List<Artist>) {
        (binding!!.progressBar as ProgressBar).visibility = View.GONE
        // The spinner is hidden on either branch; each non-empty result is appended, since nothing
        // clears the list first.
        if (artists.isNotEmpty()) {
            this.artists.addAll(artists.filterNotNull())
            // notifyDataSetChanged rebinds every row rather than only the appended ones.
            mArtistAdapter.notifyDataSetChanged()
        } else {
            getString(R.string.data_not_found)
        }
    }
}
