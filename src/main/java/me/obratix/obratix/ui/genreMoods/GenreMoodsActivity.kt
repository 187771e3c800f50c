/*
 * Shows the playlists of one genre, picked from a genre list passed in the starting intent, in a
 * grid under a collapsing header. In onCreate, genres and selectedPosition must be set before
 * bindGenre, which fills the header, and before fetchPlaylists, which asks GenreMoodsPresenter for
 * that genre's playlists. Results come back through showPlaylists, which refills the playlists
 * list that the PlaylistAdapter also holds. The filter dialog picks a new index, and the companion
 * functions let code outside the class change selectedPosition, redraw the header and reload the
 * grid.
 */
package me.obratix.obratix.ui.genreMoods

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import me.obratix.obratix.R
import adapters.PlaylistAdapter
import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Playlist
import helpers.ConnectivityHelper
import app.ui.ImageLoader
import me.obratix.obratix.ui.settings.SettingsActivity

class GenreMoodsActivity : AppCompatActivity(), GenreMoodsView {

    // The views of activity_genre_moods, by their ids
    internal val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    /**
     * Nullable, so every use goes through a safe call and does nothing if the layout lacks this
     * view.
     */
    internal val genreMoodsProgressBar: ProgressBar? get() = findViewById(R.id.genreMoodsProgressBar)
    internal val genreMoodsRecyclerView: RecyclerView get() = findViewById(R.id.genreMoodsRecyclerView)
    internal val genre_app_bar: AppBarLayout get() = findViewById(R.id.genre_app_bar)
    internal val genre_toolbar_layout: CollapsingToolbarLayout get() = findViewById(R.id.genre_toolbar_layout)
    internal val genreMoodTitle: TextView get() = findViewById(R.id.genreMoodTitle)
    internal val genreImageView: ImageView get() = findViewById(R.id.genreImageView)
    internal val artistsAdView: AdView get() = findViewById(R.id.artistsAdView)

    /**
     * Index into genres for the genre on screen; it must stay within genres, since bindGenre and
     * fetchPlaylists index with it directly.
     */
    private var selectedPosition: Int = 0
    private var genres: List<Genre> = ArrayList()
    /**
     * The same list object is given to mAdapter, so it is only changed in place and followed by
     * notifyDataSetChanged.
     */
    private val playlists: MutableList<Playlist> = ArrayList()
    private lateinit var mMoodsPresenter: GenreMoodsPresenter
    private lateinit var mAdapter: PlaylistAdapter

    /**
     * Implements the GenreMoodsView callback and hides the spinner that fetchPlaylists showed,
     * whether or not anything came back.
     */
    override fun showPlaylists(playlists: List<Playlist>) {
        genreMoodsProgressBar?.visibility = View.GONE

        // An empty result clears the grid, so no playlists of the previous genre stay.
        if (playlists.isNotEmpty()) {
            this.playlists.clear()
            this.playlists.addAll(playlists)
            mAdapter.notifyDataSetChanged()
            // Returns to the top and expands the app bar so the new genre's header is in view.
            genreMoodsRecyclerView.scrollToPosition(0)
            genre_app_bar.setExpanded(true)
        } else {
            this.playlists.clear()
            mAdapter.notifyDataSetChanged()
            logMessage("onGenreMoodsLoaded ${getString(R.string.data_not_found)}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_genre_moods)

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        val fromActivity = intent.getSerializableExtra("genre_moods")

        // Expects the extra under "genre_moods" to be an ArrayList<Genre>.
        genres = fromActivity as ArrayList<Genre>
        // With no "selected_position" extra, the first genre is shown.
        selectedPosition = intent.getIntExtra("selected_position", 0)
        // A genre picked in the filter dialog outlives a recreation.
        savedInstanceState?.let { selectedPosition = it.getInt("selected_position") }

        // Reads genres[selectedPosition], so both must be set first.
        bindGenre()

        mMoodsPresenter = GenreMoodsPresenter(this)

        mAdapter = PlaylistAdapter(playlists)
        genreMoodsRecyclerView.adapter = mAdapter

        // For example, a phone turned sideways gets 4 columns, and upright gets 3.
        val columnCount = if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            4
        } else {
            3
        }
        genreMoodsRecyclerView.layoutManager = GridLayoutManager(this, columnCount)

        // A new instance starts with an empty list, so this loads the selected genre's playlists.
        if (playlists.isEmpty()) {
            fetchPlaylists()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored at the savedInstanceState step in onCreate.
        outState.putInt("selected_position", selectedPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.genre_moods_option_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the view is gone.
        mMoodsPresenter.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_genre_filter_list -> {
                showGenreFilterDialog()
                true
            }
            R.id.action_main_share -> {
                ConnectivityHelper.shareApp(this)
                true
            }
            R.id.action_main_feedback -> {
                ConnectivityHelper.sendFeedback(this)
                true
            }
            R.id.action_settings -> {
                this.startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showGenreFilterDialog() {
        // Titles keep the order of genres, so a dialog index is also an index into genres.
        val genreTitles = ArrayList<String>(genres.size)
        genres.forEach {
            genreTitles.add(it.title)
        }

        val alertDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        alertDialogBuilder.run {
            setTitle("Filter Genre")
            setIcon(R.drawable.ic_filter_list_orange_24dp)
            // The genre now on screen is shown as already checked.
            setSingleChoiceItems(genreTitles.toTypedArray(), selectedPosition,
                    GenreSelectListener(this@GenreMoodsActivity))
            setPositiveButton("Filter", FilterConfirmListener(this@GenreMoodsActivity))
            setNegativeButton("Cancel", CancelListener)
        }
        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // A new ad request is made on every resume, and only when shouldShowAds allows it.
        if (ConnectivityHelper.shouldShowAds(this)) {
            artistsAdView.loadAd(AdRequest.Builder().build())
            // Set its AdListener
            artistsAdView.adListener = GenreMoodsAdListener(this)
        }
    }

    override fun onBackPressed() {
        // The normal back handling runs first, and then a broadcast goes out through
        // LocalBroadcastManager, which only reaches receivers registered with it inside this app's
        // process.
        super.onBackPressed()

        val directIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
        // The values 7 and 0 are sent unchanged under these keys.
        directIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        directIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)

        LocalBroadcastManager.getInstance(this).sendBroadcast(directIntent)
    }

    companion object {

        // Used by the dialog listeners to act on the activity's private state
        fun setSelectedPosition(activity: GenreMoodsActivity, position: Int) {
            activity.selectedPosition = position
        }

        fun refreshGenreHeader(activity: GenreMoodsActivity) {
            activity.bindGenre()
        }

        fun reloadPlaylists(activity: GenreMoodsActivity) {
            activity.fetchPlaylists()
        }
    }

    private fun bindGenre() {
        // An empty genres list or an out-of-range selectedPosition throws here.
        val binder = genres[selectedPosition]
        logMessage(binder.toString())

        // Sets the expanded title style of the collapsing toolbar each time the header is bound.
        genre_toolbar_layout.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)

        genreMoodTitle.text = binder.title
        genre_toolbar_layout.title = binder.title

        // The genre's thumbnail must not be null, because the !! throws before any image is
        // loaded.
        ImageLoader.loadImage(genreImageView, binder.thumbnail!!, false)

        // Registers a new offset listener on each call to this method.
        genre_app_bar.addOnOffsetChangedListener(AppBarOffsetListener(this))
    }

    private fun fetchPlaylists() {
        // Stays visible until showPlaylists hides it.
        genreMoodsProgressBar?.visibility = View.VISIBLE

        // Always loads the genre at the current selectedPosition, so that value must be set before
        // calling.
        mMoodsPresenter.loadPlaylists(genres[selectedPosition])
    }

    private fun logMessage(message: String) {
        Log.d("GenreMoodsActivity", message)
    }
}
