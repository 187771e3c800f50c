/*
 * Runs the YouTube search activity under Robolectric against a local backend server. It checks the
 * tracks listed for a search intent, a later new intent and a query typed into the search field,
 * and the message shown for a blank query. Two platform pieces are filled in first: a
 * SearchManager shadow that reads the activity's searchable meta-data, and a network with the
 * internet capability, set before each test. Results arrive asynchronously, so tracks polls the
 * main looper until the first row shows the expected track.
 */
package me.obratix.obratix.ui.youtubeSearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.obratix.obratix.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import servers.BackendServer;

/**
 * The Config annotation registers the shadow below for every test in the class, in place of
 * Robolectric's SearchManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = YoutubeSearchActivityTest.SearchService.class)
public class YoutubeSearchActivityTest {
    /**
     * The system's search service, which reads an activity's android.app.searchable meta-data as
     * SearchableInfo does; Robolectric's own SearchManager shadow always answers null.
     */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) throws PackageManager.NameNotFoundException {
            Context context = RuntimeEnvironment.getApplication();
            // Without GET_META_DATA the activity info carries no meta-data bundle for
            // getActivityMetaData to read; an undeclared activity throws NameNotFoundException.
            return SearchableInfo.getActivityMetaData(context, context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA), 0);
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Set before any activity is built, so the screen's search requests reach this address.
        System.setProperty("obratix.backend.url", BackendServer.start());
    }

    /** A device online: Robolectric's default network lacks the internet capability that the screen checks. */
    @Before
    public void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are tied to the active network, the one the screen's internet check
        // looks at.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static Intent search(String query) {
        // The shape of a platform search: ACTION_SEARCH with the query under SearchManager.QUERY.
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /** The tracks listed once the results for the query have replaced the earlier ones. */
    private static List<String> tracks(YoutubeSearchActivity activity, String first) throws InterruptedException {
        List<String> tracks = new ArrayList<>();
        // Stops only once the first row is the expected track, so rows of an earlier query still
        // shown after a new intent are not taken as the answer. It gives up after 200 rounds of 20
        // ms, about four seconds, and returns what it last saw.
        for (int i = 0; i < 200 && (tracks.isEmpty() || !tracks.get(0).equals(first)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.findViewById(R.id.videosRecyclerView);
            // Cleared each round so every read starts from the rows shown now.
            tracks.clear();
            for (int row = 0; list != null && row < list.getChildCount(); row++) {
                tracks.add(((TextView) list.getChildAt(row).findViewById(R.id.video_track)).getText().toString());
            }
        }
        return tracks;
    }

    @Test
    public void aSearchAndANewSearchListTheBackendsMatchingVideos() throws Exception {
        ActivityController<YoutubeSearchActivity> controller = Robolectric.buildActivity(YoutubeSearchActivity.class, search("lights")).setup();
        // The backend's matches for lights, in the order it gives them.
        assertEquals(List.of("Northern Lights", "Harbour Lights", "City of Lights"), tracks(controller.get(), "Northern Lights"));
        // Delivers a second search to the same activity instance rather than building another.
        controller.newIntent(search("low tides"));
        assertEquals(List.of("Harbour Lights", "Salt and Stone"), tracks(controller.get(), "Harbour Lights"));
    }

    @Test
    public void aBlankQueryShowsTheMessageWithoutSearching() {
        YoutubeSearchActivity activity = Robolectric.buildActivity(YoutubeSearchActivity.class, search("")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarShower).getVisibility());
        // A blank query shows the same text as the no-internet error.
        assertEquals(activity.getString(R.string.no_internet_error), ((TextView) activity.findViewById(R.id.errorTextView)).getText().toString());
    }

    @Test
    public void aQueryTypedIntoTheSearchFieldListsTheBackendsVideos() throws Exception {
        ActivityController<YoutubeSearchActivity> controller = Robolectric.buildActivity(YoutubeSearchActivity.class).setup();
        // Runs posted work such as creating the options menu, which holds the search field, before
        // the field is looked up.
        ShadowLooper.idleMainLooper();
        // search_src_text is the id of the text field inside AppCompat's SearchView.
        TextView field = controller.get().findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText("lights");
        // Submits the query as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The submit starts the screen itself with ACTION_SEARCH; being singleTop, it gets it as a new intent.
        Intent submitted = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
        assertEquals(YoutubeSearchActivity.class.getName(), submitted.getComponent().getClassName());
        // Robolectric records the started intent without delivering it, so it is handed back by
        // hand.
        controller.newIntent(submitted);
        assertEquals(List.of("Northern Lights", "Harbour Lights", "City of Lights"), tracks(controller.get(), "Northern Lights"));
    }
}
