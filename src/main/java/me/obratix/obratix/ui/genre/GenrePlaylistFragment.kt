/*
 * Shows the playlists of one genre under a collapsing header, and switches genre when the filter
 * sheet returns a choice. The genre list and the chosen index come from the arguments in
 * onViewCreated; updateHeader and loadPlaylists both index genres by selectedPosition, so both
 * check its range first. loadPlaylists attaches a Firebase value listener at
 * playlists-categories/<genre id>, and showPlaylists, which tolerates a destroyed view, refills
 * the list given to the adapter. A "genre_filter_result" fragment result updates selectedPosition
 * and repeats the header and load steps; the active listener is detached before each new one and
 * when the view is destroyed.
 */
package me.obratix.obratix.ui.genre

import adapters.PlaylistAdapter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch3.ClickListener
import app.dispatch3.ScrollListener
import app.ui.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import app.ui.binding.MainScreenBinding
import app.dispatch4.TaggedHandler
import app.dispatch3.FragmentMenuProvider
import listeners.HeaderImageTarget
import me.obratix.obratix.R
import me.obratix.obratix.models.Genre
import app.ui.AppUtils

class GenrePlaylistFragment : Fragment() {
    private companion object {
        /**
         * Only the index is used: it points into this fragment's own genres, so the sheet's list
         * must match it in order. A missing genre leaves everything as is, and a missing position
         * reads as 0. Writing the index into arguments keeps the choice when the fragment is
         * recreated from them. From API 33 the typed overload of getParcelable is used.
         */
        @Suppress("DEPRECATION")
        fun onGenreSelected(
            fragment: GenrePlaylistFragment,
            requestKey: String,
            bundle: Bundle,
        ) {
            val selectedGenre =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable("selected_genre", Genre::class.java)
                } else {
                    bundle.getParcelable<Genre>("selected_genre")
                }
            val position = bundle.getInt("position")

            // Update UI and load playlists for selected genre
            selectedGenre?.let {
                fragment.selectedPosition = position
                fragment.arguments?.putInt("selected_position", position)
                fragment.updateHeader()
                fragment.loadPlaylists()
            }
        }
    }

    private var _binding: MainScreenBinding? = null
    val binding get() = _binding!!
    // Null once the view is gone, for results that arrive late.
    val bindingOrNull get() = _binding
    private lateinit var mAdapter: PlaylistAdapter
    /**
     * Index into genres; any out-of-range value makes the header show the app name and the list
     * come up empty.
     */
    var selectedPosition = 0
    /**
     * The reference and listener are kept as a pair so the listener can be removed from the exact
     * reference it was added to.
     */
    private var request: DatabaseReference? = null
    private var requestCallback: TaggedHandler? = null
    /**
     * Handed to the adapter once in onViewCreated and afterwards refilled in place, never
     * reassigned.
     */
    private val playlists = ArrayList<Any>()

    var genres = ArrayList<Genre>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = MainScreenBinding.inflate(
            inflater,
            container,
            false,
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here stops further database callbacks for a view that no longer exists.
        request?.let { req -> requestCallback?.let { cb -> req.removeEventListener(cb) } }
        _binding = null
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Contribute the fragment's menu while its view is alive
        requireActivity().addMenuProvider(FragmentMenuProvider(0, this), viewLifecycleOwner)

        // Extract genre data from arguments
        arguments?.let { args ->
            val genreMoodsArray: Array<out Parcelable>? =
                if (Build.VERSION.SDK_INT >= 33) {
                    args.getParcelableArray("genre_moods", Genre::class.java)
                } else {
                    args.getParcelableArray("genre_moods")
                }
            // Entries that are not Genre are dropped; no array yields an empty list, which skips
            // both the header update and loading below.
            genres =
                (genreMoodsArray?.filterIsInstance<Genre>() ?: emptyList()).let {
                    ArrayList(it)
                }

            selectedPosition = args.getInt("selected_position", 0)
        }

        // Setup toolbar with back navigation
        (activity as AppCompatActivity).run {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Update header and UI
        if (genres.isNotEmpty()) {
            updateHeader()
        }

        // Setup adapter and RecyclerView
        mAdapter = PlaylistAdapter(playlists, false)
        (binding.contentView as RecyclerView).adapter = mAdapter
        (binding.contentView as RecyclerView).layoutManager =
            GridLayoutManager(
                requireContext(),
                AppUtils.getGridSpanCount(requireContext()),
            )

        // Load playlists for the selected genre
        if (genres.isNotEmpty()) {
            // Must follow the adapter setup, since the out-of-range path in loadPlaylists calls
            // showPlaylists, which uses mAdapter.
            loadPlaylists()
        }

        // Setup filter FAB
        binding.primaryView.setOnClickListener(ClickListener(this, 0))

        binding.appBar.addOnOffsetChangedListener(ScrollListener(0, this))

        // Listen for genre selection from filter bottom sheet
        setFragmentResultListener("genre_filter_result") { requestKey, bundle ->
            onGenreSelected(this, requestKey, bundle)
        }
    }

    /**
     * Assumes the view exists; only the column count changes, while the adapter and items stay.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Update grid span count when configuration changes
        ((binding.contentView as RecyclerView).layoutManager as? GridLayoutManager)
            ?.spanCount = AppUtils.getGridSpanCount(requireContext())
    }

    private fun loadPlaylists() {
        // secondaryView stays visible while loading and is hidden again by showPlaylists or by the
        // out-of-range branch below.
        binding.secondaryView.visibility = View.VISIBLE

        // Get playlists for selected genre
        val homeRef = FirebaseDatabase.getInstance()

        // Get the selected genre if it exists, or handle the case when there's no selection
        val selectedGenre =
            if (genres.isNotEmpty() && selectedPosition >= 0 && selectedPosition < genres.size) {
                // E.g. with 5 genres, index 4 loads genres[4].id, while 5 or -1 falls to the else
                // branch, which hides the view and shows an empty result with the not-found toast.
                genres[selectedPosition].id
            } else {
                // Handle the case when there's no genre selected
                binding.secondaryView.visibility = View.GONE
                showPlaylists(ArrayList())
                return
            }

        // The previous genre's listener goes first, or its changes would replace this genre's list
        request?.let { req -> requestCallback?.let { cb -> req.removeEventListener(cb) } }
        // Navigate to the playlists path of the selected genre
        request =
            homeRef
                .reference
                .child("playlists-categories")
                .child(selectedGenre)

        // A new listener is built for each genre with its id; the non-null assertion holds because
        // it was assigned just above.
        requestCallback = TaggedHandler(1, this, selectedGenre)
        // A value listener fires with the current data and again on every change until it is
        // removed.
        request?.addValueEventListener(requestCallback!!)
    }

    fun showPlaylists(playlists: ArrayList<Any>) {
        // The local binding shadows the property, so a call after onDestroyView returns instead of
        // throwing.
        val binding = _binding ?: return
        binding.secondaryView.visibility = View.GONE
        // An empty result clears the current list and shows the not-found text.
        if (playlists.isNotEmpty()) {
            // Copying into the field rather than assigning the argument keeps the same list object
            // that was passed to the adapter.
            this.playlists.clear()
            this.playlists.addAll(playlists)
            mAdapter.notifyDataSetChanged()
            (binding.contentView as RecyclerView).smoothScrollToPosition(0)
            binding.appBar.setExpanded(true)
        } else {
            this.playlists.clear()
            mAdapter.notifyDataSetChanged()
            Toast.makeText(requireContext(), getString(R.string.data_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads binding directly, so it must run only while the view exists.
     */
    fun updateHeader() {
        // Set the selected genre title
        if (genres.isNotEmpty() && selectedPosition >= 0 && selectedPosition < genres.size) {
            val genre = genres[selectedPosition]
            binding.collapsingToolbar.title = genre.title
            binding.collapsingToolbar.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)

            // Load genre image into the header
            ImageLoader.loadImage(binding.headerImage, genre.thumbnail, false)

            // Set default elevation
            binding.appBar.elevation = 0f

            // The same thumbnail is also loaded as a Drawable, cached on disk in both original and
            // transformed forms, into a HeaderImageTarget built with this fragment.
            Glide
                .with(this)
                .asDrawable()
                .load(genre.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(HeaderImageTarget(0, this))
        } else {
            // For an out-of-range index the title falls back to the app name and the header image
            // is left unchanged.
            binding.collapsingToolbar.title = getString(R.string.app_name)
        }
    }
}
