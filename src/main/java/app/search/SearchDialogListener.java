/*
 * Handles a button press in the search screen's dialogs, and the action number given at
 * construction picks the behaviour. Action 0 plays the videos the fragment has kept pending and
 * then clears that pending state. Action 1 only clears it. Action 2 closes the dialog and shows
 * the overlay permission dialog, and any other action asks for overlay permission through the
 * fragment's launcher.
 */
package app.search;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import app.main.listeners.PlaybackViewModel;
import androidx.navigation.fragment.NavHostFragment;

import overlay.OverlayPermissionHelper;
import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.search.SearchFragment;

public final class SearchDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SearchFragment fragment;

    public SearchDialogListener(SearchFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        SearchFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                // A null pending list means there is nothing to play, but the pending fields are
                // still reset after this block.
                List videoList = fragment.pendingVideos;
                if (videoList != null) {
                    ((Video) videoList.get(fragment.pendingPosition)).getTrack();
                    ((PlaybackViewModel) fragment.getPlayerViewModel()).setPlaylist(fragment.pendingPosition, videoList);
                    // The view model gets the list and start index first, and then the player
                    // screen opens with the same index under play_position.
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_position", fragment.pendingPosition);
                    NavHostFragment.findNavController(fragment).navigate(R.id.action_global_youtubePlayerFragment, bundle, null);
                }
                // Null and -1 mark "nothing pending", so pressing action 0 again after this does
                // nothing.
                fragment.pendingVideos = null;
                fragment.pendingPosition = -1;
                fragment.pendingPlaylist = null;
                break;
            }
            case 1: {
                fragment.pendingVideos = null;
                fragment.pendingPosition = -1;
                fragment.pendingPlaylist = null;
                break;
            }
            case 2: {
                dialog.cancel();
                fragment.showOverlayPermissionDialog();
                break;
            }
            default: {
                OverlayPermissionHelper permissionChecker =
                        (OverlayPermissionHelper) fragment.getOverlayPermissionHelper();
                permissionChecker.requestOverlayPermission(fragment.overlayPermissionLauncher);
                break;
            }
        }
    }
}
