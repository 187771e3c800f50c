package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import databinding.UserRecentBinding;

import app.host.g_2;

import md.q_2;

import me.obratix.obratix.models.Playlist;

/**
 * Once the dialog is shown, fills its inputs with the playlist's current name and description.
 */
public final class PlaylistDialogShowListener implements DialogInterface.OnShowListener {

    public final View view;
    public final Playlist playlist;
    public final g_2 binding;
    public final q_2 owner;

    public PlaylistDialogShowListener(View view, Playlist playlist, g_2 binding, q_2 owner) {
        this.view = view;
        this.playlist = playlist;
        this.binding = binding;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        UserRecentBinding binding = UserRecentBinding.bind(view);
        ((EditText) binding.nameInput).setText(playlist.getName());
        ((EditText) binding.infoInput).setText(playlist.getInfo());
        // Gives the save handler the same bound inputs that were just filled, so it reads the
        // user's edits.
        this.binding.t.i_3.setOnClickListener(new PlaylistSaveClickListener(binding, owner, playlist, this.binding));
    }
}
