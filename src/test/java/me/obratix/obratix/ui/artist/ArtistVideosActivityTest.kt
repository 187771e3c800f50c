/*
 * Opens ArtistVideosActivity for one artist against Firebase data and a local Spotify server. The
 * first test checks the top-10 from the database and the related artists from Spotify; the second
 * checks the follow menu item for signed-out and signed-in users. texts gathers the visible texts,
 * and open builds the activity and runs the main looper so the first loads land.
 */
package me.obratix.obratix.ui.artist

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.ui.AppUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Video
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import servers.SpotifyServer

@RunWith(RobolectricTestRunner::class)
class ArtistVideosActivityTest {
    private val db = FirebaseDatabase.getInstance().reference
    /**
     * The artist passed in the intent; its id keys both its top-10 in the database and its follow
     * entry.
     */
    private val nora = Artist("7NfJx2aW8vPc1oHr4eGt6z", "Nora Vale", "spotify:artist:7NfJx2aW8vPc1oHr4eGt6z", "pop", "", 0)

    companion object {
        // Set once before the class, so the activity's Spotify client targets the local server;
        // the trailing slash is part of the base URL.
        @BeforeClass @JvmStatic fun startSpotify() {
            val url = SpotifyServer.start() + "/"
            System.setProperty("obratix.spotify.accounts.url", url)
            System.setProperty("obratix.spotify.api.url", url)
        }
    }

    /**
     * Keeps the user signed in by the second test from carrying into other tests.
     */
    @After fun signOut() { FirebaseAuth.getInstance().signOut() }

    /**
     * A hidden group is skipped with all its children, so only texts a user could see are
     * collected, in depth-first order.
     */
    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility == View.VISIBLE && v is TextView) out.add(v.text.toString())
        if (v.visibility == View.VISIBLE && v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun open(): ArtistVideosActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArtistVideosActivity::class.java).putExtra("artist_key", nora)
        val activity = Robolectric.buildActivity(ArtistVideosActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun showsTheTopVideosAndSpotifysRelatedArtists() {
        // The Spotify client id and secret come from this node; fetchApiKeys copies them into the
        // stored preferences before the activity opens.
        db.child("app-config").child("api-keys").setValue(
            mapOf("spotify_client_id" to "obratix-local-client", "spotify_client_secret" to "obratix-local-secret"))
        AppUtils.fetchApiKeys(RuntimeEnvironment.getApplication())
        db.child("artists-data").child(nora.artistId).child("artist-top-10").child("v1").setValue(Video("v1", "Nora Vale", "", 0, "", "Nora Song", ""))
        val activity = open()
        assertTrue(texts(activity.findViewById(R.id.artistVideosContainer)).contains("Nora Song"))
        val related = activity.findViewById<ViewGroup>(R.id.recycler_layout_list)
        // The related artists arrive asynchronously, so the list is polled up to 200 times, 20 ms
        // apart, until it has children.
        for (i in 0 until 200) {
            if (related.childCount > 0) break
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf("Sierra Quinn", "Glass Meridian"), texts(related))
    }

    @Test
    fun followingAsksSignedOutUsersToSignInAndTogglesForSignedInOnes() {
        val activity = open()
        val bookmark = RoboMenuItem(R.id.action_bookmark_artist)
        activity.onOptionsItemSelected(bookmark)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Signed out, the press only shows a dialog and writes nothing under user-music.
        assertFalse(db.child("user-music").get().result.exists())

        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("fan1", "Ann", "ann@example.com"))
        // Runs the work queued by the sign-in before the next press.
        ShadowLooper.idleMainLooper()
        val followed = db.child("user-music").child("fan1").child("followed-artists").child(nora.artistId)
        activity.onOptionsItemSelected(bookmark)
        ShadowLooper.idleMainLooper()
        // The first signed-in press writes the artist under followed-artists/<uid>/<artistId>; the
        // second press removes that whole entry.
        assertEquals("Nora Vale", followed.child("artist").get().result.value)
        activity.onOptionsItemSelected(bookmark)
        ShadowLooper.idleMainLooper()
        assertFalse(followed.get().result.exists())
    }
}
