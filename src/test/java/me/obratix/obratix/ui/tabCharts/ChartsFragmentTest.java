/*
 * Robolectric tests for the charts tab and for the by-year and by-country chart screens, all fed
 * by playlists written under one Firebase database node. Each test seeds entries through seed,
 * opens MainActivity through openCharts or builds a screen directly, and drains the main looper so
 * database callbacks and navigation finish. It then reads row text through text, which forces a
 * layout so view holders exist. Navigation is checked on the NavController's current destination,
 * and screen-to-screen jumps on the Intent that Robolectric recorded. Year expectations come from
 * the current calendar year, so they move with the date of the run.
 */
package me.obratix.obratix.ui.tabCharts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.chartsByCountry.ChartsByCountryActivity;
import me.obratix.obratix.ui.chartsByYear.ChartsByYearActivity;
import me.obratix.obratix.ui.main.MainActivity;
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChartsFragmentTest {
    /**
     * Shared node for every seed and for the reset in clear; every chart category is a child of
     * it, so clearing it removes all of them at once.
     */
    private final DatabaseReference charts = FirebaseDatabase.getInstance().getReference().child("playlists-categories");
    /**
     * Newest year the year lists are expected to start from. It comes from the clock, so the
     * expected counts and ids follow the run date: a run in 2025 gives 2024.
     */
    private final int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;

    @Before
    public void clear() {
        // Wipes data left by earlier tests; the idle lets the write and any listener callbacks run
        // on the main looper before the test body starts.
        charts.setValue(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes one playlist map keyed by its id under the category. The info field is derived from
     * the name, and position is what the screens are expected to sort by.
     */
    private void seed(String category, String id, String name, long position) {
        Map<String, Object> playlist = new HashMap<>();
        playlist.put("id", id);
        playlist.put("name", name);
        playlist.put("info", name + " info");
        playlist.put("position", position);
        charts.child(category).child(id).setValue(playlist);
    }

    private MainActivity openCharts() {
        // Seeded out of order, t2 before t1, so the subtitle check in
        // listsTheSeededChartsAndTheYears shows sorting by position rather than by insertion
        // order.
        seed("top-playlist", "t2", "Top Two", 2);
        seed("top-playlist", "t1", "Top One", 1);
        seed("spotify-by-countries", "s1", "Spotify FR", 1);
        seed("youtube-by-countries", "y1", "YouTube DE", 1);
        // Called before the activity is built, as every test that starts MainActivity does.
        Launch.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.navigation_charts);
        // Drains the looper so the navigation and the database callbacks have completed before
        // callers read views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(RecyclerView list, int position) {
        return text(list, position, R.id.playlist_name);
    }

    /**
     * Lays the list out at a fixed 1000 by 1000 first, because a RecyclerView that was never laid
     * out has no view holders, and findViewHolderForAdapterPosition would return null. A row whose
     * root is itself a TextView is read directly; otherwise the child with the given id is read.
     */
    private static String text(RecyclerView list, int position, int name) {
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) (item instanceof TextView ? item : item.findViewById(name))).getText().toString();
    }

    @Test
    public void listsTheSeededChartsAndTheYears() {
        MainActivity activity = openCharts();
        assertEquals("Top One", ((TextView) activity.findViewById(R.id.charts_subtitle)).getText().toString());
        assertEquals("Spotify FR", text(activity.findViewById(R.id.charts_spotify_list), 0));
        assertEquals("YouTube DE", text(activity.findViewById(R.id.charts_youtube_list), 0));
        RecyclerView years = activity.findViewById(R.id.charts_years_list);
        // The tab is expected to show exactly 18 years, with lastYear as the first row.
        assertEquals(18, years.getAdapter().getItemCount());
        assertEquals(String.valueOf(lastYear), text(years, 0));
    }

    @Test
    public void eachViewAllOpensItsScreenAndAYearItsPlaylist() {
        MainActivity activity = openCharts();
        int[] buttons = {R.id.charts_spotify_view_all, R.id.charts_youtube_view_all};
        // The loop index is also the expected page: the spotify button must open the country
        // screen on page 0, and the youtube button on page 1.
        for (int tab = 0; tab < buttons.length; tab++) {
            activity.findViewById(buttons[tab]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(R.id.chartsByCountryFragment, activity.navController.getCurrentDestination().getId());
            assertEquals(tab, ((ViewPager2) activity.findViewById(R.id.chartsByCountryViewPager)).getCurrentItem());
            // Returns to the charts tab so the next button can be found and clicked.
            activity.navController.popBackStack();
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.charts_years_view_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.chartsByYearFragment, activity.navController.getCurrentDestination().getId());
        activity.navController.popBackStack();
        ShadowLooper.idleMainLooper();
        RecyclerView years = activity.findViewById(R.id.charts_years_list);
        // Called only for its measure and layout side effect, so that row 0 has a view holder to
        // click.
        text(years, 0);
        years.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.playlistVideosFragment, activity.navController.getCurrentDestination().getId());
        Playlist chart = activity.navController.getCurrentBackStackEntry().getArguments().getParcelable("playlist_key");
        // Tapping the newest year must open a playlist whose id is the fixed prefix followed by
        // that year, for example the prefix plus 2024 in a 2025 run.
        assertEquals("billboard-" + lastYear, chart.getId());
    }

    @Test
    public void leavingTheTabStopsBothCountryCharts() {
        MainActivity activity = openCharts();
        // The reference is kept before navigating away, so its lists can still be read after it
        // stops being the primary navigation fragment.
        ChartsFragment fragment = (ChartsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager().getPrimaryNavigationFragment();
        activity.navController.navigate(R.id.navigation_genre);
        ShadowLooper.idleMainLooper();
        // Written after leaving the tab. If the fragment were still listening, each list would
        // grow to 2, so a size of 1 shows that both listeners stopped.
        seed("spotify-by-countries", "s0", "Spotify US", 0);
        seed("youtube-by-countries", "y0", "YouTube US", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragment.getChartsByCountrySpotifyPlaylists().size());
        assertEquals(1, fragment.getChartsByCountryYoutubePlaylists().size());
    }

    @Test
    public void aYearOnTheYearsScreenOpensItsChartPlaylist() {
        Activity years = Robolectric.buildActivity(ChartsByYearActivity.class).setup().get();
        RecyclerView list = years.findViewById(R.id.charts_year_list);
        // Counts every year from 1950 through lastYear inclusive; in a 2025 run that is 2024 -
        // 1950 + 1 = 75 rows.
        assertEquals(lastYear - 1950 + 1, list.getAdapter().getItemCount());
        text(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the Intent instead of starting the activity, so the test builds
        // PlaylistVideosActivity from that Intent to check what it received.
        Intent started = Shadows.shadowOf(years).getNextStartedActivity();
        PlaylistVideosActivity videos = Robolectric.buildActivity(PlaylistVideosActivity.class, started).setup().get();
        assertEquals("Year-End Charts " + lastYear, ((TextView) videos.findViewById(R.id.playlistInfoBottmSheetHeading)).getText().toString());
    }

    @Test
    public void theCountryScreenOpensOnItsTabAndAChartOpensItsPlaylist() {
        // This test builds the country screen directly, without openCharts, so it seeds only the
        // row it reads.
        seed("youtube-by-countries", "y1", "YouTube DE", 1);
        // The extra asks for the second page, so the test can check that the screen opens on the
        // requested tab rather than on the first.
        Intent intent = new Intent().putExtra("selected_tab_index", 1);
        Activity screen = Robolectric.buildActivity(ChartsByCountryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.charts_country_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The page fragment's view is taken straight from the adapter, since only the selected
        // page is inspected.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView list = page.findViewById(R.id.playlistsTabRecyclerView);
        // These rows keep their name in a different view id, so the three-argument text is used.
        assertEquals("YouTube DE", text(list, 0, R.id.discover_playlist_name));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaylistVideosActivity.class.getName(), started.getComponent().getClassName());
    }
}
