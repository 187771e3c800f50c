/*
 * Turns a click into a navigation step: the fragment's NavController, found through
 * NavHostFragment, moves to the discoverArtistsFragment destination.
 */
package clicks

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import me.obratix.obratix.R
import me.obratix.obratix.ui.tabArtists.ArtistFragment

/** The Artists tab's "view all" buttons (kind 0 above the carousel, 1 below the grid) open the full artist list. */
class ViewAllClickListener(val fragment: ArtistFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // findNavController throws IllegalStateException if the fragment is not hosted inside a
        // NavHostFragment.
        NavHostFragment.findNavController(fragment).navigate(R.id.discoverArtistsFragment)
    }
}
