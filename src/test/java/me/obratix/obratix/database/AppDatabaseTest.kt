/*
 * Builds the Room database under the app's name and checks the recommendation DAO: a second insert
 * with an existing id replaces that row, and after deleteAll the first value getAll emits is
 * empty.
 */
package me.obratix.obratix.database

import androidx.room.Room
import entities.RecommendedTrack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private fun track(id: String, track: String) = RecommendedTrack(id, track, "Aster Lane", "thumb/$id", "uri/$id", 10.0, 1L)

    @Test
    fun insertReplacesTracksByVideoIdAndDeleteAllEmptiesTheTable() = runBlocking {
        val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "obratix_database").build()
        val dao = database.recommendationDao()
        dao.insertAll(listOf(track("a", "Paper Boats"), track("b", "Northern Lights")))
        dao.insertAll(listOf(track("a", "Paper Boats (live)")))
        // getAll is a Flow, and first takes the table's current contents; they are sorted by id
        // because the query's order is not what is tested.
        assertEquals(listOf("Paper Boats (live)", "Northern Lights"), dao.getAll().first().sortedBy { it.id }.map { it.track })
        dao.deleteAll()
        assertEquals(emptyList<RecommendedTrack>(), dao.getAll().first())
        database.close()
    }
}
