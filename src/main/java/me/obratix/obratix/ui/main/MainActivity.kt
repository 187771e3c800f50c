/*
 * Hosts the app's screens: before creation it fixes the UI language, then it sets up the toolbar,
 * bottom navigation and nav graph, and turns menu taps, search and incoming intents into
 * navigation. In onCreate it starts in-app update checks, attaches a realtime-database listener to
 * this version's app config, and syncs the signed-in user's profile under "users". The config
 * reference and listener are kept in AppUtils so later instances and onDestroy can detach them.
 * The two local broadcast receivers registered in onCreate are unregistered in onDestroy. Playlist
 * intents hand their videos to the shared PlaybackViewModel before navigating, and keepOneTopBar
 * switches between the activity toolbar and toolbars owned by screens.
 */
package me.obratix.obratix.ui.main

import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.os.ConfigurationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.FloatingWindow
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.main.listeners.AppUpdateListener
import app.main.listeners.FullscreenReceiver
import app.main.listeners.MainActivityAccessor
import app.main.listeners.MainMenuListener
import app.main.listeners.PlaybackViewModel
import app.main.listeners.SessionController
import app.main.listeners.UserSyncAction
import app.main.listeners.UserSyncFailureListener
import app.ui.AppUtils
import helpers.ConnectivityHelper
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.spotify.sdk.android.auth.AuthorizationClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ValueListeners
import me.obratix.obratix.R
import me.obratix.obratix.models.Video

class MainActivity : AppCompatActivity() {
    /**
     * Public and lateinit so listener classes given this activity can navigate, and it is assigned
     * only inside onCreate's setup, so reading it earlier throws.
     */
    lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null

    private var currentUser: FirebaseUser? = null

    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Default database instance, used only by observeUser for the "users" path; the app config
     * goes through AppUtils.database instead.
     */
    private val remoteConfig = FirebaseDatabase.getInstance()

    override fun attachBaseContext(newBase: Context?) {
        // Language is picked in order: the code cached in AppUtils, then the saved
        // LANGUAGE_CODE_KEY preference, then the first system locale, then "en". For example, with
        // no saved preference and a device locale of fr-CA, "fr" is applied. If newBase is null,
        // null is passed to super unchanged.
        val context = newBase?.let {
            // Apply the saved language setting before the activity is fully created
            val savedLanguageCode = AppUtils.cachedLanguage
            if (savedLanguageCode != null) {
                AppUtils.applyLanguage(it, savedLanguageCode)
            } else {
                var languageCode = "en" // Default to English
                val sharedPreferences = it.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
                if (sharedPreferences.contains("LANGUAGE_CODE_KEY")) {
                    languageCode = sharedPreferences.getString("LANGUAGE_CODE_KEY", "en")!!
                } else {
                    // Resources.getSystem() gives the device's own configuration, not this
                    // context's, whose locale may already be overridden.
                    val systemLocales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                    languageCode = systemLocales[0]?.language ?: "en" // Default to English if no locale is found
                }
                AppUtils.applyLanguage(it, languageCode)
            }
        }
        super.attachBaseContext(context)
    }

    val authLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            // The in-app update flow's result; anything but OK means the update was not taken.
            if (result.resultCode != RESULT_OK) {
                Log.w("MainActivity", "Update flow ended with result " + result.resultCode)
            }
        }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_AUTH) {
            val response = AuthorizationClient.getResponse(resultCode, data)
            // The response type is read, but no branch acts on it
            when (response.type) {
                else -> {}
            }
        }
    }

    /**
     * Activity Result launchers must be registered before the activity is STARTED, so this happens
     * at field initialisation; the FirebaseUI sign-in result goes to MainMenuListener.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(FirebaseAuthUIActivityResultContract(), MainMenuListener(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState) // Must call super.onCreate FIRST
        supportActionBar?.title = ""
        // Snapshot at creation time; when nobody is signed in it stays null and the profile sync
        // below is skipped.
        currentUser = FirebaseAuth.getInstance().currentUser

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // The listener runs only when the update info is fetched; a failed fetch triggers no
        // callback here.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(AppUpdateListener(this, 1))

        currentUser?.let { user ->
            observeUser(user)
        }

        // Listen to the remote app config of this version
        val appContext = applicationContext.applicationContext
        // "2.38" becomes "2-38", so the config is read from app-config/v2-38.
        val versionPath = "v" + "2.38".replace(".", "-").replace("-debug", "")
        val configReference = AppUtils.database.reference.child("app-config").child(versionPath)
        AppUtils.configReference = configReference
        // Detaches a listener left by an earlier instance before attaching a new one, so only one
        // listener stays on the config node; the new pair is stored in AppUtils for onDestroy.
        AppUtils.configListener?.let { configReference.removeEventListener(it) }
        val configListener = ValueListeners(appContext, versionPath)
        AppUtils.configListener = configListener
        AppUtils.configReference?.addValueEventListener(configListener)

        AppUtils.fetchApiKeys(applicationContext)
        lifecycleScope.launch(Dispatchers.IO) {
            // The flag is cleared before syncing, so this branch runs once per install; on that
            // first run with a signed-in user, observeUser is called here as well as above.
            if (getSharedPreferences("FIRST_TIME_PEF_KEY", Context.MODE_PRIVATE).getBoolean("FIRST_TIME_KEY", true)) {
                val editor = applicationContext.getSharedPreferences("FIRST_TIME_PEF_KEY", Context.MODE_PRIVATE).edit()
                editor.putBoolean("FIRST_TIME_KEY", false)
                editor.apply()
                FirebaseAuth.getInstance().currentUser?.let { observeUser(it) }
            }
        }

        // Registered before the layout is set; onDestroy unregisters these same receiver
        // instances.
        val filter = IntentFilter("FROM_SERVICE_BROADCAST_INTENT")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(serviceReceiver, filter)
        val filter2 = IntentFilter("me.obratix.obratix.SHOW_FULLSCREEN_FRAGMENT")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(fullscreenReceiver, filter2)

        try {
            setContentView(R.layout.activity_main)
            val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
            setSupportActionBar(toolbar)
            toolbar.title = ""
            val navView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
            navController = navHostFragment.navController
            // Before setupActionBarWithNavController, whose listener then titles the bar this one restores.
            keepOneTopBar(navHostFragment, toolbar)

            val topLevelDestinations = setOf(
                R.id.navigation_discover,
                R.id.navigation_charts,
                R.id.navigation_artists,
                R.id.navigation_genre,
                R.id.navigation_my_music
            )

            // Destinations in this set show no Up arrow in the action bar.
            appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations).build()

            setupActionBarWithNavController(navController, appBarConfiguration)
            navView.setupWithNavController(navController)

            // Replaces the selection listener installed by setupWithNavController, so bottom-nav
            // taps are handled by MainMenuListener.
            navView.setOnItemSelectedListener(MainMenuListener(this))

            // Needs navController, so it must run after the navigation setup above.
            handleIntent(intent)
        } catch (e: Exception) {
            Log.e("MainActivity", "onCreate - CRASH in onCreate", e)
            // Only logs; the exception still propagates and the activity still fails to start.
            throw e // Re-throw the exception to keep the crash behavior
        }

        // Bound to this activity's lifecycle, so back presses reach SessionController only while
        // it is at least started.
        val callback = SessionController(this, 0)
        onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * One top bar a screen. Each screen whose view is made (again) gets this activity's bar back as the
     * support action bar, for its title, Up arrow and menu; a screen that makes its own toolbar the
     * bar in onViewCreated hides this one once it resumes. A dialog, or a screen shown again with its
     * view kept, leaves the bars as they are.
     */
    private fun keepOneTopBar(host: NavHostFragment, toolbar: androidx.appcompat.widget.Toolbar) {
        val appBar = findViewById<View>(R.id.mainAppBarLayout)
        var mainBar = supportActionBar
        navController.addOnDestinationChangedListener { controller, destination, _ ->
            val kept = host.childFragmentManager.findFragmentByTag(controller.currentBackStackEntry?.id)?.view
            if (destination !is FloatingWindow && kept == null) {
                setSupportActionBar(toolbar)
                // A screen with no label of its own shows no title rather than the last screen's.
                toolbar.title = ""
                // Remembers the wrapper this toolbar produced, so a later bar object that differs
                // shows a screen has installed its own.
                mainBar = supportActionBar
                appBar.visibility = View.VISIBLE
            }
        }
        host.childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                // Compares by identity: a screen calling setSupportActionBar gets a new action bar
                // object, so after it resumes the activity's app bar is hidden. The false flag
                // limits this to the nav host's direct children.
                if (supportActionBar !== mainBar) appBar.visibility = View.GONE
            }
        }, false)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through the nav graph first and falls back to the default handling only when
        // navigation cannot go up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main_option, menu)
        searchMenuItem = menu?.findItem(R.id.action_search)
        searchView = searchMenuItem?.actionView as SearchView
        val searchManager =
            getSystemService(SEARCH_SERVICE)
                    as SearchManager
        searchView?.setSearchableInfo(
            searchManager.getSearchableInfo(componentName))
        searchView?.visibility = View.VISIBLE
        // Tapping the search icon collapses the inline field and opens searchFragment, so typing
        // happens on that screen rather than in the toolbar.
        searchView?.setOnSearchClickListener {
            searchMenuItem?.collapseActionView()
            navController.navigate(R.id.searchFragment, null, null)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_main_share -> {
                AppUtils.shareApp(this)
                true
            }
            R.id.action_main_feedback -> {
                ConnectivityHelper.sendFeedback(this)
                true
            }

            R.id.action_settings -> {
                navController.navigate(R.id.action_global_settingsFragment, null, null)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checks for updates again on every resume, with a different second argument from the
        // check in onCreate.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(AppUpdateListener(this, 0))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the config listener and clears both AppUtils fields so the next instance starts
        // without a stale reference.
        val configReference = AppUtils.configReference
        if (configReference != null) {
            val configListener = AppUtils.configListener
            if (configListener != null) {
                try {
                    configReference.removeEventListener(configListener)
                } catch (e: Exception) {
                    // Failures while removing the config listener are ignored
                }
            }
        }
        AppUtils.configListener = null
        AppUtils.configReference = null
        // Unregistration needs the same instances that were registered, which the final receiver
        // fields guarantee.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fullscreenReceiver)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Sends a new app-wide broadcast, not a local one; the inner intent is scoped to this
        // block, so setIntent below stores the incoming intent.
        if (intent.getBooleanExtra("PLAY_VIDEO", false)) {
            val intent = Intent("me.obratix.obratix.PLAY_VIDEO")
            sendBroadcast(intent)
        }
        // Lets later getIntent calls, such as after recreation, see this intent instead of the
        // launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // Acts only when fragment_to_load equals the currentPlaylistFragment id; any other intent,
        // or a null one, is ignored.
        if (intent != null && intent.getIntExtra("fragment_to_load", 0) == R.id.currentPlaylistFragment) {
            val extras = intent.extras
            if (extras != null) {
                // API 34 and newer use the type-checked getter; older levels use the untyped one.
                val videos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    extras.getParcelableArrayList(
                        "videos_key",
                        Video::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelableArrayList<Video>("videos_key")
                }
                if (videos != null) {
                    // The playlist is set on the shared view model before navigating, so the
                    // destination can read it when it opens.
                    viewModel.setPlaylist(0, videos)

                    // Create a bundle to pass as an argument
                    val bundle = Bundle()

                    // Navigate to the current playlist fragment.
                    navController.navigate(R.id.currentPlaylistFragment, bundle, null)

                    // Clear the extras from the intent to prevent re-navigation on configuration changes
                    intent.removeExtra("fragment_to_load")
                    // With both extras removed, handling the same intent again matches nothing, so
                    // there is no second navigation.
                    intent.removeExtra("videos_key")
                } else {
                    // Nothing is navigated and the extras stay on the intent.
                    Log.e("MainActivity", "Video list is null, cannot navigate to NowPlayingPlaylistFragment")
                }
            } else {
                Log.e("MainActivity", "Extras bundle is null, cannot retrieve videos for NowPlayingPlaylistFragment")
            }
        }
    }

    fun observeUser(authResult: FirebaseUser) {
        // The coroutine only gathers values and starts the read; the read completes later on the
        // listeners, after this block has returned.
        lifecycleScope.launch(Dispatchers.IO) {
            val uid = authResult.uid
            // Missing display name, email, FCM token, photo URL or language become empty strings,
            // so both listeners always receive non-null values.
            val firestoreHandleName = authResult.displayName ?: ""
            val firebaseUserEmail = authResult.email ?: ""

            val runtimeContext: Context = applicationContext
            val prefs = runtimeContext.getSharedPreferences("FCM_PREF_KEY", Context.MODE_PRIVATE)
            val fcmToken = prefs.getString("FCM_TOKEN_KEY", null) ?: ""
            val firebaseUserPhotoUrl = authResult.photoUrl?.toString() ?: ""

            val rawFirebaseAuthUserLanguage = AppUtils.getLanguageCode(runtimeContext) ?: ""

            // Reads the user's entry under "users"; both outcomes save the profile
            val userDocRef = remoteConfig.reference.child("users").child(uid)
            val syncListener = UserSyncAction(this@MainActivity, uid, firestoreHandleName, firebaseUserEmail, fcmToken, firebaseUserPhotoUrl, rawFirebaseAuthUserLanguage, userDocRef)
            val syncFailureListener = UserSyncFailureListener(this@MainActivity, uid, firestoreHandleName, firebaseUserEmail, fcmToken, firebaseUserPhotoUrl, rawFirebaseAuthUserLanguage, userDocRef)
            userDocRef.get().addOnSuccessListener { syncListener.invoke(it) }
                .addOnFailureListener(syncFailureListener)
        }
    }

    // MainActivityAccessor gives the view model's store (1), factory (0) and creation extras (2).
    @Suppress("UNCHECKED_CAST")
    private val viewModel: PlaybackViewModel by ViewModelLazy(PlaybackViewModel::class, MainActivityAccessor(this, 1) as () -> ViewModelStore,
        MainActivityAccessor(this, 0) as () -> ViewModelProvider.Factory, MainActivityAccessor(this, 2) as () -> CreationExtras)

    /**
     * Built once at field initialisation so registration and unregistration use the same objects.
     */
    private val serviceReceiver: BroadcastReceiver = FullscreenReceiver(this, 0)

    private val fullscreenReceiver: BroadcastReceiver = FullscreenReceiver(this, 1)

    companion object {
        const val DEFAULT_FLAG = 0
        // Request code that onActivityResult compares against.
        private const val RC_AUTH = 1337

        @JvmStatic
        fun setStatusBarAppearance(activity: MainActivity, isFullScreen: Boolean) {
            val window = activity.window
            val decorView = activity.window.decorView

            // The compat controller picks the implementation that fits the running API level
            val insetsControllerCompat = WindowInsetsControllerCompat(window, decorView)

            insetsControllerCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            if (isFullScreen) {
                insetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                insetsControllerCompat.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
