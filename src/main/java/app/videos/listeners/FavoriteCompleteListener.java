/*
 * Completion callback for a favorite add or remove task that reports the outcome as a message
 * naming the video's track. The selector picks the wording: type 0 reports a removal and any other
 * value an addition, each with a success and a failure variant chosen by task.isSuccessful.
 * Messages go to CrashConfig.listener, which must be a Fragment implementing PlaylistActions, or
 * the casts throw ClassCastException.
 */
package app.videos.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import me.obratix.obratix.models.Video;

import presenter.CrashConfig;

import androidx.fragment.app.Fragment;

public final class FavoriteCompleteListener implements OnCompleteListener<Void> {
    /**
     * Selects removal (0) or addition (any other value) wording; it is set once in the
     * constructor.
     */
    public final int $type;
    public final CrashConfig this$0;
    public final Video video;

    public FavoriteCompleteListener(CrashConfig crashConfig, Video video, int i) {
        this.$type = i;
        this.this$0 = crashConfig;
        this.video = video;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task<Void> task) {
        switch (this.$type) {
            // Removal case. For example, a successful task for track X shows Removed "X" from
            // favorites, and a failed one shows Failed to remove "X" from favorites.
            case 0:
                boolean isSuccessful = task.isSuccessful();
                CrashConfig crashConfig = this.this$0;
                Video video = this.video;
                if (isSuccessful) {
                    // The message title is null, so only the body text is shown.
                    Fragment listenerHolder = (Fragment) crashConfig.listener;
                    ((PlaylistActions) listenerHolder).showMessage(null, "Removed \"" + video.getTrack() + "\" from favorites");
                    return;
                }
                Fragment listenerHolder2 = (Fragment) crashConfig.listener;
                ((PlaylistActions) listenerHolder2).showMessage(null, "Failed to remove \"" + video.getTrack() + "\" from favorites");
                return;
            // Every selector other than 0 lands here and uses the addition wording.
            default:
                boolean isSuccessful2 = task.isSuccessful();
                Fragment listenerHolder3 = (Fragment) this.this$0.listener;
                Video video2 = this.video;
                if (isSuccessful2) {
                    Fragment listenerHolder4 = (Fragment) listenerHolder3;
                    ((PlaylistActions) listenerHolder4).showMessage(null, "Added \"" + video2.getTrack() + "\" to favorites");
                } else {
                    Fragment listenerHolder5 = (Fragment) listenerHolder3;
                    ((PlaylistActions) listenerHolder5).showMessage(null, "Failed to add \"" + video2.getTrack() + "\" to favorites");
                }
                return;
        }
    }
}
