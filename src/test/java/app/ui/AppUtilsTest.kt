/*
 * Checks that fetchApiKeys merges the database's api-keys node into the stored preferences field
 * by field, keeping a stored value where the database's value is empty.
 */
package app.ui

import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.models.APIKey
import me.obratix.obratix.models.SecurePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    fun fetchApiKeysKeepsStoredKeysThatTheDatabaseLeavesEmpty() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = SecurePref(context)
        prefs.ytApiKey = "old-yt"
        prefs.quotaHit = true
        prefs.spotifyClientID = "old-id"
        FirebaseDatabase.getInstance().reference.child("app-config").child("api-keys")
            .setValue(APIKey("new-yt", "", "secret"))

        AppUtils.fetchApiKeys(context)
        // Runs the work queued on the main looper, so the database's answer is applied before the
        // preferences are read.
        ShadowLooper.idleMainLooper()

        assertEquals("new-yt", prefs.ytApiKey)
        // A new YouTube key also clears the quota flag that was set to true above.
        assertFalse(prefs.quotaHit)
        // The database sent an empty client id, so "old-id" stays.
        assertEquals("old-id", prefs.spotifyClientID)
        assertEquals("secret", prefs.spotifyClientSecret)
    }
}
