package app.dispatch3

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import appbar.OffsetChangedListener
import com.google.android.material.appbar.AppBarLayout
import me.obratix.obratix.R
import me.obratix.obratix.ui.genre.GenrePlaylistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabArtists.ArtistFragment
import me.obratix.obratix.ui.tabCharts.ChartsFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import me.obratix.obratix.ui.tabGenre.GenreFragment
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment
import v1.ListenerHolder

/**
 * One listener serves many screens, and kind picks the cast for owner. AppBarLayout reports 0 when
 * fully expanded, down to -totalScrollRange when fully collapsed.
 */
class ScrollListener(private val kind: Int, private val owner: ListenerHolder) : OffsetChangedListener {

    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        when (kind) {
            0 -> {
                (owner as GenrePlaylistFragment).binding.apply {
                    if (verticalOffset == 0) primaryView.f(true)
                    else primaryView.f(true)
                }
            }
            1 -> {
                val fragment = owner as PlaylistVideosFragment
                // In landscape the offset is ignored, so the subtitle stays visible and the plain
                // toolbar shows the playlist name.
                if (fragment.resources.getConfiguration( )
                        .orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    fragment.binding.apply {
                        subtitleText.visibility = View.VISIBLE
                        toolbar.title = fragment.currentPlaylist.name
                    }
                } else {
                    fragment.binding.apply {
                        // True only when fully collapsed. With a range of 300, an offset of -300
                        // gives 0, while -299 counts as still expanding.
                        if (Math.abs(verticalOffset) - layout.totalScrollRange == 0) {
                            fab.f(true)

                            collapsingToolbar.title = fragment.currentPlaylist.name
                            fragment.binding.subtitleText.visibility = View.GONE
                        } else {

                            fab.d(true)
                            // A single space is set here, not an empty string.
                            fragment.binding.collapsingToolbar.title = " "
                            subtitleText.visibility = View.VISIBLE
                        }
                    }
                }
            }
            2 -> {
                val fragment = owner as ArtistFragment
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    // Any scroll away from fully expanded clears the title, and only an offset of
                    // exactly 0 shows the app name. The comparisons avoid setting the same title
                    // again on every offset callback.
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
            3 -> {
                val fragment = owner as ChartsFragment
                //title
                val appName = fragment.getString(R.string.app_name)

                fragment.binding.apply {
                    // Same rule as kind 2: the title is empty once scrolled and shows the app name
                    // only at offset 0.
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
                // This branch covers kind 7 and above. The fully qualified name is needed because
                // a different ArtistFragment is imported for kind 2.
                val fragment = owner as me.obratix.obratix.ui.artist.ArtistFragment

                fragment.binding.apply {
                    // Fully collapsed: the name moves into the collapsing toolbar title and the
                    // primary view is hidden.
                    if (Math.abs(verticalOffset) - layout.totalScrollRange == 0) {
                        fragment.binding.primaryView.visibility = View.GONE
                        collapsingToolbar.title = fragment.currentArtist.artist
                        fragment.binding.secondaryView.setBackgroundColor(Color.parseColor("#000000"))
                    } else {
                        fragment.binding.primaryView.visibility = View.VISIBLE
                        fragment.binding.collapsingToolbar.title = " "
                        // Whenever the bar is not fully collapsed, the name is shown in the
                        // primary view instead, and it is set again on each callback.
                        fragment.binding.primaryView.text = fragment.currentArtist.artist
                        fragment.binding.secondaryView.setBackgroundColor(Color.parseColor("#000000"))
                    }
                }
            }
        }
    }

}
