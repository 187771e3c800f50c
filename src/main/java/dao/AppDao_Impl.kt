/*
 * Implements the recommendation DAO directly against Room's runtime. An insertion adapter binds
 * each RecommendedTrack to an INSERT OR REPLACE statement. Writes run through
 * CoroutinesRoom.execute inside a transaction. Reads produce a Flow that runs its query again
 * whenever Room reports a change to recommended_tracks. The column names in the SQL strings must
 * match the entity's @ColumnInfo names.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import entities.RecommendedTrack
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * RecommendationDao on Room's runtime, written as Room's annotation processor writes it (no
 * processor runs in this build).
 */
class AppDao_Impl(private val database: RoomDatabase) : RecommendationDao {

    /**
     * The adapter compiles the insert statement once and reuses it for every row in a list.
     */
    private val insertAdapter = object : EntityInsertionAdapter<RecommendedTrack>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `recommended_tracks` (`videoId`,`title`,`author`,`thumbUrl`,`streamUrl`,`score`,`timestamp`) VALUES (?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: RecommendedTrack) {
            // Bind indices are 1-based and must follow the column order written in the INSERT
            // text.
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.track)
            statement.bindString(3, entity.artist)
            statement.bindString(4, entity.thumbnail)
            statement.bindString(5, entity.trackUri)
            statement.bindDouble(6, entity.score)
            statement.bindLong(7, entity.createdAt)
        }
    }

    override suspend fun insertAll(tracks: List<RecommendedTrack>) {
        // The true flag runs the work on Room's transaction executor, and runInTransaction stores
        // a list either completely or not at all.
        CoroutinesRoom.execute(database, true, Callable { database.runInTransaction { insertAdapter.insert(tracks) } })
    }

    override suspend fun deleteAll() {
        CoroutinesRoom.execute(database, true, Callable {
            // executeUpdateDelete returns the number of rows removed, which is discarded here.
            database.runInTransaction { database.compileStatement("DELETE FROM recommended_tracks").executeUpdateDelete() }
        })
    }

    /**
     * false marks the query as not running in a transaction. The table name in the array is what
     * Room watches before it runs the Callable again.
     */
    override fun getAll(): Flow<List<RecommendedTrack>> =
        CoroutinesRoom.createFlow(database, false, arrayOf("recommended_tracks"), Callable {
            // use closes the cursor even if building a track throws. getColumnIndexOrThrow fails
            // on a column that the table lacks.
            database.query("SELECT * FROM recommended_tracks", null).use { cursor ->
                val tracks = ArrayList<RecommendedTrack>()
                while (cursor.moveToNext()) {
                    tracks.add(RecommendedTrack(
                        cursor.getString(cursor.getColumnIndexOrThrow("videoId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("author")),
                        cursor.getString(cursor.getColumnIndexOrThrow("thumbUrl")),
                        cursor.getString(cursor.getColumnIndexOrThrow("streamUrl")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("score")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                    ))
                }
                // An empty table gives an empty list, not null.
                tracks
            }
        })
}
