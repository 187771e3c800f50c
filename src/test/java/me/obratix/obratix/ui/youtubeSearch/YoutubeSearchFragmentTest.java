/*
 * Checks the YouTube search screen as the main activity's navigation graph hosts it, against a
 * local backend server. Each search builds a new MainActivity with a search intent, navigates to
 * the search fragment and waits for its progress bar to go; then the rows' track texts are read.
 * The first test also queries the recent-queries provider, to check that a submitted query is
 * offered back as a suggestion.
 */
package me.obratix.obratix.ui.youtubeSearch;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.obratix.obratix.R;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchFragmentTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        System.setProperty("obratix.backend.url", BackendServer.start());
    }

    /** The main screen, started by a search for the query, showing the YouTube search screen. */
    private static View search(String query) throws InterruptedException {
        Launch.startProviders();
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.navController.navigate(R.id.youtubeSearchFragment);
        ShadowLooper.idleMainLooper();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        // The nav host's primary navigation fragment is the destination just navigated to, the
        // search screen.
        View screen = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // Waits while the progress bar shows, up to about four seconds; if it never hides, the
        // rows read are whatever has arrived.
        for (int i = 0; i < 200 && screen.findViewById(R.id.pb_search_youtube).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static List<String> tracks(View screen) {
        RecyclerView list = screen.findViewById(R.id.videosRecyclerView);
        List<String> tracks = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            tracks.add(((TextView) list.getChildAt(i).findViewById(R.id.video_track)).getText().toString());
        }
        return tracks;
    }

    @Test
    public void twoQueriesListTheBackendsMatchingVideosAndAreOfferedAgain() throws Exception {
        assertEquals(List.of("Northern Lights", "Harbour Lights", "City of Lights"), tracks(search("lights")));
        assertEquals(List.of("Harbour Lights", "Salt and Stone"), tracks(search("low tides")));
        View none = search("no such song");
        // A query with no match lists no rows and shows the not-found text.
        assertEquals(List.of(), tracks(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.yt_search_not_found_tv).getVisibility());
        Uri suggestions = Uri.parse("content://me.obratix.obratix.helpers.RecentQueriesProviders/search_suggest_query");
        // The typed prefix is the only selection argument, so low must match the saved query low
        // tides.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(suggestions, null, null, new String[] {"low"}, null)) {
            // The result of moveToFirst goes unchecked: with no rows, getString throws and the
            // test fails.
            cursor.moveToFirst();
            assertEquals("low tides", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
    }

    @Test
    public void aBlankQueryShowsTheNotFoundMessage() throws Exception {
        // A single space counts as blank: not found, and no rows.
        View screen = search(" ");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yt_search_not_found_tv).getVisibility());
        assertEquals(List.of(), tracks(screen));
    }
}
