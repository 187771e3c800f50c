/*
 * Drives AutoMusicService through a real MediaBrowserCompat connection: connect creates the
 * service, answers the browser's bind with the service's binder and waits until connected;
 * children subscribes to one node and waits for its items; await polls any value while running the
 * main looper. The tests seed the Firebase database, the signed-in user, the recent-search
 * preferences, Room's recommendations and a local YouTube server URL, then compare the browse
 * tree, the search results and playback against that data.
 */
package me.obratix.obratix.auto

import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import androidx.media.MediaBrowserServiceCompat
import app.integration.TaggedHolder
import app.playback.MediaSessionCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import dao.RecommendationDao
import entities.RecommendedTrack
import kotlinx.coroutines.runBlocking
import me.obratix.obratix.start.Launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import servers.YouTubeServer
import java.time.Duration

/** Android Auto's browser connected to AutoMusicService through its binder. */
@RunWith(RobolectricTestRunner::class)
class AutoMusicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by connect; the playback test reaches the service's player and session through it.
     */
    private lateinit var service: AutoMusicService

    /**
     * Signing out after each test keeps one test's user from being seen by the next.
     */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Builds one video entry in the shape the database holds, with empty thumbnail and track URI
     * and position 1.
     */
    private fun video(id: String, track: String) =
        mapOf("id" to id, "artist" to "Nora Vale", "track" to track, "thumbnail" to "", "trackUri" to "", "position" to 1L)

    private fun connect(): MediaBrowserCompat {
        // Creates the androidx.startup provider first, as Launch does, so WorkManager exists
        // before the service is created.
        Launch.startProviders()
        service = Robolectric.buildService(AutoMusicService::class.java).create().get()
        val name = ComponentName(app, AutoMusicService::class.java)
        // Robolectric has no real service binding, so the browser's bind to this component is
        // answered with the binder the service returns for the media-browser interface.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val browser = MediaBrowserCompat(app, name, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        // Connecting is asynchronous; waiting for isConnected keeps the first subscribe from
        // reaching a browser that is not yet connected.
        await { browser.isConnected }
        return browser
    }

    /**
     * Polls get up to 200 times, running the main looper before each read and sleeping 20 ms after
     * each null, about four seconds of sleep in all; the first non-null value is returned,
     * otherwise it fails with "no answer".
     */
    private fun <T> await(get: () -> T?): T {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    private fun children(browser: MediaBrowserCompat, id: String): List<MediaItem> {
        var items: List<MediaItem>? = null
        browser.subscribe(id, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaItem>) { items = children }
        })
        // Each call waits for its own callback's items and then drops the subscription, so a later
        // call for the same id starts from a fresh one.
        return await { items }.also { browser.unsubscribe(id) }
    }

    @Test
    fun listsEachRootChildFromSeededData() {
        val root = FirebaseDatabase.getInstance().reference
        // The database stand-in outlives a test class: only this test's data is there.
        root.setValue(null)
        // Seeds one entry per root child: a genre with one playlist, a 2020 year-end chart under
        // playlist-data, one artist with a top-10, and a recently-played entry for user u1.
        root.child("genres").child("rock").setValue(mapOf("id" to "rock", "title" to "Rock", "position" to 0L))
        root.child("playlists-categories").child("rock").child("p1").setValue(mapOf("id" to "p1", "name" to "Rock Hits", "position" to 0L))
        root.child("playlist-data").child("p1").child("a").setValue(video("Gm9zBi2Wh0t", "Prism"))
        root.child("playlist-data").child("billboard-2020").child("a").setValue(video("Sq1lAe7Vg8r", "Dirt Road Radio"))
        root.child("artists").child("nora").setValue(mapOf("artistId" to "nora", "artist" to "Nora Vale", "url" to ""))
        root.child("artists-data").child("nora").child("artist-top-10").child("a").setValue(video("Nv4fTy6Wb2o", "Neon Heart"))
        root.child("user-music").child("u1").child("recently-played").child("a").setValue(video("Jm8gUx1Rc9a", "Satellites"))
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("u1", "Ann", "ann@example.com"))
        // Recent searches are stored as one string joined by "|||", so this gives two searches,
        // browsed as recent_search_0 and recent_search_1.
        app.getSharedPreferences("auto_recent_searches", 0).edit().putString("recent_searches", "harbor|||nora").commit()
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        val dao = TaggedHolder(app, 9).first as RecommendationDao
        // Room's database outlives a test class: earlier tests' recommendations are cleared first.
        runBlocking { dao.deleteAll(); dao.insertAll(listOf(RecommendedTrack("Qp7dKz0Lx5u", "Overdrive Summer", "Velvet Static", "", "", 15.0, 1L))) }

        val browser = connect()
        assertEquals("media_root_id", browser.root)
        val ids = children(browser, "media_root_id").map { it.mediaId }
        // Compared as a whole list, so the order of the root's children is checked as well as
        // their ids.
        assertEquals(listOf("recently_played_root_id", "recent_searches_root_id", "recommended_root_id",
            "year_end_charts_root_id", "genre_root_id", "artist_root_id"), ids)
        assertEquals(listOf("Satellites"), children(browser, "recently_played_root_id").map { it.description.title })
        assertEquals(listOf("recent_search_0", "recent_search_1"), children(browser, "recent_searches_root_id").map { it.mediaId })
        assertEquals(listOf("Overdrive Summer"), children(browser, "recommended_root_id").map { it.description.title })
        // Only the last entry of the chart list is checked, and it is the 1950 chart.
        assertEquals("year_1950", children(browser, "year_end_charts_root_id").last().mediaId)
        assertEquals(listOf("genre_rock"), children(browser, "genre_root_id").map { it.mediaId })
        assertEquals(listOf("playlist_p1"), children(browser, "genre_rock").map { it.mediaId })
        assertEquals(listOf("Prism"), children(browser, "playlist_p1").map { it.description.title })
        // year_2020 is browsed directly; its track comes from playlist-data/billboard-2020 as
        // seeded above.
        assertEquals(listOf("Dirt Road Radio"), children(browser, "year_2020").map { it.description.title })
        assertEquals(listOf("artist_nora"), children(browser, "artist_root_id").map { it.mediaId })
        assertEquals(listOf("Neon Heart"), children(browser, "artist_nora").map { it.description.title })
        // The second recent search, "nora", runs as a YouTube search; every result carries the
        // seeded artist as subtitle, so distinct leaves a single value.
        assertEquals(listOf("Nora Vale"), children(browser, "recent_search_1").map { it.description.subtitle }.distinct())
    }

    @Test
    fun aSearchFromTheBrowserReturnsTheYouTubeResults() {
        // Each test starts its own local YouTube server and sets the property before connect
        // creates the service.
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        var items: List<MediaItem>? = null
        connect().search("nora vale", null, object : MediaBrowserCompat.SearchCallback() {
            override fun onSearchResult(query: String, extras: android.os.Bundle?, found: List<MediaItem>) { items = found }
        })
        val found = await { items }
        // Results keep the server's order, and each one is marked playable rather than browsable.
        assertEquals(listOf("Nv4fTy6Wb2o", "Jm8gUx1Rc9a"), found.map { it.mediaId })
        assertEquals(listOf(true, true), found.map { it.isPlayable })
    }

    @Test
    fun playingABrowsedTrackPlaysItsAudioStreamAndAddsItToRecentlyPlayedAndAnUnreadableOneStopsIt() {
        val music = FirebaseDatabase.getInstance().reference
        music.child("artists-data").child("kaito").child("artist-top-10").child("a").setValue(video("Kr0vDu8Yk1w", "Blue Steps"))
        music.child("artists-data").child("kaito").child("artist-top-10").child("b").setValue(video("Zq0noPage00", "Lost Page"))
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("p1", "Ann", "ann@example.com"))
        val youtube = YouTubeServer.start()
        System.setProperty("obratix.youtube.url", youtube)
        val browser = connect()
        children(browser, "artist_kaito")
        // The session's callback as the car's controls reach it (Robolectric does not route a controller to it).
        MediaSessionCallback(service, 0).onPlayFromMediaId("Kr0vDu8Yk1w", null)
        // The player must exist once the play call returns; its media item is then awaited and
        // must point at the server's audio path for that id.
        val player = service.mediaPlayerAdapter.player!!
        assertEquals("$youtube/audio/Kr0vDu8Yk1w.wav", await { player.currentMediaItem?.localConfiguration?.uri }.toString())
        // The session leaves "none" (0): buffering (6), then playing (3). The player's thread waits
        // on Robolectric's paused clock, so time is moved on while waiting.
        assertEquals(3, await {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            service.mediaSession.controller.playbackState.state.takeIf { it == 3 }
        })
        val played = music.child("user-music").child("p1").child("recently-played")
        // The recently-played write is awaited: an empty list counts as no answer, so await keeps
        // polling until the track appears.
        assertEquals(listOf("Blue Steps"), await { played.get().result.children.map { it.child("track").value }.ifEmpty { null } })
        // A track whose watch page isn't there stops the one before it: the session leaves playing.
        MediaSessionCallback(service, 0).onPlayFromMediaId("Zq0noPage00", null)
        assertEquals(0, await {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            service.mediaSession.controller.playbackState.state.takeIf { it != 3 }
        })
    }
}
