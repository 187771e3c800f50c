/*
 * Saves the edited playlist from the dialog's inputs to the database and closes the dialog, or
 * marks the name field with an error and keeps the dialog open.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindings.UserRecentBinding;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import me.obratix.obratix.models.Playlist;

public final class PlaylistSaveClickListener implements View.OnClickListener {
    public final UserRecentBinding binding;
    public final FirebaseUser owner;
    public final Playlist playlist;
    public final AlertDialog dialogBinding;

    public PlaylistSaveClickListener(UserRecentBinding binding, FirebaseUser owner, Playlist playlist, AlertDialog dialogBinding) {
        this.binding = binding;
        this.owner = owner;
        this.playlist = playlist;
        this.dialogBinding = dialogBinding;
    }

    @Override
    public final void onClick(View view) {
        // Both inputs are trimmed, so a name made only of spaces counts as empty.
        String name = ((EditText) binding.playlistNameInput).getText().toString().trim();
        String info = ((EditText) binding.playlistDescriptionInput).getText().toString().trim();
        // A blank description is replaced by a default text with the owner's display name.
        if (info.isEmpty()) info = "Playlist created by " + owner.getDisplayName() + " : Edit description from menu";
        // The playlist object passed in is changed in place before being written, so callers
        // holding it see the new name and description even if the write fails. setValue then
        // replaces that node with all of the playlist's fields.
        if (!name.isEmpty()) {
            playlist.setName(name);
            playlist.setInfo(info);
            // Written under user-music / owner's uid / followed-playlists / playlist id.
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("user-music")
                    .child(owner.getUid())
                    .child("followed-playlists")
                    .child(playlist.getId())
                    .setValue(playlist);
        } else {
            ((EditText) binding.playlistNameInput).setError("Playlist name is empty");
            return;
        }
        // The dialog is dismissed right after the write is started, without waiting for it to
        // complete.
        this.dialogBinding.dismiss();
    }
}
