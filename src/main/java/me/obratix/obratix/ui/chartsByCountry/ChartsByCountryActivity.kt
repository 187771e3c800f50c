/*
 * Shows three chart pages in a swipeable pager with matching tabs and picks the starting page from
 * an intent extra. The toolbar menu offers search, settings, share and feedback. onCreate fills
 * the pager before the tab layout is linked to it, so the tabs take their titles from the adapter.
 * Back presses and search focus changes send local broadcasts with the action
 * TO_SERVICE_BROADCAST_INTENT and two integer codes. onResume asks for an ad only when there is a
 * connection, and onPause collapses the search view that onCreateOptionsMenu stored.
 */
package me.obratix.obratix.ui.chartsByCountry

import android.app.SearchManager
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

class ChartsByCountryActivity : AppCompatActivity() {
    /**
     * Set in onCreateOptionsMenu so that onPause can collapse it; it stays null until the menu
     * exists, which the safe call in onPause allows for.
     */
    private var searchView: SearchView? = null

    private fun logDebug(message: String) {
        Log.d("ChartsByCountryActivity", message)
    }

    private fun setupViewPager(selectedIndex: Int) {
        val adapter = ChartsPagerAdapter(supportFragmentManager)
        // Pages are added in this order, so positions 0, 1 and 2 are Spotify, YouTube and
        // Billboard; a selected_tab_index of 1 opens YouTube.
        adapter.addFragment(ChartsCountries.newInstance("spotify-by-countries"), "Spotify")
        adapter.addFragment(ChartsCountries.newInstance("youtube-by-countries"), "YouTube")
        adapter.addFragment(ChartsCountries.newInstance("billboard-by-countries"), "Billboard")

        findViewById<ViewPager>(ViewIds.viewPager).adapter = adapter
        // Runs after the adapter is attached, so the index refers to a page the pager holds.
        findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(selectedIndex, true)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Tells another component that this screen is being left, with key code 7 and screen size
        // code 0; only receivers registered with LocalBroadcastManager in this process get it.
        val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charts_by_country)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.chartsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Falls back to 0, the Spotify page, when the launching intent has no such extra.
        val selectedTabIndex = intent.getIntExtra("selected_tab_index", 0)
        setupViewPager(selectedTabIndex)

        // Linked after setupViewPager so the tabs are built from the adapter's pages and titles.
        findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.viewPager))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_option, menu)
        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView

        // Ties the search view to this activity's searchable configuration, so submitted queries
        // go through the system search flow.
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Gaining focus sends codes 15 and 3, losing it sends 16 and 4, on the same broadcast
        // action that onBackPressed uses.
        searchView?.setOnQueryTextFocusChangeListener { v, hasFocus: Boolean ->
            if (!hasFocus) {
                logDebug("no search focus")

                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra("TO_SERVICE_BROADCAST_KEY", 16)
                intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4)

                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            } else {
                logDebug("search focus")

                val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
                intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15)
                intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3)

                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to mark the event as consumed; other ids go to the
        // default handling.
        return when (item.itemId) {
            android.R.id.home -> {
                finish() // close this activity
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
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
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Collapses the search box when the activity leaves the foreground, which also clears any
        // typed query.
        searchView?.onActionViewCollapsed()
    }

    override fun onResume() {
        super.onResume()

        // Without a connection no ad is requested, and the ad view keeps the visibility it has in
        // the layout.
        if (ConnectivityHelper.isConnected(applicationContext)) {
            findViewById<AdView>(ViewIds.chartsAdView)?.loadAd(AdRequest.Builder().build())
            // The view is shown only after a load succeeds; this listener does nothing on a failed
            // load.
            findViewById<AdView>(ViewIds.chartsAdView)?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<AdView>(ViewIds.chartsAdView)?.visibility = View.VISIBLE
                }
            })
        }
    }
}
