/*
 * Opens a per-video popup menu whose removal and Spotify items are shown or hidden according to
 * the flags given at construction and the video's track URI. Item clicks go through
 * onMenuItemClick, which maps each menu ID to one VideoActionListener callback.
 */
package hk;

import android.view.MenuItem;
import android.view.View;

import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.PopupMenu;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;

public final class VideoMenuClickListener implements View.OnClickListener {
    public final VideoActionListener callback;
    public final boolean inFavorites;
    public final boolean inPlaylist;
    public final Video video;

    public VideoMenuClickListener(boolean inPlaylist, boolean inFavorites, Video video, VideoActionListener videoActionListener) {
        this.inPlaylist = inPlaylist;
        this.inFavorites = inFavorites;
        this.video = video;
        this.callback = videoActionListener;
    }

    @Override
    public void onClick(View view) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(view.getContext(), R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(themedContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.option_menu_video_item, menu);
        MenuItem item = menu.findItem(R.id.action_remove_from_playlist);
        // visible starts false and stays the Spotify item's final state unless the URI check below
        // sets it.
        boolean visible = false;
        // Both removal items start hidden, so a video that is in neither a playlist nor favorites
        // offers no removal.
        item.setVisible(false);
        item = menu.findItem(R.id.action_remove_from_favorite);
        item.setVisible(false);
        if (inPlaylist) {
            item = menu.findItem(R.id.action_remove_from_playlist);
            item.setVisible(true);
            item = menu.findItem(R.id.action_remove_from_favorite);
            item.setVisible(false);
        }

        // This check runs after the playlist one, so when both flags are true only the
        // remove-from-favorite item stays visible.
        if (inFavorites) {
            item = menu.findItem(R.id.action_remove_from_favorite);
            item.setVisible(true);
            item = menu.findItem(R.id.action_remove_from_playlist);
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_play_spotify);
        String trackUri = video.getTrackUri();
        // Spotify playback is offered only for tracks with a Spotify URI
        if (!TextUtils.isEmpty(trackUri)) {
            // For example, a URI "spotify:track:abc" shows the item, while a null or empty URI
            // leaves it hidden without calling contains.
            visible = trackUri.contains("spotify");
        }

        item.setVisible(visible);
        popup.setOnMenuItemClickListener(this::onMenuItemClick);
        // PopupMenu.show fails without an anchor, as the popup helper does.
        popup.show();
    }

    // Each action of option_menu_video_item goes to the callback of the hosting screen.
    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_to_playlist) callback.onVideoOptions(video);
        else if (id == R.id.action_remove_from_playlist) callback.onVideoPlay(video);
        else if (id == R.id.action_remove_from_favorite) callback.onVideoCheckedChanged(video, false);
        else if (id == R.id.action_play_spotify) callback.onVideoAdded(video);
        else if (id == R.id.action_open_youtube) callback.onVideoShare(video);
        else if (id == R.id.action_share_video) callback.onVideoRemoveFavorite(video);
        // Every click is reported as handled, including an ID that none of the branches match.
        return true;
    }
}
