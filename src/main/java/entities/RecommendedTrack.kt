package entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One recommended video, kept in Room's recommended_tracks table and keyed by its video id. */
@Entity(tableName = "recommended_tracks")
data class RecommendedTrack(
    @PrimaryKey @ColumnInfo(name = "videoId") val id: String,
    @ColumnInfo(name = "title") val track: String,
    @ColumnInfo(name = "author") val artist: String,
    @ColumnInfo(name = "thumbUrl") val thumbnail: String,
    @ColumnInfo(name = "streamUrl") val trackUri: String,
    val score: Double,
    @ColumnInfo(name = "timestamp") val createdAt: Long,
)
