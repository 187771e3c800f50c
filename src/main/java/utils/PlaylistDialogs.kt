/*
 * Builds two AlertDialogs in the app's dialog style. The sign-in prompt starts FirebaseUI's
 * sign-in flow from the given activity. The editor comes back as a Builder, so the caller must
 * show it, and its Done button writes the edited playlist back to the database.
 */
package utils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/** The standalone playlist screen's dialogs: the sign-in prompt and the playlist editor. */
object PlaylistDialogs {
    fun showLoginRequiredDialog(activity: Activity) {
        AlertDialog.Builder(activity, R.style.CustomAlertDialog)
            .setView(activity.layoutInflater.inflate(R.layout.login_motivation_dialog, null))
            .setTitle("When you Sign In")
            .setPositiveButton("Sign In") { _, _ ->
                activity.startActivity(AuthUI.getInstance().createSignInIntentBuilder().build())
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .show()
    }

    /**
     * The same dialog under a second name.
     */
    fun showSignInDialog(activity: Activity) = showLoginRequiredDialog(activity)

    /** Edits the name and description of the user's playlist (`user-music/<uid>/followed-playlists/<id>`). */
    fun createEditPlaylistDialog(context: Context, inflater: LayoutInflater, playlist: Playlist, user: FirebaseUser): AlertDialog.Builder {
        val view = inflater.inflate(R.layout.playlist_create_edit_dialog, null)
        val name = view.findViewById<EditText>(R.id.et_playlist_name)
        val info = view.findViewById<EditText>(R.id.et_playlist_info)
        // The fields start with the current values, so pressing Done without edits writes them
        // back unchanged.
        name.setText(playlist.name)
        info.setText(playlist.info)
        return AlertDialog.Builder(context, R.style.CustomAlertDialog)
            .setView(view)
            .setTitle("Edit Playlist")
            .setIcon(R.drawable.ic_rename_edit_orange_24dp)
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .setPositiveButton("Done") { _, _ ->
                val newName = name.text.toString().trim()
                // A name that is blank after trimming saves nothing and leaves the playlist
                // untouched. For example, "  " is rejected, and " Mix " is saved as "Mix".
                if (newName.isNotEmpty()) {
                    // The passed playlist object is changed before the write, so every holder of
                    // that object sees the new name.
                    playlist.name = newName
                    playlist.info = info.text.toString().trim()
                    // setValue replaces the whole stored playlist with this object.
                    FirebaseDatabase.getInstance().reference.child("user-music").child(user.uid)
                        .child("followed-playlists").child(playlist.id).setValue(playlist)
                }
            }
    }
}
