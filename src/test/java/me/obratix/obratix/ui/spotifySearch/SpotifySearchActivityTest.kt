/*
 * Tests the standalone Spotify artist search against a local fake Spotify server. Searches arrive
 * as ACTION_SEARCH intents, first at launch and then through newIntent on the same activity; names
 * waits for the spinner to stop and reads the artist rows. Besides listing results, the tests
 * check the recent-queries suggestions, the empty-result message, opening an artist's videos, and
 * what shows with no network or with no keys fetched.
 */
package me.obratix.obratix.ui.spotifySearch

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.ui.AppUtils
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.ui.artist.ArtistVideosActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import servers.SpotifyServer

@RunWith(RobolectricTestRunner::class)
class SpotifySearchActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun startSpotify() {
            val url = SpotifyServer.start() + "/"
            System.setProperty("obratix.spotify.accounts.url", url)
            System.setProperty("obratix.spotify.api.url", url)
        }
    }

    private fun online() {
        // Gives the active network the INTERNET capability through the connectivity shadow, so the
        // activity sees itself as online. An activity built before this call shows the
        // no-connection message.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Builds the intent a search widget would deliver, with the query under SearchManager.QUERY.
     */
    private fun search(query: String) = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)

    /** Waits for the search's answer: the spinner stops. */
    private fun names(activity: SpotifySearchActivity): List<String> {
        // Idling first lets the search start and show the spinner. The loop then stops as soon as
        // the spinner is not visible, or after 200 waits of 20 ms, about 4 seconds.
        ShadowLooper.idleMainLooper()
        for (i in 0 until 200) {
            if (activity.findViewById<View>(R.id.pb_spotify_artist_search).visibility != View.VISIBLE) break
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val list = activity.findViewById<RecyclerView>(R.id.rvSpotifyArtists)
        // Only laid-out rows are read, so the list holds what is shown, not the adapter's full
        // contents.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.artistName).text.toString() }
    }

    @Test
    fun searchesListTheirArtistsAndAnArtistOpensItsScreen() {
        FirebaseDatabase.getInstance().reference.child("app-config").child("api-keys").setValue(
            mapOf("spotify_client_id" to "obratix-local-client", "spotify_client_secret" to "obratix-local-secret"))
        // The keys are written and then fetched, with idling to run the fetch callback, before
        // online() and before the activity is built, so the first search has both.
        AppUtils.fetchApiKeys(RuntimeEnvironment.getApplication())
        ShadowLooper.idleMainLooper()
        online()
        val controller = Robolectric.buildActivity(SpotifySearchActivity::class.java, search("synthpop")).setup()
        val activity = controller.get()
        assertEquals(listOf("Nora Vale", "Glass Meridian"), names(activity))
        // newIntent delivers the second search to the same activity, and its rows replace the
        // first search's rows.
        controller.newIntent(search("indie folk"))
        assertEquals(listOf("The Copper Hours", "Lowland Choir"), names(activity))
        val suggestions = Uri.parse("content://me.obratix.obratix.helpers.RecentQueriesProviders/search_suggest_query")
        // Queries the recent-queries provider's suggestion URI with "indie" as the selection
        // argument; the first row is the query saved by the earlier search.
        RuntimeEnvironment.getApplication().contentResolver.query(suggestions, null, null, arrayOf("indie"), null)!!.use {
            it.moveToFirst()
            assertEquals("indie folk", it.getString(it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)))
        }
        controller.newIntent(search("no such artist"))
        // No match leaves the list empty and shows the not-found text.
        assertEquals(listOf<String>(), names(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spotify_artist_search_not_found_tv).visibility)

        controller.newIntent(search("jazz"))
        names(activity)
        activity.findViewById<RecyclerView>(R.id.rvSpotifyArtists).getChildAt(0).performClick()
        // Tapping an artist starts a separate activity, which carries the picked Artist parcel
        // under artist_key.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArtistVideosActivity::class.java.name, started.component!!.className)
        assertEquals("Kaito Rivers", started.getParcelableExtra<Artist>("artist_key")!!.artist)
    }

    @Test
    fun withoutTheClientKeysOrANetworkNothingIsSent() {
        // Built before online() and with no keys fetched in this test, so the search finds no
        // connection.
        val offline = Robolectric.buildActivity(SpotifySearchActivity::class.java, search("synthpop")).setup().get()
        assertEquals(listOf<String>(), names(offline))
        assertEquals("No Internet Connection", offline.findViewById<TextView>(R.id.spotify_artist_search_not_found_tv).text.toString())
        online()
        val activity = Robolectric.buildActivity(SpotifySearchActivity::class.java, search("synthpop")).setup().get()
        // Online but still without keys: the spinner and the not-found text both stay hidden, and
        // nothing is listed.
        assertEquals(listOf<String>(), names(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_spotify_artist_search).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.spotify_artist_search_not_found_tv).visibility)
    }
}
