package app.ui;

import android.view.View;
import android.widget.EditText;

import databinding.UserRecentBinding;

import app.host.g_2;

import kj.j_2;

import md.q_2;

import me.obratix.obratix.models.Playlist;

import nd.e_2;

/**
 * Saves the edited name and description of a followed playlist and closes the dialog.
 */
public final class PlaylistSaveClickListener implements View.OnClickListener {
    public final UserRecentBinding binding;
    public final q_2 owner;
    public final Playlist playlist;
    public final g_2 dialogBinding;

    public PlaylistSaveClickListener(UserRecentBinding binding, q_2 owner, Playlist playlist, g_2 dialogBinding) {
        this.binding = binding;
        this.owner = owner;
        this.playlist = playlist;
        this.dialogBinding = dialogBinding;
    }

    @Override
    public final void onClick(View view) {
        String name = j_2.v0(((EditText) binding.nameInput).getText().toString()).toString();
        String info = j_2.v0(((EditText) binding.infoInput).getText().toString()).toString();
        // When j_2.f0 holds for the description, a default text built from the owner's b.c is used
        // instead.
        if (j_2.f0(info)) info = "Playlist created by " + ((e_2) owner).b.c + " : Edit description from menu";
        if (!j_2.f0(name)) {
            playlist.setName(name);
            playlist.setInfo(info);
            // Written under user-music / owner's b.a / followed-playlists / playlist id.
            ee.h
                    .a()
                    .b()
                    .A("user-music")
                    .A(((e_2) owner).b.a)
                    .A("followed-playlists")
                    .A(playlist.getId())
                    .D(playlist);
        } else {
            ((EditText) binding.nameInput).setError("Playlist name is empty");
            // Returns without dismissing, so the dialog stays open with the error shown on the
            // name field.
            return;
        }
        this.dialogBinding.dismiss();
    }
}
