package app.videos.listeners;

import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;

import app.config.CrashConfig;

import app.holder.ListenerHolder;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import app.text.Logger2;

/**
 * Database completion for playlist edits. $playlistNamesList holds a Playlist for types 0 and 1
 * and a String playlist name for the rest.
 */
public final class TrackUpdateCallback implements DatabaseReference.CompletionListener {
    public final int $type;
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
                // On error the view list is left untouched.
                if (databaseError != null) {
                    ((PlaylistActions) ((ListenerHolder) crashConfig.listener)).showMessage(null, Logger2.concat("Failed to remove ", video.getTrack(), " from ", playlist.getName()));
                    return;
                }
                ((PlaylistActions) ((ListenerHolder) crashConfig.listener)).removeTrackFromPlaylist(playlist, video);
                ((PlaylistActions) ((ListenerHolder) crashConfig.listener)).showMessage(null, ((Object) video.getTrack()) + " removed from " + ((Object) playlist.getName()));
                return;
            case 1:
                Playlist playlist2 = (Playlist) this.$playlistNamesList;
                CrashConfig crashConfig2 = this.this$0;
                Video video2 = this.video;
                if (databaseError != null) {
                    ((PlaylistActions) ((ListenerHolder) crashConfig2.listener)).showMessage(Logger2.concat("Error adding \"", video2.getTrack(), "\" to ", playlist2.getName()), databaseError.getMessage());
                    return;
                } else {
                    ((PlaylistActions) ((ListenerHolder) crashConfig2.listener)).showMessage(null, Logger2.concat("Added \"", video2.getTrack(), "\" to ", playlist2.getName()));
                    return;
                }
            default:
                // Here the playlist name arrives directly as a String. Passing a Playlist throws
                // ClassCastException.
                String str = (String) this.$playlistNamesList;
                CrashConfig crashConfig3 = this.this$0;
                Video video3 = this.video;
                if (databaseError != null) {
                    ListenerHolder listenerHolder = (ListenerHolder) crashConfig3.listener;
                    ((PlaylistActions) listenerHolder).showMessage(Logger2.concat("Error adding ", video3.getTrack(), " to ", str), databaseError.getMessage());
                    return;
                }
                ((PlaylistActions) ((ListenerHolder) crashConfig3.listener)).showMessage(null, Logger2.concat("Added \"", video3.getTrack(), "\" to ", str));
                return;
        }
    }
}
