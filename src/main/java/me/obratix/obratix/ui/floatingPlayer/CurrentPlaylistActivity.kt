/*
 * Shows the playlist now playing and a related-videos page in a two-page pager, driven by a bottom
 * navigation bar and a toolbar with a search field. onCreate reads the video list from the
 * launching intent and passes it to the now-playing page as fragment arguments. Two listeners keep
 * the pager and the navigation bar in step: a tap on a navigation item moves the pager, and a
 * swipe updates the selected item. Both depend on page 0 being now-playing and page 1 being
 * related. The search field and the back key send integer codes with a screen size over a local
 * broadcast.
 */
package me.obratix.obratix.ui.floatingPlayer

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import ids.ViewIds
import adapters.ChartsPagerAdapter
import me.obratix.obratix.models.Video
import app.playlist.nowplaying.RelatedVideosFragment
import helpers.ConnectivityHelper
import app.playback2.NowPlayingFragment
import me.obratix.obratix.R
import me.obratix.obratix.ui.main.MainActivity
import me.obratix.obratix.ui.settings.SettingsActivity

class CurrentPlaylistActivity : AppCompatActivity() {
    companion object {
        /**
         * Collapses any open search field first, then moves the pager to the page for the tapped
         * item: 0 for current playlist, 1 for related.
         */
        private fun handleNavigationItem(activity: CurrentPlaylistActivity, item: MenuItem): Boolean {


            if (activity.searchView != null) {
                activity.searchView?.onActionViewCollapsed()
            }
            when (item.itemId) {
                R.id.navigation_current_playlist -> {
                    (activity.findViewById<View>(ViewIds.currentPlaylistViewPager) as ViewPager).setCurrentItem(
                        0,
                        true
                    )
                    return true
                }
                R.id.navigation_related -> {
                    (activity.findViewById<View>(ViewIds.currentPlaylistViewPager) as ViewPager).setCurrentItem(
                        1,
                        true
                    )
                    return true
                }
            }
            // Returning false for any other item tells BottomNavigationView not to show it as
            // selected.
            return false
        }

    }

    /**
     * Entries are tagged with MainActivity's simple name, not this class's name.
     */
    private fun logDebug(s: String) {
        Log.d(MainActivity::class.java.simpleName, s)
    }


    /**
     * Passes the activity in explicitly because handleNavigationItem sits in the companion object
     * and has no instance of its own.
     */
    private val navigationItemListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        handleNavigationItem(
            this@CurrentPlaylistActivity,
            item
        )
    }

    /**
     * Only onPageSelected does work; scroll progress and scroll state are ignored.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }

            // A swipe to page 1 selects navigation_related, and a swipe to page 0 selects
            // navigation_current_playlist; any other index changes nothing.
            override fun onPageSelected(i: Int) {
                when (i) {
                    0 -> {
                        (findViewById<View>(ViewIds.bottomNavigation) as BottomNavigationView).setSelectedItemId(
                            R.id.navigation_current_playlist
                        )

                    }
                    1 -> {
                        (findViewById<View>(ViewIds.bottomNavigation) as BottomNavigationView).setSelectedItemId(
                            R.id.navigation_related
                        )
                    }
                    else -> Unit
                }
            }
        }


    /**
     * Null until onCreateOptionsMenu runs; handleNavigationItem and onPause both collapse it when
     * it is set.
     */
    private var searchView: SearchView? = null

    /**
     * The adapter gets its own copy of the list, stored under "playlist_videos"; the page titles
     * are blank because the bottom bar serves for navigation.
     */
    private fun setupViewPager(videos: List<Video>) {
        logDebug("setupViewPager")


        val adapter = ChartsPagerAdapter(supportFragmentManager)
        adapter.addFragment(NowPlayingFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("playlist_videos", ArrayList(videos)) }
        }, " ")
        // This page must stay second so that it matches index 1 in both navigation listeners.
        adapter.addFragment(RelatedVideosFragment(), " ")
        (findViewById<View>(ViewIds.currentPlaylistViewPager) as ViewPager).adapter = adapter

    }

    /**
     * After the default back handling, the activity sends code 7 with screen size 0 to the local
     * broadcast receivers, then calls finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val messageIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
        messageIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        messageIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent)
        finish()

    }

    /**
     * The setup order matters: the layout first, then the toolbar, then the pager with its
     * adapter, and only then the listeners that drive the pager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_playlist)
        val toolbar: Toolbar = findViewById<View>(ViewIds.currentPlaylistToolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.elevation = 0f
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true)
        }


        // Stays empty when the extra is missing or reading it fails, so the pager is still built,
        // with an empty playlist.
        var videos: ArrayList<Video> = ArrayList<Video>()

        try {
           // When the extra is missing, MainActivity is started, but this activity is not finished
           // and goes on with the empty list.
           if(intent.hasExtra("videos_key"))
           {
               // The cast to ArrayList<Video> is unchecked; the value must have been stored as a
               // Serializable list of Video.
               videos=intent.getSerializableExtra("videos_key") as ArrayList<Video>
               logDebug("playlist videos")
           }
            else{
            logDebug("no playlist videos")
                val activityIntent= Intent(this, MainActivity::class.java)
                startActivity(activityIntent)
            }

        } catch (e: IllegalStateException) {
            logDebug( "exception")
            val activityIntent= Intent(this, MainActivity::class.java)
            startActivity(activityIntent)
        }


        setupViewPager(videos)


            (findViewById<View>(ViewIds.bottomNavigation) as BottomNavigationView).setOnNavigationItemSelectedListener(
                navigationItemListener
            )

            (findViewById<View>(ViewIds.currentPlaylistViewPager) as ViewPager).addOnPageChangeListener(pageChangeListener)



    }

    /**
     * The search action view is kept in searchView so that later navigation taps and onPause can
     * collapse it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_option, menu)
        val searchItem: MenuItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView


        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Gaining focus sends code 15 with screen size 3, and losing it sends code 16 with screen
        // size 4.
        searchView?.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                val messageIntent: Intent
                val screenSize: Int
                if (!b) {
                    logDebug("no search focus")
                    messageIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
                    messageIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 16)
                    screenSize = 4
                } else {
                    logDebug("search focus")
                    messageIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
                    messageIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 15)
                    screenSize = 3
                }
                messageIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", screenSize)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(messageIntent)
            }

        })
        return true
    }

    /**
     * Up (home) only finishes the activity and sends no broadcast; settings, share and feedback
     * are handled here, and any other id goes to the default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.action_settings -> {
                val menuIntent = Intent(this@CurrentPlaylistActivity, SettingsActivity::class.java)
                startActivity(menuIntent)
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
            else -> super.onOptionsItemSelected(menuItem)
        }

    }

    /**
     * Collapsing the search field on pause clears it when the user leaves this screen.
     */
    override fun onPause() {
        super.onPause()
        searchView?.onActionViewCollapsed()
    }


}
