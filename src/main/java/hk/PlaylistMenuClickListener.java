package hk;

import android.view.MenuItem;
import android.view.View;

import ag.PopupMenuItemListener;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;

import m.ThemedContext;
import m.MenuInflater;

import n.MenuHolder;
import n.MenuPopupHelper;

import nd.NavHolder;

import app.userplaylists.UserPlaylistsFragment;

import wc.AppLogger;

/**
 * Opens the options popup for one playlist row. Which actions appear depends on whether the
 * playlist is the user's own.
 */
public final class PlaylistMenuClickListener implements View.OnClickListener {
    public final boolean isUserPlaylist;
    public final PlaylistActionListener listener;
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
        ThemedContext themedContext = new ThemedContext(view.getContext(), R.style.AppTheme_PopupOverlay);
        NavHolder popup = new NavHolder(themedContext, view);
        MenuInflater inflater = new MenuInflater(themedContext);
        MenuHolder menu = (MenuHolder) popup.menu;
        inflater.inflate(R.menu.option_menu_user_playlist, menu);
        // Rename and delete show only for the user's own playlists, and remove shows only for
        // other playlists, so the two sets never appear together.
        boolean isUserPlaylist = this.isUserPlaylist;
        MenuItem item = menu.findItem(R.id.action_rename_playlist);
        item.setVisible(isUserPlaylist);
        item = menu.findItem(R.id.action_remove_playlist);
        isUserPlaylist = !this.isUserPlaylist;
        item.setVisible(isUserPlaylist);
        item = menu.findItem(R.id.action_delete_playlist);
        isUserPlaylist = this.isUserPlaylist;
        item.setVisible(isUserPlaylist);
        popup.menuItemListener = new PopupMenuItemListener(this.listener, this.playlist, this.position);
        MenuPopupHelper helper = (MenuPopupHelper) popup.popup;
        // A tap while the popup is already showing does nothing.
        if (helper.isShowing()) {
            return;
        }
        // The popup needs an anchor view. Without one, the failure is logged and nothing is shown.
        if (helper.mAnchorView != null) {
            helper.showPopup(0, 0, false, false);
            return;
        }
        AppLogger.fail("MenuPopupHelper cannot be used without an anchor");
    }
}
