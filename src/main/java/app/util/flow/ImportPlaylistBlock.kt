/*
 * The IO block fills four holders (title, description, thumbnail and the video list), and these
 * are read only after it returns. The progress dialog is dismissed on both paths before anything
 * else happens. A missing title falls back to the playlist id, and a missing description or
 * thumbnail falls back to an empty string.
 */
package app.util.flow

import androidx.appcompat.app.AlertDialog
import app.userplaylists.ImportPlaylistCoroutine
import app.userplaylists.UserPlaylistsFragment
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * Imports the YouTube playlist playlistId for the user playlists screen: fetches it off the main
 * thread (ImportPlaylistCoroutine), saves it as a followed playlist, then closes the progress
 * dialog. A failed fetch shows a message instead.
 */
class ImportPlaylistBlock(
    private val playlistId: String,
    private val fragment: UserPlaylistsFragment,
    private val dialog: AlertDialog,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val title = Ref.ObjectRef<String?>()
        val description = Ref.ObjectRef<String?>()
        val thumbnail = Ref.ObjectRef<String?>()
        val videos = ArrayList<Video>()
        // Cancellation is an Exception too, so a cancelled import also dismisses the dialog and
        // shows the failure message.
        try {
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, ImportPlaylistCoroutine(playlistId, title, description, videos, thumbnail, null) as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            dialog.dismiss()
            fragment.showSnackbar("Could not import the playlist")
            return
        }
        dialog.dismiss()
        // For example, an import with no title and 12 videos saves a playlist named after
        // playlistId, with a count of 12.
        val playlist = Playlist(playlistId, title.element ?: playlistId, description.element ?: "",
            "", thumbnail.element ?: "", "youtube", "", 0, videos.size, playlistId)
        // The videos are copied into a list of nullable Video because the save method takes
        // ArrayList<Video?>.
        UserPlaylistsFragment.savePlaylistToFirebase(fragment, playlist, ArrayList<Video?>(videos), null)
    }
}
