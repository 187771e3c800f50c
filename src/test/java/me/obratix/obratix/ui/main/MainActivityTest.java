/*
 * Robolectric tests of the main activity, each built through start(). They cover the five bottom
 * tabs, saving the signed-in user's profile to the database, the immediate in-app update flow,
 * back navigation out of settings, and which top bar each destination shows. Tests reach the
 * activity's navController and appUpdateManager fields directly. An @After step signs out, so a
 * user set by one test does not carry into the next.
 */
package me.obratix.obratix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.main.listeners.AppUpdateListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import me.obratix.obratix.R;
import me.obratix.obratix.start.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Launch.startProviders runs before the activity is built, so every test that goes through
     * this helper gets the same order.
     */
    private static MainActivity start() {
        Launch.startProviders();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // FirebaseAuth.getInstance is shared across the process, so the user set by a test stays
        // signed in unless it is cleared here.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void showsTheFiveTabs() {
        MainActivity activity = start();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).getMenu();
        // The array order is the expected menu order. The loop compares ids position by position,
        // so two swapped tabs fail even though the count still matches.
        int[] ids = {R.id.navigation_discover, R.id.navigation_charts, R.id.navigation_artists, R.id.navigation_genre, R.id.navigation_my_music};
        assertEquals(ids.length, tabs.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], tabs.getItem(i).getItemId());
        }
        assertEquals(R.id.navigation_discover, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void savesTheSignedInUsersProfileKeepingItsCreationTime() throws Exception {
        // The record is seeded with created_time 5 before the activity starts. This lets the test
        // check that the profile write keeps the existing value instead of replacing it.
        DatabaseReference record = FirebaseDatabase.getInstance().getReference().child("users").child("u1");
        record.setValue(java.util.Collections.singletonMap("created_time", 5L));
        // commit() writes synchronously, so the token is already stored when the activity reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FCM_PREF_KEY", 0).edit().putString("FCM_TOKEN_KEY", "tok1").commit();
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        start();
        DataSnapshot saved = null;
        // The profile is saved asynchronously. This polls up to 100 times, 20 ms apart (about two
        // seconds), idling the main looper each round so posted callbacks run. It stops as soon as
        // the name child exists.
        for (int i = 0; i < 100 && (saved == null || !saved.child("name").exists()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            saved = record.get().getResult();
        }
        assertEquals("Ann", saved.child("name").getValue());
        assertEquals("ann@example.com", saved.child("email").getValue());
        // A result of 5 shows that the seeded creation time survived the profile write.
        assertEquals(5L, saved.child("created_time").getValue(Long.class).longValue());
        assertEquals("tok1", saved.child("fcmToken").getValue());
    }

    @Test
    public void anAvailableUpdateStartsTheImmediateFlow() {
        MainActivity activity = start();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        updates.setUpdateAvailable(2);
        // The fake manager replaces the activity's field before the listener runs, so the
        // listener's update request reaches the fake, and the fake's immediate-flow flag is what
        // the assertion reads.
        activity.appUpdateManager = updates;
        new AppUpdateListener(activity, 1).invoke(updates.getAppUpdateInfo().getResult());
        assertTrue(updates.isImmediateFlowVisible());
    }

    @Test
    public void backLeavesSettingsForTheTabs() {
        MainActivity activity = start();
        activity.navController.navigate(R.id.action_global_settingsFragment);
        // Navigation is carried out through the main looper, so it is idled before the back press
        // and again before the current destination is read.
        ShadowLooper.idleMainLooper();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_discover, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void eachScreenShowsOneTopBar() {
        MainActivity activity = start();
        View mainBar = activity.findViewById(R.id.mainAppBarLayout);
        // Discover is left out because it is the start destination. Each of the other four tabs is
        // reached directly and must hide the shared app bar.
        for (int tab : new int[] {R.id.navigation_charts, R.id.navigation_artists, R.id.navigation_genre, R.id.navigation_my_music}) {
            activity.navController.navigate(tab);
            ShadowLooper.idleMainLooper();
            // The tab's own toolbar is the bar.
            assertEquals(View.GONE, mainBar.getVisibility());
        }
        activity.navController.navigate(R.id.action_global_settingsFragment);
        ShadowLooper.idleMainLooper();
        // Settings shows the shared bar with its own title and an up icon. Back returns to
        // Discover, which hides the bar again.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, mainBar.getVisibility());
        assertEquals(activity.getString(R.string.title_settings), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mainBar.getVisibility());
    }
}
