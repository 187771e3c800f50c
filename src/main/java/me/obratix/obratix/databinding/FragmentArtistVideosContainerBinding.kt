/*
 * Hand-made binding for the artist screen. inflate creates the layout, and the constructor looks
 * up each view once and keeps the references for the binding's life.
 */
package me.obratix.obratix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import me.obratix.obratix.R

/** The views of the artist screen (layout fragment_artist_videos_container). */
class FragmentArtistVideosContainerBinding(val root: CoordinatorLayout) {
    /**
     * Each lookup runs at construction, so a missing id or a view of another type fails at once
     * instead of at first use.
     */
    val artistAppBar: AppBarLayout = root.findViewById(R.id.artistAppBar)
    val artistToolbarLayout: CollapsingToolbarLayout = root.findViewById(R.id.artistToolbarLayout)
    val artistThumbnail: ImageView = root.findViewById(R.id.artistThumbnail)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val artistVideosTabs: TabLayout = root.findViewById(R.id.artistVideosTabs)
    val artistVideosViewPager: ViewPager2 = root.findViewById(R.id.artistVideosViewPager)

    companion object {
        // The inflated root must be a CoordinatorLayout, as the cast requires.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentArtistVideosContainerBinding(
            inflater.inflate(R.layout.fragment_artist_videos_container, parent, attach) as CoordinatorLayout
        )
    }
}
