/*
 * Room DAO declaring three operations on recommended_tracks: a replacing bulk insert, a full
 * delete and an observable read. AppDao_Impl supplies the implementation.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.RecommendedTrack
import kotlinx.coroutines.flow.Flow

/** The recommendations the background worker keeps in AppDatabase. */
@Dao
interface RecommendationDao {

    /** A track whose video id is already stored replaces the stored one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tracks: List<RecommendedTrack>)

    /**
     * Removes every row at once; no delete by single track is offered.
     */
    @Query("DELETE FROM recommended_tracks")
    suspend fun deleteAll()

    /** Emits the stored tracks again after every change of the table. */
    @Query("SELECT * FROM recommended_tracks")
    fun getAll(): Flow<List<RecommendedTrack>>
}
