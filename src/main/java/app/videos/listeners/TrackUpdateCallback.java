/*
 * Realtime Database completion listener that reports the result of a playlist write for one video.
 * The selector fixes how the stored object is read: types 0 and 1 treat it as a Playlist, and any
 * other type as a plain playlist-name String. Type 0 handles removal and updates the screen's list
 * only after a successful write; the other types handle addition and only show messages. Every
 * message goes to CrashConfig.listener, cast to a Fragment implementing PlaylistActions.
 */
package app.videos.listeners;

import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;

import presenter.CrashConfig;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;


public final class TrackUpdateCallback implements DatabaseReference.CompletionListener {
    public final int $type;
    /**
     * Holds a Playlist for types 0 and 1 and a String name otherwise. A mismatched object makes
     * the cast in onComplete throw ClassCastException.
     */
    public final Object $playlistNamesList;
    public final CrashConfig this$0;
    public final Video video;

    public TrackUpdateCallback(CrashConfig crashConfig, Video video, Object obj, int i) {
        this.$type = i;
        this.this$0 = crashConfig;
        this.video = video;
        this.$playlistNamesList = obj;
    }

    @Override
    public final void onComplete(DatabaseError databaseError, DatabaseReference result) {
        switch (this.$type) {
            case 0:
                Playlist playlist = (Playlist) this.$playlistNamesList;
                CrashConfig crashConfig = this.this$0;
                Video video = this.video;
                // A non-null error means the write failed; the local list is left unchanged and
                // only a failure message is shown.
                if (databaseError != null) {
                    ((PlaylistActions) ((Fragment) crashConfig.listener)).showMessage(null, ("Failed to remove " + video.getTrack() + " from " + playlist.getName()));
                    return;
                }
                ((PlaylistActions) ((Fragment) crashConfig.listener)).removeTrackFromPlaylist(playlist, video);
                ((PlaylistActions) ((Fragment) crashConfig.listener)).showMessage(null, ((Object) video.getTrack()) + " removed from " + ((Object) playlist.getName()));
                return;
            case 1:
                Playlist playlist2 = (Playlist) this.$playlistNamesList;
                CrashConfig crashConfig2 = this.this$0;
                Video video2 = this.video;
                if (databaseError != null) {
                    ((PlaylistActions) ((Fragment) crashConfig2.listener)).showMessage(("Error adding \"" + video2.getTrack() + "\" to " + playlist2.getName()), databaseError.getMessage());
                    return;
                } else {
                    ((PlaylistActions) ((Fragment) crashConfig2.listener)).showMessage(null, ("Added \"" + video2.getTrack() + "\" to " + playlist2.getName()));
                    return;
                }
            default:
                // Only the playlist name is known here, so the messages use the string directly.
                String str = (String) this.$playlistNamesList;
                CrashConfig crashConfig3 = this.this$0;
                Video video3 = this.video;
                if (databaseError != null) {
                    Fragment listenerHolder = (Fragment) crashConfig3.listener;
                    ((PlaylistActions) listenerHolder).showMessage(("Error adding " + video3.getTrack() + " to " + str), databaseError.getMessage());
                    return;
                }
                ((PlaylistActions) ((Fragment) crashConfig3.listener)).showMessage(null, ("Added \"" + video3.getTrack() + "\" to " + str));
                return;
        }
    }
}
