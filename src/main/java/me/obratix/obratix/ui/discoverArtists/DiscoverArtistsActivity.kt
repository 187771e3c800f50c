/*
 * Shows artists in a grid that a presenter fills through the onArtistsLoaded callback, and opens a
 * videos screen when an artist is tapped. onCreate builds the presenter and the adapter around the
 * artists list, picks the column count from the orientation, and starts a load with a visible
 * progress bar while the list is empty. onDestroy detaches the presenter. The toolbar menu sends
 * local broadcasts when search gains or loses focus and when Back is pressed. onResume loads an ad
 * only when connected.
 */
package me.obratix.obratix.ui.discoverArtists

import android.app.SearchManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import ids.ViewIds

import hk.ArtistAdapter

import me.obratix.obratix.models.Artist as SpotifyArtist

import helpers.ConnectivityHelper

import presenters.DiscoverArtistsPresenter
import presenters.DiscoverArtistsView

import me.obratix.obratix.R
import me.obratix.obratix.ui.artist.ArtistVideosActivity
import me.obratix.obratix.ui.settings.SettingsActivity

class DiscoverArtistsActivity : AppCompatActivity(), DiscoverArtistsView, ArtistAdapter.ArtistClickListener {
    private lateinit var presenter: DiscoverArtistsPresenter
    private lateinit var artistAdapter: ArtistAdapter
    /**
     * Passed to ArtistAdapter in onCreate; onArtistsLoaded appends to this same object and then
     * notifies the adapter.
     */
    private var artists: MutableList<SpotifyArtist> = mutableListOf()

    companion object

    private fun logDebug(message: String) {
        Log.d("ArtistsActivity", message)
    }

    override fun onArtistsLoaded(artists: List<SpotifyArtist>) {
        logDebug("onArtistsLoaded")
        // Hides the spinner for every result, including an empty one.
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

        // Results are appended, not swapped in, so a second load adds to the rows already shown;
        // an empty list only logs the not-found string.
        if (artists.isNotEmpty()) {
            this.artists.addAll(artists)
            artistAdapter.notifyDataSetChanged()
        } else {
            logDebug("onArtistsLoaded ${getString(R.string.data_not_found)}")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Same notice as on the charts screen, with key code 7 and screen size code 0, delivered
        // only to receivers registered with LocalBroadcastManager.
        val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)

        // send broadcast
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover_artists)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.discoverToolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The presenter gets this activity as its DiscoverArtistsView, and onDestroy detaches it
        // again.
        presenter = DiscoverArtistsPresenter(this@DiscoverArtistsActivity)
        artistAdapter = ArtistAdapter(artists, this@DiscoverArtistsActivity)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = artistAdapter

        // Landscape uses 5 columns and any other orientation uses 3; the value is read in each
        // onCreate, so a rotation that recreates the activity picks the new count.
        val orientation: Int = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this@DiscoverArtistsActivity, 5)
        else findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this@DiscoverArtistsActivity, 3)

        // The list is empty in every new instance, so each creation, including one after a
        // rotation, shows the spinner and starts a fresh load.
        if (artists.isEmpty()) {
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            presenter.loadArtists()
            logDebug("loadArtists")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.discover_artist_option_menu, menu)

        val view = menu.findItem(R.id.action_search_artist).actionView as SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager

        // Ties the search view to this activity's searchable configuration, so submitted queries
        // go through the system search flow.
        view.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Gaining focus sends codes 15 and 3, losing it sends 16 and 4, on the action that
        // onBackPressed also uses.
        view.setOnQueryTextFocusChangeListener { v, hasFocus: Boolean ->
            if (!hasFocus) {
                logDebug("no search focus")

                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra("TO_SERVICE_BROADCAST_KEY", 16)
                intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4)

                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            } else {
                logDebug("search focus")

                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15)
                intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3)

                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the presenter is detached once the activity is being torn
        // down.
        presenter.detach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to mark the event as consumed; other ids go to the
        // default handling.
        return when (item.itemId) {
            android.R.id.home -> {
                finish() // close this activity
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.action_main_share -> {
                ConnectivityHelper.shareApp(this)
                true
            }
            R.id.action_main_feedback -> {
                ConnectivityHelper.sendFeedback(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // Without a connection no ad is requested, and the ad view keeps the visibility it has in
        // the layout.
        if (ConnectivityHelper.isConnected(applicationContext)) {
            findViewById<AdView>(ViewIds.discoverAdView)?.loadAd(AdRequest.Builder().build())
            // The view is shown only after a load succeeds; this listener does nothing on a failed
            // load.
            findViewById<AdView>(ViewIds.discoverAdView)?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<AdView>(ViewIds.discoverAdView)?.visibility = View.VISIBLE
                }
            })
        }
    }

    override fun onArtistClick(artist: SpotifyArtist, i: Int) {
        val intent = Intent(this@DiscoverArtistsActivity, ArtistVideosActivity::class.java)
        // This putExtra overload compiles only because Artist is Parcelable or Serializable;
        // ArtistVideosActivity reads it back under artist_key.
        intent.putExtra("artist_key", artist)
        startActivity(intent)
    }
}
