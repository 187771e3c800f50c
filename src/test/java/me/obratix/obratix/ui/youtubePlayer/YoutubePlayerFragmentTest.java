/*
 * Exercises the in-app YouTube player fragment reached from a seeded playlist screen, borrowing
 * PlaylistVideosFragmentTest to open the list and tap a row. The library's YouTubePlayer is a
 * dynamic proxy that records every call in calls and every loadVideo id in loaded. The tests hand
 * it to the fragment through YoutubePlayerEventListener.onReady, as the library would. They then
 * check the ids loaded after taps, a video's end, the next and previous buttons, the media
 * session's controls and related-video taps. They also check what was recorded as recently played
 * in shared preferences, the repository or the Firebase database.
 */
package me.obratix.obratix.ui.youtubePlayer;

import static me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragmentTest.IDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.media.session.MediaSessionCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.playback2.PlaybackManager;
import app.playback2.RelatedVideosFragment;
import app.playback2.YoutubePlayerEventListener;
import app.recentlyplayed.RecentlyPlayedRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragmentTest;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import servers.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerFragmentTest {
    /**
     * A fresh helper per test instance, so every test opens its own playlist screen; signOut
     * closes it.
     */
    final PlaylistVideosFragmentTest playlist = new PlaylistVideosFragmentTest();
    /** The ids the player was asked to load, as the library's player would get them. */
    final List<Object> loaded = new ArrayList<>();
    /** Every call the player got, with its arguments. */
    final List<String> calls = new ArrayList<>();
    /**
     * Returns false for boolean methods and null for all others; calls fills in call order, and
     * loaded fills only from loadVideo, with its first argument, the id.
     */
    final YouTubePlayer player = (YouTubePlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {YouTubePlayer.class},
            (proxy, method, args) -> {
                if (method.getName().equals("loadVideo")) loaded.add(args[0]);
                // A call without arguments is logged by name alone, as pause; one with arguments
                // appends them, as seekTo[30.0].
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return method.getReturnType() == boolean.class ? false : null;
            });

    @BeforeClass
    public static void youtube() throws Exception {
        System.setProperty("obratix.youtube.url", YouTubeServer.start());
    }

    @After
    public void signOut() {
        // FirebaseAuth is one instance for all tests, so a user signed in by one test would
        // otherwise still be there in the next.
        FirebaseAuth.getInstance().signOut();
        playlist.close();
    }

    /** Taps the row at the position of the seeded playlist, with the in-app player forced, and readies the player. */
    YoutubePlayerFragment play(int position) {
        // Forces the in-app player before the tap, so the row opens YoutubePlayerFragment; commit
        // writes the setting at once, before the tap reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PREF_KEY", 0).edit().putBoolean("FORCE_YT_PLAYER", true).commit();
        playlist.tap(playlist.open(), position);
        YoutubePlayerFragment fragment = (YoutubePlayerFragment) playlist.current();
        // Hands the proxy over as the library does once its view is ready; the fragment then loads
        // its current video into it.
        new YoutubePlayerEventListener(fragment, 0).onReady(player);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void aTappedVideoStartsTheInAppPlayerOnThatItem() {
        // With ten seeded videos shown last first, row r holds IDS[9 - r]: row 3 is IDS[6] and the
        // next, index 4, is IDS[5].
        YoutubePlayerFragment fragment = play(3);
        assertEquals(3, fragment.getCurrentVideoIndex());
        // The list shows the playlist's last video first.
        assertEquals(List.of(IDS[6]), loaded);
    }

    @Test
    public void whenAVideoEndsTheNextPlaysAndIsRecordedAsRecentlyPlayed() {
        // With a signed-in user, the played video also goes to the database under
        // user-music/u1/recently-played.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        YoutubePlayerFragment fragment = play(3);
        // A second listener on the same fragment reports the video's end, as the library would.
        new YoutubePlayerEventListener(fragment, 0).onStateChange(player, PlayerConstants.PlayerState.ENDED);
        ShadowLooper.idleMainLooper();
        // The end moves from index 3 to 4, so IDS[5] is loaded after IDS[6].
        assertEquals(List.of(IDS[6], IDS[5]), loaded);
        String cached = playlist.activity.getSharedPreferences("recently_played_cache", 0).getString("cached_videos", "");
        // The cache lists newest first, so IDS[5] must come before IDS[6]; the cached string is
        // the failure message.
        assertTrue(cached, cached.indexOf(IDS[5]) >= 0 && cached.indexOf(IDS[5]) < cached.indexOf(IDS[6]));
        assertEquals("Track 5", FirebaseDatabase.getInstance().getReference().child("user-music").child("u1")
                .child("recently-played").child(IDS[5]).get().getResult().child("track").getValue());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndAReplayIsRecordedOnce() {
        YoutubePlayerFragment fragment = play(3);
        fragment.getBinding().getBtnNext().performClick();
        // Idling a second of main-looper time lets delayed work posted by the button run before
        // the next click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        fragment.getBinding().getBtnPrevious().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Next loads IDS[5] and previous loads IDS[6] a second time.
        assertEquals(List.of(IDS[6], IDS[5], IDS[6]), loaded);
        List<String> recent = new ArrayList<>();
        for (Video video : new RecentlyPlayedRepository(fragment.requireContext()).loadVideos()) recent.add(video.getId());
        // Newest first, as above: the replayed IDS[6] moves to the front and is not listed twice.
        assertEquals(List.of(IDS[6], IDS[5]), recent);
    }

    /**
     * The callback of the player's media session, once it is up: what the system calls for the lock
     * screen's, a headset's or the notification's controls (Robolectric's sessions pass no transport
     * controls on, so it is read from the session).
     */
    static MediaSessionCompat.Callback session() throws Exception {
        // Waits up to 250 rounds of 20 ms, five seconds, for PlaybackManager to create its
        // session; if none appears, reading mImpl from null below throws.
        for (int i = 0; i < 250 && PlaybackManager.mediaSession == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // mImpl and MediaSessionImpl.getCallback are internals of the support library's
        // MediaSessionCompat, read by reflection; if they change, this helper throws.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Method callback = Class.forName(MediaSessionCompat.class.getName() + "$MediaSessionImpl").getMethod("getCallback");
        callback.setAccessible(true);
        return (MediaSessionCompat.Callback) callback.invoke(impl.get(PlaybackManager.mediaSession));
    }

    @Test
    public void theMediaSessionDrivesTheInAppPlayer() throws Exception {
        // The session's controls are also the notification's, and posting a notification needs
        // this permission on recent Android versions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        YoutubePlayerFragment fragment = play(3);
        MediaSessionCompat.Callback controls = session();
        // Drops the calls made while loading, so only those made by the controls are compared.
        calls.clear();
        controls.onPause();
        controls.onPlay();
        controls.onSeekTo(30000);
        controls.onStop();
        // onSeekTo takes milliseconds and the player gets seconds: 30000 ms arrives as 30.0. Stop
        // reaches the player as a pause.
        assertEquals(List.of("pause", "play", "seekTo[30.0]", "pause"), calls);
        controls.onSkipToNext();
        ShadowLooper.idleMainLooper();
        // Skip to next moves the index from 3 to 4.
        assertEquals(4, fragment.getCurrentVideoIndex());
        session().onSkipToPrevious();
        ShadowLooper.idleMainLooper();
        // The three loads are the first video, the skip to next and the skip back.
        assertEquals(List.of(IDS[6], IDS[5], IDS[6]), loaded);
    }

    /** Opens the Related videos tab and waits for its list (the current video's related videos). */
    RelatedVideosFragment related(YoutubePlayerFragment fragment) throws Exception {
        // Item 1 of the pager is the Related tab; false skips the scroll animation.
        fragment.getBinding().getYoutubePlayerViewPager().setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // FragmentStateAdapter tags each page's fragment with f and its item id, so f1 is the
        // fragment at item 1.
        RelatedVideosFragment related = (RelatedVideosFragment) fragment.getChildFragmentManager().findFragmentByTag("f1");
        // Polls up to five seconds for the related list, which is fetched from the local server.
        for (int i = 0; i < 250 && related.relatedVideos.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return related;
    }

    @Test
    public void aTappedRelatedVideoBecomesTheCurrentOneAndIsRecorded() throws Exception {
        YoutubePlayerFragment fragment = play(0);
        RelatedVideosFragment related = related(fragment);
        int row = 0;
        while (!((Video) related.relatedVideos.get(row)).getId().equals(IDS[3])) row++;
        RecyclerView list = (RecyclerView) related.binding.thirdView;
        list.measure(0, 0);
        // Measuring and laying the list out at 1080 by 1920 binds its rows, so
        // findViewHolderForAdapterPosition can return the holder for row.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Row 0 loaded IDS[9] first; the tap loads IDS[3].
        assertEquals(List.of(IDS[9], IDS[3]), loaded);
        // The tapped video also becomes the current item of the fragment's own list.
        assertEquals(IDS[3], fragment.getVideoList().get(fragment.getCurrentVideoIndex()).getId());
        List<String> recent = new ArrayList<>();
        for (Video video : new RecentlyPlayedRepository(fragment.requireContext()).loadVideos()) recent.add(video.getId());
        // Newest first: the tapped IDS[3], then IDS[9].
        assertEquals(List.of(IDS[3], IDS[9]), recent);
    }

    @Test
    public void relatedVideosComeFromTheLocalYouTubeServer() throws Exception {
        YoutubePlayerFragment fragment = play(0); // IDS[9], in a playlist with IDS[3]
        RelatedVideosFragment related = related(fragment);
        List<String> ids = new ArrayList<>();
        for (Object video : related.relatedVideos) ids.add(((Video) video).getId());
        // The related list must hold IDS[3] and leave out the current video itself.
        assertTrue(ids.toString(), ids.contains(IDS[3]) && !ids.contains(IDS[9]));
    }
}
