/*
 * Shows one artist, passed in through the launching intent, with a collapsing header image, two
 * tabbed fragments and an options menu for bookmarking, sharing, opening the artist URI and
 * settings. onCreate reads the artist, creates the presenter and registers a Firebase auth
 * listener. When a signed-in user is reported, the listener stores that user and asks the
 * presenter to load data. setFollowing, the view callback, records the bookmark state and
 * refreshes the menu icon. The header's accent color comes from a Palette of the artist image and
 * is shared with the scroll listener through accentColor.
 */
package me.obratix.obratix.ui.artist

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

import adapters.ChartsPagerAdapter

import me.obratix.obratix.models.Artist as SpotifyArtist

import artistvideos.ArtistVideosPresenter
import artistvideos.ArtistVideosView

import ui.artisttopvideos.ArtistTopVideosFragment as TopVideosFragment

import relatedartists.RelatedArtistsFragment

import helpers.ConnectivityHelper
import utils.PlaylistDialogs
import app.ui.ImageLoader as ThumbnailLoader

import com.bumptech.glide.request.target.CustomTarget

import kotlinx.android.synthetic.main.activity_artist_videos.*

import me.obratix.obratix.R
import me.obratix.obratix.ui.settings.SettingsActivity

import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlin.math.abs

class ArtistVideosActivity : AppCompatActivity(), ArtistVideosView {
  private val firebaseAuth = FirebaseAuth.getInstance()
  private lateinit var presenter: ArtistVideosPresenter
  private lateinit var currentArtist: SpotifyArtist
  /**
   * Only the auth listener assigns this, so code that needs the user must check isInitialized
   * first.
   */
  private lateinit var currentUser: FirebaseUser
  /**
   * Fallback for every Palette lookup and the bottom stop of each header gradient.
   */
  val backgroundColor = Color.parseColor("#202125")
  private val initialColor = Color.parseColor("#202125")
  /**
   * Stays 0, a fully transparent color int, until the image's palette is read, so an early
   * expanded-state gradient runs from transparent to backgroundColor.
   */
  private var accentColor = 0
  private var following = false

  /**
   * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which swaps the
   * bookmark icon to match this value.
   */
  override fun setFollowing(isFollowing: Boolean) {
    following = isFollowing
    logDebug("Is following $following")
    invalidateOptionsMenu()
  }

  /**
   * A null user, meaning signed out, loads nothing and leaves currentUser as it was.
   */
  private val authListener = FirebaseAuth.AuthStateListener {
    val user = it.currentUser
    if (user != null) {
      currentUser = user
      presenter.loadData(currentArtist, user)
    }
  }

  private fun logDebug(s: String) {
    Log.d("ArtistVideosActivity", s)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_artist_videos)
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar
    actionBar?.setDisplayHomeAsUpEnabled(true)
    // Get data
    currentArtist = intent.getParcelableExtra<SpotifyArtist>("artist_key")!!
    // The presenter must exist before the listener is registered, because Firebase calls a newly
    // added auth listener right away and that call reaches presenter.loadData.
    presenter = ArtistVideosPresenter(this)
    firebaseAuth.addAuthStateListener(authListener)

    // Both helpers read currentArtist, so they run only after it is set.
    updateHeader()
    setupViewPager()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean = true.also {
    menuInflater.inflate(R.menu.artist_option_menu, menu)
  }

  /**
   * Removing the listener stops auth callbacks from reaching the presenter after it is detached.
   */
  override fun onDestroy() {
    super.onDestroy()
    firebaseAuth.removeAuthStateListener(authListener)
    presenter.detach()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> true.also {
        finish()
      }

      // The current following flag is passed so the presenter knows which way to toggle. Without a
      // signed-in user, a sign-in dialog is shown instead.
      R.id.action_bookmark_artist -> {
        if (::currentUser.isInitialized) presenter.toggleBookmark(
            following, currentArtist, currentUser)
        else PlaylistDialogs.showSignInDialog(this)
        true
      }
      R.id.action_artist_share -> true.also {
        val sendIntent: Intent = Intent().apply {
          action = Intent.ACTION_SEND
          putExtra(
              Intent.EXTRA_TEXT,
              "ObraTix - Discover Great Music \n\n${currentArtist.artist}: https://play.google.com/store/apps/details?id=me.obratix.obratix"
          )
          type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_title))
        startActivity(shareIntent)
      }
      // ACTION_VIEW throws ActivityNotFoundException when no installed app handles the artist URI.
      // That case shows a snackbar, and both paths report the item as handled.
      R.id.action_artist_open_spotify -> try {
        val uri = Uri.parse(currentArtist.artistUri)
        val i = Intent(Intent.ACTION_VIEW, uri)
        startActivity(i)
        true
      } catch (e: ActivityNotFoundException) {
        showSnackbar("Spotify application not found")
        true
      }
      R.id.action_settings -> true.also {
        startActivity(Intent(this, SettingsActivity::class.java))
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Runs after each invalidateOptionsMenu. A null menu or a missing bookmark item changes no icon
   * but still returns true, so the menu stays visible.
   */
  override fun onPrepareOptionsMenu(menu: Menu?): Boolean = true.also {
    if (menu == null) return@also
    val bookmarkMenu = menu.findItem(R.id.action_bookmark_artist) ?: return@also
    if (following) bookmarkMenu.setIcon(R.drawable.ic_bookmark_orange_24dp)
    else bookmarkMenu.setIcon(R.drawable.ic_bookmark_border_24dp)
  }

  /**
   * An ad is requested on every resume while the device is connected, and the ad view is shown
   * only after onAdLoaded reports an ad.
   */
  override fun onResume() {
    super.onResume()
    if (ConnectivityHelper.isConnected(this)) {
      adView.loadAd(AdRequest.Builder().build())
      adView.setAdListener(object : AdListener() {
        override fun onAdLoaded() {
          super.onAdLoaded()
          adView?.visibility = View.VISIBLE
        }
      })
    }
  }

  /**
   * Gaining focus only logs. Losing focus sends a local broadcast with these two extras to any
   * receiver registered for that action.
   */
  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      logDebug("has focus")
    } else {
      logDebug("no focus")
      val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
      intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
      intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
  }

  /**
   * Tabs are bound to the pager in the order the fragments are added: top videos first, then
   * related artists.
   */
  private fun setupViewPager() {
    val adapter = ChartsPagerAdapter(supportFragmentManager)
    adapter.addFragment(
        TopVideosFragment.newInstance(currentArtist),
        "Top Videos"
    )
    adapter.addFragment(
        RelatedArtistsFragment.newInstance(currentArtist),
        "Related Artist"
    )
    viewPager.adapter = adapter
    tabLayout.setupWithViewPager(viewPager)
  }

  private fun showSnackbar(text: String) {
    val snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
    snackbar.show()
  }

  private fun updateHeader() {
    logDebug("updateHeader")
    collapsingToolbar.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)
    // update artist image
    ThumbnailLoader.loadImage(artistThumbnail, currentArtist.url, true)

    appBar.setElevation(0f)
    // verticalOffset runs from 0 down to -totalScrollRange, so the header counts as collapsed only
    // when fully scrolled. With a range of 400, an offset of -400 gives 400 - 400 = 0, which is
    // collapsed: the toolbar shows the name over a solid tab bar. An offset of -150 gives -250,
    // which is expanded: the large title view shows the name and the tab bar gets the accent
    // gradient.
    appBar.addOnOffsetChangedListener { layout, verticalOffset ->
      val isCollapsed: Boolean = abs(verticalOffset) - layout!!.totalScrollRange == 0
      if (isCollapsed) {
        titleView?.visibility = View.GONE
        collapsingToolbar.title = currentArtist.artist
        tabLayout.setBackgroundColor(Color.parseColor("#202125"))
      } else {
        titleView?.visibility = View.VISIBLE
        collapsingToolbar.title = " "
        titleView.text = currentArtist.artist
        val gd = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(accentColor, backgroundColor))
        tabLayout.background = gd
      }
    }
    // Loop over the various color swatches in the palette until we find a color
    Glide.with(this)
      .asBitmap()
      .load(currentArtist.url)
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .into(object : CustomTarget<Bitmap>() {
        // Nothing from the bitmap is kept outside onResourceReady, so there is nothing to release
        // here.
        override fun onLoadCleared(placeholder: Drawable?) {
          logDebug("onLoadCleared")
        }

        override fun onResourceReady(
          bitmap: Bitmap,
          transition: Transition<in Bitmap>?
        ) {
          // A result equal to backgroundColor counts as "no swatch". The code then tries the
          // dominant color and, failing that, the muted color, which may also come back as
          // backgroundColor.
          accentColor = Palette.from(bitmap)
              .generate()
              .getVibrantColor(backgroundColor)
          if (accentColor == backgroundColor) {
            logDebug("getVibrantColor failed")
            accentColor = Palette.from(bitmap)
                .generate()
                .getDominantColor(backgroundColor)
            if (accentColor == backgroundColor) {
              logDebug("getDominantColor failed")
              accentColor = Palette.from(bitmap)
                  .generate()
                  .getMutedColor(backgroundColor)
              logDebug("getMutedColor failed")
            }
          }
          // Only a distinct color restyles the header: the toolbar becomes solid accent and the
          // tab bar fades from accent to background. Otherwise the layout's own backgrounds
          // remain, although the scroll listener still reads accentColor later.
          if (accentColor != backgroundColor) {
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(accentColor, accentColor))
            collapsingToolbar.background = gd
            val gd2 = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(accentColor, backgroundColor))
            tabLayout.background = gd2
          }
        }
      })
  }

  companion object

}
