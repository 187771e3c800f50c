/*
 * Robolectric tests for the My Music tab. They cover the sign-in prompt, the Recent, Favorites,
 * Playlists and Artists tabs, creating, renaming, deleting and importing playlists, and favoriting
 * from search. Most tests set a Firebase user with updateCurrentUser, seed data under user-music
 * for that uid, open the tab through myMusic and pick a page with tab, calling idle after each
 * step to run up to a second of scheduled work. Stored data is checked by reading nodes back with
 * get().result, and dialogs are reached as ShadowDialog's latest dialog. Two tests point the app
 * at a local YouTubeServer through a system property and poll until its data arrives.
 */
package me.obratix.obratix.ui.tabMyMusic

import ag.PopupMenuItemListener
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.userplaylists.UserPlaylistsFragment
import com.firebase.ui.auth.KickoffActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import me.obratix.obratix.start.Launch
import me.obratix.obratix.ui.main.MainActivity
import me.obratix.obratix.ui.search.SearchFragment
import ui.userfavorites.UserFavoritesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import servers.YouTubeServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MyMusicFragmentTest {
    private val db = FirebaseDatabase.getInstance().reference

    @After fun signOut() { FirebaseAuth.getInstance().signOut() }

    /**
     * Runs main-looper tasks due within the next second, not only those already due, so short
     * posted delays also complete.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        // Checks only each view's own visibility, but the walk stops at any non-visible group, so
        // a hidden parent hides all its children; invisible views are skipped as well as gone
        // ones.
        if (v.visibility == View.VISIBLE && v is TextView) out.add(v.text.toString())
        if (v.visibility == View.VISIBLE && v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun start(): MainActivity {
        Launch.startProviders()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun myMusic(activity: MainActivity = start()): MainActivity {
        activity.navController.navigate(R.id.navigation_my_music)
        idle()
        return activity
    }

    private fun tab(activity: MainActivity, index: Int): View {
        // Selecting a tab moves the shared pager, and the pager is returned so callers read text
        // from whichever page it now shows.
        activity.findViewById<TabLayout>(R.id.my_music_tabs).getTabAt(index)!!.select()
        idle()
        return activity.findViewById(R.id.viewpager_user_music)
    }

    /**
     * The nav host's primary navigation fragment, the screen on top; the !! make the test fail at
     * once if none is shown.
     */
    private fun current(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Playlists are stored per uid, so tests using different uids never see each other's data.
     */
    private fun playlists(uid: String) = db.child("user-music").child(uid).child("followed-playlists")

    @Test
    fun signingInShowsTheTabsAndRecentVideosAndSigningOutThePrompt() {
        val activity = myMusic()
        val prompt = activity.findViewById<View>(R.id.login_motivation_container)
        assertEquals(View.VISIBLE, prompt.visibility)
        activity.findViewById<ViewGroup>(R.id.login_button).getChildAt(0).performClick()
        // Sign-in starts an activity for result; the test drives that activity itself and then
        // feeds the result back.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, request).setup().get()
        // The form's fields are found by child index under the content view, so this test depends
        // on that layout's child order.
        val form = kickoff.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(2) as EditText).setText("ann@example.com")
        form.getChildAt(3).performClick()
        // Delivers RESULT_OK for the same request; after it the prompt must be gone.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertEquals(View.GONE, prompt.visibility)
        assertEquals(listOf("Recent", "Favorites", "Playlists", "Artists"),
            (0 until 4).map { activity.findViewById<TabLayout>(R.id.my_music_tabs).getTabAt(it)!!.text.toString() })
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Written after sign-in, under the uid that FirebaseAuth now reports, so the Recent tab
        // must pick up a live change.
        db.child("user-music").child(uid).child("recently-played").child("v3").setValue(Video("v3", "Art", "", 1, "", "Played Song", ""))
        assertTrue(texts(tab(activity, 0)).contains("Played Song"))
        FirebaseAuth.getInstance().signOut()
        idle()
        assertEquals(View.VISIBLE, prompt.visibility)
        // After sign-out the pager itself must be hidden, not merely emptied.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewpager_user_music).visibility)
    }

    @Test
    fun aVideoFavoritedFromSearchShowsUnderFavorites() {
        // Points the app's YouTube requests at the local test server; the property is set before
        // the activity or the search exists.
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("fav1", "Ann", "ann@example.com"))
        val activity = start()
        activity.navController.navigate(R.id.searchFragment)
        idle()
        (current(activity) as SearchFragment).performSearch("Harbor Lights")
        val results = activity.findViewById<RecyclerView>(R.id.search_result_recycler_view)
        // Polls up to 100 times at 50 ms, about five seconds, until the adapter exists, since the
        // search result arrives off the main thread.
        for (i in 0 until 100) { if (results.adapter != null) break; Thread.sleep(50); idle() }
        val row = results.findViewHolderForAdapterPosition(0)!!.itemView
        val title = row.findViewById<TextView>(R.id.search_track_title).text.toString()
        val heart = row.findViewById<View>(R.id.search_track_favorite)
        heart.performClick()
        idle()
        heart.performClick()
        idle()
        // A second tap removes it again, a third adds it back.
        assertNull(db.child("user-music").child("fav1").child("user-favorites").get().result.value)
        heart.performClick()
        idle()
        myMusic(activity)
        assertTrue(texts(tab(activity, 1)).contains(title))
        // Coming back to My Music shows it again.
        activity.navController.navigate(R.id.navigation_artists)
        idle()
        activity.navController.popBackStack()
        idle()
        assertTrue(texts(tab(activity, 1)).contains(title))
    }

    @Test
    fun aPlaylistIsCreatedRenamedAndDeleted() {
        // Creation goes through the Playlists tab's sheet; fillAndSave then fills in the name
        // dialog.
        val activity = sheetOption("pl1", R.id.bs_create_playlist)
        fillAndSave("Road Trip")
        assertTrue(texts(activity.findViewById(R.id.userPlaylistsRecyclerView)).contains("Road Trip"))
        val fragment = current(activity).childFragmentManager.fragments.filterIsInstance<UserPlaylistsFragment>().single()
        val playlist = fragment.playlists.single()
        // The popup listener is built directly with the fragment, the playlist and index 0 instead
        // of opening the popup on screen.
        PopupMenuItemListener(fragment, playlist, 0).onMenuItemClick(RoboMenuItem(R.id.action_rename_playlist))
        fillAndSave("Long Drive")
        assertEquals("Long Drive", playlists("pl1").child(playlist.id).child("name").get().result.value)
        PopupMenuItemListener(fragment, playlist, 0).onMenuItemClick(RoboMenuItem(R.id.action_delete_playlist))
        idle()
        // Deleting the only playlist must remove the user's followed-playlists node entirely and
        // leave the adapter empty.
        assertNull(playlists("pl1").get().result.value)
        assertEquals(0, fragment.mPlaylistAdapter.itemCount)
    }

    @Test
    fun aFavoriteIsAddedToAPlaylistFromItsMenu() {
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("add1", "Ann", "ann@example.com"))
        playlists("add1").child("p1").setValue(Playlist(id = "p1", name = "Mine", category = "user"))
        val song = Video("v7", "Art", "", -5, "", "Song", "")
        db.child("user-music").child("add1").child("user-favorites").child("v7").setValue(song)
        val activity = myMusic()
        tab(activity, 1)
        // What the row menu's "Add to playlist" calls (Robolectric does not report AndroidX popups).
        current(activity).childFragmentManager.fragments.filterIsInstance<UserFavoritesFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<DisplayVideosFragment>().single().onVideoOptions(song)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The added video is read back under playlist-data, by playlist id and then by video id.
        assertEquals("Song", db.child("playlist-data").child("p1").child("v7").child("track").get().result.value)
    }

    @Test
    fun afterARemovedFavoriteOnlyTheNewestListShows() {
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("rm1", "Ann", "ann@example.com"))
        val favorites = db.child("user-music").child("rm1").child("user-favorites")
        favorites.child("v1").setValue(Video("v1", "Art", "", 0, "", "Gone Song", ""))
        favorites.child("v2").setValue(Video("v2", "Art", "", 1, "", "Kept Song", ""))
        val activity = myMusic()
        tab(activity, 1)
        favorites.child("v1").setValue(null)
        idle()
        // Each change replaces the list, so only the newest is left.
        val lists = activity.findViewById<ViewGroup>(R.id.favoriteVideosContainer)
        // Only one child may remain in the container after the removal, not one per change.
        assertEquals(1, lists.childCount)
        val newest = lists.getChildAt(lists.childCount - 1)
        assertEquals(listOf(true, false), listOf("Kept Song", "Gone Song").map { texts(newest).contains(it) })
        // The remaining list must have a fully opaque background color, alpha 255.
        assertEquals(255, Color.alpha((newest.background as ColorDrawable).color))
        // With none left, only the empty state shows.
        favorites.child("v2").setValue(null)
        idle()
        // Checks the container's child count and the empty-state visibility together in one
        // comparison.
        assertEquals(listOf(0, View.VISIBLE), listOf(lists.childCount, activity.findViewById<View>(R.id.user_no_favorite_description_tv).visibility))
    }

    @Test
    fun unfollowingTheLastArtistEmptiesTheArtistsTab() {
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("ar1", "Ann", "ann@example.com"))
        val followed = db.child("user-music").child("ar1").child("followed-artists")
        followed.child("a1").setValue(Artist("a1", "Nora Vale", "", "spotify", "", 0))
        val activity = myMusic()
        // Index 3 is Artists, the fourth tab in the order asserted by the sign-in test.
        val page = tab(activity, 3)
        assertTrue(texts(page).contains("Nora Vale"))
        followed.child("a1").setValue(null)
        idle()
        assertEquals(listOf(false, View.VISIBLE),
            listOf(texts(page).contains("Nora Vale"), activity.findViewById<View>(R.id.user_no_artist_description_tv).visibility))
    }

    private fun fillAndSave(name: String) {
        // Idles first so that the dialog opened by the preceding click exists before it is looked
        // up.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_playlist_name)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Opens the Playlists tab's options sheet and picks one of its options. */
    private fun sheetOption(uid: String, option: Int): MainActivity {
        // Sets the user before opening My Music, so the Playlists tab reads that uid's data.
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser(uid, "Ann", "ann@example.com"))
        val activity = myMusic()
        tab(activity, 2)
        activity.findViewById<View>(R.id.fabUserPlaylist).performClick()
        // The sheet is the latest dialog; the chosen option is found in it by view id and clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        idle()
        return activity
    }

    private fun importLink(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The link goes into the dialog's single touchable EditText, located without a view id.
        dialog.window!!.decorView.touchables.filterIsInstance<EditText>().single().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aYouTubePlaylistLinkIsImported() {
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        sheetOption("yt1", R.id.bs_import_youtube_playlist)
        val id = "PLa7bC2dE9fG4hI1jK6lM3nO8pQ5rS0t"
        // The saved node is expected under the value of the list parameter, so the extra si
        // parameter must not end up in the id.
        importLink("https://www.youtube.com/playlist?list=$id&si=x")
        val saved = playlists("yt1").child(id)
        // Polls for about five seconds, since the import fetches from the test server off the main
        // thread.
        for (i in 0 until 100) { if (saved.get().result.exists()) break; Thread.sleep(50); idle() }
        assertEquals("Pop Hits", saved.child("name").get().result.value)
        // Exactly four video entries must be written under the imported playlist's id.
        assertEquals(4, db.child("playlist-data").child(id).get().result.children.count())
    }

    @Test
    fun aBlankNameOrALinkWithoutAPlaylistIsRefused() {
        val activity = sheetOption("bad1", R.id.bs_create_playlist)
        // A name of only spaces counts as blank: the dialog stays open and its field shows an
        // error.
        fillAndSave("  ")
        assertEquals("Playlist name is empty", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_playlist_name).error)
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<View>(R.id.fabUserPlaylist).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bs_import_youtube_playlist).performClick()
        idle()
        // A watch link carries no list parameter, so the import must be refused with a message and
        // nothing saved.
        importLink("https://www.youtube.com/watch?v=hL3aRb8Tq1k")
        idle()
        assertTrue(texts(activity.window.decorView).contains("Invalid Playlist URL or ID"))
        assertNull(playlists("bad1").get().result.value)
    }
}
