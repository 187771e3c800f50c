/*
 * Dialog button handler for the video list fragment, with four behaviors chosen by the selector.
 * Type 0 confirms playback of the pending position: it gives the whole video list and that
 * position to the view model, then navigates to the player with the position in a bundle. Type 1
 * drops the pending choice. Type 2 cancels the dialog and opens the overlay permission dialog, and
 * any other type requests overlay permission through the fragment's launcher.
 */
package app.videos.listeners;

import android.content.DialogInterface;
import android.os.Bundle;

import app.main.listeners.PlaybackViewModel;

import java.util.ArrayList;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

import app.ui.OverlayPermissionChecker;

import androidx.navigation.fragment.NavHostFragment;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int $type;
    public final DisplayVideosFragment this$0;

    public PlayerDialogClickListener(DisplayVideosFragment displayVideosFragment, int i) {
        this.$type = i;
        this.this$0 = displayVideosFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int inRange = 0;
        switch (this.$type) {
            case 0:
                DisplayVideosFragment displayVideosFragment = this.this$0;
                int size = displayVideosFragment.getVideos().size();
                int position = displayVideosFragment.getPendingPosition();
                // Guards against a stale or unset pending position. For example, with 5 videos,
                // positions 0 to 4 play, while -1 or 5 skip playback.
                if (position >= 0 && position < size) {
                    inRange = 1;
                }
                if (inRange != 0) {
                    ((Video) displayVideosFragment.getVideos().get(position)).getTrack();
                    PlaybackViewModel value = displayVideosFragment.getViewModel();
                    ArrayList<Video> videos = displayVideosFragment.getVideos();
                    value.setPlaylist(displayVideosFragment.getPendingPosition(), videos);
                    Bundle bundle = new Bundle();
                    // The start index travels to the player destination under the key
                    // play_position.
                    bundle.putInt("play_position", displayVideosFragment.getPendingPosition());
                    NavHostFragment.findNavController(displayVideosFragment).navigate(R.id.action_global_youtubePlayerFragment, bundle, null);
                }
                // Cleared whether or not playback started, so the next confirmation needs a fresh
                // selection.
                displayVideosFragment.setPendingPosition(-1);
                return;
            case 1:
                this.this$0.setPendingPosition(-1);
                return;
            case 2:
                dialogInterface.cancel();
                this.this$0.showOverlayPermissionDialog();
                return;
            default:
                this.this$0.getFloatingPlayerHelper().requestOverlayPermission(this.this$0.getOverlayPermissionLauncher());
                return;
        }
    }
}
