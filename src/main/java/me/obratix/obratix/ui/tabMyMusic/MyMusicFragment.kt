/*
 * Hosts the signed-in user's music area: a toolbar, a sign-in button with a motivation panel, and
 * a tab layout tied to a pager of per-user screens. onCreateView checks the inflated layout and
 * wraps its required views in a TabScreenBinding. onViewCreated wires the toolbar, the menu and
 * the sign-in click, and registers a Firebase auth state listener held by a MyMusicPresenter.
 * onDestroyView removes that listener again. setupTabs builds the four tabs for a given
 * FirebaseUser, and isViewReady reports whether the binding and view exist before such a call. An
 * EXTRA_OPEN_OPTIONS argument is consumed once into openOptionsRequested.
 */
package me.obratix.obratix.ui.tabMyMusic

import actions.Action
import adapters.TabAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.ixnonia.IxnoNiaFragment
import app.listeners.AuthStateHandler
import checks.Checks
import com.google.android.gms.common.SignInButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import ui.userfavorites.UserFavoritesFragment
import app.dispatch3.ClickListener
import app.dispatch3.FragmentMenuProvider
import app.dispatch3.ScrollListener
import me.obratix.obratix.R
import mymusic.MyMusicPresenter
import app.userplaylists.UserPlaylistsFragment
import app.ui.userrecent.UserRecentFragment
import tabscreen.TabScreenBinding

class MyMusicFragment : Fragment() {
    lateinit var binding: TabScreenBinding

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed; the Activity Result API throws if registration is tried once the fragment has
     * started. Launching it opens the FirebaseUI sign-in flow, and the result goes to the Action
     * callback.
     */
    val signInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(FirebaseAuthUIActivityResultContract(), Action(this, 15))
    var sessionHandler: Runnable? = null
    /**
     * Set true in onViewCreated when the EXTRA_OPEN_OPTIONS argument was true.
     */
    var openOptionsRequested = false
    /**
     * Non-null only between onViewCreated and onDestroyView; it carries the auth instance and the
     * listener that must be removed together.
     */
    private var authPresenter: MyMusicPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_music, container, false)
        // Holds the id of the first required view that is missing
        var id = R.id.appBarLayoutMyMusic
        // Each required view is checked in turn, with id moved to the next one before its lookup,
        // so the failure message names the first missing view. Only the views passed to
        // TabScreenBinding are kept; the others are only checked for presence.
        if ((view.findViewById<View>(R.id.appBarLayoutMyMusic) as AppBarLayout?) != null) {
            id = R.id.create_playlist
            if ((view.findViewById<View>(R.id.create_playlist) as TextView?) != null) {
                id = R.id.linearLayout4
                if ((view.findViewById<View>(R.id.linearLayout4) as LinearLayout?) != null) {
                    id = R.id.login_button
                    val signInButton = view.findViewById<View>(R.id.login_button) as SignInButton?
                    if (signInButton != null) {
                        id = R.id.login_motivation_container
                        val motivationContainer = view.findViewById<View>(R.id.login_motivation_container) as ConstraintLayout?
                        if (motivationContainer != null) {
                            id = R.id.login_motivation_title
                            if ((view.findViewById<View>(R.id.login_motivation_title) as TextView?) != null) {
                                id = R.id.my_music_tabs
                                val tabLayout = view.findViewById<View>(R.id.my_music_tabs) as TabLayout?
                                if (tabLayout != null) {
                                    id = R.id.textView3
                                    if ((view.findViewById<View>(R.id.textView3) as TextView?) != null) {
                                        id = R.id.textView6
                                        if ((view.findViewById<View>(R.id.textView6) as TextView?) != null) {
                                            id = R.id.toolbarMyMusic
                                            val toolbar = view.findViewById<View>(R.id.toolbarMyMusic) as Toolbar?
                                            if (toolbar != null) {
                                                // Optional view: looked up without a presence check
                                                val followArtist = view.findViewById<View>(R.id.tv_follow_artist) as TextView?
                                                id = R.id.tv_follow_playlist
                                                if ((view.findViewById<View>(R.id.tv_follow_playlist) as TextView?) != null) {
                                                    id = R.id.tv_sync
                                                    if ((view.findViewById<View>(R.id.tv_sync) as TextView?) != null) {
                                                        id = R.id.viewpager_user_music
                                                        // The pager is checked and stored as a plain View,
                                                        // without a cast.
                                                        val pager: View? = view.findViewById<View>(R.id.viewpager_user_music)
                                                        if (pager != null) {
                                                            val root = view as CoordinatorLayout
                                                            binding = TabScreenBinding(
                                                                root, signInButton,
                                                                motivationContainer, tabLayout, toolbar, pager, 4
                                                            )
                                                            return root
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view was missing; after Checks.fail, null is returned as
        // the view.
        Checks.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be an AppCompatActivity.
        val mainActivity = requireActivity() as AppCompatActivity
        mainActivity.setSupportActionBar(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBarLayoutMyMusic)
        appBarLayout.addOnOffsetChangedListener(ScrollListener(6, this))

        // Passing viewLifecycleOwner ties the provider to the view lifecycle, so it is removed
        // when the view is destroyed and a recreated view does not add a second one.
        requireActivity().addMenuProvider(FragmentMenuProvider(7, this), viewLifecycleOwner)

        (binding.tabLayout as TabLayout).setTabGravity(TabLayout.GRAVITY_FILL)

        (binding.signInButton as SignInButton).setSize(SignInButton.SIZE_WIDE)
        (binding.signInButton as SignInButton).setOnClickListener(ClickListener(this, 5))

        // The presenter gets this fragment and the FirebaseAuth instance before its listener is
        // added, because Firebase calls an auth state listener when it is added as well as on
        // later sign-in and sign-out changes.
        val presenter = MyMusicPresenter()
        presenter.fragment = this
        presenter.auth = FirebaseAuth.getInstance()
        presenter.authListener = AuthStateHandler(presenter, 2)
        (presenter.auth as FirebaseAuth).addAuthStateListener(presenter.authListener as AuthStateHandler)
        authPresenter = presenter

        // A missing argument or a false value leaves the flag untouched; removing the key means a
        // later onViewCreated on this same instance, such as after a return from the back stack,
        // does not set the flag again.
        val shouldOpen = arguments?.getBoolean("EXTRA_OPEN_OPTIONS") == true
        if (shouldOpen) {
            openOptionsRequested = true
            arguments?.remove("EXTRA_OPEN_OPTIONS")
        }
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView, and authPresenter is cleared so a
        // second call without a new onViewCreated removes nothing.
        authPresenter?.let {
            (it.auth as FirebaseAuth).removeAuthStateListener(it.authListener as AuthStateHandler)
        }
        authPresenter = null
        super.onDestroyView()
    }

    /** True from onCreateView until the view is destroyed. */
    fun isViewReady() = ::binding.isInitialized && view != null

    /**
     * Each call builds a new TabAdapter with fresh fragments, each given the user under
     * "CURRENT_USER". Tabs are added in the order recent, favorites, playlists, artists; with
     * openOptions the pager jumps to index 2, the third tab added.
     */
    fun setupTabs(pager: ViewPager2, user: FirebaseUser, openOptions: Boolean) {
        val tabAdapter = TabAdapter(this)
        tabAdapter.fragments = ArrayList()
        tabAdapter.titles = ArrayList()

        val recentBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            UserRecentFragment().apply { arguments = recentBundle },
            getString(R.string.tab_recent)
        )

        val favoritesBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            UserFavoritesFragment().apply { arguments = favoritesBundle },
            getString(R.string.tab_favorites)
        )

        val playlistBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
            // Only the playlists tab receives openOptions, so only that screen can act on the
            // request.
            putBoolean("EXTRA_OPEN_OPTIONS", openOptions)
        }
        tabAdapter.addTab(
            UserPlaylistsFragment().apply { arguments = playlistBundle },
            getString(R.string.tab_playlist)
        )

        val artistBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            IxnoNiaFragment().apply { arguments = artistBundle },
            getString(R.string.tab_artists)
        )

        // The adapter is set before the TabLayoutMediator is built from the pager and tab layout.
        pager.adapter = tabAdapter
        // attach reads the pager's adapter and throws if none is set; the Action built from
        // tabAdapter is the configuration strategy called once per tab position.
        TabLayoutMediator(
            binding.tabLayout as TabLayout,
            pager,
            Action<Any?>(tabAdapter, 16)
        ).attach()

        if (openOptions) {
            // Passing false for smooth scroll jumps straight to the playlists tab instead of
            // animating past the first two.
            pager.setCurrentItem(
                2,
                false
            )
        }
    }
}
