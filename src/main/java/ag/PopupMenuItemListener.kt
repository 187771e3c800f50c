/*
 * Acts on the item chosen in one playlist's popup menu, working through the UserPlaylistsFragment
 * that listener must be. Rename only builds and shows the dialog. Save gets no listener here, so
 * what it does is set up by PlaylistDialogShowListener once the dialog is shown. Delete and remove
 * both clear the same database entry and then drop the local row.
 */
package ag

import adapters.PlaylistActions
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import android.view.MenuItem
import app.ui.PlaylistDialogShowListener
import app.userplaylists.UserPlaylistsFragment
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/**
 * The options of one playlist row: rename opens the edit dialog; delete (the user's own playlist)
 * and remove (a followed one) drop it from user-music/<uid>/followed-playlists.
 */
class PopupMenuItemListener(
    val listener: PlaylistActions,
    val playlist: Playlist,
    val position: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val fragment = listener as UserPlaylistsFragment
        when (item.itemId) {
            R.id.action_rename_playlist -> {
                // The layout is inflated with a null parent because the dialog, not an existing
                // view tree, hosts it.
                val view = fragment.layoutInflater.inflate(R.layout.playlist_create_edit_dialog, null)
                val dialog = AlertDialog.Builder(fragment.requireContext(), R.style.CustomAlertDialog)
                    .setView(view)
                    .setTitle(R.string.playlist_rename)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.playlist_save, null)
                    .create()
                dialog.setOnShowListener(PlaylistDialogShowListener(view, playlist, dialog, fragment.mCurrentUser))
                dialog.show()
            }
            R.id.action_delete_playlist, R.id.action_remove_playlist -> {
                // Writing null removes the node in the Realtime Database. The write is not
                // awaited, so the local list is updated whether or not it succeeds.
                fragment.mUserPlaylistsPresenter.database.reference.child("user-music")
                    .child(fragment.mCurrentUser.uid).child("followed-playlists").child(playlist.id)
                    .setValue(null)
                // The position was captured at bind time, and earlier removals may have shifted
                // the rows. So it is checked against the current list first, and if the row there
                // is not this playlist, the local list is left alone.
                if (position < fragment.playlists.size && fragment.playlists[position].id == playlist.id) {
                    fragment.playlists.removeAt(position)
                    fragment.mPlaylistAdapter.notifyItemRemoved(position)
                }
            }
            else -> return false
        }
        return true
    }
}
