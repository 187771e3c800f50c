/*
 * Drives the YouTube player activity under Robolectric, with its Related lookups sent to a local
 * YouTube server whose address goes in a system property before any activity is built. The test
 * starts the activity with four videos, as a list's play button would, and taps the second Up next
 * row. It then opens the Related tab, waits for its list and taps the first row. Each tap is
 * checked through the shared preference current_video_pref_key, which holds the id of the video
 * the player cued.
 */
package me.obratix.obratix.ui.youtubePlayer;

import static me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragmentTest.IDS;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import me.obratix.obratix.R;
import me.obratix.obratix.models.SecurePref;
import me.obratix.obratix.models.Video;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import servers.YouTubeServer;
import upnext.UpNextFragment;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {
    @BeforeClass
    public static void youtube() throws Exception {
        // Set once for the class, before the activity is built, so the code under test reads the
        // local server's address.
        System.setProperty("obratix.youtube.url", YouTubeServer.start());
    }

    private static List<String> tracks(RecyclerView list) {
        List<String> tracks = new ArrayList<>();
        // A null list, as before the Related tab's container exists, gives an empty list, which
        // keeps the polling loop below going.
        for (int row = 0; list != null && row < list.getChildCount(); row++) {
            tracks.add(((TextView) list.getChildAt(row).findViewById(R.id.video_track)).getText().toString());
        }
        return tracks;
    }

    @Test
    public void anUpNextOrRelatedTapCuesThatVideoAndRelatedListsItsRelatedVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SecurePref(app).setYtApiKey("key");
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 0; i < 4; i++) videos.add(new Video(IDS[i], "Artist", "", i, "", "Track " + i, ""));
        // As utils.VideoPlayerLauncher starts it for a list's play button when the in-app player is forced.
        Intent start = new Intent(app, YoutubePlayerActivity.class).putExtra("videos_key", videos).putExtra("play_position", 0);
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, start).setup().get();
        // Runs the posted work so the Up next fragment's rows exist before one is tapped.
        ShadowLooper.idleMainLooper();

        UpNextFragment upNext = (UpNextFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpNextFragment).findFirst().get();
        ((RecyclerView) upNext.requireView().findViewById(R.id.videosRecyclerView)).getChildAt(1).performClick();
        // Row 1 of Up next is the video built with IDS[1], so the tap cues that id.
        assertEquals(IDS[1], PreferenceManager.getDefaultSharedPreferences(app).getString("current_video_pref_key", null));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The Related tab reads the cued video's watch page: its other videos by the uploader or in a playlist with it.
        List<String> related = new ArrayList<>();
        // Polls up to 200 times with 20 ms sleeps, about four seconds, because the related videos
        // come from the server off the main thread; each idle delivers what has been posted back.
        for (int i = 0; i < 200 && related.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View shown = activity.findViewById(R.id.layout_container);
            related = tracks(shown == null ? null : shown.findViewById(R.id.videosRecyclerView));
        }
        // The two tracks the local server gives for IDS[1], in its order.
        assertEquals(List.of("Harbor Lights - Paper Moons (Official Video)", "Velvet Static - Overdrive Summer"), related);
        // A tapped related video is cued in this screen's player too.
        ((RecyclerView) activity.findViewById(R.id.layout_container).findViewById(R.id.videosRecyclerView)).getChildAt(0).performClick();
        // The first related row, Harbor Lights - Paper Moons, has the id hL3aRb8Tq1k.
        assertEquals("hL3aRb8Tq1k", PreferenceManager.getDefaultSharedPreferences(app).getString("current_video_pref_key", null));
    }
}
