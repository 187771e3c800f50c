/*
 * Operations a playlist screen exposes to asynchronous listeners, which reach it by casting
 * CrashConfig.listener. Callers pass null as the showMessage title for plain confirmations.
 */
package app.videos.listeners;

import java.util.ArrayList;

import com.google.firebase.auth.FirebaseUser;

import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;

public interface PlaylistActions {
    void setVideos(ArrayList<Video> videos);
    void showTrackOptions(ArrayList<Playlist> playlists, Video video, FirebaseUser user);
    void removeTrackFromPlaylist(Playlist playlistName, Video videoTrack);
    void showMessage(String title, String message);
}
