package me.obratix.obratix.workers

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.integration.TaggedHolder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import dao.RecommendationDao
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

    private fun video(id: String) = mapOf("id" to id, "artist" to "Harbor Lights", "track" to id, "position" to 1L)

    @Test
    fun fillsRecommendedTracksFromTheRelatedVideosOfFavoritesAndRecentlyPlayed() {
        System.setProperty("obratix.youtube.url", YouTubeServer.start())
        val music = FirebaseDatabase.getInstance().reference.child("user-music").child("w1")
        music.child("user-favorites").child("a").setValue(video("hL3aRb8Tq1k"))
        music.child("recently-played").child("b").setValue(video("Vw9sNc2Ym4e"))
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("w1", "Ann", "ann@example.com"))
        Launch.startProviders()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(RecommendationWorker::class.java))

        val dao = TaggedHolder(app, 9).first as RecommendationDao
        var rows = emptyList<entities.RecommendedTrack>()
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            rows = runBlocking { dao.getAll().first() }
            if (rows.isNotEmpty() && music.child("recommendations").get().result.exists()) break
            Thread.sleep(20)
        }
        // Related to either seed, less the recently played one; those related to both score 30.
        val expected = listOf("Cz5hIv3Sd7n", "Lc3xCo6Xj4y", "Qp7dKz0Lx5u", "hL3aRb8Tq1k")
        assertEquals(expected, rows.map { it.id }.sorted())
        assertEquals(listOf(15.0, 30.0, 30.0, 30.0), rows.map { it.score }.sorted())
        assertEquals("Velvet Static - Overdrive Summer", rows.first { it.id == "Qp7dKz0Lx5u" }.track)
        assertEquals(expected, music.child("recommendations").get().result.children.map { it.ref.key!! }.sorted())
    }
}
