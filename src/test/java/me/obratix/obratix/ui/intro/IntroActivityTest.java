/*
 * Builds and starts the intro activity under Robolectric and taps its start button. It then checks
 * two things: the first-run flag in shared preferences now reads false, and the next activity
 * started is the main screen.
 */
package me.obratix.obratix.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void startClearsTheFirstRunFlagAndOpensTheMainScreen() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        // The default of true means this assertion fails if the click never wrote the key, so it
        // proves a false value was stored rather than relying on the key being absent.
        assertFalse(intro.getSharedPreferences("FIRST_TIME_PEF_KEY", 0).getBoolean("FIRST_TIME_KEY", true));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
