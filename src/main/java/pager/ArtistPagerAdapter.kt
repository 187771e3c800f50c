/*
 * Gives the artist screen one page, a top-videos fragment. The artist goes into the fragment's
 * arguments under "artist_key" as a Parcelable, so it survives the fragment's recreation.
 */
package pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import me.obratix.obratix.models.Artist
import ui.artisttopvideos.ArtistTopVideosFragment

/** The artist screen's pages: the artist's top videos. */
class ArtistPagerAdapter(parentFragment: Fragment, val item: Artist) : FragmentStateAdapter(parentFragment) {
    override fun getItemCount() = 1

    override fun createFragment(position: Int): Fragment = ArtistTopVideosFragment().apply {
        arguments = Bundle().apply { putParcelable("artist_key", item) }
    }
}
