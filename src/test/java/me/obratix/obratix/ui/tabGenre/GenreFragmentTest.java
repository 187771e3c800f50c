/*
 * Robolectric tests for the genre tab, the genre playlist screen with its filter sheet, and the
 * two standalone genre activities. Before each test, seed clears the whole Firebase database root
 * and writes two genres plus one playlist under each genre's category, all built by entry. Tests
 * open screens either through MainActivity's NavController or by building an activity from an
 * Intent, then read rows through item, which lays the list out first so view holders exist. The
 * filter tests switch from the first genre to the second and check that the list follows only the
 * new genre's category.
 */
package me.obratix.obratix.ui.tabGenre;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import me.obratix.obratix.R;
import me.obratix.obratix.models.Genre;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.genre.GenreActivity;
import me.obratix.obratix.ui.genreMoods.GenreMoodsActivity;
import me.obratix.obratix.ui.main.MainActivity;
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GenreFragmentTest {
    /**
     * Database root; seed wipes it entirely, so no data survives from one test to the next.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    private static Map<String, Object> entry(String key, String value, long position) {
        Map<String, Object> map = new HashMap<>();
        // The id is the lowercased value with any " hits" removed: "Jazz Hits" gives "jazz", while
        // "Pop News" gives "pop news".
        map.put("id", value.toLowerCase().replace(" hits", ""));
        // The caller chooses the text field: title for genres, name for playlists.
        map.put(key, value);
        map.put("position", position);
        return map;
    }

    @Before
    public void seed() {
        root.setValue(null);
        // Jazz is written first but has position 2, so listsTheGenresByPosition can tell ordering
        // by position from ordering by insertion.
        root.child("genres").child("jazz").setValue(entry("title", "Jazz", 2));
        root.child("genres").child("pop").setValue(entry("title", "Pop", 1));
        // Playlists sit under the genre's id as their category node, which is where a genre is
        // expected to find them.
        root.child("playlists-categories").child("jazz").child("j1").setValue(entry("name", "Jazz Hits", 1));
        root.child("playlists-categories").child("pop").child("p1").setValue(entry("name", "Pop Hits", 1));
        ShadowLooper.idleMainLooper();
    }

    private static View item(RecyclerView list, int position) {
        // Measures and lays out at 1000 by 1000 so the RecyclerView binds rows; without this the
        // view holder lookup returns null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int list, int item, int position) {
        return ((TextView) item(activity.findViewById(list), position).findViewById(item)).getText().toString();
    }

    private static MainActivity openGenreTab() {
        Launch.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.navigation_genre);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MainActivity openPop() {
        MainActivity activity = openGenreTab();
        // Position 0 is Pop, the lower position, so this opens the pop genre.
        item(activity.findViewById(R.id.genreRecyclerView), 0).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsTheGenresByPosition() {
        MainActivity activity = openGenreTab();
        assertEquals("Pop", text(activity, R.id.genreRecyclerView, R.id.genre_title, 0));
        assertEquals("Jazz", text(activity, R.id.genreRecyclerView, R.id.genre_title, 1));
    }

    @Test
    public void aGenreListsItsPlaylists() {
        MainActivity activity = openPop();
        assertEquals(R.id.genrePlaylistFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("Pop Hits", text(activity, R.id.genre_playlist_list, R.id.playlist_name, 0));
    }

    @Test
    public void aGenreWhosePlaylistsAreRemovedListsNone() {
        MainActivity activity = openPop();
        // The whole category is removed while the screen is open, so the list must react to a
        // deletion and end up empty.
        root.child("playlists-categories").child("pop").setValue(null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.genre_playlist_list)).getAdapter().getItemCount());
    }

    @Test
    public void theFilterSwitchesTheGenreAndTheOldOneNoLongerShows() {
        MainActivity activity = openPop();
        activity.findViewById(R.id.genre_playlist_filter_fab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = null;
        // The filter sheet is a DialogFragment in the nav host's child manager; if several are
        // found, the last one is used.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) sheet = (DialogFragment) f;
        }
        // Position 1 in the sheet is expected to be Jazz, the second genre by position.
        item(sheet.getDialog().findViewById(R.id.recycler_layout_list), 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Jazz Hits", text(activity, R.id.genre_playlist_list, R.id.playlist_name, 0));
        // A pop playlist written after the switch must not appear, which shows that the old genre
        // no longer feeds the list.
        root.child("playlists-categories").child("pop").child("p2").setValue(entry("name", "Pop News", 2));
        ShadowLooper.idleMainLooper();
        assertEquals("Jazz Hits", text(activity, R.id.genre_playlist_list, R.id.playlist_name, 0));
    }

    @Test
    public void theGenreScreensListSwitchAndOpenPlaylists() {
        ArrayList<Genre> genres = new ArrayList<>();
        genres.add(new Genre("pop", "Pop", "", 1L));
        genres.add(new Genre("jazz", "Jazz", "", 2L));
        // The same extras drive both activities: the genre list, and the index of the genre to
        // show first, here Pop.
        Intent intent = new Intent().putExtra("genre_moods", genres).putExtra("selected_position", 0);
        Class<?>[] screens = {GenreActivity.class, GenreMoodsActivity.class};
        int[] lists = {R.id.recycler_view, R.id.genreMoodsRecyclerView};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("Pop Hits", text(screen, lists[i], R.id.playlist_name, 0));
            Shadows.shadowOf(screen).clickMenuItem(R.id.action_genre_filter_list);
            AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
            // Picks the second item, Jazz. The positive button is pressed only if the dialog is
            // still showing, so both a dialog that applies the choice at once and one that waits
            // for confirmation pass.
            filter.getListView().performItemClick(null, 1, 1);
            if (filter.isShowing()) filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Jazz Hits", text(screen, lists[i], R.id.playlist_name, 0));
            item(screen.findViewById(lists[i]), 0).performClick();
            // The click must start PlaylistVideosActivity, as read from the Intent that
            // Robolectric recorded.
            Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(PlaylistVideosActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
