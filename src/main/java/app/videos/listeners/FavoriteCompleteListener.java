package app.videos.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import me.obratix.obratix.models.Video;

import app.config.CrashConfig;

import app.holder.ListenerHolder;

/**
 * Reports a favorites task result. Type 0 is a removal; every other type is an addition.
 */
public final class FavoriteCompleteListener implements OnCompleteListener {
    public final int $type;
    public final CrashConfig this$0;
    public final Video video;

    public FavoriteCompleteListener(CrashConfig crashConfig, Video video, int i) {
        this.$type = i;
        this.this$0 = crashConfig;
        this.video = video;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.$type) {
            case 0:
                // Only success or failure is reported; the task's exception is never shown.
                boolean isSuccessful = task.isSuccessful();
                CrashConfig crashConfig = this.this$0;
                Video video = this.video;
                if (isSuccessful) {
                    // crashConfig.listener must implement PlaylistActions, or this cast throws
                    // ClassCastException.
                    ListenerHolder listenerHolder = (ListenerHolder) crashConfig.listener;
                    ((PlaylistActions) listenerHolder).showMessage(null, "Removed \"" + video.getTrack() + "\" from favorites");
                    return;
                }
                ListenerHolder listenerHolder2 = (ListenerHolder) crashConfig.listener;
                ((PlaylistActions) listenerHolder2).showMessage(null, "Failed to remove \"" + video.getTrack() + "\" from favorites");
                return;
            default:
                boolean isSuccessful2 = task.isSuccessful();
                ListenerHolder listenerHolder3 = (ListenerHolder) this.this$0.listener;
                Video video2 = this.video;
                if (isSuccessful2) {
                    ListenerHolder listenerHolder4 = (ListenerHolder) listenerHolder3;
                    ((PlaylistActions) listenerHolder4).showMessage(null, "Added \"" + video2.getTrack() + "\" to favorites");
                } else {
                    ListenerHolder listenerHolder5 = (ListenerHolder) listenerHolder3;
                    ((PlaylistActions) listenerHolder5).showMessage(null, "Failed to add \"" + video2.getTrack() + "\" to favorites");
                }
                return;
        }
    }
}
