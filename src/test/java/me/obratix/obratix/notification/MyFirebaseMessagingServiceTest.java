/*
 * Checks that onNewToken stores the token in the FCM_PREF_KEY preferences under FCM_TOKEN_KEY, and
 * that a second token overwrites the first rather than sitting beside it.
 */
package me.obratix.obratix.notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Created fresh for each test, since JUnit builds a new instance per test method.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void aNewTokenReplacesTheSavedOne() {
        service.onNewToken("first");
        service.onNewToken("second");
        assertEquals("second", service.getSharedPreferences("FCM_PREF_KEY", Context.MODE_PRIVATE)
                .getString("FCM_TOKEN_KEY", null));
    }
}
