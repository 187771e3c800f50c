/*
 * Runs the Spotify artist search inside the main screen's search fragment against a local fake
 * Spotify server. Each search builds a new main activity from an ACTION_SEARCH intent, navigates
 * it to the search fragment and waits until the spinner stops; the tests then read the artist
 * rows. They cover listing, an empty result, a blank query, and picking an artist, which navigates
 * within the same activity.
 */
package me.obratix.obratix.ui.spotifySearch;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Artist;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import servers.SpotifyServer;

@RunWith(RobolectricTestRunner.class)
public class SpotifySearchFragmentTest {
    @BeforeClass
    public static void startSpotify() throws Exception {
        // Set once for the class, so every activity in these tests talks to the same local server.
        String url = SpotifyServer.start() + "/";
        System.setProperty("obratix.spotify.accounts.url", url);
        System.setProperty("obratix.spotify.api.url", url);
    }

    /** The Spotify server's client in the database's API keys, which the main screen fetches. */
    private static void storeKeys() {
        // Written before search builds the activity, so the keys are already in the database when
        // they are fetched.
        FirebaseDatabase.getInstance().getReference().child("app-config").child("api-keys").setValue(
                Map.of("spotify_client_id", "obratix-local-client", "spotify_client_secret", "obratix-local-secret"));
    }

    /** The main screen, started by a search for the query, showing the Spotify search screen. */
    private static MainActivity search(String query) throws InterruptedException {
        // The providers start before the activity is built, and the query travels in the launch
        // intent.
        Launch.startProviders();
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling after navigating lets the fragment start its search before the polling begins.
        activity.navController.navigate(R.id.spotifySearchFragment);
        ShadowLooper.idleMainLooper();
        // Waits while the spinner shows, up to 200 times at 20 ms. If the spinner never stops, as
        // in the blank-query test, search returns after about 4 seconds with the spinner still
        // visible.
        for (int i = 0; i < 200 && activity.findViewById(R.id.pb_spotify_artist_search).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.rvSpotifyArtists);
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Counts only laid-out rows, looking the list up again on each pass.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            names.add(((TextView) list(activity).getChildAt(i).findViewById(R.id.artistName)).getText().toString());
        }
        return names;
    }

    @Test
    public void twoQueriesListTheirArtistsTheSecondWithTheKeptToken() throws Exception {
        storeKeys();
        // Each call builds a separate activity in the same test, and the results differ only by
        // query.
        assertEquals(List.of("Nora Vale", "Glass Meridian"), names(search("synthpop")));
        assertEquals(List.of("The Copper Hours", "Lowland Choir"), names(search("indie folk")));
        MainActivity none = search("no such artist");
        assertEquals(List.of(), names(none));
        // No match empties the list and shows the not-found text.
        assertEquals(View.VISIBLE, none.findViewById(R.id.spotify_artist_search_not_found_tv).getVisibility());
    }

    @Test
    public void aBlankQueryIsRefusedByTheApiAndListsNothing() throws Exception {
        storeKeys();
        MainActivity activity = search(" ");
        assertEquals(List.of(), names(activity));
        // The search answers 400, and the screen keeps waiting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_spotify_artist_search).getVisibility());
    }

    @Test
    public void pickingAnArtistOpensTheArtistScreen() throws Exception {
        storeKeys();
        MainActivity activity = search("jazz");
        list(activity).getChildAt(0).performClick();
        // The click moves the nav controller to the artist videos fragment instead of starting an
        // activity; idling lets that navigation complete.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.artistVideosFragment, activity.navController.getCurrentDestination().getId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        // The nav host's primary navigation fragment is the current destination's fragment, and
        // its arguments hold the picked artist under artist_key.
        Artist artist = host.getChildFragmentManager().getPrimaryNavigationFragment().requireArguments().getParcelable("artist_key");
        assertEquals("Kaito Rivers", artist.getArtist());
    }
}
