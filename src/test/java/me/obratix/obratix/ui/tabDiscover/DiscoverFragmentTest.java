/*
 * Robolectric tests for the discover tab: its section lists, the tabbed view-all screen, the
 * playlist screen it opens and the signed-in sections. start writes two playlists per category
 * into the Firebase database, each with two videos, then builds MainActivity and calls settle.
 * settle alternates looper drains with short sleeps, then lays out the whole window so
 * RecyclerViews create their rows. Assertions read visible text through texts, which walks the
 * view tree, or inspect the fragment behind the nav host found by shown. FirebaseAuth is signed
 * out after each test so that a user set by one test does not carry over.
 */
package me.obratix.obratix.ui.tabDiscover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.discoverPlaylist.DiscoverPlaylistFragment;
import me.obratix.obratix.ui.main.MainActivity;
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    /**
     * Category keys that serve both as database nodes and as prefixes of the seeded ids and names;
     * for example youtube1 is named List youtube1.
     */
    private static final String[] CATEGORIES = {"featured", "spotify", "youtube", "billboard"};
    private MainActivity activity;

    /** Two playlists a category (the first two also candidates for the playlist of the day), two videos each. */
    private void start() throws Exception {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        for (String category : CATEGORIES) {
            for (int i = 0; i < 2; i++) {
                String id = category + i;
                // Position follows the loop index, so within each category playlist 0 sorts before
                // playlist 1.
                JSONObject playlist = new JSONObject().put("id", id).put("name", "List " + id).put("category", category).put("position", i);
                root.child("playlists-categories").child(category).child(id).setValue(playlist);
                // Only the featured playlists are also written to featured-videos, which gives
                // exactly two candidates for the playlist of the day.
                if (category.equals("featured")) root.child("featured-videos").child(id).setValue(playlist);
                for (int v = 0; v < 2; v++) {
                    // Each playlist gets videos at positions 0 and 1, and their track names embed
                    // the playlist id, so later assertions can tell whose videos are shown.
                    root.child("playlist-data").child(id).child("v" + v).setValue(new JSONObject()
                            .put("id", id + "v" + v).put("track", "Song " + v + " of " + id).put("artist", "A").put("position", v));
                }
            }
        }
        Launch.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private void settle() throws InterruptedException {
        // 25 rounds of an idle plus a 20 ms sleep allow about half a second for work done off the
        // main thread to post its results back.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the lists a real size so they bind rows,
        // which texts and grid.getChildAt rely on.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs anything the layout pass posted.
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        // The fragment on screen is the nav host's primary navigation fragment, not a fragment
        // held in the activity's own manager.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static List<String> texts(View view, List<String> into) {
        // Only views that are shown are collected, so text in hidden sections or under gone
        // parents is left out. The walk is depth first, in child order.
        if (view instanceof TextView && view.isShown()) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void listsTheSeededPlaylistsAndThePlaylistOfTheDay() throws Exception {
        start();
        DiscoverFragment discover = (DiscoverFragment) shown();
        List<String> screen = texts(discover.getView(), new ArrayList<>());
        for (String category : new String[] {"spotify", "youtube", "billboard"}) {
            assertTrue(screen + "", screen.contains("List " + category + "0") && screen.contains("List " + category + "1"));
        }
        // The expected playlist of the day alternates by day of year: day 45 gives 45 % 2 = 1, so
        // featured1, and day 46 gives featured0.
        String pick = "featured" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 2;
        // Both the pick's name and one of its tracks are required, so the playlist of the day must
        // show its videos and not only its title.
        assertTrue(screen + "", screen.contains("List " + pick) && screen.contains("Song 1 of " + pick));
        // The featured title is expected to be playlist 0 whatever the day, unlike the daily pick
        // above.
        assertEquals("List featured0", ((TextView) activity.findViewById(R.id.featuredPlaylistsTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.discoverProgressBar).getVisibility());
    }

    @Test
    public void aSourceLeftEmptyHidesItsSection() throws Exception {
        start();
        // One category is cleared after the screen has loaded, so the section must react to a live
        // change rather than to an empty start.
        FirebaseDatabase.getInstance().getReference().child("playlists-categories").child("billboard").setValue(null);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.discoverBillboardPlaylistsContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewAllBillboardPlaylistsBtn).getVisibility());
        assertTrue(activity.findViewById(R.id.discoverSpotifyPlaylistsContainer).isShown());
    }

    @Test
    public void viewAllOpensTheTabbedListAtItsSource() throws Exception {
        start();
        activity.findViewById(R.id.viewAllYoutubePlaylistsBtn).performClick();
        settle();
        DiscoverPlaylistFragment tabs = (DiscoverPlaylistFragment) shown();
        // Three tabs are expected, with youtube at index 1.
        assertEquals(3, tabs.binding.tabs.getTabCount());
        assertEquals(1, tabs.binding.pager.getCurrentItem());
        List<String> screen = texts(tabs.getView(), new ArrayList<>());
        assertTrue(screen + "", screen.contains("List youtube1"));
    }

    @Test
    public void aPlaylistTileOpensItsVideos() throws Exception {
        start();
        RecyclerView grid = activity.findViewById(R.id.discoverBillboardPlaylistsRecyclerView);
        // Takes the first laid-out child of the grid and reads its name from the tile, so the test
        // does not depend on which playlist sorts first.
        View tile = grid.getChildAt(0);
        String name = ((TextView) tile.findViewById(R.id.discover_playlist_name)).getText().toString();
        tile.performClick();
        settle();
        PlaylistVideosFragment playlist = (PlaylistVideosFragment) shown();
        assertEquals(name, playlist.mCurrentPlaylist.getName());
        // Strips the five-character "List " prefix that start wrote, which gives back the playlist
        // id used in the track names.
        String id = name.substring(5);
        List<String> tracks = new ArrayList<>();
        for (Video video : playlist.getVideos()) tracks.add(video.getTrack());
        // Videos are expected highest position first: Song 1, at position 1, comes before Song 0.
        assertEquals(Arrays.asList("Song 1 of " + id, "Song 0 of " + id), tracks);
        // Navigating up must bring back a discover screen that still shows its content and has
        // hidden its progress bar.
        activity.onSupportNavigateUp();
        settle();
        List<String> screen = texts(shown().getView(), new ArrayList<>());
        assertTrue(screen + "", screen.contains("List spotify1") && screen.contains("Song 1 of featured" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 2));
        assertEquals(View.GONE, activity.findViewById(R.id.discoverProgressBar).getVisibility());
    }

    @Test
    public void aSignedInUserSeesRecentlyPlayedNewestFirstAndRecommendations() throws Exception {
        // User data is written before start, so it is in place when the screen first loads for u1.
        DatabaseReference music = FirebaseDatabase.getInstance().getReference().child("user-music").child("u1");
        for (int p = 0; p < 3; p++) {
            // Written at positions 0 to 2 in write order; the assertions expect them reversed,
            // highest position first.
            music.child("recently-played").child("r" + p).setValue(new JSONObject().put("id", "r" + p).put("track", "Played " + p).put("position", p));
        }
        music.child("recommendations").child("x").setValue(new JSONObject().put("id", "x").put("track", "Suggested").put("artist", "B"));
        // Sets the signed-in user before the activity exists; the After method signs out again.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        start();
        assertTrue(activity.findViewById(R.id.recentlyPlayedContainer).isShown());
        List<String> recent = new ArrayList<>();
        for (Video video : ((DiscoverFragment) shown()).getRecentVideos()) recent.add(video.getTrack());
        assertEquals(Arrays.asList("Played 2", "Played 1", "Played 0"), recent);
        assertTrue(texts(activity.findViewById(R.id.recommendationsContainer), new ArrayList<>()).contains("Suggested"));
        // The full recently-played list must keep the same newest-first order as the preview.
        activity.findViewById(R.id.viewAllRecentlyPlayed).performClick();
        settle();
        recent.clear();
        for (Video video : ((PlaylistVideosFragment) shown()).getVideos()) recent.add(video.getTrack());
        assertEquals(Arrays.asList("Played 2", "Played 1", "Played 0"), recent);
    }

    @Test
    public void aSecondLanguageChangeRecreatesTheScreenOverDiscoverRestoredWithoutAView() {
        // No seeding or settle here: only recreation is checked, not content.
        Launch.startProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().navController.navigate(R.id.action_global_settingsFragment);
        ShadowLooper.idleMainLooper();
        // Each language choice recreates the activity, with Discover under the settings.
        controller.recreate();
        // After two recreations in a row, settings must still be the current destination.
        controller.recreate();
        assertEquals(R.id.settingsFragment, controller.get().navController.getCurrentDestination().getId());
    }
}
