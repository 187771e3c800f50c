/*
 * Shows three chart lists as swipeable tabs under a toolbar with a search field, and can open on a
 * chosen tab. Each page comes from ChartsCountries.newInstance with a source key, and the tab
 * strip is linked to the pager once the pager has its adapter. The search field and the back key
 * send integer codes with a screen size over a local broadcast. The searchView field is filled
 * when the menu is built, and onPause collapses it. onResume loads a banner ad only when
 * ConnectivityHelper allows ads.
 */
package me.obratix.obratix.ui.discoverPlaylist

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
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import ids.ViewIds
import adapters.ChartsPagerAdapter
import helpers.ConnectivityHelper
import me.obratix.obratix.R
import me.obratix.obratix.ui.settings.SettingsActivity
import charts.ChartsCountries

class DiscoverPlaylistActivity : AppCompatActivity() {

    /**
     * Used only by the search focus listener below.
     */
    private fun logDebug(s: String) {
        Log.d("DiscoverPlaylistActivit", s)
    }

    /**
     * Null until onCreateOptionsMenu runs, so every access uses a safe call; onPause relies on it
     * to collapse the search field.
     */
    private var searchView: SearchView? = null

    /**
     * Pages are added in a fixed order, Spotify at 0, YouTube at 1 and Billboard at 2, so
     * selectedTabIndex indexes that order; for example, 2 opens on Billboard.
     */
    private fun setupViewPager(selectedTabIndex: Int) {

        val adapter = ChartsPagerAdapter(supportFragmentManager)
        val charts_list=ChartsCountries;
        adapter.addFragment(charts_list.newInstance("spotify"), "Spotify")
        adapter.addFragment(charts_list.newInstance("youtube"), "YouTube")
        adapter.addFragment(charts_list.newInstance("billboard"), "Billboard")


            (findViewById<View>(ViewIds.discoverViewPager) as ViewPager).adapter = adapter
            (findViewById<View>(ViewIds.discoverViewPager) as ViewPager).setCurrentItem(selectedTabIndex, true)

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
     * The pager has to get its adapter in setupViewPager before the TabLayout is linked to it, so
     * the tabs are built from an adapter that is already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover_playlist)
        val toolbar: Toolbar = findViewById<View>(ViewIds.discoverToolbar) as Toolbar
        setSupportActionBar(toolbar)
supportActionBar?.setDisplayHomeAsUpEnabled( true)

        // If the caller gave no "selected_tab_index" extra, the first page (Spotify) is shown.
        setupViewPager(intent.getIntExtra("selected_tab_index", 0))
            (findViewById<View>(ViewIds.discoverTabLayout) as TabLayout).setupWithViewPager(findViewById(ViewIds.discoverViewPager))

    }

    /**
     * The inflated search item's action view is kept in searchView so that onPause can collapse it
     * later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_option, menu)
            val searchItem: MenuItem = menu!!.findItem(R.id.action_search)
            searchView = searchItem.actionView as SearchView


            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Gaining focus sends code 15 with screen size 3, and losing it sends code 16 with screen
        // size 4; each change of focus sends exactly one broadcast.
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
     * Up (home) only finishes the activity, so unlike onBackPressed it sends no broadcast; item
     * ids not matched here go to the default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem!!.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.action_settings -> {
                val menuIntent =
                    Intent(this@DiscoverPlaylistActivity, SettingsActivity::class.java)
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




    /**
     * Every resume sends a new ad request when ads are allowed; the null checks cover a layout
     * that has no ad view.
     */
    override fun onResume() {
        super.onResume()

        if (ConnectivityHelper.shouldShowAds(applicationContext)) {
            if(findViewById<AdView>(ViewIds.adView)!=null) {
                findViewById<AdView>(ViewIds.adView)?.loadAd(AdRequest.Builder().build())
            }
            if(findViewById<AdView>(ViewIds.adView)!=null) {
                // The ad view becomes visible only once an ad has loaded.
                findViewById<AdView>(ViewIds.adView)?.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        findViewById<AdView>(
                            ViewIds.adView
                        )?.setVisibility(View.VISIBLE)
                    }
                })
            }
        }

    }

}
