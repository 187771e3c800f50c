/*
 * Robolectric tests of the settings screen, reached by building the main activity and navigating
 * with the global settings action. The controller is kept in a field because the language test
 * reads the activity again after it is recreated, and click() returns the latest dialog after a
 * tap. The tests cover the language choice, the player and quality choices and their effect on
 * playback, the account card, clearing search history, and the FAQ and privacy pages. After each
 * test the cached language is cleared and the user is signed out.
 */
package me.obratix.obratix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.ListView;

import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.AppUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import me.obratix.obratix.R;
import me.obratix.obratix.helpers.RecentQueriesProviders;
import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment;
import me.obratix.obratix.ui.main.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The provider authority. It is used both to register the provider and to build the content
     * Uri.
     */
    private static final String SUGGESTIONS = "me.obratix.obratix.helpers.RecentQueriesProviders";
    private ActivityController<MainActivity> controller;

    /**
     * Starts the providers, builds the activity, then idles so the settings views exist before
     * tests look them up.
     */
    private MainActivity openSettings() {
        Launch.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().navController.navigate(R.id.action_global_settingsFragment);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Casts the latest dialog, so it throws if the tap shows a different kind of dialog. If the
     * tap shows none, it returns a dialog left over from an earlier tap.
     */
    private static AlertDialog click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void forgetLanguage() {
        // The cached language is static and outlives a test, so it is reset to keep a language
        // chosen here out of later tests.
        AppUtils.cachedLanguage = null;
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void choosingALanguageRecreatesTheScreenInThatLanguage() {
        ListView languages = click(openSettings(), R.id.setting_language_button).getListView();
        // Clicks the item at position 1, using a row view built from the adapter. The assertions
        // show this item is Spanish, stored as the code es.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        ShadowLooper.idleMainLooper();
        // The screen is recreated, so the activity is read again through the controller instead of
        // reusing the earlier reference.
        MainActivity recreated = controller.get();
        assertEquals("Ajustes", recreated.getSupportActionBar().getTitle());
        assertEquals("Idioma: Español", ((Button) recreated.findViewById(R.id.setting_language_button)).getText().toString());
        assertEquals("es", recreated.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE).getString("LANGUAGE_CODE_KEY", null));
    }

    /** Opens the settings again over the Discover tab, and clicks the player choice given. */
    private MainActivity reopenSettings(int player) {
        // The choice is clicked while settings is open, then the stack is popped, so the next play
        // starts from Discover.
        MainActivity activity = controller.get();
        activity.navController.navigate(R.id.action_global_settingsFragment);
        ShadowLooper.idleMainLooper();
        activity.findViewById(player).performClick();
        activity.navController.popBackStack();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void play(MainActivity activity) {
        Fragment discover = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        Video video = new Video("Nv4fTy6Wb2o", "Nora Vale", "", 0, "", "Neon Heart", "");
        ((DiscoverFragment) discover).playVideo(activity, new Playlist(), Arrays.asList(video), 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePlayerAndQualityChoicesAreKeptAndReadByThePlayers() {
        MainActivity activity = openSettings();
        ((Spinner) activity.findViewById(R.id.setting_video_quality_spinner)).setSelection(4);
        activity.navController.popBackStack();
        reopenSettings(R.id.setting_player_youtube);
        // Settings is opened yet again, so the radio button and spinner are filled from the stored
        // choices rather than kept from earlier views.
        activity.navController.navigate(R.id.action_global_settingsFragment);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) activity.findViewById(R.id.setting_player_youtube)).isChecked());
        assertEquals("HD 720", ((Spinner) activity.findViewById(R.id.setting_video_quality_spinner)).getSelectedItem());
        activity.navController.popBackStack();
        ShadowLooper.idleMainLooper();
        play(activity);
        // With the YouTube player chosen, playVideo goes to the in-app player destination.
        assertEquals(R.id.youtubePlayerFragment, activity.navController.getCurrentDestination().getId());

        activity.navController.popBackStack();
        reopenSettings(R.id.setting_player_default);
        ShadowSettings.setCanDrawOverlays(true);
        play(activity);
        // Robolectric records a started service without running it. The service is therefore built
        // from the recorded intent and its start command is run here before loading a video.
        PlayerOneService floating = Robolectric.buildService(PlayerOneService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        floating.playCurrentVideo();
        // The call carries the video id, a start of 0 and hd720, so the floating player reads the
        // quality saved earlier.
        assertEquals("javascript:player.loadVideoById(\"Nv4fTy6Wb2o\",0,\"hd720\"); durationNotified = false;",
                shadowOf(floating.mPlayer).getLastLoadedUrl());
    }

    @Test
    public void theAccountCardShowsTheSignedInUserUntilSignOut() {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("s1", "Ann Lee", "ann@example.com"));
        MainActivity activity = openSettings();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.user_display_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in).getVisibility());
        // Confirming the sign-out dialog clears the current user and swaps the account card for
        // the sign-in entry.
        click(activity, R.id.sign_out).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.GONE, activity.findViewById(R.id.user_info_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in).getVisibility());
    }

    @Test
    public void clearingSearchHistoryEmptiesTheSuggestions() throws Exception {
        // Registering the provider lets SearchRecentSuggestions and the count query reach it.
        Robolectric.setupContentProvider(RecentQueriesProviders.class, SUGGESTIONS);
        MainActivity activity = openSettings();
        Uri uri = Uri.parse("content://" + SUGGESTIONS + "/suggestions");
        new SearchRecentSuggestions(activity, SUGGESTIONS, 1).saveRecentQuery("nora vale", null);
        // The recent query is saved asynchronously, so this polls up to 100 times, 20 ms apart,
        // until the row is visible.
        for (int i = 0; i < 100 && count(activity, uri) == 0; i++) {
            Thread.sleep(20);
        }
        SharedPreferences auto = activity.getSharedPreferences("auto_recent_searches", Context.MODE_PRIVATE);
        // History is also kept in preferences, so clearing must empty both the provider and this
        // key.
        auto.edit().putString("recent_searches", "nora vale").commit();
        click(activity, R.id.tv_clear_history).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(activity, uri));
        // The key must be removed, not just emptied.
        assertFalse(auto.contains("recent_searches"));
    }

    private static int count(Context context, Uri uri) {
        // try-with-resources closes the cursor after it is counted.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theFaqAndPrivacyPagesLoad() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.faqs).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.faqsFragment, activity.navController.getCurrentDestination().getId());
        WebView faqs = activity.findViewById(R.id.faqs_fragment_webview);
        // The FAQ check compares the full loaded address, while the privacy check below matches
        // only the page name at the end of its address.
        assertEquals("https://help-pages.example/faqs.html", shadowOf(faqs).getLastLoadedUrl());
        activity.navController.popBackStack();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.privacy_policy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Privacy Policy", activity.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.privacy_policy_fragment_webview)).getLastLoadedUrl().endsWith("/privacy-policy.html"));
    }
}
