/*
 * Starts PlayerOneService the way the screens do, through PlayerOneUtils.startFloatingPlayer with
 * a two-video list. The tests drive it through the overlay's buttons, media-button broadcasts,
 * notification actions and the page's callbacks. The player is a WebView, so each command is
 * checked as the last javascript: URL it loaded, and page events are fed in by calling its
 * callback methods. playList must run first in each test that uses service or overlay, because it
 * sets both.
 */
package me.obratix.obratix.ui.floatingPlayer.playerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;

import app.floating.player.PlayerOneUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.floatingPlayer.NotificationActionService;
import me.obratix.obratix.ui.floatingPlayer.PlayerOneServiceMediaButtonReceiver;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerOneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerOneService service;
    /**
     * The root view of the floating window, whose buttons click finds by id.
     */
    private View overlay;

    /** Plays a list of two videos as the screens do, and starts the service it asks for. */
    private void playList() {
        ShadowSettings.setCanDrawOverlays(true);
        Video a = new Video("idA", "Ann", "", 0, "", "First", "");
        Video b = new Video("idB", "Bob", "", 1, "", "Second", "");
        PlayerOneUtils.startFloatingPlayer(0, app, "Mix", Arrays.asList(a, b));
        // startFloatingPlayer only asks for the service; the intent it sent is taken and handed to
        // Robolectric, which creates and starts the service with it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerOneService.class.getName(), started.getComponent().getClassName());
        // onStartCommand runs with flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(PlayerOneService.class, started).create().startCommand(0, 1).get();
        overlay = service.floatingViewManager.binding.getRoot();
        ShadowLooper.idleMainLooper();
        // The page's ready call; only the task it posts runs, before the time poll that follows.
        service.mPlayer.playerReady();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private String lastJs() {
        return shadowOf(service.mPlayer).getLastLoadedUrl();
    }

    private void click(int id) {
        overlay.findViewById(id).performClick();
    }

    @Test
    public void playingAListShowsTheOverlayAndLoadsTheFirstVideo() throws InterruptedException {
        playList();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(service.floatingViewManager.windowManager)).getViews().contains(overlay));
        // The list's first entry is loaded first; only its id and the 0 after it are checked.
        assertTrue(lastJs(), lastJs().startsWith("javascript:player.loadVideoById(\"idA\",0,"));
        // Once the artwork load ends, the session still names the track as title and the artist as artist.
        for (int i = 0; i < 100 && service.getCachedBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the artwork load ended", service.getCachedBitmap() != null);
        // Robolectric's controller does not hear a session's metadata, so it is read where the session keeps it.
        MediaMetadataCompat shown = ReflectionHelpers.getField(ReflectionHelpers.getField(service.getMediaSession(), "mImpl"), "mMetadata");
        assertEquals(Arrays.asList("First", "Ann"), Arrays.asList(shown.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                shown.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)));
    }

    @Test
    public void controlsMoveThroughTheListAndReachThePage() {
        playList();
        // Next goes from idA to idB and previous comes back; a second previous on idA leaves the
        // last URL naming idA.
        click(R.id.player_action_next);
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idB\""));
        click(R.id.player_action_previous);
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idA\""));
        click(R.id.player_action_previous);
        assertTrue("previous does nothing on the first video", lastJs().contains("loadVideoById(\"idA\""));
        // Pause, play and the two mute clicks each load one fixed script; mute toggles, so its
        // second click unmutes.
        click(R.id.player_action_pause);
        assertEquals("javascript:player.pauseVideo();", lastJs());
        click(R.id.player_action_play);
        assertEquals("javascript:player.playVideo();", lastJs());
        click(R.id.player_action_mute);
        assertEquals("javascript:player.mute();", lastJs());
        click(R.id.player_action_mute);
        assertEquals("javascript:player.unMute();", lastJs());
    }

    @Test
    public void mediaButtonsMoveThroughTheList() {
        playList();
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idB\""));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idA\""));
    }

    /**
     * Sends only the ACTION_UP key event, then runs the main looper so the receiver's work reaches
     * the page.
     */
    private void press(int key) {
        // As the media session's button intent delivers it, to the manifest's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, PlayerOneServiceMediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePagesStateDrivesPlayPauseAndTheEndMovesOn() {
        playList();
        // The page's last reported state decides what play/pause does: after 1 it pauses, after 2
        // it plays, and a 0 loads the next video.
        report(1);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("javascript:player.pauseVideo();", lastJs());
        report(2);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("javascript:player.playVideo();", lastJs());
        report(0);
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idB\""));
        report(0);
        // From idB, the last video, a 0 loads idA again.
        assertTrue("the end of the list wraps", lastJs().contains("loadVideoById(\"idA\""));
    }

    /**
     * Calls the page's state callback directly, then runs the main looper so the service acts on
     * it.
     */
    private void report(int state) {
        service.mPlayer.playerStateChange(state);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutOverlayPermissionOrNetworkNothingStarts() {
        ShadowSettings.setCanDrawOverlays(false);
        PlayerOneUtils.startFloatingPlayer(0, app, "Mix", Arrays.asList(new Video()));
        assertEquals("Overlay permission is required for floating player", ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities with nothing set carry no internet capability, so the active network counts
        // as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        PlayerOneUtils.startFloatingPlayer(0, app, "Mix", Arrays.asList(new Video()));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends an intent to start the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationActionsMoveAndClose() {
        playList();
        notify("action_next");
        assertTrue(lastJs(), lastJs().contains("loadVideoById(\"idB\""));
        notify("action_close");
        // action_close ends the player service through stopSelf, which its shadow records.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void notify(String action) {
        // Each action runs as a fresh start of NotificationActionService with that action string,
        // and its effect shows on the running PlayerOneService.
        Robolectric.buildService(NotificationActionService.class, new Intent(action)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void closeStopsTheService() {
        playList();
        click(R.id.player_action_stop_service);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theQueueButtonOpensNowPlayingInTheApp() {
        playList();
        // The queue button starts MainActivity; that intent is taken to build the activity, once
        // the providers it needs exist.
        click(R.id.player_action_playlist);
        Launch.startProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.currentPlaylistFragment, main.navController.getCurrentDestination().getId());
        assertEquals("Now Playing", ((TextView) main.findViewById(R.id.yearend_toolbar_title)).getText().toString());
        // The title follows the page that settles, not the pager's scroll state.
        ((ViewPager2) main.findViewById(R.id.currentPlaylistViewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Related", ((TextView) main.findViewById(R.id.yearend_toolbar_title)).getText().toString());
        assertNull("the queue came through, so no restart", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullscreenOpensTheAppsFullscreenScreenAndExitLeavesIt() {
        // MainActivity is built before playing, so the fullscreen button has a running activity to
        // navigate.
        Launch.startProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        playList();
        click(R.id.player_action_fullscreen);
        // The main looper is run 500 ms ahead, so work posted with a delay up to that point also
        // runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(R.id.fullScreenFragment, main.navController.getCurrentDestination().getId());
        assertEquals(2, service.floatingViewManager.mode);
        click(R.id.player_action_fullscreen_exit);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_discover, main.navController.getCurrentDestination().getId());
        assertEquals(1, service.floatingViewManager.mode);
    }

    @Test
    public void aChosenQualityReloadsTheVideoWhereItIs() {
        playList();
        click(R.id.player_action_setting);
        // The settings button shows a popup menu; its items are searched in the popup's ListView
        // by id, and the 720p item is clicked.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.quality_720p) {
                items.performItemClick(null, i, 0);
            }
        }
        // A quality change first asks the page for its position rather than reloading at once.
        assertEquals("javascript:getCurrentTime()", lastJs());
        service.mPlayer.notifyCurrentTime(12.5);
        ShadowLooper.idleMainLooper();
        // The reported 12.5 seconds become 12 in the reload, which keeps idA and asks for hd720,
        // and the page's durationNotified flag is cleared.
        assertEquals("javascript:player.loadVideoById(\"idA\",12,\"hd720\"); durationNotified = false;", lastJs());
    }
}
