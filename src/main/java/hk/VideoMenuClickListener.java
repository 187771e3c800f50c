package hk;

import android.view.MenuItem;
import android.view.View;

import ag.PopupMenuItemListener;

import kj.StringUtils;

import m.ThemedContext;
import m.MenuInflater;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;

import n.MenuHolder;
import n.MenuPopupHelper;

import nd.NavHolder;

import wc.AppLogger;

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
        ThemedContext themedContext = new ThemedContext(view.getContext(), R.style.AppTheme_PopupOverlay);
        NavHolder popup = new NavHolder(themedContext, view);
        MenuInflater inflater = new MenuInflater(themedContext);
        MenuHolder menu = (MenuHolder) popup.menu;
        inflater.inflate(R.menu.option_menu_video_item, menu);
        // Both remove actions start hidden, and the flags below reveal at most one of them.
        MenuItem item = menu.findItem(R.id.action_remove_from_playlist);
        boolean visible = false;
        item.setVisible(false);
        item = menu.findItem(R.id.action_remove_from_favorite);
        item.setVisible(false);
        if (inPlaylist) {
            item = menu.findItem(R.id.action_remove_from_playlist);
            item.setVisible(true);
            item = menu.findItem(R.id.action_remove_from_favorite);
            item.setVisible(false);
        }

        // The favorites flag is applied last, so when both flags are true only the
        // remove-from-favorite action shows.
        if (inFavorites) {
            item = menu.findItem(R.id.action_remove_from_favorite);
            item.setVisible(true);
            item = menu.findItem(R.id.action_remove_from_playlist);
            item.setVisible(false);
        }

        // visible stays false for a null or empty URI. Otherwise the check is a plain substring
        // test.
        item = menu.findItem(R.id.action_play_spotify);
        String trackUri = video.getTrackUri();
        // Spotify playback is offered only for tracks with a Spotify URI
        if (!StringUtils.isEmpty(trackUri)) {
            visible = StringUtils.contains(trackUri, "spotify");
        }

        item.setVisible(visible);
        popup.menuItemListener = new PopupMenuItemListener(12, this.callback, video);
        MenuPopupHelper helper = (MenuPopupHelper) popup.popup;
        if (helper.isShowing()) {
            return;
        }
        if (helper.mAnchorView != null) {
            helper.showPopup(0, 0, false, false);
            return;
        }
        AppLogger.fail("MenuPopupHelper cannot be used without an anchor");
    }
}
