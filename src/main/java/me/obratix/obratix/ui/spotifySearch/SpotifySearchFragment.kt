/*
 * Shows Spotify artist search results in a grid for a search query that the host activity received
 * through a search intent. onCreateView collects the required views into a LayoutBinding, and
 * onViewCreated reads that binding to set up the adapter and grid, then starts the search. Each
 * search uses a cached token if it is still fresh, or first requests a new token through the
 * presenter's callbacks. The binding is only valid from onCreateView until onDestroyView, and
 * every binding!! access depends on that window.
 */
package me.obratix.obratix.ui.spotifySearch

import hk.ArtistAdapter
import hk.ArtistSelectListener
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch3.FragmentMenuProvider
import com.airbnb.lottie.LottieAnimationView
import errors.ErrorReporter
import java.util.Calendar
import androidx.viewbinding.ViewBindings
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.SecurePref
import me.obratix.obratix.network.spotify.SpotifyApi
import androidx.navigation.fragment.NavHostFragment
import search.SpotifySearchPresenter
import app.ui.AppUtils
import views.LayoutBinding

class SpotifySearchFragment : Fragment(), ArtistSelectListener {
    var binding: LayoutBinding? = null

    /**
     * Nullable and not assigned in this class, so the setQuery and clearFocus calls below do
     * nothing while it is null.
     */
    @JvmField var searchView: SearchView? = null
    @JvmField var query: String? = null
    lateinit var presenter: SpotifySearchPresenter

    /**
     * The adapter receives this same list instance, so it sees any changes made to the list in
     * place.
     */
    val artists = ArrayList<Artist>()
    lateinit var artistAdapter: ArtistAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        val view = inflater.inflate(R.layout.fragment_spotify_artist_search, container, false)
        // id of the view being looked up, reported when it is missing
        var id = R.id.pb_spotify_artist_search
        // The lookups run in a fixed order, and id is updated before each one, so a failed lookup
        // leaves id naming that view. For example, if the RecyclerView is missing, the reported
        // name is that of rvSpotifyArtists.
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.pb_spotify_artist_search)
        if (progressBar != null) {
            id = R.id.rvSpotifyArtists
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvSpotifyArtists)
            if (recyclerView != null) {
                id = R.id.spotify_artist_search_not_found_anim
                val animationView = ViewBindings.findChildViewById<LottieAnimationView>(view,
                    R.id.spotify_artist_search_not_found_anim)
                if (animationView != null) {
                    id = R.id.spotify_artist_search_not_found_iv
                    val imageView = ViewBindings.findChildViewById<ImageView>(view,
                        R.id.spotify_artist_search_not_found_iv)
                    if (imageView != null) {
                        id = R.id.spotify_artist_search_not_found_tv
                        val textView = ViewBindings.findChildViewById<TextView>(view,
                            R.id.spotify_artist_search_not_found_tv)
                        if (textView != null) {
                            // The layout root must be a ConstraintLayout, or this cast throws.
                            val root = view as ConstraintLayout
                            binding = LayoutBinding(root, progressBar, recyclerView, animationView, imageView, textView, 5)
                            return root
                        }
                    }
                }
            }
        }
        ErrorReporter.report("Missing required view with ID: " + view.resources.getResourceName(id))
        // With a null view, the fragment has no view, and onViewCreated is not called.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view references; any binding!! access before the next
        // onCreateView would throw.
        binding = null
    }

    override fun onArtistSelected(artist: Artist) {
        val args = Bundle().apply {
            putParcelable("artist_key", artist)
        }
        // The destination has to read the artist under the same "artist_key" key.
        NavHostFragment.findNavController(this@SpotifySearchFragment).navigate(R.id.action_global_artistVideosFragment, args, null)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The provider is tied to the view lifecycle owner, so it is removed when this view is
        // destroyed.
        requireActivity().addMenuProvider(FragmentMenuProvider(6, this@SpotifySearchFragment), getViewLifecycleOwner())
        val activity = getActivity() as AppCompatActivity?
        val supportActionBar = activity!!.getSupportActionBar()
        if (supportActionBar != null) {
            supportActionBar.setElevation(0F)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }

        artistAdapter = ArtistAdapter(artists, this@SpotifySearchFragment, false)

        (binding!!.recyclerView as RecyclerView).setAdapter(artistAdapter)
        // The same span count is recomputed in onConfigurationChanged when the screen changes.
        val numberOfColumns = AppUtils.getGridSpanCount(requireContext())
        val layoutManager = GridLayoutManager(requireContext(), numberOfColumns)
        (binding!!.recyclerView as RecyclerView).setLayoutManager(layoutManager)

        presenter = SpotifySearchPresenter(this@SpotifySearchFragment)
        val intent = requireActivity().getIntent()
        // A search runs only for an ACTION_SEARCH launch intent; otherwise the grid stays empty
        // and no suggestion is saved.
        if (intent != null && Intent.ACTION_SEARCH == intent.action) {
            query = intent.getStringExtra(SearchManager.QUERY)
            // Throws if the search intent carries no SearchManager.QUERY extra.
            val searchQuery = query!!

            val isConnected = AppUtils.isNetworkAvailable(requireContext())
            // While online, the spinner shows and the not-found views stay hidden until a request
            // callback updates them.
            if (isConnected) {
                (binding!!.progressBar as ProgressBar).setVisibility(View.VISIBLE)
                (binding!!.animationView as LottieAnimationView).setVisibility(View.GONE)
                (binding!!.textView as TextView).setVisibility(View.GONE)
                (binding!!.imageView as ImageView).setVisibility(View.GONE)

                val sharedPreferences =
                    requireContext().getSharedPreferences("SPOTIFY_AUTH_TOKEN_PREF", Context.MODE_PRIVATE)
                var spotifyAuthToken =
                    sharedPreferences.getString("SPOTIFY_AUTH_TOKEN", null)
                val tokenExpireTime = sharedPreferences.getLong("TOKEN_EXPIRE_TIME",
                    0L)
                // The current time in milliseconds since the epoch, in the same unit as the stored
                // expiry value.
                val currentTime = Calendar.getInstance().time.time

                // A token is used only until one hour after the stored time. For example, a stored
                // 1,000,000 drops the token once now reaches 4,600,000; a missing value defaults
                // to 0, so the token is always dropped.
                if (currentTime >= tokenExpireTime + 60 * 60 * 1000) { // 1 hour * 60 minute * 60 second * 1000 millisecond
                    spotifyAuthToken = null
                }

                val securePref = SecurePref(requireContext())
                // Both credentials are needed to request a token; without them no request is sent
                // on this visit, and only the spinner is hidden.
                if (securePref.spotifyClientID.isNotEmpty() && securePref.spotifyClientSecret.isNotEmpty()) {
                    val authorization =
                        "${securePref.spotifyClientID}:${securePref.spotifyClientSecret}"
                    // NO_WRAP keeps the encoded text on one line, since a line break would corrupt
                    // the header value.
                    val authorizationBase64 =
                        "Basic " + Base64.encodeToString(authorization.toByteArray(), Base64.NO_WRAP)

                    val context = requireContext()
                    // With a cached token, the search goes out directly; without one, the token
                    // request is sent first, and its callback receives the context and query.
                    if (spotifyAuthToken != null) {
                        (presenter.searchApi.value as SpotifyApi)
                            .searchArtists("Bearer $spotifyAuthToken", searchQuery, "artist", 20, 0).enqueue(presenter.searchCallback)
                    } else {
                        (presenter.authApi.value as SpotifyApi).getToken(authorizationBase64, "client_credentials")
                            .enqueue(presenter.tokenCallback(context, searchQuery))
                    }
                } else {
                    AppUtils.fetchApiKeys(requireContext())
                    (binding!!.progressBar as ProgressBar).setVisibility(View.GONE)
                }
            } else {
                (binding!!.progressBar as ProgressBar).setVisibility(View.GONE)
                (binding!!.textView as TextView).setText("No Internet Connection")
                (binding!!.animationView as LottieAnimationView).setVisibility(View.VISIBLE)
                (binding!!.textView as TextView).setVisibility(View.VISIBLE)
                (binding!!.imageView as ImageView).setVisibility(View.VISIBLE)
            }

            // Runs in both the online and offline cases, so the search box mirrors the query
            // either way.
            searchView?.setQuery(query, false)
            searchView?.clearFocus()

            // The authority string must match a declared suggestions provider for saveRecentQuery
            // to store the query.
            val suggestions = SearchRecentSuggestions(requireContext(), "me.obratix.obratix.helpers.RecentQueriesProviders", 1)
            suggestions.saveRecentQuery(query, null)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the span count changes; the existing layout manager and adapter are kept.
        val numberOfColumns = AppUtils.getGridSpanCount(requireContext())
        ((binding!!.recyclerView as RecyclerView).getLayoutManager() as? GridLayoutManager)?.spanCount = numberOfColumns
    }
}
