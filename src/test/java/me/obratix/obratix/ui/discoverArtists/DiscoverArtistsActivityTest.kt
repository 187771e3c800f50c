/*
 * Seeds two artists and checks that DiscoverArtistsActivity's grid shows them in order, and that
 * tapping one starts ArtistVideosActivity with that artist.
 */
package me.obratix.obratix.ui.discoverArtists

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.ui.artist.ArtistVideosActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DiscoverArtistsActivityTest {
    @Test
    fun theGridListsTheArtistsInOrderAndOneOpensItsScreen() {
        val artists = FirebaseDatabase.getInstance().reference.child("artists")
        artists.child("a1").setValue(Artist("a1", "Ada", "spotify:artist:a1", "pop", "", 1))
        // a2 is written second but carries 0 as its last constructor value against a1's 1, and the
        // grid lists it first, so the order follows that value, not key or insertion order.
        artists.child("a2").setValue(Artist("a2", "Bo", "spotify:artist:a2", "rock", "", 0))
        val activity = Robolectric.buildActivity(DiscoverArtistsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val grid = activity.findViewById<RecyclerView>(R.id.artistsRecyclerView)
        // Only rows the RecyclerView has laid out are its children; with two artists, both rows
        // are.
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.artistName).text.toString() }
        assertEquals(listOf("Bo", "Ada"), names)

        // Row 1 holds a1, so a1's id is what the started intent's artist_key extra must carry.
        grid.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArtistVideosActivity::class.java.name, started.component!!.className)
        assertEquals("a1", started.getParcelableExtra<Artist>("artist_key")!!.artistId)
    }
}
