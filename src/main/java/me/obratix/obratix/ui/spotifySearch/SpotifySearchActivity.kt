/*
 * Shows Spotify artist search results in a grid and opens an artist's videos when one is tapped. A
 * search arrives as an ACTION_SEARCH intent, either at creation or through onNewIntent.
 * handleIntent passes the query to performSearch, which checks connectivity and the stored key and
 * token before calling SpotifySearchPresenter. showArtists, the SpotifySearchView callback,
 * refills the list shown by ArtistAdapter and switches between the progress bar and the
 * empty-state views. The options menu builds a SearchView tied to the system SearchManager and
 * broadcasts its focus changes. The presenter is created in onCreate before handleIntent runs and
 * is detached in onDestroy.
 */
package me.obratix.obratix.ui.spotifySearch

import hk.ArtistAdapter
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import helpers.ConnectivityHelper
import ids.ViewIds
import me.obratix.obratix.R
import me.obratix.obratix.ui.artist.ArtistVideosActivity
import me.obratix.obratix.models.SecurePref
import me.obratix.obratix.models.Artist as SpotifyArtist
import search.SpotifySearchPresenter
import presenters.SpotifySearchView
import java.util.Calendar

class SpotifySearchActivity : AppCompatActivity(), SpotifySearchView, ArtistAdapter.ArtistClickListener {
    private lateinit var presenter: SpotifySearchPresenter
    private lateinit var artistAdapter: ArtistAdapter

    /**
     * The adapter receives this list in onCreate. showArtists clears and refills it in place
     * rather than replacing it, then calls notifyDataSetChanged.
     */
    private val artists: MutableList<SpotifyArtist> = mutableListOf()
    /**
     * Holds the last query from a search intent. onCreateOptionsMenu puts it back into the
     * SearchView, since the menu can be created after handleIntent has run.
     */
    private var query: String? = null
    /**
     * This stays null until the options menu is created, which is why handleIntent reaches it
     * through ?. calls.
     */
    private var searchView: SearchView? = null

    private fun applyWindowStyle() {
        with(window) {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        }
    }

    /**
     * Both branches replace the list contents and hide the progress bar; only an empty result also
     * shows the empty cloud, text and image. Only performSearch hides those empty views again, at
     * the start of a connected search.
     */
    override fun showArtists(artists: List<SpotifyArtist>) {
        if (artists.isNotEmpty()) {
            findViewById<ProgressBar>(ViewIds.VIEW_SEARCH_PROGRESS)?.visibility = View.GONE
            logMessage("onSpotifyArtistsResult")
            this.artists.clear()
            this.artists.addAll(artists)
            artistAdapter.notifyDataSetChanged()
        } else {
            this.artists.clear()
            this.artists.addAll(artists)
            artistAdapter.notifyDataSetChanged()
            findViewById<ProgressBar>(ViewIds.VIEW_SEARCH_PROGRESS)?.visibility = View.GONE
            findViewById<LottieAnimationView>(ViewIds.VIEW_EMPTY_CLOUD)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.VIEW_EMPTY_TEXT)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.VIEW_EMPTY_CLOUD_IMAGE)?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyWindowStyle()
        setContentView(R.layout.activity_spotify_artist_search)

        supportActionBar?.let {
            it.elevation = 0.0f
            it.setDisplayHomeAsUpEnabled(true)
        }

        artistAdapter = ArtistAdapter(artists, this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.VIEW_ARTIST_SEARCH_RESULTS)
        recyclerView.adapter = artistAdapter

        val orientation = resources.configuration.orientation
        // Landscape gives a grid of 5 columns; portrait or any other orientation gives 3.
        val numColumns =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
        findViewById<RecyclerView>(ViewIds.VIEW_ARTIST_SEARCH_RESULTS).layoutManager =
            GridLayoutManager(
                this,
                numColumns
            )

        // The presenter must exist before handleIntent, so that a search intent that launched the
        // activity can reach presenter.search.
        presenter = SpotifySearchPresenter(this)

        handleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.spotify_search_option_menu, menu)

        val searchItem = menu.findItem(R.id.action_spotify_search)
        searchView = searchItem.actionView as SearchView
        searchView?.setIconifiedByDefault(false)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // This links the view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent that handleIntent reads.
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.setQuery(query, false)

        searchView?.setOnQueryTextListener(SearchQueryListener())
        // Tells the service whether the search field has focus and which screen size to use
        searchView?.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener { view, queryFocused ->
            if (!queryFocused) {
                logMessage("no search focus")
                // Both branches send the same action and keys and differ only in the two integer
                // values, which the receiver interprets.
                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra(
                    "TO_SERVICE_BROADCAST_KEY",
                    16
                )
                intent.putExtra(
                    "TO_SERVICE_SCREEN_SIZE_KEY",
                    4
                )
                LocalBroadcastManager.getInstance(
                    applicationContext
                )
                    .sendBroadcast(intent)
            } else {
                logMessage("search focus")
                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra(
                    "TO_SERVICE_BROADCAST_KEY",
                    15
                )
                intent.putExtra(
                    "TO_SERVICE_SCREEN_SIZE_KEY",
                    3
                )
                LocalBroadcastManager.getInstance(
                    applicationContext
                )
                    .sendBroadcast(intent)
            }
        })
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        logMessage("onDestroy")
        presenter.detach()
    }

    /**
     * This runs when an existing instance receives a new intent. getIntent is not updated here, so
     * handleIntent is given the new intent directly.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        logMessage("onNewIntent")
    }

    /**
     * Intents other than ACTION_SEARCH, such as a plain launch, are ignored. For a search, the
     * query is stored, searched, shown in the SearchView without being resubmitted, and saved to
     * recent suggestions under the authority that SettingsActivity clears.
     */
    private fun handleIntent(intent: Intent?) {
        logMessage("handleIntent")

        intent?.let {
            if (Intent.ACTION_SEARCH == it.action) {
                query = it.getStringExtra(SearchManager.QUERY)
                performSearch(query!!)
                searchView?.setQuery(query, false)
                // If the field had focus, clearing it fires the focus listener with queryFocused
                // set to false, so the not-focused broadcast is sent.
                searchView?.clearFocus()

                val suggestions = SearchRecentSuggestions(
                    this,
                    "me.obratix.obratix.helpers.RecentQueriesProviders",
                    1
                )
                suggestions.saveRecentQuery(query, null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = false
        if (item.itemId == android.R.id.home) {
            finish()
            consumed = true
        } else {
            consumed = super.onOptionsItemSelected(item)
        }
        return consumed
    }

    override fun onArtistClick(artist: SpotifyArtist, position: Int) {
        val intent = Intent(this, ArtistVideosActivity::class.java)
        // Passing the artist object as an extra requires Artist to be Serializable or Parcelable.
        // CLEAR_TOP reuses an ArtistVideosActivity already in the task by clearing the activities
        // above it.
        intent.putExtra("artist_key", artist)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun logMessage(logMessage: String) {
        Log.d("SpotifyArtistSearch", logMessage)
    }

    /**
     * There are three outcomes. Offline shows the empty state with a no-connection text. Connected
     * with a non-empty key shows progress, starts a search for 20 artists at offset 0 and returns
     * early. Connected with an empty key shows an error and hides the progress bar.
     */
    private fun performSearch(searchQuery: String) {
        logMessage(searchQuery)

        var message = ""
        if (ConnectivityHelper.isConnected(this)) {
            findViewById<ProgressBar>(ViewIds.VIEW_SEARCH_PROGRESS)?.visibility = View.VISIBLE
            findViewById<LottieAnimationView>(ViewIds.VIEW_EMPTY_CLOUD)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.VIEW_EMPTY_TEXT)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.VIEW_EMPTY_CLOUD_IMAGE)?.visibility = View.GONE

            val tokenPreference =
                getSharedPreferences("SPOTIFY_AUTH_TOKEN_PREF", Context.MODE_PRIVATE)
            var authToken = tokenPreference.getString("SPOTIFY_AUTH_TOKEN", null)
            val expireTime = tokenPreference.getLong("TOKEN_EXPIRE_TIME", 0)
            val currentTime = Calendar.getInstance().time
            // A stored token is only used for one hour
            if (currentTime.time >= expireTime + (60 * 60 * 1000)) {
                authToken = null
                logMessage("Token is null")
            }

            val applicationContext = applicationContext
            val apiKeyStore =
                SecurePref(applicationContext)
            // Only the key is checked for emptiness here; authToken may still be null when the
            // search is passed on.
            if (apiKeyStore.spotifyAuthKey.isNotEmpty()) {
                presenter.search(
                    this,
                    searchQuery,
                    "artist",
                    apiKeyStore.spotifyAuthKey,
                    authToken,
                    limit = 20,
                    offset = 0
                )
                return
            } else {
                ConnectivityHelper.showError(applicationContext)
                findViewById<ProgressBar>(ViewIds.VIEW_SEARCH_PROGRESS)?.visibility = View.GONE
                message = "spotifyAuthKey is invalid"
            }

        } else {
            findViewById<ProgressBar>(ViewIds.VIEW_SEARCH_PROGRESS)?.visibility = View.GONE
            // This overwrites the empty text. The connected path later only hides the view and
            // does not restore the text.
            findViewById<TextView>(ViewIds.VIEW_EMPTY_TEXT)?.text =
                "No Internet Connection"
            findViewById<LottieAnimationView>(ViewIds.VIEW_EMPTY_CLOUD)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.VIEW_EMPTY_TEXT)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.VIEW_EMPTY_CLOUD_IMAGE)?.visibility = View.VISIBLE

            message = "No internet connection"
        }
        // This line is reached only on the two failure paths, and each of them sets message first.
        logMessage(message)
    }

    companion object
}
