package me.obratix.obratix.ui.tabArtists

import hk.ArtistAdapter
import hk.ArtistSelectListener
import adapters.ArtistViewHolder
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import app.dispatch3.ScrollListener
import app.messaging.NotificationHelper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.ArtistBinding
import clicks.ViewAllClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DatabaseReference
import com.yarolegovich.discretescrollview.DiscreteScrollView
import errors.ErrorReporter
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import java.util.Collections
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import presenters.ArtistPresenter
import results.ResultListener
import support.InfiniteAdapter
import support.ViewBinder
import app.ui.AppUtils

/**
 * Artists tab. It shows a looping carousel of featured artists above a grid of discover artists,
 * both read from database nodes ordered by "position".
 */
class ArtistFragment : Fragment(), ArtistSelectListener, ViewBinder {
    lateinit var binding: ArtistBinding
    lateinit var presenter: ArtistPresenter

    lateinit var discoverArtistAdapter: ArtistAdapter
    lateinit var featuredArtistAdapter: ArtistAdapter
    lateinit var infiniteScrollWrapper: InfiniteAdapter

    val featuredArtists = ArrayList<Artist>()
    val discoverArtists = ArrayList<Artist>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_artist, container, false)
        // id of the view being looked up, reported when it is missing
        var id = R.id.appBarLayoutArtist
        // The app bar and the discover title are only checked for presence. Neither is stored in
        // the binding.
        if (ViewBindings.findChildViewById<AppBarLayout>(view, R.id.appBarLayoutArtist) != null) {
            id = R.id.artistsProgressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.artistsProgressBar)
            if (progressBar != null) {
                id = R.id.artistsRecyclerView
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.artistsRecyclerView)
                if (recyclerView != null) {
                    id = R.id.discoverArtistContainer
                    val container1 = ViewBindings.findChildViewById<ConstraintLayout>(view,
                        R.id.discoverArtistContainer)
                    if (container1 != null) {
                        id = R.id.discoverArtistsTitle
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.discoverArtistsTitle) != null) {
                            id = R.id.featuredArtistRecyclerView
                            val scrollView = ViewBindings.findChildViewById<DiscreteScrollView>(view,
                                R.id.featuredArtistRecyclerView)
                            if (scrollView != null) {
                                id = R.id.featuredArtistTitle
                                val titleView = ViewBindings.findChildViewById<TextView>(view,
                                    R.id.featuredArtistTitle)
                                if (titleView != null) {
                                    id = R.id.toolbarArtist
                                    val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbarArtist)
                                    if (toolbar != null) {
                                        id = R.id.viewAllArtistBottom
                                        val bottomButton = ViewBindings.findChildViewById<Button>(view,
                                            R.id.viewAllArtistBottom)
                                        if (bottomButton != null) {
                                            id = R.id.viewAllArtistTop
                                            val topButton = ViewBindings.findChildViewById<Button>(view,
                                                R.id.viewAllArtistTop)
                                            if (topButton != null) {
                                                // The layout's root must be a CoordinatorLayout, or
                                                // this cast throws.
                                                val root = view as CoordinatorLayout
                                                val artistBinding = ArtistBinding()
                                                artistBinding.root = root
                                                artistBinding.artistsProgressBar = progressBar
                                                artistBinding.artistsRecyclerView = recyclerView
                                                artistBinding.discoverArtistContainer = container1
                                                artistBinding.featuredArtistRecyclerView = scrollView
                                                artistBinding.featuredArtistTitle = titleView
                                                artistBinding.toolbar = toolbar
                                                artistBinding.viewAllArtistBottom = bottomButton
                                                artistBinding.viewAllArtistTop = topButton
                                                binding = artistBinding
                                                return root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. No view is returned in that case.
        ErrorReporter.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    /**
     * This relies on onViewCreated having assigned presenter, since it is lateinit. Only observers
     * stored on the current presenter are removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // unregister the observer when the view is destroyed
        val featuredObserver = presenter.featuredObserver
        if (featuredObserver != null) {
            (presenter.featuredResult as DatabaseReference).removeEventListener(featuredObserver)
        }

        // unregister the observer when the view is destroyed
        val discoverObserver = presenter.discoverObserver
        if (discoverObserver != null) {
            (presenter.discoverResult as DatabaseReference).removeEventListener(discoverObserver)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val activity = getActivity() as AppCompatActivity?
        activity!!.setSupportActionBar(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)

        // listen for offset changes of the app bar
        getView()?.findViewById<AppBarLayout>(R.id.appBarLayoutArtist)?.addOnOffsetChangedListener(ScrollListener(2, this@ArtistFragment))

        // A new presenter is built each time the view is created. Observers added below are stored
        // on it, and onDestroyView reads them from it.
        presenter = ArtistPresenter(this@ArtistFragment)

        featuredArtistAdapter = ArtistAdapter(featuredArtists, this@ArtistFragment, true)
        discoverArtistAdapter = ArtistAdapter(discoverArtists, this@ArtistFragment, false)

        // Wrap the featured artist adapter for infinite scrolling
        infiniteScrollWrapper = InfiniteAdapter.wrap(featuredArtistAdapter)

        (binding.featuredArtistRecyclerView as DiscreteScrollView).setAdapter(infiniteScrollWrapper)

        // Applies a scaling transform to the featured carousel items as they scroll.
        val transformer = ScaleTransformer()
        (binding.featuredArtistRecyclerView as DiscreteScrollView).setItemTransformer(transformer)

        // update the featured artist title when the current item changes
        (binding.featuredArtistRecyclerView as DiscreteScrollView).addOnItemChangedListener(this@ArtistFragment)

        (binding.artistsRecyclerView as RecyclerView).setAdapter(discoverArtistAdapter)

        // Shares the span count helper with the search screen, so both grids use the same column
        // rule.
        val numberOfColumns = AppUtils.getGridSpanCount(requireContext())
        val layoutManager = GridLayoutManager(getContext(), numberOfColumns)

        (binding.artistsRecyclerView as RecyclerView).setLayoutManager(layoutManager)
        (binding.artistsRecyclerView as RecyclerView).setNestedScrollingEnabled(false)

        // check if the list is empty, if it's not, it will remain in the state when you leave this fragment
        if (featuredArtists.isEmpty()) {
            (binding.artistsProgressBar as ProgressBar).setVisibility(View.VISIBLE)
            (binding.featuredArtistTitle as TextView).setVisibility(View.GONE)

            val featuredQuery = (presenter.featuredResult as DatabaseReference).orderByChild("position")

            // The lists are fragment fields, so they survive view recreation. When a list is
            // already filled, no listener is added and the new presenter's observer stays unset,
            // so onDestroyView has nothing to remove for it.
            val featuredObserver = NotificationHelper(this@ArtistFragment, 21)

            featuredQuery.addValueEventListener(featuredObserver)

            // assign the observer to a field so it can be unregistered later
            presenter.featuredObserver = featuredObserver
        }

        // check if the list is empty, if it's not, it will remain in the state when you leave this fragment
        if (discoverArtists.isEmpty()) {
            (binding.artistsProgressBar as ProgressBar).setVisibility(View.VISIBLE)
            (binding.discoverArtistContainer as ConstraintLayout).setVisibility(View.GONE)
            (binding.viewAllArtistBottom as Button).setVisibility(View.GONE)

            // Only the first 60 discover artists by position are loaded.
            val discoverQuery = (presenter.discoverResult as DatabaseReference).orderByChild("position").limitToFirst(60)

            val discoverObserver = ResultListener(presenter, 24)

            discoverQuery.addValueEventListener(discoverObserver)

            // assign the observer to a field so it can be unregistered later
            presenter.discoverObserver = discoverObserver
        } else {
            // When returning with data already loaded, the discover grid is reshuffled, so its
            // order changes on each visit. The featured order is kept.
            Collections.shuffle(discoverArtists)
            discoverArtistAdapter.notifyDataSetChanged()
        }

        (binding.viewAllArtistTop as Button).setOnClickListener(ViewAllClickListener(this@ArtistFragment, 0))

        (binding.viewAllArtistBottom as Button).setOnClickListener(ViewAllClickListener(this@ArtistFragment, 1))
    }

    /**
     * Called as the carousel's current item changes. The position argument is not used, and the
     * holder must be an ArtistViewHolder.
     */
    override fun bindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val artistViewHolder = holder as ArtistViewHolder

        // get the actual position of the item
        val pos = infiniteScrollWrapper.toRealPosition(infiniteScrollWrapper.layoutManager.currentPosition)
        // featuredArtists must hold the item at that index, so this must not run while the list is
        // empty.
        val artistTitle = featuredArtists[pos].artist
        (binding.featuredArtistTitle as TextView).text = artistTitle
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Column count is recomputed so the grid follows the new screen configuration. Nothing
        // happens if the manager is not a GridLayoutManager.
        val numberOfColumns = AppUtils.getGridSpanCount(requireContext())
        ((binding.artistsRecyclerView as RecyclerView).getLayoutManager() as? GridLayoutManager)?.setSpanCount(numberOfColumns)
    }

    /**
     * The artist goes under "artist_key", the same key SpotifySearchFragment uses for this
     * destination.
     */
    override fun onArtistSelected(artist: Artist) {
        val args = Bundle().apply {
            putParcelable("artist_key", artist)
        }
        NavHostFragment.findNavController(this).navigate(R.id.action_global_artistVideosFragment, args, null)
    }
}
