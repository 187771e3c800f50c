/*
 * Runs a search screen that takes a search intent, queries the Obratix API on a background
 * coroutine, turns the JSON "videos" array into Video objects and shows them in a
 * DisplayVideosFragment. Control flows from onCreate or onNewIntent to handleIntent, then to
 * searchYoutubeWithObratixApi, and finally to onVideosFound or onSearchError on the main thread.
 * handleIntent and onCreateOptionsMenu share the query and searchView fields. searchView is still
 * null when the first intent is handled in onCreate, so the stored query is put back into the view
 * once the menu is created. Focus changes of the window and of the search field are sent as local
 * broadcasts carrying a numeric key and a screen size, and ads load only after a result arrives
 * and only when ConnectivityHelper allows them.
 */
package me.obratix.obratix.ui.youtubeSearch

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import helpers.ConnectivityHelper
import kotlinx.android.synthetic.main.activity_youtube_search.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.obratix.obratix.R
import me.obratix.obratix.network.obratix.ObratixApiClient
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import presenters.YoutubeSearchPresenter
import presenters.YoutubeSearchView
import retrofit2.HttpException

/**
 * Implements YoutubeSearchView so the presenter can call onSearchError and onVideosFound. Within
 * this class, the presenter is only created and later told onDestroy, and the search request runs
 * here directly.
 */
class YoutubeSearchActivity : AppCompatActivity(), YoutubeSearchView
{
    /**
     * Here we are using delegated lazy properties.
     * The variable won't be initialized until it's used
     */
    private val clientLazy : ObratixApiClient by lazy {
        ObratixApiClient.createClient()
    }

    // Stays null until onCreateOptionsMenu inflates the menu, which is why every use goes through
    // a safe call.
    private var searchView: SearchView? = null
    // Holds the last ACTION_SEARCH query, so onCreateOptionsMenu can show it even when the menu is
    // built after the intent was handled.
    private var query : String? = null
    // Assigned in onCreate and read in onDestroy, so it is always set before it is used.
    private lateinit var mYoutubeSearchPresenter : YoutubeSearchPresenter

    // Runs before setContentView. Adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
    // setNavigationBarColor take effect.
    private fun setupWindow()
    {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary));
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setupWindow()
        setContentView(R.layout.activity_youtube_search)

        this.supportActionBar?.apply {
            elevation = 0f
            setDisplayHomeAsUpEnabled(true)
        }

        // The activity is passed both as the Context and as the YoutubeSearchView callback target.
        mYoutubeSearchPresenter = YoutubeSearchPresenter(this, this)

        // The launching intent takes the same path as intents that arrive later through
        // onNewIntent.
        handleIntent(intent)
    }

    // Acts only on ACTION_SEARCH; a null intent or any other action leaves the screen unchanged.
    private fun handleIntent(intent: Intent?)
    {
        log("handleIntent")
        if (intent != null)
        {
            val action = intent.action
            if (Intent.ACTION_SEARCH == action)
            {
                query = intent.getStringExtra(SearchManager.QUERY)

                // A blank query takes the same branch as a missing network, so it shows the same
                // no-internet text and sends no request.
                if(ConnectivityHelper.isNetworkAvailable(this) && !query!!.isBlank())
                {
                    log(query.toString())
                    searchYoutubeWithObratixApi(query!!)
                }
                else
                {
                    // Hides the spinner and shows the error text with the sad animation in place
                    // of results.
                    this.progressBarShower?.visibility = View.GONE
                    this.errorTextView?.text = getString(R.string.no_internet_error)
                    this.errorTextView?.visibility = View.VISIBLE

                    this.sadAnimationHolder?.visibility = View.VISIBLE

                    this.sadAnimationView?.visibility = View.VISIBLE
                }

                // Show the text in the SearchView
                searchView?.setQuery(query, false)

                // Search done: hide the software keyboard
                searchView?.clearFocus()

                // save the query
                val suggestions =
                    SearchRecentSuggestions(this, "me.obratix.obratix.helpers.RecentQueriesProviders", 1)
                // The query is recorded in recent suggestions whether or not the search was
                // actually sent.
                suggestions.saveRecentQuery(query, null)
            }
        }
    }

    private fun log(message : String)
    {
        Log.d("YoutubeSearchActivity", message)
    }

    // Wraps the results in a Playlist titled "Youtube search result" and passes the list as a
    // parcelable array under videos_key, starting at play position 0. The replace call discards
    // any earlier results fragment, so an empty list clears the previous results.
    private fun showResults(videos: List<Video>)
    {
        // Load playlist fragment in frameLayout
        val newPlaylist = Playlist("n/a","Youtube search result","n/a","","n/a","youtube","",0)
        val fragment = DisplayVideosFragment()
        fragment.arguments = Bundle().apply { putParcelable("playlist_key", newPlaylist); putParcelableArray("videos_key", videos.toTypedArray()); putInt("play_position", 0) }

        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit()
    }

    private fun searchYoutubeWithObratixApi(query : String)
    {
        log("searchYoutubeWithObratixApi")

        // The request runs on the IO dispatcher, and every view update is switched to Main through
        // withContext.
        CoroutineScope(Dispatchers.IO).launch {
            val response = try
            {
                clientLazy.getSearchResult(query)
            }
            catch (e: Exception)
            {
                // Failures of the call itself are reported on the main thread, and the coroutine
                // then ends without reading a response.
                withContext(Dispatchers.Main) { onSearchError("Exception ${e.message}") }
                return@launch
            }

            withContext(Dispatchers.Main) {
                try
                {
                    if (response.isSuccessful)
                    {
                        log("isSuccessful")

                        val searchResult = response.body()

                        // A null body or a missing "videos" key leaves the list empty, which
                        // onVideosFound shows as the no-result state.
                        val videosJSONArray: JsonArray? = searchResult?.getAsJsonArray("videos")
                        val youtubeSearchVideos = arrayListOf<Video>()

                        if (videosJSONArray != null) {
                            for (video in videosJSONArray) {
                                val videoObject = video.asJsonObject
                                // toString on a Gson element returns its JSON text, so string
                                // values keep their quotes. This id is used only for logging; the
                                // later lines strip the quotes with removeSurrounding.
                                val videoId = videoObject["id"].toString()
                                log(videoId)

                                val videoName = videoObject["title"].toString().removeSurrounding("\"")
                                val videoArtistName = videoObject["channel"].toString().removeSurrounding("\"")

                                val realVideoId = videoObject["id"].toString().removeSurrounding("\"")
                                val thumbUrl = System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/" + realVideoId + "/0.jpg"
                                val uri = ""

                                youtubeSearchVideos.add(
                                    Video(
                                        realVideoId,
                                        videoArtistName,
                                        uri,
                                        0,
                                        thumbUrl,
                                        videoName,
                                        ""
                                    )
                                )
                            }
                        }

                        onVideosFound(youtubeSearchVideos)
                    }
                    else
                    {
                        // This branch handles a non-2xx status; the code is logged and passed to
                        // onSearchError.
                        log("Error: ${response.code()}")
                        onSearchError("Error: ${response.code()}")
                    }
                }
                catch (e: HttpException)
                {
                    log("Exception ${e.message}")
                    onSearchError("Exception ${e.message}")
                }
                catch (t: Throwable)
                {
                    t.printStackTrace()
                    log("Ooops: Something else went wrong $Unit")
                    onSearchError(t.toString())
                }
            }
        }
    }

    private fun showSnackbar(message: String)
    {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    // Hides the spinner and logs the detail. The user sees only a generic snackbar, and the error
    // text and animation views are left as they are.
    override fun onSearchError(error : String)
    {
        log("onYouTubeSearchError")
        progressBarShower?.visibility = View.GONE
        log(error)
        showSnackbar("Error fetching search result, please try again later")
    }

    // Called when this existing instance receives a further intent; the new search replaces the
    // shown results.
    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        handleIntent(intent)
        log("onNewIntent")
    }

    // Returning false from both callbacks lets SearchView keep its default handling, so a submit
    // goes through the searchable configuration and is not handled here.
    class QueryListener : SearchView.OnQueryTextListener
    {
        override fun onQueryTextChange(newText: String): Boolean {
            return false
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        log("onCreateOptionsMenu")
        val inflater = menuInflater
        inflater.inflate(R.menu.search_option_menu, menu)

        // Associate searchable configuration with the SearchView
        searchView = menu.findItem(R.id.action_youtube_search).actionView as SearchView

        searchView?.setIconifiedByDefault(false)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView?.apply {
            // Links submissions to the searchable configuration registered for this activity's
            // component.
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // Puts back a query that was handled before the menu existed.
            setQuery(query, false)
            setOnQueryTextListener(QueryListener())
            setOnQueryTextFocusChangeListener { _, hasFocus ->
                val focusIntent : Intent
                val screenSize : Int
                // Losing focus sends key 16 with screen size 4, and gaining focus sends key 15
                // with screen size 3, both under the same action.
                if(!hasFocus)
                {
                    log("no search focus")
                    focusIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
                    focusIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 16)
                    screenSize = 4
                }
                else
                {
                    log("search focus")
                    focusIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
                    focusIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 15)
                    screenSize = 3
                }
                focusIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", screenSize)
                // Only receivers registered with LocalBroadcastManager in this process get the
                // intent.
                LocalBroadcastManager.getInstance(this@YoutubeSearchActivity.applicationContext).sendBroadcast(focusIntent)
            }
        }


        return true
    }

    override fun onDestroy()
    {
        super.onDestroy()
        mYoutubeSearchPresenter.onDestroy()
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean
    {
        return when (item.itemId)
        {
            android.R.id.home ->
            {  // Up button closes the search screen
                // Closes the screen and consumes the event; every other item falls through to the
                // superclass.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing window focus sends key 7 with screen size 0, while gaining focus only logs.
        if(!hasFocus)
        {
            log("no focus")
            val unfocusIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
            unfocusIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
            unfocusIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
            LocalBroadcastManager.getInstance(this).sendBroadcast(unfocusIntent)
        }
        else
        {
            log("has focus")
        }
    }


    // Always hides the spinner and always replaces the results fragment. The remaining steps
    // depend on whether the list is empty and on shouldShowAds.
    override fun onVideosFound(youtubeSearchVideos: List<Video>)
    {
        progressBarShower?.visibility = View.GONE
        if(youtubeSearchVideos.isNotEmpty())
        {
            errorTextView?.visibility = View.GONE

            sadAnimationHolder?.visibility = View.GONE

            sadAnimationView?.visibility = View.GONE

            showResults(youtubeSearchVideos)
            //have at least one result, display it

            if(!ConnectivityHelper.shouldShowAds(this))
            {
                return
            }
            // Set layout params
            ConnectivityHelper.setMargins(frameContainer, 0, 70, 0, 0)

            youtubeSearchAdView.loadAd(AdRequest.Builder().build())
            // The ad view becomes visible only after an ad loads; if loading fails, its visibility
            // is left unchanged.
            youtubeSearchAdView.adListener = object: AdListener()
            {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    youtubeSearchAdView?.visibility = View.VISIBLE
                }
            }
        }
        else
        {
            //No search result
            showResults(youtubeSearchVideos)

            errorTextView?.visibility = View.VISIBLE
            sadAnimationHolder?.visibility = View.VISIBLE

            sadAnimationView?.visibility = View.VISIBLE

            log("No videos found")

            if(!ConnectivityHelper.shouldShowAds(this))
            {
                return
            }
            // Set layout params
            ConnectivityHelper.setMargins(frameContainer, 0, 50, 0, 0)

            youtubeSearchAdView.loadAd(AdRequest.Builder().build())
            youtubeSearchAdView.adListener = object: AdListener()
            {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    youtubeSearchAdView?.visibility = View.VISIBLE
                }
            }
        }
    }
}
