/*
 * Once an edit dialog is shown, fills it with a playlist's name and description. It then hands the
 * positive button to a PlaylistSaveClickListener that shares the same binding, user and dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindings.UserRecentBinding;

import com.google.firebase.auth.FirebaseUser;

import me.obratix.obratix.models.Playlist;

public final class PlaylistDialogShowListener implements DialogInterface.OnShowListener {

    public final View view;
    public final Playlist playlist;
    public final AlertDialog binding;
    public final FirebaseUser owner;

    public PlaylistDialogShowListener(View view, Playlist playlist, AlertDialog binding, FirebaseUser owner) {
        this.view = view;
        this.playlist = playlist;
        this.binding = binding;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        UserRecentBinding binding = UserRecentBinding.bind(view);
        ((EditText) binding.playlistNameInput).setText(playlist.getName());
        ((EditText) binding.playlistDescriptionInput).setText(playlist.getInfo());
        // Set after show because buttons exist only then; replacing the default listener means a
        // click with an empty name leaves the dialog open.
        this.binding.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PlaylistSaveClickListener(binding, owner, playlist, this.binding));
    }
}
