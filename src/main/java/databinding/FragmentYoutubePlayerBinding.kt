/*
 * Wraps the in-app player layout. The inflate factory inflates it, and the constructor resolves
 * each player view by id once, so callers reach the views as read-only properties instead of
 * searching the view tree. The overlays, buttons and indicators are plain View references;
 * showing, hiding or wiring them is left to the code that holds the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import me.obratix.obratix.R

/** The views of layout/fragment_youtube_player that the in-app player uses. */
class FragmentYoutubePlayerBinding private constructor(val root: View) {
    val youtubePlayerView: YouTubePlayerView = root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
    val youtubePlayerTabLayout: TabLayout = root.findViewById<TabLayout>(R.id.youtube_player_tab_layout)
    val youtubePlayerViewPager: ViewPager2 = root.findViewById<ViewPager2>(R.id.youtube_player_view_pager)
    /**
     * The normal and fullscreen modes each have their own touch overlay and next/previous buttons,
     * and both sets are resolved up front whatever the current mode.
     */
    val playerTouchOverlay: View = root.findViewById<View>(R.id.player_touch_overlay)
    val fullscreenTouchOverlay: View = root.findViewById<View>(R.id.fullscreen_touch_overlay)
    val btnNext: View = root.findViewById<View>(R.id.btn_next)
    val btnPrevious: View = root.findViewById<View>(R.id.btn_previous)
    val btnNextFullscreen: View = root.findViewById<View>(R.id.btn_next_fullscreen)
    val btnPreviousFullscreen: View = root.findViewById<View>(R.id.btn_previous_fullscreen)
    val loadingSpinner: View = root.findViewById<View>(R.id.loading_spinner)
    val loadingLabel: View = root.findViewById<View>(R.id.loading_label)
    val statusOverlay: View = root.findViewById<View>(R.id.status_overlay)
    val topScrim: View = root.findViewById<View>(R.id.top_scrim)
    val bottomScrim: View = root.findViewById<View>(R.id.bottom_scrim)
    val centerControls: View = root.findViewById<View>(R.id.center_controls)
    val bottomControls: View = root.findViewById<View>(R.id.bottom_controls)
    val controlsOverlay: View = root.findViewById<View>(R.id.controls_overlay)
    /**
     * The four indicators are separate properties rather than a list, so code that walks through
     * them must name each one.
     */
    val firstIndicator: View = root.findViewById<View>(R.id.first_indicator)
    val secondIndicator: View = root.findViewById<View>(R.id.second_indicator)
    val thirdIndicator: View = root.findViewById<View>(R.id.third_indicator)
    val fourthIndicator: View = root.findViewById<View>(R.id.fourth_indicator)

    companion object {
        // When attachToParent is true and parent is non-null, LayoutInflater.inflate returns the
        // parent, and the lookups then run over the parent's whole tree.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentYoutubePlayerBinding(inflater.inflate(R.layout.fragment_youtube_player, parent, attachToParent))
    }
}
