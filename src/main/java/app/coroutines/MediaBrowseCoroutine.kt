/*
 * Answers Android media-browser requests by turning a parentId into a list of MediaItems sent
 * through result. The root returns fixed browsable folders, plus a recent-searches folder only
 * when saved searches exist. Each folder's media id comes back later as a parentId, and prefixed
 * ids such as year_, artist_ or recent_search_ carry the key that the matching branch parses back
 * out. Track branches fetch from the service's musicSource, usually store the list on a service
 * property, and reply with each track's mediaItem. They reply null when the fetch throws or the id
 * can't be parsed, while genres and artists are handed to coroutines on serviceScope that receive
 * result.
 */
package app.coroutines

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.media.MediaBrowserServiceCompat
import java.util.Calendar
import kotlinx.coroutines.launch
import me.obratix.obratix.auto.AutoMusicService
import prefs.RecentSearchesHolder

/**
 * Each branch here calls sendResult once, except genre_root_id and artist_root_id, which only
 * launch loadGenres or loadArtists with result and return at once, leaving the reply to that
 * coroutine.
 */
suspend fun AutoMusicService.loadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Exact ids are matched before the prefix checks in else, which matters because
        // genre_root_id, artist_root_id and year_end_charts_root_id also start with those
        // prefixes; for example, year_end_charts_root_id reaching the year_ branch would parse
        // "end_charts_root_id", get null and reply null.
        when (parentId) {
            "media_root_id" -> {
                val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()
                val recentlyPlayedDesc = MediaDescriptionCompat.Builder()
                    .setMediaId("recently_played_root_id")
                    .setTitle("Recently Played")
                    .setSubtitle("Your recently played tracks")
                    .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                    .build()
                mediaItems.add(MediaBrowserCompat.MediaItem(recentlyPlayedDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                // Recent searches are stored as one string joined by "|||"
                val recentSearches = RecentSearchesHolder.prefs?.getString("recent_searches", "")?.split("|||")?.filter { it.isNotBlank() } ?: listOf()
                // The folder is added only when at least one non-blank entry is saved, and its
                // subtitle counts the entries after filtering, so a stored "rock||||||jazz" splits
                // into rock, an empty entry and jazz, then shows "2 recent searches".
                if (recentSearches.isNotEmpty()) {
                    val recentDesc = MediaDescriptionCompat.Builder()
                        .setMediaId("recent_searches_root_id")
                        .setTitle("Recent Searches")
                        .setSubtitle("${recentSearches.size} recent searches")
                        .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                        .build()
                    mediaItems.add(MediaBrowserCompat.MediaItem(recentDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                }
                val recommendedDesc = MediaDescriptionCompat.Builder()
                    .setMediaId("recommended_root_id")
                    .setTitle("Recommended")
                    .setSubtitle("Tracks you might like")
                    .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                    .build()
                mediaItems.add(MediaBrowserCompat.MediaItem(recommendedDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                val yearEndChartsDesc = MediaDescriptionCompat.Builder()
                    .setMediaId("year_end_charts_root_id")
                    .setTitle("Year End Charts")
                    .setSubtitle("Top tracks by year")
                    .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                    .build()
                mediaItems.add(MediaBrowserCompat.MediaItem(yearEndChartsDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                val genreDesc = MediaDescriptionCompat.Builder()
                    .setMediaId("genre_root_id")
                    .setTitle("Genres & Moods")
                    .setSubtitle("Music by genre or mood")
                    .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                    .build()
                mediaItems.add(MediaBrowserCompat.MediaItem(genreDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                val artistDesc = MediaDescriptionCompat.Builder()
                    .setMediaId("artist_root_id")
                    .setTitle("Artists")
                    .setSubtitle("Explore your favorite artists")
                    .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                    .build()
                mediaItems.add(MediaBrowserCompat.MediaItem(artistDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                // Items reach the browser in the order they were added: Recently Played, the
                // optional Recent Searches, Recommended, Year End Charts, Genres & Moods, Artists.
                result.sendResult(mediaItems)
            }
            // Each saved search is a folder whose id the recent_search_ branch below reads.
            "recent_searches_root_id" -> {
                // Uses the same split and blank filter as the root and the recent_search_ branch,
                // so index i here names the same query there; with "rock||||||jazz" the ids are
                // recent_search_0 for rock and recent_search_1 for jazz.
                val searches = RecentSearchesHolder.prefs?.getString("recent_searches", "")?.split("|||")?.filter { it.isNotBlank() } ?: listOf()
                result.sendResult(searches.mapIndexed { i, query ->
                    MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder().setMediaId("recent_search_$i").setTitle(query).build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                }.toMutableList())
            }
            "recently_played_root_id" -> try {
                val tracks = musicSource.getRecentlyPlayed()
                // The list is stored only after the fetch returns, so if getRecentlyPlayed throws,
                // recentlyPlayedTracks keeps whatever it held before.
                recentlyPlayedTracks = tracks
                result.sendResult(tracks.map { it.mediaItem }.toMutableList())
            } catch (e: Exception) {
                // A failed fetch replies null instead of a list, and the same pattern repeats in
                // every branch below.
                result.sendResult(null)
            }
            "recommended_root_id" -> try {
                val recommended = musicSource.getRecommended()
                recommendedTracks = recommended
                result.sendResult(recommended.map { it.mediaItem }.toMutableList())
            } catch (e: Exception) {
                result.sendResult(null)
            }
            "year_end_charts_root_id" -> {
                // One browsable folder per year, from last year back to 1950
                val years = (Calendar.getInstance().get(Calendar.YEAR) - 1 downTo 1950).map { year ->
                    val desc = MediaDescriptionCompat.Builder()
                        .setMediaId("year_$year")
                        .setTitle(year.toString())
                        .setSubtitle("Top tracks of $year")
                        .setExtras(Bundle().apply { putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1) })
                        .build()
                    MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                }
                // With Calendar reporting year Y, the range runs from Y−1 down to 1950, giving
                // Y−1950 folders, newest first.
                result.sendResult(years.toMutableList())
            }
            "genre_root_id" -> serviceScope.launch { loadGenres(result) }
            "artist_root_id" -> serviceScope.launch { loadArtists(result) }
            else -> {
                when {
                    // The rest of parentId after the prefix is passed unchanged as the genre name;
                    // unlike the artist and playlist branches, this result is not stored on the
                    // service.
                    parentId.startsWith("genre_") -> {
                        val genreName = parentId.removePrefix("genre_")
                        try {
                            result.sendResult(musicSource.getGenreTracks(genreName).map { it.mediaItem }.toMutableList())
                        } catch (e: Exception) {
                            result.sendResult(null)
                        }
                    }
                    parentId.startsWith("artist_") -> {
                        val artistId = parentId.removePrefix("artist_")
                        try {
                            val songs = musicSource.getArtistTracks(artistId)
                            // The artist, recent-search and playlist branches all overwrite
                            // currentTracks, so it holds whichever of these lists loaded last.
                            currentTracks = songs
                            result.sendResult(songs.map { it.mediaItem }.toMutableList())
                        } catch (e: Exception) {
                            result.sendResult(null)
                        }
                    }
                    parentId.startsWith("recent_search_") -> {
                        // A suffix that isn't an integer, such as recent_search_x, gives null and
                        // leads to a null reply below.
                        val searchIndex = parentId.removePrefix("recent_search_").toIntOrNull()
                        val searches = RecentSearchesHolder.prefs?.getString("recent_searches", "")?.split("|||")?.filter { it.isNotBlank() } ?: listOf()
                        // The searches are read again from prefs at this point, so if the stored
                        // string changed since the folder list was built, the index may now name a
                        // different query or fall outside the list and get a null reply.
                        if (searchIndex != null && searchIndex in searches.indices) {
                            val searchQuery = searches[searchIndex]
                            try {
                                val tracks = musicSource.search(searchQuery)
                                currentTracks = tracks
                                result.sendResult(tracks.map { it.mediaItem }.toMutableList())
                            } catch (e: Exception) {
                                result.sendResult(null)
                            }
                        } else {
                            result.sendResult(null)
                        }
                    }
                    parentId.startsWith("playlist_") -> {
                        val playlistId = parentId.removePrefix("playlist_")
                        try {
                            // The playlist id is the rest of parentId, passed unchanged to
                            // getPlaylistTracks.
                            val songs = musicSource.getPlaylistTracks(playlistId)
                            currentTracks = songs
                            result.sendResult(songs.map { it.mediaItem }.toMutableList())
                        } catch (e: Exception) {
                            result.sendResult(null)
                        }
                    }
                    parentId.startsWith("year_") -> {
                        val year = parentId.removePrefix("year_").toIntOrNull()
                        if (year != null) {
                            try {
                                // Year folders reuse the playlist lookup with an id built from the
                                // year, so year_1980 asks for playlist "billboard-1980", and the
                                // tracks are kept in chartTracks rather than currentTracks.
                                val songs = musicSource.getPlaylistTracks("billboard-$year")
                                chartTracks = songs
                                result.sendResult(songs.map { it.mediaItem }.toMutableList())
                            } catch (e: Exception) {
                                result.sendResult(null)
                            }
                        } else {
                            // Reached when the suffix isn't a number, so year_abc gets a null
                            // reply without calling musicSource.
                            result.sendResult(null)
                        }
                    }
                    else -> result.sendResult(null)
                }
            }
        }
    }
