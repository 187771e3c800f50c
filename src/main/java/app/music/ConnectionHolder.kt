/*
 * Turns Realtime Database reads, Room recommendations, on-device history and YouTube searches into
 * MediaItemData for Android Auto browsing. Folders carry ids with a prefix ("genre_", "playlist_",
 * "artist_") that tells what they hold. Tracks carry the video id as both media id and media URI.
 * Most reads are one-shot database gets awaited in coroutines, while loadArtists bridges a
 * single-value listener through MediaCallbackAdapter.
 */
package app.music

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import app.coroutines.MusicRecommendationCoroutine
import app.playback.MediaCallbackAdapter
import app.playback.MediaItemData
import app.recentlyplayed.RecentlyPlayedRepository
import app.search.YouTubeSearch
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import dao.RecommendationDao
import app.integration.TaggedHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * The music source of the Android Auto service: browsable folders and playable tracks read from the
 * Realtime Database, the recommendations kept in Room, the recently played list and YouTube
 * searches, each as MediaItemData.
 */
class ConnectionHolder(val context: Context) {

    /**
     * Every query here uses this one default database instance.
     */
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    val recentlyPlayed = RecentlyPlayedRepository(context)
    /**
     * loadRecommendedTracks reads integration.first as its RecommendationDao.
     */
    val integration = TaggedHolder(context, 9)

    /**
     * get() makes one read, and await suspends until it completes, rethrowing any failure to the
     * caller.
     */
    private suspend fun read(query: Query): DataSnapshot = query.get().await()

    private suspend fun videos(query: Query): List<Video> =
        read(query).children.mapNotNull { it.getValue(Video::class.java) }

    /** The signed-in user's recently played videos, newest first, or the ones kept on the device. */
    suspend fun getRecentlyPlayed(): List<MediaItemData> {
        val user = FirebaseAuth.getInstance().currentUser
        val list = if (user != null) {
            // The query sorts by position ascending and the result is then reversed, so the
            // highest position comes first: positions 1, 2, 3 are returned as 3, 2, 1.
            videos(database.reference.child("user-music").child(user.uid).child("recently-played").orderByChild("position")).reversed()
        } else {
            // Users who are not signed in get the list kept on the device, with null entries
            // dropped.
            recentlyPlayed.loadVideos().filterNotNull()
        }
        return list.map { toMetadata(it) }
    }

    /** The stored recommendations as videos, in the table's order. */
    fun loadRecommendedTracks(): Flow<List<Video>> =
        (integration.first as RecommendationDao).getAll().map { tracks ->
            tracks.map { Video(it.id, it.artist, "", 0, it.thumbnail, it.track, it.trackUri) }
        }

    /**
     * Runs the recommendation loader's kind 4 on the IO dispatcher and casts its untyped result to
     * the item list.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getRecommended(): List<MediaItemData> = withContext(Dispatchers.IO) {
        MusicRecommendationCoroutine(4, this@ConnectionHolder).invoke() as List<MediaItemData>
    }

    /** The playlists of a genre or mood, as browsable "playlist_<id>" folders. */
    suspend fun getGenreTracks(genre: String): List<MediaItemData> =
        read(database.reference.child("playlists-categories").child(genre).orderByChild("position")).children
            .mapNotNull { it.getValue(Playlist::class.java) }
            .map { folder("playlist_${it.id}", it.name, it.thumbnail) }

    /** An artist's top videos (artists-data/<artistId>/artist-top-10). */
    suspend fun getArtistTracks(artistId: String): List<MediaItemData> =
        videos(database.reference.child("artists-data").child(artistId).child("artist-top-10").orderByChild("position"))
            .map { toMetadata(it) }

    /** The videos of playlist-data/<playlistId>, in their stored order. */
    suspend fun getPlaylistTracks(playlistId: String): List<MediaItemData> =
        videos(database.reference.child("playlist-data").child(playlistId).orderByChild("position")).map { toMetadata(it) }

    /** A YouTube search through the app's extractor; each result is a playable track. */
    suspend fun search(query: String): List<MediaItemData> = withContext(Dispatchers.IO) {
        // Each row is read as a map, and missing keys become empty strings. The id is the uri's v=
        // value up to the next &, so "watch?v=abc&list=x" gives "abc".
        YouTubeSearch.searchVideos(query).map { row ->
            val item = row as Map<*, *>
            val uri = item["uri"]?.toString() ?: ""
            val id = uri.substringAfter("v=").substringBefore("&")
            // The arguments follow the same order as in loadRecommendedTracks: id, artist, an
            // empty string, 0, thumbnail, title as track, and the uri last.
            toMetadata(Video(id, item["uploader"]?.toString() ?: "", "", 0,
                item["thumbnail"]?.toString() ?: "", item["title"]?.toString() ?: "", uri))
        }
    }

    /** Up to 50 artists in random order, as browsable "artist_<artistId>" folders. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadArtists(): List<MediaItemData> = suspendCancellableCoroutine { continuation ->
        database.reference.child("artists").addListenerForSingleValueEvent(MediaCallbackAdapter(continuation as kotlinx.coroutines.CancellableContinuation<Any?>))
    }

    /** The genres and moods, as browsable "genre_<id>" folders. */
    suspend fun loadTracks(): List<MediaItemData> =
        read(database.reference.child("genres").orderByChild("position")).children
            .mapNotNull { it.getValue(Genre::class.java) }
            .map { folder("genre_${it.id}", it.title, it.thumbnail) }

    private fun folder(id: String, title: String, icon: String?): MediaItemData {
        // Sets the browsable content style hint that Android Auto reads for this folder's
        // children.
        val extras = Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) }
        // A null icon leaves the icon URI unset.
        val description = MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title)
            .setIconUri(icon?.let { Uri.parse(it) }).setExtras(extras).build()
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .build()
        // FLAG_BROWSABLE makes the item a folder the client opens rather than plays.
        return MediaItemData(MediaItem(description, MediaItem.FLAG_BROWSABLE), metadata)
    }

    /** A playable track whose media id and media URI are the video id. */
    fun toMetadata(video: Video?): MediaItemData {
        // A null video is mapped using the fields of a default Video, so a null entry still yields
        // an item.
        val v = video ?: Video()
        val description = MediaDescriptionCompat.Builder().setMediaId(v.id).setTitle(v.track)
            .setSubtitle(v.artist).setIconUri(Uri.parse(v.thumbnail)).build()
        // The media id and the media URI both hold the video id, so a play request carries the id
        // either way, and the thumbnail serves as album art.
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, v.id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, v.track)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, v.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, v.thumbnail)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, v.id)
            .build()
        // FLAG_PLAYABLE marks the item as a track the client can start, not a folder.
        return MediaItemData(MediaItem(description, MediaItem.FLAG_PLAYABLE), metadata)
    }
}
