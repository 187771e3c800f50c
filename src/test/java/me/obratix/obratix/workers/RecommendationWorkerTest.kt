/*
 * Runs RecommendationWorker through WorkManager under Robolectric and checks the rows it writes to
 * Room, with related videos served by the local YouTube server. For a signed-in user the seeds are
 * a favorite and a recently played video in the Firebase database, and the worker also writes its
 * picks under that user's recommendations node. For a guest the seed is a video in the on-device
 * recently played list. run clears the table, enqueues the worker and polls the table until rows
 * appear.
 */
package me.obratix.obratix.workers

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.integration.TaggedHolder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import app.recentlyplayed.RecentlyPlayedRepository
import dao.RecommendationDao
import entities.RecommendedTrack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.obratix.obratix.models.Video
import me.obratix.obratix.start.Launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import servers.YouTubeServer

@RunWith(RobolectricTestRunner::class)
class RecommendationWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * A video in the shape the database keeps, with the id doubling as its track.
     */
    private fun video(id: String) = mapOf("id" to id, "artist" to "Harbor Lights", "track" to id, "position" to 1L)

    /** Runs the worker as the app enqueues it and waits for its rows (and what else `done` waits for). */
    private fun run(done: () -> Boolean): List<RecommendedTrack> {
        // TaggedHolder with tag 9 gives the RecommendationDao as its first.
        val dao = TaggedHolder(app, 9).first as RecommendationDao
        runBlocking { dao.deleteAll() } // Room's database outlives a test
        Launch.startProviders()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(RecommendationWorker::class.java))
        var rows = emptyList<RecommendedTrack>()
        // Up to 300 rounds of 20 ms, six seconds. A round ends early only when rows exist and done
        // also holds, so the signed-in test waits for the database write too.
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            rows = runBlocking { dao.getAll().first() }
            if (rows.isNotEmpty() && done()) break
            Thread.sleep(20)
        }
        return rows
    }

    @Test
    fun fillsRecommendedTracksFromTheRelatedVideosOfFavoritesAndRecentlyPlayed() {
        // Set in each test, before the worker is enqueued.
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        val music = FirebaseDatabase.getInstance().reference.child("user-music").child("w1")
        music.child("user-favorites").child("a").setValue(video("hL3aRb8Tq1k"))
        music.child("recently-played").child("b").setValue(video("Vw9sNc2Ym4e"))
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("w1", "Ann", "ann@example.com"))
        // Waits also until the worker has written the recommendations node.
        val rows = run { music.child("recommendations").get().result.exists() }
        // Related to either seed, less the recently played one; those related to both score 30.
        val expected = listOf("Cz5hIv3Sd7n", "Lc3xCo6Xj4y", "Qp7dKz0Lx5u", "hL3aRb8Tq1k")
        // Related to either seed, with the recently played seed Vw9sNc2Ym4e left out while the
        // favorite hL3aRb8Tq1k stays. Three ids score 30 and one scores 15.
        assertEquals(expected, rows.map { it.id }.sorted())
        assertEquals(listOf(15.0, 30.0, 30.0, 30.0), rows.map { it.score }.sorted())
        assertEquals("Velvet Static - Overdrive Summer", rows.first { it.id == "Qp7dKz0Lx5u" }.track)
        assertEquals(expected, music.child("recommendations").get().result.children.map { it.ref.key!! }.sorted())
    }

    @Test
    fun aGuestsRecommendationsComeFromTheVideosKeptOnTheDeviceAndLeaveThemOut() {
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        // WorkManager outlives a test: its worker gets the context of the test that started it.
        Launch.startProviders()
        // The seed goes through the context WorkManager holds, so it lands where the worker will
        // read it.
        val device = (WorkManager.getInstance(app) as WorkManagerImpl).applicationContext
        RecentlyPlayedRepository(device).add(null, Video("hL3aRb8Tq1k", "Harbor Lights", "", 1L, "", "Paper Moons", ""))
        // A guest has no database node to wait for, so any rows end the wait.
        val rows = run { true }
        // hL3aRb8Tq1k, played on the device, is left out, while Vw9sNc2Ym4e, a related video, is
        // in.
        assertEquals(listOf("Cz5hIv3Sd7n", "Lc3xCo6Xj4y", "Qp7dKz0Lx5u", "Vw9sNc2Ym4e"), rows.map { it.id }.sorted())
    }
}
