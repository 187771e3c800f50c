/*
 * Tests the Artists tab and the artist screen within the main activity. openArtist seeds the
 * database with a featured artist, two artists and one top video for the first artist, then opens
 * the tab and taps the first artist. The tests then check the videos shown, what signing out does
 * on that screen, following and unfollowing through the bookmark menu item, and the prompt shown
 * for a signed-out follow. Follows are read back from user-music under the user's id.
 */
package me.obratix.obratix.ui.tabArtists

import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Video
import me.obratix.obratix.start.Launch
import me.obratix.obratix.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ArtistFragmentTest {
    /**
     * Root reference shared by the seeding and the read-backs.
     */
    private val db = FirebaseDatabase.getInstance().reference

    /**
     * Signing out after each test keeps the static auth state from reaching the next test.
     */
    @After fun signOut() { FirebaseAuth.getInstance().signOut() }

    /**
     * Collects the text of visible TextViews depth-first. A hidden ViewGroup's whole subtree is
     * skipped, and out is the single list that every recursive call appends to. For the featured
     * list this yields just the one featured artist's name.
     */
    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility == View.VISIBLE && v is TextView) out.add(v.text.toString())
        if (v.visibility == View.VISIBLE && v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** Seeds a featured artist and two artists, opens the Artists tab and taps the first artist. */
    private fun openArtist(): MainActivity {
        // Featured and regular artists are stored under separate nodes. Top videos live under
        // artists-data by artist id, here only for a1, the artist tapped below.
        db.child("featured-artists").child("f1").setValue(Artist("a1", "Ada", "spotify:artist:a1", "featured", "", 0))
        db.child("artists").child("a1").setValue(Artist("a1", "Ada", "spotify:artist:a1", "pop", "", 0))
        db.child("artists").child("a2").setValue(Artist("a2", "Bo", "spotify:artist:a2", "pop", "", 1))
        db.child("artists-data").child("a1").child("artist-top-10").child("v1").setValue(Video("v1", "Ada", "", 0, "", "Ada Song", ""))
        // The data is seeded before the providers start and the activity is built.
        Launch.startProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navController.navigate(R.id.navigation_artists)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Ada"), texts(activity.findViewById(R.id.featuredArtistRecyclerView)))
        val grid = activity.findViewById<RecyclerView>(R.id.artistsRecyclerView)
        assertEquals(listOf("Ada", "Bo"), texts(grid))
        // Position 0 is the first grid item, a1. Its view holder exists only because the grid has
        // been laid out by this point.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun follow(activity: MainActivity) {
        // Passes a menu item carrying the bookmark id straight to the activity's menu handling, as
        // a tap on that options-menu item would, without inflating a menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_bookmark_artist))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theTabListsArtistsAndAnArtistShowsItsTopVideos() {
        val activity = openArtist()
        assertEquals(R.id.artistVideosFragment, activity.navController.currentDestination!!.id)
        assertTrue(texts(activity.findViewById(R.id.artistVideosContainer)).contains("Ada Song"))
        // Signed out, the screen stays open and so does the app.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun signingOutOnTheArtistScreenLeavesItNotTheApp() {
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("out1", "Ann", "ann@example.com"))
        val activity = openArtist()
        assertEquals(R.id.artistVideosFragment, activity.navController.currentDestination!!.id)
        FirebaseAuth.getInstance().signOut()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_artists, activity.navController.currentDestination!!.id)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSignedInUserFollowsTheArtistFindsItInMyMusicAndUnfollows() {
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("fan1", "Ann", "ann@example.com"))
        val activity = openArtist()
        follow(activity)
        val followed = db.child("user-music").child("fan1").child("followed-artists").child("a1")
        // The follow is stored as the artist's data under user-music, then the user's id, then
        // followed-artists, then the artist's id.
        assertEquals("Ada", followed.child("artist").get().result.value)
        activity.navController.navigate(R.id.navigation_my_music)
        // Advancing the main looper clock by a second also runs tasks posted with a delay, so
        // delayed work from the navigation runs too.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.my_music_tabs)
        // Index 3 selects the fourth tab, whose list is rvIxnoNia.
        tabs.getTabAt(3)!!.select()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(texts(activity.findViewById(R.id.rvIxnoNia)).contains("Ada"))
        // Back on the artist screen, a second tap unfollows.
        activity.navController.popBackStack()
        ShadowLooper.idleMainLooper()
        follow(activity)
        // The whole followed node is gone, not just its fields.
        assertFalse(followed.get().result.exists())
    }

    @Test
    fun followingSignedOutAsksToSignInAndWritesNothing() {
        val activity = openArtist()
        // Snapshot of all of user-music, possibly null. It is compared after the tap to show the
        // follow wrote nothing anywhere under it.
        val before = db.child("user-music").get().result.value
        follow(activity)
        // A dialog is showing after the tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(before, db.child("user-music").get().result.value)
    }
}
