/*
 * Builds the "Now Playing" screen: onCreateView inflates the playlist layout, checks that each
 * required child view exists and wraps them in a ServiceConfigHolder stored in binding.
 * onViewCreated then installs the toolbar as the action bar, registers the menu provider and fills
 * a ViewPager2 with a NowPlayingPagerAdapter over a list of Video. That list comes from the
 * fragment arguments under "videos_key" when the key is present, otherwise from the
 * activity-scoped PlaybackViewModel tracks. An empty list or a failing lookup launches
 * MainActivity and continues with an empty list. binding exists only between onCreateView and
 * onDestroyView, so the non-null assertions in onViewCreated rely on onCreateView having found
 * every view.
 */
package me.obratix.obratix.ui.floatingPlayer.playerOne.nowPlayingAndRelatedVideos

import bindings.ServiceConfigHolder
import app.dispatch.PageChangeDispatcher
import app.dispatch3.FragmentMenuProvider
import app.main.listeners.PlaybackViewModel
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import errors.ErrorReporter
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.main.MainActivity
import pager.NowPlayingPagerAdapter
import logging.AppLogger

class NowPlayingPlaylistFragment : Fragment() {

    /**
     * Assigned only when all six views are found in onCreateView and cleared in onDestroyView, so
     * it is null outside the view lifecycle.
     */
    @JvmField
    var binding: ServiceConfigHolder? = null
    /**
     * Collapsed in onPause when set; nothing in this class assigns it.
     */
    @JvmField
    var searchView: SearchView? = null
    /**
     * Scoped to the host activity, so the tracks it holds are the same instance seen by other
     * fragments of that activity that use activityViewModels.
     */
    val viewModel: PlaybackViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_current_playlist, container, false)
        // Look up every required child view; the last id tried is reported if one is missing
        var id = R.id.currentPlaylistTabLayout
        val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, R.id.currentPlaylistTabLayout)
        if (tabLayout != null) {
            id = R.id.currentPlaylistViewPager
            val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.currentPlaylistViewPager)
            if (viewPager != null) {
                id = R.id.currentPlaylistsProgressBar
                if (ViewBindings.findChildViewById<ProgressBar>(view, R.id.currentPlaylistsProgressBar) != null) {
                    id = R.id.mainAppBarLayout
                    if (ViewBindings.findChildViewById<AppBarLayout>(view, R.id.mainAppBarLayout) != null) {
                        id = R.id.toolbarCurrentPlaylist
                        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbarCurrentPlaylist)
                        if (toolbar != null) {
                            id = R.id.yearend_toolbar_title
                            val title = ViewBindings.findChildViewById<TextView>(view, R.id.yearend_toolbar_title)
                            if (title != null) {
                                // Throws ClassCastException if the layout root is not a
                                // CoordinatorLayout.
                                val root = view as CoordinatorLayout
                                binding = ServiceConfigHolder(root, tabLayout, viewPager, toolbar, title, 7)
                                return root
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and id then names the view that failed; for
        // example, if the progress bar is absent, id was set to currentPlaylistsProgressBar just
        // before that check.
        ErrorReporter.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the holder so the destroyed view hierarchy is not kept alive while the fragment
        // instance survives.
        binding = null
    }

    /**
     * Created once per fragment instance and registered with viewLifecycleOwner, so it is removed
     * when each view is destroyed and added again on the next onViewCreated.
     */
    val menuProvider = FragmentMenuProvider(13, this)

    override fun onPause() {
        super.onPause()
        searchView?.onActionViewCollapsed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.activity as AppCompatActivity
        // Both the activity cast and binding!! throw if the host is not an AppCompatActivity or
        // onCreateView failed.
        activity.setSupportActionBar(binding!!.toolbar as Toolbar)
        (this.activity as AppCompatActivity).supportActionBar?.apply {
            setElevation(0f)
            setDisplayHomeAsUpEnabled(true)
        }
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner)
        (binding!!.title as TextView).text = "Now Playing"

        // Arguments take priority over the ViewModel; if "videos_key" is present but its list is
        // null, the result is empty without falling back to the ViewModel.
        val videos: ArrayList<Video> = try {
            if (arguments?.containsKey("videos_key") == true) {
                (if (Build.VERSION.SDK_INT >= 33) {
                    arguments?.getParcelableArrayList("videos_key", Video::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments?.getParcelableArrayList("videos_key")
                }) ?: arrayListOf()
            } else {
                // The cast is unchecked, so a list holding non-Video elements fails only when an
                // element is used.
                @Suppress("UNCHECKED_CAST")
                val trackList = viewModel.tracks.value as List<Video>?
                // Check if tracks are available in the ViewModel
                if (trackList.isNullOrEmpty()) {
                    // If tracks are not available, navigate to the first page (e.g., main activity)
                    startActivity(Intent(requireContext(), MainActivity::class.java))
                    // Starting MainActivity does not stop this method, so the pager is still set
                    // up with an empty list.
                    arrayListOf()
                } else {
                    ArrayList(trackList)  // Use tracks from ViewModel if available
                }
            }
        } catch (e: Exception) {
            // In case of any error, navigate to the first page (e.g., main activity)
            startActivity(Intent(requireContext(), MainActivity::class.java))
            arrayListOf()  // Return an empty list if something goes wrong
        }

        (binding!!.viewPager as ViewPager2).adapter = NowPlayingPagerAdapter(this, videos)
        // attach must follow the adapter assignment above, because TabLayoutMediator throws when
        // ViewPager2 has no adapter yet; the page-change callback is added afterwards on the same
        // pager.
        TabLayoutMediator(binding!!.tabLayout as TabLayout, binding!!.viewPager as ViewPager2, AppLogger(22)).attach()

        (binding!!.viewPager as ViewPager2).registerOnPageChangeCallback(PageChangeDispatcher(this, 3))
    }
}
