/*
 * Robolectric tests of the playlist screen. The screen is opened on the main activity through the
 * global navigation action, after playlist-data/p1 is seeded with ten videos. The open helpers
 * keep the activity controller so that close() can destroy it after each test, and current() idles
 * the main looper before reading the nav host's primary fragment. Each test starts with the
 * user-music node cleared and ends signed out. The tests cover the listed order, shuffling,
 * following, the sign-in prompt, refreshing recommendations and the play button's dialogs.
 */
package me.obratix.obratix.ui.playlistVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.listeners.PlaylistVideosCallback;
import androidx.fragment.app.Fragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;
import me.obratix.obratix.ui.main.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistVideosFragmentTest {
    /** Videos that the local YouTube server knows. */
    public static final String[] IDS = {"hL3aRb8Tq1k", "Vw9sNc2Ym4e", "Qp7dKz0Lx5u", "Nv4fTy6Wb2o", "Jm8gUx1Rc9a",
        "Cz5hIv3Sd7n", "Mo2jOw4Te6b", "Dc6kPa5Uf3m", "Sq1lAe7Vg8r", "Gm9zBi2Wh0t"};
    /**
     * Set by open() and read by the tests for navigation and menu clicks.
     */
    public MainActivity activity;
    /**
     * Null whenever no screen is open, so close() can run more than once.
     */
    private ActivityController<MainActivity> controller;

    /** Seeds playlist-data/p1 with ten videos and opens the playlist as the program does. */
    public PlaylistVideosFragment open() {
        return open(new Playlist("p1", "Road Trip", "Songs for the road"));
    }

    /**
     * The ten videos are always written under p1, whatever playlist is passed. The refresh test
     * passes a different playlist, whose listed videos come from the user's recommendations
     * instead.
     */
    PlaylistVideosFragment open(Playlist playlist) {
        Map<String, Object> videos = new LinkedHashMap<>();
        // Keys v0 to v9 keep their insertion order in the LinkedHashMap. Video i gets IDS[i] and
        // the title "Track i", so v9, the last child, carries IDS[9].
        for (int i = 0; i < 10; i++) videos.put("v" + i, new Video(IDS[i], "Artist", "", i, "", "Track " + i, ""));
        FirebaseDatabase.getInstance().getReference().child("playlist-data").child("p1").setValue(videos);
        Launch.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Bundle args = new Bundle();
        args.putParcelable("playlist_key", playlist);
        activity.navController.navigate(R.id.action_global_playlistVideosFragment, args);
        // current() idles first, so the navigation has finished before the primary fragment is
        // cast to the playlist screen.
        return (PlaylistVideosFragment) current();
    }

    public Fragment current() {
        // Idling runs pending fragment transactions, so the primary navigation fragment is the one
        // most recently navigated to.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Keeps the list order, so two results can be compared for order as well as membership.
     */
    static List<String> ids(List<Video> videos) {
        List<String> ids = new ArrayList<>();
        for (Video v : videos) ids.add(v.getId());
        return ids;
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        close();
    }

    /** Destroys the screen, so that its broadcast receivers don't hear later tests. */
    public void close() {
        if (controller != null) controller.destroy();
        // Clearing the field makes a later call a no-op, for example when @After runs after a test
        // that already closed the screen.
        controller = null;
    }

    /** The database stand-in outlives a test class: start with no user data of earlier tests. */
    @Before
    public void noUserData() {
        FirebaseDatabase.getInstance().getReference().child("user-music").setValue(null);
    }

    @Test
    public void aSeededPlaylistOpensWithItsVideos() {
        PlaylistVideosFragment screen = open();
        assertEquals("Road Trip", screen.getBinding().getPlaylistName().getText().toString());
        DisplayVideosFragment list = (DisplayVideosFragment) screen.getChildFragmentManager().findFragmentById(R.id.playlistVideosContainer);
        // The last child of playlist-data/<id> comes first.
        assertEquals(IDS[9], list.getVideos().get(0).getId());
        // One row for each of the ten seeded videos.
        assertEquals(10, list.getVideos().size());
    }

    @Test
    public void shuffleReordersTheVideosAndPlaysTheNewFirstOne() {
        PlaylistVideosFragment screen = open();
        // The PLAYER_OPTION preference is set to true before shuffling. With that value the test
        // expects playback to land on the in-app player destination.
        activity.getSharedPreferences("SETTINGS_PREF_KEY", 0).edit().putBoolean("PLAYER_OPTION", true).commit();
        List<String> before = ids(screen.getVideos());
        screen.getBinding().getPlayVideosShuffleFab().performClick();
        List<String> after = ids(screen.getVideos());
        assertNotEquals(before, after);
        // Comparing TreeSets ignores order, so together with the previous assertion this shows the
        // same ten ids in a new order.
        assertEquals(new java.util.TreeSet<>(before), new java.util.TreeSet<>(after));
        // The view model's tracks hold the shuffled order, so playback starts from the new first
        // video.
        assertEquals(after, ids((List<Video>) screen.getViewModel().tracks.getValue()));
        assertEquals(R.id.youtubePlayerFragment, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void aSignedInUserFollowsAndUnfollowsThePlaylist() {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        open();
        DatabaseReference followed = FirebaseDatabase.getInstance().getReference().child("user-music").child("u1").child("followed-playlists").child("p1");
        // The first bookmark click writes the playlist under user-music/u1/followed-playlists/p1
        // with its name. The second click removes that record, so the menu item toggles.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        ShadowLooper.idleMainLooper();
        assertEquals("Road Trip", followed.get().getResult().child("name").getValue());
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        ShadowLooper.idleMainLooper();
        assertFalse(followed.get().getResult().exists());
    }

    @Test
    public void signedOutFollowingAsksToSignInAndWritesNothing() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        ShadowLooper.idleMainLooper();
        assertEquals("When you Sign In", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The whole user-music node is checked, so a write for any user would fail the test. This
        // holds because noUserData emptied the node before the test ran.
        assertFalse(FirebaseDatabase.getInstance().getReference().child("user-music").get().getResult().exists());
    }

    @Test
    public void pullToRefreshReloadsTheRecommendations() {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        DatabaseReference recommended = FirebaseDatabase.getInstance().getReference().child("user-music").child("u1").child("recommendations");
        recommended.child("a").setValue(new Video(IDS[0], "Artist", "", 0, "", "Track 0", ""));
        PlaylistVideosFragment screen = open(new Playlist("rec", "For You", "", "", "", "recommendation"));
        // Only the one recommendation is listed, not the ten videos seeded under p1.
        assertEquals(List.of(IDS[0]), ids(screen.getVideos()));
        // This recommendation is added after the screen has loaded, so only a reload can show it.
        recommended.child("b").setValue(new Video(IDS[1], "Artist", "", 1, "", "Track 1", ""));
        SwipeRefreshLayout swipe = screen.getBinding().getSwipeRefreshLayout();
        // The spinner is put in the state a pull leaves it in, so the final check proves the
        // refresh handler turned it off.
        swipe.setRefreshing(true);
        new PlaylistVideosCallback<>(screen, 0).onRefresh(); // as the layout calls it on a pull
        ShadowLooper.idleMainLooper();
        // Keys a and b give IDS[0] then IDS[1], in key order.
        assertEquals(List.of(IDS[0], IDS[1]), ids(screen.getVideos()));
        assertFalse(swipe.isRefreshing());
    }

    /** Taps the row at the position in the playlist's video list. */
    public DisplayVideosFragment tap(PlaylistVideosFragment screen, int position) {
        DisplayVideosFragment list = (DisplayVideosFragment) screen.getChildFragmentManager().findFragmentById(R.id.playlistVideosContainer);
        RecyclerView rows = list.requireView().findViewById(R.id.videosRecyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be a row currently on screen.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * Always acts on the most recently shown dialog, then idles so the button's posted work runs.
     */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePlayButtonOffersTheInAppPlayerToo() {
        PlaylistVideosFragment screen = open();
        screen.getBinding().getPlaylistPlayBtn().performClick();
        ShadowLooper.idleMainLooper();
        // Each press acts on whichever dialog was shown last. The negative answer to the first
        // dialog leads to a second dialog, which offers the in-app player.
        press(DialogInterface.BUTTON_NEGATIVE); // Deny
        press(DialogInterface.BUTTON_POSITIVE); // Use In-App Player
        assertEquals(R.id.youtubePlayerFragment, activity.navController.getCurrentDestination().getId());
        // Without a shuffle, playback starts from the head of the listed order, IDS[9].
        assertEquals(IDS[9], ((Video) ((List<?>) screen.getViewModel().tracks.getValue()).get(0)).getId());
    }
}
