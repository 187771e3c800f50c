/*
 * Opens a popup menu of playlist options when a row's button is tapped. The menu shows either the
 * rename and delete actions or the remove action, depending on whether the playlist belongs to the
 * user. The chosen item goes to a PopupMenuItemListener together with the playlist and its row
 * position, and from there to the fragment through its PlaylistActions interface.
 */
package hk;

import android.view.MenuItem;
import android.view.View;

import android.view.Menu;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.PopupMenu;

import adapters.PlaylistActions;

import ag.PopupMenuItemListener;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;

import app.userplaylists.UserPlaylistsFragment;

public final class PlaylistMenuClickListener implements View.OnClickListener {
    public final boolean isUserPlaylist;
    public final PlaylistActions listener;
    public final Playlist playlist;
    public final int position;

    public PlaylistMenuClickListener(boolean z, UserPlaylistsFragment userPlaylistsFragment, Playlist playlist, int i) {
        this.isUserPlaylist = z;
        this.listener = userPlaylistsFragment;
        this.playlist = playlist;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // The wrapper applies the popup overlay style to the menu without changing the view's own
        // context.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(view.getContext(), R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(themedContext, view);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.option_menu_user_playlist, menu);
        boolean isUserPlaylist = this.isUserPlaylist;
        // Rename and delete follow isUserPlaylist while remove takes its negation, so exactly one
        // of the two groups is visible.
        MenuItem item = menu.findItem(R.id.action_rename_playlist);
        item.setVisible(isUserPlaylist);
        item = menu.findItem(R.id.action_remove_playlist);
        isUserPlaylist = !this.isUserPlaylist;
        item.setVisible(isUserPlaylist);
        item = menu.findItem(R.id.action_delete_playlist);
        isUserPlaylist = this.isUserPlaylist;
        item.setVisible(isUserPlaylist);
        popup.setOnMenuItemClickListener(new PopupMenuItemListener(this.listener, this.playlist, this.position));
        // The popup is anchored to the tapped view.
        popup.show();
    }
}
