/*
 * Reacts to an app bar's scrolling by adjusting the titles, buttons and views of the fragment
 * picked by kind, which is cast to that fragment's type. The offset passed in is 0 when the bar is
 * fully expanded and reaches minus totalScrollRange when it is fully collapsed. The branches
 * therefore test for zero, or for equality with the scroll range. Several kinds share one rule:
 * the toolbar shows the app name only while the bar is fully expanded. The playlist and artist
 * screens instead move a name into the collapsing title once the bar is fully collapsed.
 */
package app.dispatch3

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import me.obratix.obratix.R
import me.obratix.obratix.ui.genre.GenrePlaylistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabArtists.ArtistFragment
import me.obratix.obratix.ui.tabCharts.ChartsFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import me.obratix.obratix.ui.tabGenre.GenreFragment
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment

class ScrollListener(private val kind: Int, private val owner: Fragment) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        when (kind) {
            0 -> {
                (owner as GenrePlaylistFragment).binding.apply {
                    if (verticalOffset == 0) (primaryView as FloatingActionButton).show()
                    else (primaryView as FloatingActionButton).show()
                }
            }
            1 -> {
                val fragment = owner as PlaylistVideosFragment
                // In landscape the offset is ignored: the playlist name stays visible, and the
                // toolbar carries the playlist's name.
                if (fragment.resources.getConfiguration( )
                        .orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    fragment.binding.apply {
                        playlistName.visibility = View.VISIBLE
                        toolbar.title = fragment.mCurrentPlaylist.name
                    }
                } else {
                    fragment.binding.apply {
                        // Collapsed test: with totalScrollRange 300, an offset of -300 gives 300 -
                        // 300 = 0, while an offset of -120 gives -180 and takes the else branch.
                        if (Math.abs(verticalOffset) - layout.totalScrollRange == 0) {
                            playVideosShuffleFab.show()

                            // When the bar is collapsed, the shuffle button appears and the name
                            // moves into the collapsing toolbar title, which hides the separate
                            // name view.
                            playlistToolbarLayout.title = fragment.mCurrentPlaylist.name
                            fragment.binding.playlistName.visibility = View.GONE
                        } else {

                            playVideosShuffleFab.hide()
                            // Otherwise the collapsing title is a single space, and the separate
                            // name view is shown.
                            fragment.binding.playlistToolbarLayout.title = " "
                            playlistName.visibility = View.VISIBLE
                        }
                    }
                }
            }
            2 -> {
                val fragment = owner as ArtistFragment
                val appName = fragment.getString(R.string.app_name)
                // The binding's toolbar is cast to the AppCompat Toolbar so its title can be set.
                val toolbar = fragment.binding.toolbar as androidx.appcompat.widget.Toolbar

                fragment.binding.apply {
                    // Any offset other than 0 clears the title; only a fully expanded bar shows
                    // the app name.
                    if (Math.abs(verticalOffset) > 0) {
                        // The title is compared before it is written, so repeated offset callbacks
                        // during a scroll leave an unchanged title alone.
                        if (toolbar.title != "") {
                            toolbar.title = ""
                        }
                    } else {
                        if (toolbar.title != appName) {
                            toolbar.title = appName
                        }
                    }
                }
            }
            3 -> {
                // Same title rule as kind 2, applied to the charts tab's toolbar.
                val fragment = owner as ChartsFragment
                //title
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    if (Math.abs(verticalOffset) > 0) {
                        if (toolbar.title != "") {
                            toolbar.title = ""
                        }
                    } else {
                        if (toolbar.title != appName) {
                            toolbar.title = appName
                        }
                    }
                }
            }
            4 -> {
                // Same title rule again, applied to the discover tab.
                val fragment = owner as DiscoverFragment
                //title
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    if (Math.abs(verticalOffset) > 0) {
                        if (toolbar.title != "") {
                            toolbar.title = ""
                        }
                    } else {
                        if (toolbar.title != appName) {
                            toolbar.title = appName
                        }
                    }
                }
            }
            5 -> {
                // Same title rule, applied to the genre tab.
                val fragment = owner as GenreFragment
                //title
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    if (Math.abs(verticalOffset) > 0) {
                        if (toolbar.title != "") {
                            toolbar.title = ""
                        }
                    } else {
                        if (toolbar.title != appName) {
                            toolbar.title = appName
                        }
                    }
                }
            }
            6 -> {
                // Same title rule, applied to the My Music tab.
                val fragment = owner as MyMusicFragment
                //title
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    if (Math.abs(verticalOffset) > 0) {
                        if (toolbar.title != "") {
                            toolbar.title = ""
                        }
                    } else {
                        if (toolbar.title != appName) {
                            toolbar.title = appName
                        }
                    }
                }
            }
            else -> {
                // Written with its full package because the simple name ArtistFragment already
                // refers to the tabArtists class imported above.
                val fragment = owner as me.obratix.obratix.ui.artist.ArtistFragment

                // binding is nullable here, so the !! throws NullPointerException if it is null
                // when the offset changes.
                fragment.binding!!.apply {
                    // Fully collapsed: the name moves into the collapsing toolbar title and the
                    // artist's picture is hidden.
                    if (Math.abs(verticalOffset) - layout.totalScrollRange == 0) {
                        artistThumbnail.visibility = View.GONE
                        // The collapsed title comes from the artist field of mCurrentArtist; when
                        // the bar expands again, the title goes back to a single space.
                        artistToolbarLayout.title = fragment.mCurrentArtist.artist
                        artistAppBar.setBackgroundColor(Color.parseColor("#000000"))
                    } else {
                        artistThumbnail.visibility = View.VISIBLE
                        artistToolbarLayout.title = " "
                        artistAppBar.setBackgroundColor(Color.parseColor("#000000"))
                    }
                }
            }
        }
    }

}
