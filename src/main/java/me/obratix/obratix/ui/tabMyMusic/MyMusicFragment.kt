package me.obratix.obratix.ui.tabMyMusic

import actions.Action
import adapters.TabAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import app.ixnonia.IxnoNiaFragment
import app.listeners.AuthStateHandler
import app.auth.ui.f_2
import checks.Checks
import com.google.android.gms.common.SignInButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import ed.b_2
import ui.userfavorites.UserFavoritesFragment
import app.host.i_2
import l2.o_2
import app.dispatch3.ClickListener
import app.dispatch3.FragmentMenuProvider
import app.dispatch3.ScrollListener
import md.q_2
import me.obratix.obratix.R
import mymusic.MyMusicPresenter
import app.userplaylists.UserPlaylistsFragment
import app.ui.userrecent.UserRecentFragment
import tabscreen.TabScreenBinding
import v1.s_2
import v1.z_2

class MyMusicFragment : z_2() {
    lateinit var binding: TabScreenBinding

    /**
     * Built in a property initializer, so this runs once when the fragment object is constructed,
     * before any view exists.
     */
    val signInLauncher = k0(f_2(0), Action(this, 15)) as s_2
    var sessionHandler: o_2? = null
    var openOptionsRequested = false

    override fun W(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_music, container, false)
        // Holds the id of the first required view that is missing
        var id = R.id.appBarLayoutMyMusic
        if ((b_2.j(view, R.id.appBarLayoutMyMusic) as AppBarLayout?) != null) {
            id = R.id.create_playlist
            if ((b_2.j(view, R.id.create_playlist) as TextView?) != null) {
                id = R.id.linearLayout4
                if ((b_2.j(view, R.id.linearLayout4) as LinearLayout?) != null) {
                    id = R.id.login_button
                    val signInButton = b_2.j(view, R.id.login_button) as SignInButton?
                    if (signInButton != null) {
                        id = R.id.login_motivation_container
                        val motivationContainer = b_2.j(view, R.id.login_motivation_container) as ConstraintLayout?
                        if (motivationContainer != null) {
                            id = R.id.login_motivation_title
                            if ((b_2.j(view, R.id.login_motivation_title) as TextView?) != null) {
                                id = R.id.my_music_tabs
                                val tabLayout = b_2.j(view, R.id.my_music_tabs) as TabLayout?
                                if (tabLayout != null) {
                                    id = R.id.textView3
                                    if ((b_2.j(view, R.id.textView3) as TextView?) != null) {
                                        id = R.id.textView6
                                        if ((b_2.j(view, R.id.textView6) as TextView?) != null) {
                                            id = R.id.toolbarMyMusic
                                            val toolbar = b_2.j(view, R.id.toolbarMyMusic) as Toolbar?
                                            if (toolbar != null) {
                                                // Optional view: looked up without a presence check
                                                val followArtist = b_2.j(view, R.id.tv_follow_artist) as TextView?
                                                id = R.id.tv_follow_playlist
                                                // id moves past tv_follow_artist without a check, so
                                                // a layout lacking that view still passes.
                                                if ((b_2.j(view, R.id.tv_follow_playlist) as TextView?) != null) {
                                                    id = R.id.tv_sync
                                                    if ((b_2.j(view, R.id.tv_sync) as TextView?) != null) {
                                                        id = R.id.viewpager_user_music
                                                        val pager: View? = b_2.j(view, R.id.viewpager_user_music)
                                                        if (pager != null) {
                                                            // The cast is unchecked, so the layout's root must
                                                            // be a CoordinatorLayout or this throws
                                                            // ClassCastException.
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
        // Reached only when a required lookup returned null; id names that view.
        Checks.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun h0(savedInstanceState: Bundle?, view: View) {
        val mainActivity = D() as i_2
        mainActivity.u(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBarLayoutMyMusic)
        appBarLayout.a(ScrollListener(6, this))

        l0().g(FragmentMenuProvider(7, this), M())

        (binding.tabLayout as TabLayout).setTabGravity(TabLayout.GRAVITY_FILL)

        (binding.signInButton as SignInButton).setSize(SignInButton.SIZE_WIDE)
        (binding.signInButton as SignInButton).setOnClickListener(ClickListener(this, 5))

        val presenter = MyMusicPresenter()
        presenter.fragment = this
        presenter.auth = FirebaseAuth.getInstance()
        // The handler is built from the presenter, so fragment and auth are set before it, and it
        // is registered only after it is stored.
        presenter.authListener = AuthStateHandler(presenter, 2)
        (presenter.auth as FirebaseAuth).addAuthStateListener(presenter.authListener as AuthStateHandler)

        // A null bundle or missing key compares as not true, so the flag stays false.
        val shouldOpen = f?.getBoolean("EXTRA_OPEN_OPTIONS") == true
        if (shouldOpen) {
            openOptionsRequested = true
            // The key is removed once read, so a later pass through h0 with the same bundle does
            // not request the options again.
            f?.remove("EXTRA_OPEN_OPTIONS")
        }
    }

    /**
     * Tabs are added in a fixed order: recent 0, favorites 1, playlist 2, artists 3; the jump at
     * the end depends on it.
     */
    fun setupTabs(pager: ViewPager2, user: q_2, openOptions: Boolean) {
        val tabAdapter = TabAdapter(this)
        // Fresh lists on every call, so a second setup starts from four tabs rather than eight.
        tabAdapter.fragments = ArrayList()
        tabAdapter.titles = ArrayList()

        // Each tab gets its own Bundle with the same user, so changes to one tab's bundle never
        // reach another.
        val recentBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            UserRecentFragment().apply { q0(recentBundle) },
            K(R.string.tab_recent)
        )

        val favoritesBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            UserFavoritesFragment().apply { q0(favoritesBundle) },
            K(R.string.tab_favorites)
        )

        val playlistBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
            // Only the playlist tab receives the open-options flag.
            putBoolean("EXTRA_OPEN_OPTIONS", openOptions)
        }
        tabAdapter.addTab(
            UserPlaylistsFragment().apply { q0(playlistBundle) },
            K(R.string.tab_playlist)
        )

        val artistBundle = Bundle().apply {
            putParcelable("CURRENT_USER", user)
        }
        tabAdapter.addTab(
            IxnoNiaFragment().apply { q0(artistBundle) },
            K(R.string.tab_artists)
        )

        // The adapter is set before c8.i_2 is built from the pager and tab layout.
        pager.adapter = tabAdapter
        c8.i_2(
            binding.tabLayout as TabLayout,
            pager,
            Action(tabAdapter, 16)
        ).a()

        // Index 2 is the playlist tab, the one given the open-options flag, so a request to open
        // options lands on it.
        if (openOptions) {
            pager.c(
                2,
                false
            )
        }
    }
}
