/*
 * Robolectric tests that open the search screen from the main screen's search icon, submit queries
 * and check the rows, the recent-search history, the favorite hearts and the player service a tap
 * starts. The video data comes from a local server whose address is published under the
 * obratix.youtube.url property before any test runs. open() builds the activity and returns the
 * search fragment, and rows() waits for a search to finish before reading row texts. Firebase auth
 * and database are reached through getInstance, so the signed-in user is shared between tests
 * until signOut resets it after each one.
 */
package me.obratix.obratix.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.widget.ImageButton;

import app.ui.SharedLists;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.obratix.obratix.R;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowLooper;

import servers.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @BeforeClass
    public static void startYouTube() throws Exception {
        // The address must be set before any activity is built, so it is set once for the whole
        // class.
        System.setProperty("obratix.youtube.url", YouTubeServer.start());
    }

    /** The main screen with the search screen opened from its search icon. */
    private static SearchFragment open() {
        Launch.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView icon = find(activity.getWindow().getDecorView(), SearchView.class);
        // The search icon is a collapsed SearchView. Clicking its button and idling the main
        // looper lets the navigation to the search screen finish before the fragment is looked up.
        icon.findViewById(androidx.appcompat.R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        // The nav host's primary navigation fragment is its current destination. The cast holds
        // only if the click above really reached the search screen.
        return (SearchFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Depth-first, pre-order walk that returns the first view of the type. It returns null if none
     * is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the given list's rows, once the search is done; none while the list is hidden. */
    private static List<String> rows(RecyclerView list, int textId) throws InterruptedException {
        View progress = ((View) list.getParent()).findViewById(R.id.search_progress_bar);
        // Polls up to 200 times at 20 ms, about four seconds in all, while the progress bar shows
        // or the list is visible but still empty. Idling the looper on each pass runs the results
        // posted to the main thread. On timeout it reads whatever is shown.
        for (int i = 0; i < 200 && (progress.getVisibility() == View.VISIBLE
                || list.getVisibility() == View.VISIBLE && list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A hidden list counts as no results, which is how a query with no matches yields an empty
        // list.
        if (list.getVisibility() != View.VISIBLE) return List.of();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that are laid out are read, so rows scrolled out of view would be
            // missed.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @After
    public void signOut() {
        // Without this, a user signed in by one test would still be signed in for the next.
        FirebaseAuth.getInstance().signOut();
    }

    private static List<String> results(SearchFragment search) throws InterruptedException {
        return rows(search.getBinding().getSearchResultRecyclerView(), R.id.search_track_title);
    }

    @Test
    public void twoQueriesListTheirOwnVideosAndOneWithoutMatchesListsNone() throws Exception {
        SearchFragment search = open();
        // Passing true submits the query as if the user pressed search.
        search.searchView.setQuery("harbor lights", true);
        assertEquals(List.of("Harbor Lights - Paper Moons (Official Video)", "Harbor Lights - Low Tide (Live Session)"), results(search));
        search.searchView.setQuery("nora", true);
        assertEquals(List.of("Nora Vale - Neon Heart (Official Video)", "Nora Vale - Satellites (Lyric Video)"), results(search));
        search.searchView.setQuery("no such song", true);
        assertEquals(List.of(), results(search));
    }

    @Test
    public void resultsThatArriveAfterMovingOnAreKeptWithoutACrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, such as a late callback that touches the view after
        // the fragment has been left.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        SearchFragment search = open();
        search.performSearch("harbor lights");
        // Leaves the search screen before the results can arrive.
        NavHostFragment.findNavController(search).navigate(R.id.action_global_settingsFragment);
        for (int i = 0; i < 200 && search.videos.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        // The handler is restored before asserting, so a failure cannot leave it installed.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Comparing a single list reports both the video count and the crashes in one failure
        // message.
        assertEquals(List.of(2, List.of()), List.of(search.videos.size(), crashes));
    }

    @Test
    public void aBlankQueryOffersTheRecentSearchesAndATapSearchesAgain() throws Exception {
        SearchFragment search = open();
        search.searchView.setQuery("harbor lights", true);
        results(search);
        // The padded query is expected back as "nora", so the history stores trimmed text.
        search.searchView.setQuery(" nora ", true);
        results(search);
        search.searchView.setQuery("", true);
        RecyclerView suggestions = search.getBinding().getSearchSuggestionsRecyclerView();
        // Newest search first.
        assertEquals(List.of("nora", "harbor lights"), rows(suggestions, android.R.id.text1));
        assertEquals(View.GONE, search.getBinding().getSearchResultRecyclerView().getVisibility());
        // Row 1 is "harbor lights", so tapping it should repeat that search.
        suggestions.getChildAt(1).performClick();
        assertEquals(List.of("Harbor Lights - Paper Moons (Official Video)", "Harbor Lights - Low Tide (Live Session)"), results(search));
    }

    @Test
    public void theHistoryKeepsTheTenNewestSearchesOnceEach() throws Exception {
        SearchFragment search = open();
        // Eleven distinct searches push out "song 1", leaving song 11 down to song 2. Repeating
        // "song 5" then moves it to the front rather than adding a copy, which still leaves ten
        // entries.
        for (int i = 1; i <= 11; i++) search.performSearch("song " + i);
        search.performSearch("song 5");
        String history = search.requireContext().getSharedPreferences("auto_recent_searches", 0).getString("recent_searches", "");
        assertEquals("song 5|||song 11|||song 10|||song 9|||song 8|||song 7|||song 6|||song 4|||song 3|||song 2", history);
    }

    @Test
    public void heartsShowTheSignedInUsersFavoritesAndATapSavesOne() throws Exception {
        DatabaseReference favorites = FirebaseDatabase.getInstance().getReference().child("user-music").child("u1").child("user-favorites");
        // The first result's id is stored as a favorite before sign-in, so the heart state must
        // come from the database.
        favorites.child("hL3aRb8Tq1k").setValue(Collections.singletonMap("id", "hL3aRb8Tq1k"));
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        SearchFragment search = open();
        search.searchView.setQuery("harbor lights", true);
        results(search);
        RecyclerView list = search.getBinding().getSearchResultRecyclerView();
        // Row 0 matches the stored favorite and shows a filled heart, while row 1 shows an
        // outline.
        assertEquals(R.drawable.ic_favorite_orange_24dp, heart(list, 0));
        assertEquals(R.drawable.ic_favorite_border_24dp, heart(list, 1));
        list.getChildAt(1).findViewById(R.id.search_track_favorite).performClick();
        ShadowLooper.idleMainLooper();
        // The tap writes the video's title under its id as "track" in the signed-in user's
        // favorites.
        assertEquals("Harbor Lights - Low Tide (Live Session)", favorites.child("Vw9sNc2Ym4e").get().getResult().child("track").getValue());
        assertEquals(R.drawable.ic_favorite_orange_24dp, heart(list, 1));
    }

    @Test
    public void aSignInAfterTheResultsShowLetsAHeartTapSaveTheFavorite() throws Exception {
        SearchFragment search = open();
        search.searchView.setQuery("harbor lights", true);
        results(search);
        // The user signs in only after the rows are bound, so the tap must use the user current at
        // tap time, u2.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u2", "Bo", "bo@example.com"));
        search.getBinding().getSearchResultRecyclerView().getChildAt(1).findViewById(R.id.search_track_favorite).performClick();
        ShadowLooper.idleMainLooper();
        DatabaseReference saved = FirebaseDatabase.getInstance().getReference().child("user-music").child("u2").child("user-favorites");
        assertEquals("Harbor Lights - Low Tide (Live Session)", saved.child("Vw9sNc2Ym4e").get().getResult().child("track").getValue());
    }

    private static int heart(RecyclerView list, int row) {
        ImageButton button = list.getChildAt(row).findViewById(R.id.search_track_favorite);
        // Returns the resource id the button's drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAResultPlaysTheResultsFromIt() throws Exception {
        // Reports that drawing overlays is allowed before the tap.
        ShadowSettings.setCanDrawOverlays(true);
        SearchFragment search = open();
        search.searchView.setQuery("harbor lights", true);
        results(search);
        search.getBinding().getSearchResultRecyclerView().getChildAt(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerOneService.class.getName(), started.getComponent().getClassName());
        // The tapped row's index is passed as the start position.
        assertEquals(1, started.getIntExtra("play_position", -1));
        // The playlist name is the query with only its first letter capitalized: "harbor lights"
        // becomes "Harbor lights".
        assertEquals("Harbor lights", started.getStringExtra("playlist_name"));
        // The shared list handed to the player holds the fragment's videos.
        assertEquals(search.videos, SharedLists.items);
    }
}
