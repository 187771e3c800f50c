/*
 * Reuses PlaylistVideosFragmentTest's helpers: open shows a playlist, tap taps one video and
 * returns the list fragment, and press answers the latest dialog. Without overlay permission the
 * app asks twice and then navigates to the in-app player; with the permission it starts
 * PlayerOneService and stays on the list.
 */
package me.obratix.obratix.ui.displayVideos;

import static me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragmentTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import me.obratix.obratix.R;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragmentTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Playing a video of a list, with the default settings: the floating player, else the in-app one. */
@RunWith(RobolectricTestRunner.class)
public class DisplayVideosFragmentTest {
    /**
     * An instance of the other test, used for its helpers and its activity; its close runs after
     * each test here.
     */
    final PlaylistVideosFragmentTest playlist = new PlaylistVideosFragmentTest();

    @After
    public void close() {
        playlist.close();
    }

    @Test
    public void withoutOverlayPermissionTheInAppPlayerIsTheFallback() {
        DisplayVideosFragment list = playlist.tap(playlist.open(), 2);
        assertEquals(R.id.playlistVideosFragment, playlist.activity.navController.getCurrentDestination().getId());
        press(DialogInterface.BUTTON_NEGATIVE); // Deny
        press(DialogInterface.BUTTON_POSITIVE); // Use In-App Player
        assertEquals(R.id.youtubePlayerFragment, playlist.activity.navController.getCurrentDestination().getId());
        // The tapped position, 2, is what the view model keeps as the current index.
        assertEquals(2, list.getViewModel().currentIndex.getValue());
    }

    @Test
    public void withOverlayPermissionTheFloatingPlayerStarts() {
        ShadowSettings.setCanDrawOverlays(true);
        playlist.tap(playlist.open(), 1);
        assertEquals(PlayerOneService.class.getName(), shadowOf(playlist.activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(R.id.playlistVideosFragment, playlist.activity.navController.getCurrentDestination().getId());
    }
}
