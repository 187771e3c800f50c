/*
 * Shows one artist's page. onCreate reads the Artist from the arguments and onCreateView inflates
 * the binding. onViewCreated then makes the toolbar the action bar, adds two menu providers,
 * registers two auth listeners, loads the thumbnail and attaches the video pager. onDestroyView
 * undoes those registrations, detaches any follow-state database listener and clears the binding,
 * so binding is non-null only between onCreateView and onDestroyView. Signing out while the page
 * is open navigates up.
 */
package me.obratix.obratix.ui.artist

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import app.integration.TaggedHolder
import app.listeners.AuthStateHandler
import app.listeners.OptionsMenuHandler
import app.ui.ImageLoader
import me.obratix.obratix.R
import me.obratix.obratix.databinding.FragmentArtistVideosContainerBinding
import me.obratix.obratix.models.Artist
import pager.ArtistPagerAdapter

class ArtistFragment : Fragment() {

    /**
     * Handles only the toolbar's Up arrow, passing it to the back dispatcher; returning false for
     * every other item leaves that item to the other menu providers.
     */
    private val optionsMenuHandler = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == android.R.id.home) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
                return true
            }
            return false
        }
    }

    /** Whether a user was signed in when the auth listener last heard; it hears once when added. */
    private var wasSignedIn = false

    private val authStateHandler = FirebaseAuth.AuthStateListener { firebaseAuth ->
        // Only a sign-out while the screen is open leaves it (back within the navigation graph).
        val hadUser = wasSignedIn
        wasSignedIn = firebaseAuth.currentUser != null
        // Example: if the page opens while signed out, the first call stores false and returns
        // here; a later sign-in stores true and also returns; only a sign-out after that reaches
        // navigateUp.
        if (!hadUser) return@AuthStateListener
        if (firebaseAuth.currentUser == null) {
            // the user has signed out of the application
            findNavController().navigateUp()
        }
    }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created; the result callback is empty.
     */
    val authLauncher = registerForActivityResult(FirebaseAuthUIActivityResultContract()) { }

    var binding: FragmentArtistVideosContainerBinding? = null
    private val auth = FirebaseAuth.getInstance()

    lateinit var mCurrentArtist: Artist
    var currentUser: FirebaseUser? = null
    /** Whether the signed-in user follows this artist; the options menu shows it. */
    var isFollowed = false
    /** The reference and listener that keep isFollowed, detached with the view. */
    var followedArtist: Pair<DatabaseReference, ValueEventListener>? = null

    private var isReady = false
    private var taggedHolder: TaggedHolder? = null
    /** The kind-16 holder of this fragment and the database, made in onViewCreated. */
    val mArtistPresenter: TaggedHolder get() = taggedHolder!!
    private val followStateHandler = AuthStateHandler(this, 3)
    private val DARKER_GREY = Color.parseColor("#202125")
    private val DARK_GREY = Color.parseColor("#202125")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelable; older versions use the untyped overload
        // with a safe cast. The !! throws if arguments are missing, the key is absent or the value
        // is not an Artist.
        mCurrentArtist = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelable("artist_key", Artist::class.java)
            else it.getParcelable<Parcelable>("artist_key") as? Artist
        }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentArtistVideosContainerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing both listeners here pairs with adding them in onViewCreated, so a recreated
        // view does not register them a second time.
        auth.removeAuthStateListener(authStateHandler)
        auth.removeAuthStateListener(followStateHandler)
        // Detaches the database listener so it stops updating isFollowed once the view is gone.
        followedArtist?.let { (ref, listener) -> ref.removeEventListener(listener) }
        followedArtist = null
        binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        with(activity as AppCompatActivity) {
            setSupportActionBar(binding!!.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // Because both providers are tied to viewLifecycleOwner, they are removed when the view is
        // destroyed.
        requireActivity().addMenuProvider(optionsMenuHandler, viewLifecycleOwner)
        // Follow, share, open in Spotify and settings.
        requireActivity().addMenuProvider(OptionsMenuHandler(1, this), viewLifecycleOwner)
        taggedHolder = TaggedHolder(this)

        auth.addAuthStateListener(authStateHandler)
        auth.addAuthStateListener(followStateHandler)


        with(binding!!) {
            artistToolbarLayout.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)
            ImageLoader.loadImage(artistThumbnail, mCurrentArtist.url, false)
            artistAppBar.elevation = 0f
            // true once the app bar is fully collapsed
            artistAppBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                isReady = appBarLayout.totalScrollRange + verticalOffset == 0
            })
            artistVideosViewPager.adapter = ArtistPagerAdapter(parentFragment = this@ArtistFragment, item = mCurrentArtist)
            // The tab strip stays hidden, but the mediator is still attached, using a callback
            // that sets no tab text.
            artistVideosTabs.visibility = View.GONE
            TabLayoutMediator(artistVideosTabs, artistVideosViewPager) { _, _ -> }.attach()
        }
    }
}
