/*
 * Checks where the splash screen sends the user: to the intro on a first run, and for a returning
 * user to the forced-update screen or to the main screen, depending on the database config. Each
 * test builds the activity through its full start-up, lets the main looper run, then reads which
 * activity it started. The returning-user tests write the first-run preference and the config
 * before the activity is built, because the splash reads both while it starts.
 */
package me.obratix.obratix.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import me.obratix.obratix.ui.intro.IntroActivity;
import me.obratix.obratix.ui.main.ForceUpdateActivity;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Idling first runs whatever the splash posted to the main thread, such as a database
     * callback, so the started activity exists before it is read; getNextStartedActivity also
     * consumes that intent.
     */
    private static String next(Activity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A returning user, with this version's config in the database. */
    private static Activity returning(boolean forceUpdate, boolean forceYTPlayer) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity is built a few
        // lines below; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("FIRST_TIME_PEF_KEY", 0).edit().putBoolean("FIRST_TIME_KEY", false).commit();
        Map<String, Object> config = new HashMap<>();
        config.put("forceUpdate", forceUpdate);
        config.put("forceYTPlayer", forceYTPlayer);
        // Written before buildActivity so the config is already in the database when the splash
        // reads it.
        FirebaseDatabase.getInstance().getReference().child("app-config").child("v2-19").setValue(config);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunOpensTheIntro() {
        assertEquals(IntroActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void forcedUpdateOpensTheUpdateScreen() {
        assertEquals(ForceUpdateActivity.class.getName(), next(returning(true, true)));
        // Even with forceYTPlayer true, the update branch stores no player switch.
        assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PREF_KEY", 0).contains("FORCE_YT_PLAYER"));
    }

    @Test
    public void otherwiseSavesThePlayerSwitchAndOpensTheMainScreen() {
        assertEquals(MainActivity.class.getName(), next(returning(false, true)));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PREF_KEY", 0).getBoolean("FORCE_YT_PLAYER", false));
    }
}
