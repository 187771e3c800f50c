/*
 * Dialog click handler that opens the create-playlist dialog for one video and user, whichever
 * button was pressed. Type 0 also dismisses the originating dialog after the call, and any other
 * type does not dismiss it.
 */
package app.videos.listeners;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseUser;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

public final class VideoOptionClickListener implements DialogInterface.OnClickListener {
    public final int $type;
    public final DisplayVideosFragment this$0;
    public final Video video;
    /**
     * The FirebaseUser that is passed on to showCreatePlaylistDialog.
     */
    public final FirebaseUser callback;

    public VideoOptionClickListener(DisplayVideosFragment displayVideosFragment, Video video, FirebaseUser firebaseUser, int i) {
        this.$type = i;
        this.this$0 = displayVideosFragment;
        this.video = video;
        this.callback = firebaseUser;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.$type) {
            case 0:
                Video video = this.video;
                FirebaseUser callback = this.callback;
                this.this$0.showCreatePlaylistDialog(callback, video);
                // Dismissal comes after the new dialog is requested, and only this type closes the
                // options dialog itself.
                dialogInterface.dismiss();
                return;
            default:
                Video video2 = this.video;
                FirebaseUser callback2 = this.callback;
                this.this$0.showCreatePlaylistDialog(callback2, video2);
                return;
        }
    }
}
