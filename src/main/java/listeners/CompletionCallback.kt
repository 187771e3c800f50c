/*
 * Write-completion listener that reports the outcome in a snackbar on the user's playlists screen.
 */
package listeners

import app.userplaylists.UserPlaylistsFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * The end of a database write; kind 13 is the videos of a playlist saved from the user's playlists
 * screen (id), reported there.
 */
class CompletionCallback(
    private val kind: Int,
    private val fragment: Any,
    private val id: String,
    private val target: Any?,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // fragment must be a UserPlaylistsFragment whatever kind is, or this cast throws
        // ClassCastException.
        val screen = fragment as UserPlaylistsFragment
        if (task.isSuccessful) screen.showSnackbar("Playlist saved")
        else screen.showSnackbar("Failed to save playlist: " + task.exception?.message)
    }
}
