/*
 * Runs a video search screen. A toolbar SearchView submits queries to performSearch, which records
 * the trimmed query in a shared recent-searches string, runs searchVideos on the IO dispatcher and
 * hands the results to showResults, which builds a SearchTracksAdapter over the shared videos
 * list. Clearing the query box swaps the results for suggestions built from recent searches.
 * Playing a video goes through playVideo, which picks an in-app YouTube player or a floating
 * player, or parks the request in the three pending fields while overlay permission is requested;
 * onGranted and showOverlayPermissionDialog consume and clear that parked request. A Firebase
 * value listener keeps favoriteIds in step with the signed-in user's favorites, and the results
 * and parked request survive recreation through the saved instance state.
 */
package me.obratix.obratix.ui.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import databinding.ServiceConfigHolder
import app.floating.player.PlayerOneUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import app.ui.OverlayGrantedCallback
import overlay.OverlayPermissionHelper
import app.main.listeners.PlaybackViewModel
import prefs.RecentSearchesHolder
import search.SearchActionListener
import app.search.SearchTracksAdapter
import search.searchVideos
import suggestions.SuggestionAdapter
import java.util.Locale

/**
 * The suppression covers the pre-Tiramisu getParcelableArrayList and getParcelable overloads used
 * when restoring state.
 */
@Suppress("DEPRECATION")
class SearchFragment : Fragment(), SearchActionListener, OverlayGrantedCallback {

    /**
     * Non-null only between onCreateView and onDestroyView, so code that can run after the view is
     * gone reads it with ?. instead of !!.
     */
    var binding: ServiceConfigHolder? = null
    /**
     * Passed by reference to SearchTracksAdapter, so it is always cleared and refilled in place
     * rather than reassigned; it outlives the view and refills a recreated one.
     */
    @JvmField val videos: ArrayList<Video> = ArrayList()
    /**
     * These three are set together when a listener is attached and cleared together by
     * detachFavoritesListener; a non-null favoritesListener means one is attached.
     */
    private var favoritesQuery: DatabaseReference? = null
    private var favoritesListener: ValueEventListener? = null
    private var lastUserId: String? = null

    /**
     * Replaced each time the menu is created and stays null until then, so every use goes through
     * ?.
     */
    @JvmField var searchView: SearchView? = null
    /**
     * Raised around programmatic setQuery calls so that onQueryTextChange skips one reload of the
     * recent searches.
     */
    @JvmField var searchActive = false
    @JvmField var lastQuery = ""
    @JvmField var pendingVideos: List<Video>? = null
    /**
     * Together with pendingVideos and pendingPlaylist this forms a parked playback request; -1
     * means nothing is parked.
     */
    @JvmField var pendingPosition = -1
    @JvmField var pendingPlaylist: Playlist? = null

    /**
     * Rebuilt by every non-empty showResults; the favorites code checks isInitialized because no
     * results may have been shown yet.
     */
    private lateinit var mSearchResultPlaylistAdapter: SearchTracksAdapter
    private lateinit var mSuggestionAdapter: SuggestionAdapter

    private val favoriteVideos: ArrayList<Video> = ArrayList()
    /** The ids of favoriteVideos, which the result rows mark with a heart. */
    private val favoriteIds = ArrayList<String>()
    /**
     * Used as the result playlist by the next non-empty showResults and then set back to null, so
     * it applies to one result set only.
     */
    var fallbackPlaylist: Playlist? = null
    /**
     * Backing list of SuggestionAdapter; holds either the stored recent queries or suggestions
     * passed to showSuggestions.
     */
    private val recentSearches = ArrayList<String>()

    private val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    val playerViewModel: PlaybackViewModel by activityViewModels()
    /**
     * Lazy because it calls requireContext, which only works once the fragment is attached.
     */
    val overlayPermissionHelper: OverlayPermissionHelper by lazy { OverlayPermissionHelper(requireContext()) }

    /**
     * Runs when the user comes back from the overlay settings screen; the permission is checked
     * again instead of trusting the result code, and a refusal leads to the in-app player offer.
     */
    @JvmField val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (Settings.canDrawOverlays(requireContext())) onGranted() else showOverlayPermissionDialog()
    }

    /**
     * Handed to the adapter as failureHandler; after whatever it launches returns,
     * observeFavorites runs again so the listener matches the current sign-in state.
     */
    private val playerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        observeFavorites()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ServiceConfigHolder.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The favorites listener lives only as long as the view; onViewCreated and onResume attach
        // it again.
        detachFavoritesListener()
        this.binding = null
    }

    override fun onResume() {
        super.onResume()
        // observeFavorites adds no second listener while the same user's listener is attached, so
        // the repeated calls from onResume, onViewCreated and playerLauncher stay cheap.
        observeFavorites()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The query is saved only with non-empty results, while the pending request is always
        // saved, with -1 and a null playlist when nothing is parked.
        if (videos.isNotEmpty()) {
            outState.putParcelableArrayList("videos_key", ArrayList(videos))
            outState.putString("last_query", lastQuery)
        }
        pendingVideos?.let { outState.putParcelableArrayList("pending_videos", ArrayList(it)) }
        outState.putInt("pending_position", pendingPosition)
        outState.putParcelable("pending_playlist", pendingPlaylist)
    }

    override fun onGranted() {
        pendingVideos?.size
        val pos = pendingPosition
        val playlist = pendingPlaylist
        // A request plays only when playlist, videos and position are all present; the parked
        // fields are cleared either way.
        if (playlist != null && pendingVideos != null && pos != -1) {
            playVideo(requireContext(), playlist, pendingVideos!!, pendingPosition)
        }
        pendingVideos = null
        pendingPosition = -1
        pendingPlaylist = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        videos.size

        // Restores what onSaveInstanceState wrote; keys that were never written read back as null,
        // and pending_position then falls back to -1.
        if (savedInstanceState != null) {
            val savedVids = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                savedInstanceState.getParcelableArrayList("videos_key", Video::class.java)
            else
                savedInstanceState.getParcelableArrayList<Video>("videos_key")

            if (savedVids != null) {
                savedVids.size
                videos.clear()
                videos.addAll(savedVids)
                // Falls back to an empty query if the key is absent, so showResults then titles
                // the playlist with an empty name.
                lastQuery = savedInstanceState.getString("last_query", "") ?: ""
            }

            pendingVideos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                savedInstanceState.getParcelableArrayList("pending_videos", Video::class.java)
            else
                savedInstanceState.getParcelableArrayList<Video>("pending_videos")

            pendingPosition = savedInstanceState.getInt("pending_position", -1)
            pendingPlaylist = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                savedInstanceState.getParcelable("pending_playlist", Playlist::class.java)
            else
                savedInstanceState.getParcelable<Parcelable>("pending_playlist") as? Playlist
        }

        // Restored results are drawn before the menu provider is added below.
        if (videos.isNotEmpty()) showResults(lastQuery)

        // Throws a NullPointerException if the host is not an AppCompatActivity.
        val hostActivity = (activity as? AppCompatActivity)!!
        hostActivity.setSupportActionBar(binding!!.searchFragToolbar)
        hostActivity.setTitle("")
        hostActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Tied to viewLifecycleOwner, so the provider and its SearchView are dropped with the view
        // and a new SearchView is made each time the menu is built.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    val searchItem = menu.add("Search")
                    searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    val view = SearchView(requireContext())
                    searchItem.actionView = view
                    searchView = view
                    view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            if (query != null) performSearch(query)
                            return true
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            // Text set programmatically after a search must not reopen the suggestions
                            if (searchActive) {
                                searchActive = false
                            } else if (newText.isNullOrBlank()) {
                                // A cleared box typed by the user brings back the recent-search
                                // list.
                                loadRecentSearches()
                            }
                            return true
                        }
                    })
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
            },
            viewLifecycleOwner
        )

        // performSearch and loadRecentSearches read these prefs with ?., treating a missing holder
        // value as empty history.
        RecentSearchesHolder.prefs =
            requireContext().getSharedPreferences("auto_recent_searches", Context.MODE_PRIVATE)
        observeFavorites()
    }

    /**
     * Runs from menu submission and is public, so other callers can start a search; the search
     * itself uses the untrimmed query.
     */
    fun performSearch(query: String) {
        lastQuery = query
        searchActive = true
        searchView?.setQuery(query, false)
        // A query equal to the text fires no change, so the guard is cleared here.
        searchActive = false

        // History is a "|||"-joined string, newest first, with duplicates removed and at most 10
        // entries: stored "a|||b|||c" plus query " b " gives "b|||a|||c". A blank query is not
        // recorded but is still searched.
        if (query.isNotBlank()) {
            val trimmedQuery = query.trim()
            val recentSearches = (RecentSearchesHolder.prefs?.getString("recent_searches", "") ?: "")
                .split("|||")
                .filter { it.isNotBlank() }
                .toMutableList()

            recentSearches.removeAll { it == trimmedQuery }
            recentSearches.add(0, trimmedQuery)

            val limitedSearches = recentSearches.take(10)
            val finalRecentSearches = limitedSearches.joinToString("|||")

            RecentSearchesHolder.prefs?.edit { putString("recent_searches", finalRecentSearches) }
            limitedSearches.size
        }

        binding!!.searchProgressBar.visibility = View.VISIBLE
        // Launched in the fragment's lifecycleScope, not the view's, so it can finish after the
        // view is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val results = searchVideos(query)
            withContext(Dispatchers.Main) {
                // Refilled before the binding check, so a recreated view still gets these results.
                videos.clear()
                videos.addAll(results)
                binding?.searchProgressBar?.visibility = View.GONE
                // The view may be gone by now; the results stay in videos for the next view.
                if (binding == null) return@withContext
                showResults(query)
            }
        }
    }

    fun showResults(query: String) {
        videos.size
        // An empty result set hides both lists and leaves the last adapter in place.
        if (videos.isEmpty()) {
            binding!!.searchResultRecyclerView.visibility = View.GONE
            binding!!.searchSuggestionsRecyclerView.visibility = View.GONE
            return
        }

        videos.size
        binding!!.searchResultRecyclerView.visibility = View.VISIBLE
        binding!!.searchSuggestionsRecyclerView.visibility = View.GONE

        // Titles a new playlist from the query: "rock music" becomes "Rock music".
        val playlist = fallbackPlaylist ?: Playlist(
            name = query.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
        )

        findNavController()
        mSearchResultPlaylistAdapter = SearchTracksAdapter(
            videos = videos,
            favoriteIds = favoriteIds,
            playlist = playlist,
            failureHandler = playerLauncher,
            fragment = this
        )

        // Landscape gets a two-column grid, other orientations a single column.
        val orientation = activity?.resources?.configuration?.orientation
        binding!!.searchResultRecyclerView.layoutManager =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) GridLayoutManager(requireContext(), 2)
            else LinearLayoutManager(requireContext())

        binding!!.searchResultRecyclerView.adapter = mSearchResultPlaylistAdapter
        fallbackPlaylist = null

        // Tints the toolbar with the dominant colour of the first result's thumbnail, or
        // transparent when Palette finds none; with(this) ties the load to the fragment's
        // lifecycle.
        videos.firstOrNull()?.thumbnail.orEmpty().takeIf { it.isNotBlank() }?.let {
            Glide.with(this).asBitmap().load(it).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val palette = Palette.from(resource).generate()
                    binding?.searchFragToolbar?.setBackgroundColor(palette.getDominantColor(Color.TRANSPARENT))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }

        // The guard is dropped right after setQuery, because setting the same text fires no change
        // event that would clear it.
        searchActive = true
        searchView?.let {
            it.setQuery(query, false)
            it.isIconified = false
        }
        searchActive = false
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard and removes focus so the results are not covered.
        view?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
        searchView?.clearFocus()
    }

    /** Shows the given suggestions in place of the recent searches. */
    fun showSuggestions(suggestions: List<Any?>) {
        // Each suggestion becomes its toString(), so a null entry shows as "null".
        recentSearches.clear()
        suggestions.mapTo(recentSearches) { it.toString() }
        showSuggestions()
    }

    /**
     * Only hides the spinner and shows a toast; existing results stay on screen.
     */
    fun showSearchError(e: Exception) {
        Log.e("SearchFragment", "Search failed", e)
        binding?.searchProgressBar?.visibility = View.GONE
        Toast.makeText(requireContext(), R.string.could_not_search_message, Toast.LENGTH_SHORT).show()
    }

    fun showSuggestions() {
        binding!!.searchResultRecyclerView.visibility = View.GONE
        binding!!.searchSuggestionsRecyclerView.visibility = View.VISIBLE

        // A new adapter over recentSearches each time, so the list always shows the current
        // contents.
        mSuggestionAdapter = SuggestionAdapter(recentSearches, this)
        binding!!.searchSuggestionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.searchSuggestionsRecyclerView.adapter = mSuggestionAdapter
    }

    // ----- UI & Permission Helpers -----

    fun showOverlayPermissionDialog() {
        // Does nothing when the fragment is detached or no request is parked.
        if (!isAdded || context == null || pendingVideos == null || pendingPosition == -1) return
        AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
            .setTitle("Permission Denied")
            .setMessage("Floating player requires overlay permission. Would you like to use the in-app player instead?")
            .setPositiveButton("Use In-App Player") { _, _ ->
                pendingVideos?.let { queued ->
                    playerViewModel.setPlaylist(pendingPosition, queued)
                    val bundle = Bundle().apply {
                        putInt("play_position", pendingPosition)
                    }
                    findNavController().navigate(R.id.action_global_youtubePlayerFragment, bundle, null)
                }
                pendingVideos = null
                pendingPosition = -1
                pendingPlaylist = null
            }
            .setNegativeButton("Cancel") { _, _ ->
                pendingVideos?.size
                pendingVideos = null
                pendingPosition = -1
                pendingPlaylist = null
                binding?.searchProgressBar?.visibility = View.GONE
            }
            .show()
    }

    /**
     * Either preference being true selects the in-app player; otherwise an existing overlay
     * permission starts the floating player; otherwise the request is parked and permission is
     * asked for. With both prefs false and no permission, the dialog below appears.
     */
    fun playVideo(
        context: Context,
        playlist: Playlist,
        videos: List<Video>,
        position: Int
    ) {
        val prefs = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
        val useNewPlayer = prefs.getBoolean("PLAYER_OPTION", false)
        val forceYouTubePlayer = prefs.getBoolean("FORCE_YT_PLAYER", false)

        if (forceYouTubePlayer || useNewPlayer) {
            // YouTube player
            playerViewModel.setPlaylist(position, videos)

            val bundle = Bundle().apply {
                putInt("play_position", position)
            }

            findNavController().navigate(
                R.id.action_global_youtubePlayerFragment,
                bundle,
                null
            )
            return
        }

        // Floating player
        if (Settings.canDrawOverlays(overlayPermissionHelper.context)) {
            PlayerOneUtils.startFloatingPlayer(
                position,
                context,
                playlist.name,
                videos
            )
            return
        }

        // Request overlay permission
        pendingVideos = videos
        pendingPosition = position
        pendingPlaylist = playlist

        AlertDialog.Builder(context, R.style.CustomAlertDialog)
            .setTitle("Permission Required")
            .setMessage("Overlay permission is required to play video in a floating window. Look for ObraTix in the list of apps and enable 'Allow display over other apps'")
            .setNegativeButton("Deny") { _, _ ->
                pendingVideos = null
                pendingPosition = -1
                pendingPlaylist = null
            }
            .setPositiveButton("Accept") { _, _ ->
                overlayPermissionLauncher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                    // A package: URI opens the overlay setting for this app directly rather than
                    // the list of all apps.
                    data = "package:${context.packageName}".toUri()
                })
            }
            .create()
            .show()
    }

    /**
     * Signed out: detaches and, if favorites were loaded, clears them and redraws the rows. Signed
     * in as someone else: detaches the old listener first. With no listener attached, one is
     * attached for the current user.
     */
    fun observeFavorites() {
        val currentUser = firebaseAuth.currentUser
        if (currentUser == null) {
            detachFavoritesListener()
            if (favoriteVideos.isNotEmpty()) {
                favoriteVideos.clear()
                favoriteIds.clear()
                val currentBinding = binding
                if (currentBinding != null && ::mSearchResultPlaylistAdapter.isInitialized) {
                    currentBinding.searchResultRecyclerView.post {
                        mSearchResultPlaylistAdapter.notifyDataSetChanged()
                    }
                }
            }
            return
        }

        val uid = currentUser.uid
        if (lastUserId != null && lastUserId != uid) detachFavoritesListener()

        if (favoritesListener == null) {
            // Favorites live under user-music/<uid>/user-favorites.
            val q = FirebaseDatabase.getInstance().reference
                .child("user-music")
                .child(currentUser.uid)
                .child("user-favorites")

            val listener = object : ValueEventListener {
                // Each change replaces the whole list; children whose getValue yields null are
                // dropped by mapNotNullTo.
                override fun onDataChange(snapshot: DataSnapshot) {
                    favoriteVideos.clear()
                    snapshot.children.mapNotNullTo(favoriteVideos) { it.getValue(Video::class.java) }
                    favoriteIds.clear()
                    favoriteVideos.mapTo(favoriteIds) { it.id }
                    // Redraw only when a view and adapter exist; a later adapter reads the updated
                    // favoriteIds anyway, because the list is shared by reference.
                    binding?.searchResultRecyclerView?.post {
                        if (::mSearchResultPlaylistAdapter.isInitialized) {
                            mSearchResultPlaylistAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("SearchFragment", "Failed to load favorites", error.toException())
                }
            }

            q.addValueEventListener(listener)
            favoritesQuery = q
            favoritesListener = listener
            lastUserId = uid
        }
    }

    /**
     * With nothing attached this only resets the fields, so it can be called unconditionally.
     */
    private fun detachFavoritesListener() {
        favoritesListener?.let { listener -> favoritesQuery?.removeEventListener(listener) }
        favoritesQuery = null
        favoritesListener = null
        lastUserId = null
    }

    /**
     * Splits the stored string, so "a|||b" shows as [a, b]; missing prefs show an empty list.
     */
    fun loadRecentSearches() {
        recentSearches.clear()

        recentSearches.addAll(
            RecentSearchesHolder.prefs
                ?.getString("recent_searches", "")
                ?.split("|||")
                ?.filter { it.isNotBlank() }
                ?: emptyList()
        )

        showSuggestions()
    }

    /**
     * Checks in order: a youtu.be host gives the last path segment, then a non-blank v query
     * parameter, then a path starting with /shorts/ gives its last segment ("/shorts/xyz" gives
     * "xyz"). Anything else, or a parse failure, returns null.
     */
    fun parseVideoId(url: String): String? {
        return try {
            val uri = url.toUri()
            when {
                uri.host?.contains("youtu.be") == true -> uri.lastPathSegment
                !uri.getQueryParameter("v").isNullOrBlank() -> uri.getQueryParameter("v")
                uri.path?.startsWith("/shorts/") == true -> uri.lastPathSegment
                else -> null
            }
        } catch (e: Exception) {
            Log.e("SearchFragment", "Failed to parse video id from $url", e)
            null
        }
    }
}
