/*
 * Shows the playlists of one genre, picked from a genre list passed in the launching intent, as a
 * grid under a collapsing app bar. onCreate reads the genre list and selected index (saved state
 * overrides the intent), fills the header and asks the GenreMoodsPresenter for playlists. The
 * results arrive through showPlaylists, the GenreMoodsView callback, which refills the playlists
 * list that the adapter renders. The filter dialog changes selectedPosition and then reruns
 * updateGenreHeader and loadMoods, so genres must have an entry at selectedPosition before either
 * runs.
 */
package me.obratix.obratix.ui.genre

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import adapters.PlaylistAdapter

import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Playlist

import helpers.ConnectivityHelper
import app.ui.ImageLoader

import kotlin.math.abs

import me.obratix.obratix.R
import me.obratix.obratix.ui.settings.SettingsActivity

import me.obratix.obratix.ui.genreMoods.GenreMoodsPresenter
import me.obratix.obratix.ui.genreMoods.GenreMoodsView

class GenreActivity : AppCompatActivity(), GenreMoodsView {
    private lateinit var mMoodsPresenter: GenreMoodsPresenter
    private lateinit var mAdapter: PlaylistAdapter
    /**
     * Index into genres of the genre shown. It comes from the intent, then from saved state, and
     * changes when the filter dialog is used.
     */
    private var selectedPosition = 0
    /**
     * The adapter is given this same list instance, so showPlaylists changes its contents in place
     * rather than replacing it.
     */
    private val playlists: MutableList<Playlist> = mutableListOf()

    private var genres: MutableList<Genre> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genre)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_main)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The launching intent has to provide the genre list under this key, and the cast expects
        // an ArrayList of Genre.
        genres = intent.getSerializableExtra("genre_moods") as ArrayList<Genre>
        selectedPosition = intent.getIntExtra("selected_position", 0)
        // A genre picked in the filter dialog outlives a recreation.
        savedInstanceState?.let { selectedPosition = it.getInt("selected_position") }
        // Must run after genres and selectedPosition are set, because it indexes genres with
        // selectedPosition.
        updateGenreHeader()

        mMoodsPresenter = GenreMoodsPresenter(this)
        mAdapter = PlaylistAdapter(playlists)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter

        // Column count for the grid: 5 in landscape and 3 otherwise.
        val screenSize = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            5
        } else {
            3
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, screenSize)
        // playlists is created empty with the activity and is not restored, so loading starts on
        // every creation, rotations included.
        if (playlists.isEmpty()) {
            loadMoods()
        }
    }

    /**
     * Shows the spinner, which showPlaylists hides again, and requests playlists for the genre at
     * the current index.
     */
    private fun loadMoods() {
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
        mMoodsPresenter.loadPlaylists(genres[selectedPosition])
    }

    private fun logDebug(msg: String) {
        Log.d("GenreMoodsActivity", msg)
    }


    private fun showFilterDialog() {
        // Rows follow the order of genres, so the chosen index maps straight back to
        // selectedPosition.
        val items = genres.map { it.title }.toTypedArray()

        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        builder.setTitle("Filter Genre")
        builder.setIcon(R.drawable.ic_filter_list_orange_24dp)
        builder.setSingleChoiceItems(
            items, selectedPosition
        ) { dialog, which ->
            selectedPosition = which
            updateGenreHeader()
            // The header is redrawn before the reload, so the new genre's image and title appear
            // while its playlists load.
            loadMoods()
            dialog.cancel()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onCreate reads back from savedInstanceState.
        outState.putInt("selected_position", selectedPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.genre_moods_option_menu, menu)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, a local broadcast with this action and two integer
        // extras goes to receivers registered in the same process.
        val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onResume() {
        super.onResume()
        if (ConnectivityHelper.shouldShowAds(this)) {
            // A new ad request is made on every resume while the helper allows ads. The view
            // becomes visible only once onAdLoaded fires.
            findViewById<AdView>(R.id.ad_view).loadAd(AdRequest.Builder().build())
            findViewById<AdView>(R.id.ad_view).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<AdView>(R.id.ad_view)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each handled item returns true. The home arrow finishes this activity instead of navigating
     * elsewhere.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_main_feedback -> {
                ConnectivityHelper.sendFeedback(this)
                return true
            }
            R.id.action_main_share -> {
                ConnectivityHelper.shareApp(this)
                return true
            }
            R.id.action_genre_filter_list -> {
                showFilterDialog()
                return true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The thumbnail is loaded twice: once into the header image through ImageLoader, and once as a
     * bitmap through Glide for palette extraction. The thumbnail!! call throws if the genre has no
     * thumbnail.
     */
    private fun updateGenreHeader() {
        val selectedGenre = genres[selectedPosition]
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setExpandedTitleTextAppearance(R.style.CollapsedAppBar)
        val headerBg = findViewById<ImageView>(R.id.genreImageView)
        ImageLoader.loadImage(headerBg, selectedGenre.thumbnail!!, false)
        findViewById<AppBarLayout>(R.id.app_bar).elevation = 0f

        // Decoding to ARGB_8888 gives Palette full colour data to sample.
        Glide.with(this).asBitmap().load(selectedGenre.thumbnail).format(DecodeFormat.PREFER_ARGB_8888).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val defColor = Color.parseColor("#202125")
                // Fall back through the palette's colors while the result equals the default
                var color =
                    Palette.from(resource).generate().getVibrantColor(defColor)
                // For example, if the image has no vibrant swatch, the call returns defColor, so
                // dominant is tried next and then muted. After muted, color can still equal
                // defColor.
                if (color == defColor) {
                    logDebug("getVibrantColor failed")
                    color =
                        Palette.from(resource).generate().getDominantColor(defColor)
                    if (color == defColor) {
                        logDebug("getDominantColor failed")
                        color =
                            Palette.from(resource).generate().getMutedColor(defColor)
                        logDebug("getMutedColor failed")
                    }
                }
                // Only a colour that differs from the default replaces the background, as a
                // top-to-bottom gradient ending in defColor. Otherwise the app bar keeps whatever
                // background it already had.
                if (color != defColor) {
                    val newBg = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(color, defColor)
                    )
                    logDebug("vibrant bg updated")
                    logDebug(color.toString())
                    findViewById<AppBarLayout>(R.id.app_bar).background = newBg
                }


            }
        })

        // Show the title in the toolbar only when the app bar is fully collapsed
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScroll = appBarLayout.totalScrollRange
            // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed.
            // With a range of 300, an offset of -300 gives 0 and takes the collapsed branch, while
            // -120 gives -180 and shows the button.
            val currentScroll = abs(verticalOffset) - totalScroll
            if (currentScroll == 0) {
                val title = selectedGenre.title
                findViewById<Button>(R.id.genre_title)?.visibility = View.GONE
                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = title
            } else {
                findViewById<Button>(R.id.genre_title)?.visibility = View.VISIBLE
                // The toolbar title is blanked while the genre_title button shows the genre name.
                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = " "
                findViewById<Button>(R.id.genre_title).text = selectedGenre.title
            }
        }

    }

    override fun showPlaylists(playlists: List<Playlist>) {
        // The spinner is hidden for both empty and non-empty results.
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
        // An empty result clears the previously shown playlists.
        if (playlists.isNotEmpty()) {
            this.playlists.clear()
            this.playlists.addAll(playlists)
            mAdapter.notifyDataSetChanged()
            // After new data, the list returns to the top and the app bar expands so the new
            // header is in view.
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
            findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
        } else {
            this.playlists.clear()
            mAdapter.notifyDataSetChanged()
            logDebug("onGenreMoodsLoaded ${getString(R.string.data_not_found)}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released once the activity is destroyed.
        mMoodsPresenter.release()
    }
}
