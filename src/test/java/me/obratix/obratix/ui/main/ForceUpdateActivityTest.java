/*
 * Starts the forced-update activity under Robolectric and checks two behaviours. The back key
 * leaves the screen open, and the update button fires a view intent for the store page of the
 * app's own package.
 */
package me.obratix.obratix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import me.obratix.obratix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest {
    @Test
    public void backKeepsTheScreenAndTheButtonOpensTheStorePage() {
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
        // onBackPressed is called directly and isFinishing is checked at once, so the test fails
        // if back falls through to the default behaviour of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=me.obratix.obratix", store.getDataString());
    }
}
