/*
 * Serves many unrelated roles from one class: the integer `kind` picks the role and the untyped
 * `payload` holds its state, and each method casts `payload` to the type it needs. Building from a
 * Bundle sets up a notification-parameter reader. In that role every lookup goes through getParam,
 * which feeds isTruthy, getIntValue and getJsonArrayValue, and getLocalizedString builds on these.
 * Other methods forward callbacks to whatever object the payload is, such as network results,
 * database snapshots, menu events, crypto provider selection and Glide asset loading. The
 * companion keeps one lazily created shared instance built from a Context.
 */
package app.messaging

import android.content.Context
import android.content.IntentFilter
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.RequestTracker
import analytics.UploadCallback
import analytics.VarargFunction
import app.coroutines.Preconditions
import app.dispatch4.TaggedHandler
import app.functional.ResultTransformer
import app.host.ToolbarMenuHost
import app.util.ContextHolder
import app.util.UpdateListenerRegistry
import bridge.FunctionHolder
import captions.CueTrack
import checks.Assertions
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamAssetPathFetcher
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.android.gms.auth.api.signin.internal.Storage
import component.Dependency
import crypto.CryptoEngine
import crypto.ProviderStrategy
import discover.DiscoverPresenter
import discover.ui.CompletionCallback
import display.Mode
import factory.ProviderSet
import typefaces.FontCallback
import inject.ConfigProvider
import java.io.InputStream
import java.lang.reflect.Type
import java.security.Provider
import java.security.Security
import java.util.Arrays
import java.util.Collections
import java.util.MissingFormatArgumentException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import lifecycle.Releasable
import lifecycle.Tracing
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.ui.tabArtists.ArtistFragment
import me.obratix.obratix.ui.tabGenre.GenreFragment
import network.RequestCallback
import org.json.JSONArray
import org.json.JSONException
import platform.ModeListener
import plugin.ActivityHost
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import retrofit2.Call
import retrofit2.CallAdapter
import service.Option
import service.ServiceConfig
import sync.SyncCore
import sync.TokenListener
import text.TypefaceTarget
import updates.RegistryProvider

// `kind` selects which role an instance plays; `payload` holds the state for that role.
@Suppress("UNCHECKED_CAST")
class NotificationHelper : RequestCallback, ResultTransformer, ProviderStrategy, CueTrack, Releasable,
    ConfigProvider, MenuBuilder.Callback, RegistryProvider, TokenListener, ModelLoaderFactory<Uri, InputStream>,
    AssetUriLoader.AssetFetcherFactory<InputStream>, ValueEventListener, CallAdapter<Any?, Any>, FontCallback {

    /**
     * Set to 0 by the Context constructor, 1 by the Bundle constructor and 6 by the size
     * constructor. onFailure, onDataChange and onCancelled branch on it.
     */
    @JvmField
    val kind: Int
    /**
     * Each method casts this to its own expected type, so calling a method whose role does not
     * match the payload throws ClassCastException when it is called, not when the instance is
     * built.
     */
    @JvmField
    val payload: Any?

    constructor(context: Context) : this(Storage.getInstance(context), 0) {
        // This cast matches the delegated constructor, which has just stored the Storage instance.
        val storage = payload as Storage
        // Reads the stored default account's sign-in options; a malformed stored JSON value is
        // swallowed, so building the instance never fails on it.
        storage.getSavedDefaultGoogleSignInOptions()
    }
    /**
     * Stores both values as given. Nothing here checks that the payload type fits the kind.
     */
    constructor(o: Any?, kind: Int) {
        this.payload = o
        this.kind = kind
    }

    /**
     * kind 20 gets a ModelCache(500L). Every other kind gets an empty ConcurrentHashMap. The byte
     * only selects this constructor over (Any?, Int).
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        payload = when (kind) {
            20 -> ModelCache<GlideUrl, GlideUrl>(500L)
            else -> ConcurrentHashMap<Any, Any>(16)
        }
    }

    constructor(bundle: Bundle) {
        kind = 1
        // Bundle's copy constructor copies the key mapping, so keys the caller adds or removes
        // later do not reach getParam. The values themselves are shared, not cloned.
        payload = Bundle(bundle)
    }

    constructor(size: Int) {
        kind = 6
        // Starts as an all-zero array of the given length. runSuspend collects this flow.
        payload = MutableStateFlow(IntArray(size))
    }

    @Synchronized
    fun clearPreferences() {
        val storage = payload as Storage
        // The storage serializes this with its other access. It writes to disk asynchronously.
        storage.clear()
    }

    /**
     * Only "1" or a case-insensitive "true" count. For example "TRUE" gives true, while "0",
     * "yes", empty or a missing key give false, because parseBoolean(null) is false.
     */
    fun isTruthy(key: String): Boolean {
        val value = getParam(key)
        return "1" == value ||
                java.lang.Boolean.parseBoolean(value)
    }

    /**
     * A missing or empty value returns null without logging. "42" gives 42, while "abc" or " 42"
     * (toInt does not trim) logs a warning and returns null.
     */
    fun getIntValue(key: String): Int? {
        val value = getParam(key)
        if (!TextUtils.isEmpty(value)) {
            try {
                return value!!.toInt()
            } catch (ex: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + removeGcmPrefix(key) + "(" + value + ") into an int")
                return null
            }

        } else {
            return null
        }
    }

    /**
     * Lookup order for a key such as gcm.n.body: first a literal value, then gcm.n.body_loc_key
     * naming a string resource in packageName, formatted with gcm.n.body_loc_args if present. Each
     * lookup goes through getParam, so the gcm.notification. prefix fallback applies to all three
     * keys.
     */
    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {

        // If we have an immediate string, use it.
        val messageValue = getParam(key)
        if (!TextUtils.isEmpty(messageValue)) {
            return messageValue
        }

        // Otherwise, check if we have a loc_key so that we can load a localized value.
        val messageLocKey = getParam("${key}_loc_key")
        if (TextUtils.isEmpty(messageLocKey)) {
            return null
        }

        // We have a loc_key, try to load a resource with that key.
        val resId = resources.getIdentifier(messageLocKey, "string", packageName)
        if (resId == 0) {
            Log.w("NotificationParams", removeGcmPrefix("${key}_loc_key") + " resource not found: " + key + " Default value will be used.")
            return null
        }

        // We have found our resource.  Check to see if we have format args.
        val messageLocArgs = getJsonArrayValue(key + "_loc_args")
        // A missing, empty or malformed _loc_args value makes getJsonArrayValue return null, so
        // the plain unformatted string is used.
        if (messageLocArgs == null) {
            return resources.getString(resId)
        } else {
            val formatArgs = arrayOfNulls<String>(messageLocArgs.length())
            for (i in formatArgs.indices) {
                // optString turns each element into text. For ["a", 3] the arguments become "a"
                // and "3", and an out-of-range index cannot occur because the array has the same
                // length.
                formatArgs[i] = messageLocArgs.optString(i)
            }
            try {
                // Surplus arguments are ignored by formatting, but a resource with more
                // placeholders than arguments, for example "%1$s %2$s" with only ["a"], throws and
                // gives null.
                return resources.getString(resId, *formatArgs)
            } catch (e: MissingFormatArgumentException) {
                Log.w("NotificationParams", "Missing format argument for " + removeGcmPrefix(key) + ": " + Arrays.toString(formatArgs) + " Default value will be used.", e)
                return null
            }

        }
    }

    // Falls back to the gcm.notification. form of a gcm.n. key when only that form is present.
    fun getParam(s: String): String? {
        // Example: if only gcm.notification.title is present, a request for gcm.n.title reads it.
        // If neither is present, the key reverts to gcm.n.title and getString returns null. Keys
        // without the gcm.n. prefix are read unchanged.
        var key = s
        if (!(payload as BaseBundle).containsKey(key)
            && key.startsWith("gcm.n.")
        ) {
            // replace swaps every occurrence of the substring, not only the leading one.
            key = key.replace("gcm.n.", "gcm.notification.")
            if (!(payload as BaseBundle).containsKey(key)) {
                // Replace the prefixed back to what we expect by default.
                key = s
            }
        }
        return (payload as BaseBundle).getString(key)
    }

    /**
     * Returns null for a missing, empty or unparsable value. A JSON object text such as "{}" is
     * not an array, so it also throws JSONException here and gives null.
     */
    fun getJsonArrayValue(key: String): JSONArray? {
        val value = getParam(key)
        if (!TextUtils.isEmpty(value)) {
            try {
                return JSONArray(value)
            } catch (ex: JSONException) {
                Log.w("NotificationParams", "Malformed JSON for key " + removeGcmPrefix(key) + ": " + value + ", falling back to default")
                return null
            }
        }
        return null
    }

    companion object {
        /**
         * Volatile makes the unsynchronized first read in getInstance see a fully constructed
         * instance.
         */
        @Volatile
        @JvmField
        var instance: NotificationHelper? = null

        /**
         * Returns the shared instance, creating it from the application context if needed.
         */
        fun getInstance(context: Context): NotificationHelper {
            // Only the application context is passed on, so the shared instance does not hold on
            // to an Activity passed in by the caller.
            val applicationContext = context.applicationContext

            // Double-checked creation: the fast path reads without locking, and the second check
            // inside the lock stops two threads that both saw null from each building an instance.
            return instance ?: synchronized(NotificationHelper::class.java) {
                instance ?: NotificationHelper(applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Checks for gcm.n.e == "1", under either the `gcm.n.` or the `gcm.notification.` prefix.
         */
        fun isNotificationFlagSet(data: Bundle): Boolean {
            // The replace turns gcm.n.e into gcm.notification.e, so either key set to exactly "1"
            // returns true; "true" does not.
            return ("1" == data.getString("gcm.n.e") ||
                    "1" == data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")))
        }

        /**
         * Removes the `gcm.n.` prefix from the provided key.
         *
         * @param key A notification parameter key to remove the prefix from.
         * @return The key without the `gcm.n.` prefix.
         */
        fun removeGcmPrefix(key: String): String {
            // Only a leading prefix is stripped: "gcm.n.title" becomes "title", while
            // "x.gcm.n.title" is returned unchanged.
            return if (key.startsWith("gcm.n.")) {
                key.substring("gcm.n.".length)
            } else key
        }
    }

    override fun onFailure(method: String?, statusCode: Int, error: Throwable?, responseBody: ByteArray?, requestHeaders: Map<*, *>?) {
        // Kind 23 forwards only status, error and body to an UploadCallback. Every other kind
        // forwards all five values to a RequestTracker.
        if (kind == 23) {
            (payload as UploadCallback).onResult(statusCode, error, responseBody)
        } else {
            (payload as RequestTracker).onRequestComplete(method, statusCode, error, responseBody, requestHeaders)
        }
    }

    override fun apply(t: Any?): Any? {
        // The single argument is wrapped in a one-element array for the vararg function.
        return ((payload as FunctionHolder).function as VarargFunction).apply(arrayOf(t))
    }

    override fun onTypefaceRetrieved(typeface: Typeface?) {
        val target = payload as TypefaceTarget
        // The target is refreshed only when applyTypeface reports true.
        if (target.applyTypeface(typeface)) {
            target.refresh(false)
        }
    }

    /**
     * Collecting a StateFlow never completes normally, so this suspends until cancelled, which is
     * why it returns Nothing.
     */
    suspend fun runSuspend(collector: FlowCollector<IntArray>): Nothing {
        (payload as MutableStateFlow<IntArray>).collect(collector)
    }

    override fun buildConfig(): ServiceConfig {
        val e = payload as ProviderSet
        // The seven slots map in order: the first four as Dependency, the next two as Option, and
        // the seventh unchanged.
        return ServiceConfig(e.first as Dependency, e.second as Dependency, e.third as Dependency, e.fourth as Dependency,
            e.fifth as Option, e.sixth as Option, e.seventh)
    }

    override fun signOf(x: Long): Int {
        // Negative input gives 0; zero and positive input give -1. For example signOf(-5) is 0 and
        // signOf(0) is -1.
        return if (x < 0L) 0 else -1
    }

    override fun releaseActivity() {
        val host = payload as ActivityHost
        val controller = host.controller
        // The mode listener is told AUTO only while a session exists. Detaching happens afterwards
        // either way, and the session and listener are cleared last.
        if (controller.session != null) {
            val listener = controller.modeCallback
            if (listener != null) {
                (listener as ModeListener).onModeChange(Mode.AUTO)
            }
        }
        val activity = host.activity
        Tracing.mark()
        controller.detachFrom(activity)
        controller.session = null
        controller.modeCallback = null
    }

    override fun assertState(i: Int): Long {
        Preconditions.checkArgument(i == 0)
        // Whenever the check passes, the result is 0L.
        return 0L
    }

    override fun onTokenChanged(str: String?) {
        with(payload as SyncCore) {
            logger.debug("App check token changed, triggering app check token refresh", null)
            val conn = connection
            conn.logger.debug("App check token refreshed.", null)
            // The token is stored on the connection before the connected check, so a disconnected
            // connection keeps the new value but sends nothing.
            conn.appCheckToken = str
            if (conn.isConnected()) {
                if (str != null) {
                    conn.sendAppCheckToken(false)
                } else {
                    // These checks restate what the enclosing branches already established: the
                    // connection is connected and str, just stored, is null.
                    Assertions.check(conn.isConnected(), "Must be connected to send unauth.")
                    Assertions.check(conn.appCheckToken == null, "App check token must not be set.")
                    conn.sendAction("unappcheck", false, Collections.emptyMap(), null)
                }
            }
        }
    }

    override fun getItems(num: Long): List<Any?> {
        // Any non-negative num returns the whole payload list whatever its value; only a negative
        // num gives an empty list.
        return if (num >= 0L) payload as List<Any?> else Collections.emptyList()
    }

    override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
        // Returning false reports the item as not handled by this callback.
        return false
    }

    override fun responseType(): Type {
        return payload as Type
    }

    override fun adapt(call: Call<Any?>): Any {
        // The anonymous subclass links cancelling the returned future to the underlying call.
        val future = object : CompletableFuture<Any?>() {
            // Cancelling the future cancels the call.
            override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
                // cancel(false) marks the future cancelled but leaves the request running; only
                // cancel(true) cancels the call.
                if (mayInterruptIfRunning) call.cancel()
                return super.cancel(mayInterruptIfRunning)
            }
        }
        // enqueue runs the call asynchronously, so the future is returned at once and
        // CompletionCallback receives it to complete.
        call.enqueue(CompletionCallback(future, 1))
        return future
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun buildFetcher(assetManager: AssetManager, value: String): DataFetcher<InputStream> {
        return StreamAssetPathFetcher(assetManager, value)
    }

    override fun loadWithProvider(name: String): Any? {
        val engine = payload as CryptoEngine
        // Providers are tried in this order, and names with no registered provider are skipped.
        val networkSecurityProviders = listOf("GmsCore_OpenSSL", "AndroidOpenSSL")
        var providers: MutableList<Provider> = ArrayList()
        for (providerName in networkSecurityProviders) {
            val provider: Provider? = Security.getProvider(providerName)
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstException: Exception? = null
        // The first provider whose create succeeds wins, and exceptions from failing providers are
        // swallowed. If every provider fails or none is registered, create is called with null and
        // any exception from that call propagates.
        for (provider in providers) {
            try {
                return engine.create(name, provider)
            } catch (e: Exception) {
                if (firstException == null) {
                    firstException = e
                }
            }
        }
        return engine.create(name, null)
    }

    override fun onMenuModeChange(c: MenuBuilder) {
        with(payload as ToolbarMenuHost) {
            // With the overflow menu showing, the panel is reported closed. Otherwise it is
            // reported opened only when onPreparePanel returns true.
            if (decor.toolbar.isOverflowMenuShowing()) {
                windowCallback.onPanelClosed(108, c)
            } else if (windowCallback.onPreparePanel(0, null, c)) {
                windowCallback.onMenuOpened(108, c)
            }
        }
    }

    /**
     * Keeps only keys that start with google.c.a. plus the exact key "from". For example {from,
     * google.c.a.e, gcm.n.title} becomes {from, google.c.a.e}.
     */
    fun filterBundle(): Bundle {
        val originalBundle = payload as Bundle
        val filteredBundle = Bundle(originalBundle)
        // The loop walks the original bundle's keys while removing from the copy, so the key set
        // being iterated is never modified.
        for (key in originalBundle.keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                filteredBundle.remove(key)
            }
        }
        return filteredBundle
    }

    override fun build(registry: MultiModelLoaderFactory): ModelLoader<Uri, InputStream> {
        // This instance is passed as the fetcher factory, so asset URIs are opened through
        // buildFetcher.
        return AssetUriLoader(payload as AssetManager, this)
    }

    override fun teardown() {}

    override fun createRegistry(): UpdateListenerRegistry {
        // Requires a TaggedHandler payload whose target is a ContextHolder. Each call returns a
        // newly created registry.
        val c = ((payload as TaggedHandler).target as ContextHolder).context
        "UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] " + "AppUpdateListenerRegistry"
        IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
        val registry = UpdateListenerRegistry()
        HashSet<Any>()
        c.applicationContext
        return registry
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // Kind 25 loads playlists into the discover screen, kind 21 loads featured artists, and
        // any other kind loads genres.
        when (kind) {
            25 -> {
                val discoverDispatcher = payload as DiscoverPresenter
                DiscoverPresenter.log(discoverDispatcher, "onDataChange : loadDiscoverYoutubePlaylists")
                val playlists: MutableList<Playlist> = mutableListOf()
                if (snapshot.exists()) {
                    // Children that deserialize to null are skipped, so the list holds only
                    // converted entries.
                    for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
                }
                val f = discoverDispatcher.fragment
                val shownPlaylists = f.youtubePlaylists
                // Called before the result is checked, so loading state is updated whether or not
                // playlists arrived.
                f.hideLoadingIfDone()
                if (!playlists.isEmpty()) {
                    (f.binding.youtubeContainer as ConstraintLayout).visibility = View.VISIBLE
                    (f.binding.viewAllYoutube as Button).visibility = View.VISIBLE
                    // Shuffled so the display order varies between loads. The shown list is then
                    // replaced rather than appended to.
                    Collections.shuffle(playlists)
                    shownPlaylists.clear()
                    shownPlaylists.addAll(playlists)
                    f.mDiscoverYoutubePlaylistAdapter.notifyDataSetChanged()
                } else {
                    (f.binding.youtubeContainer as ConstraintLayout).visibility = View.GONE
                    (f.binding.viewAllYoutube as Button).visibility = View.GONE
                }
            }
            21 -> {
                val artists: MutableList<Artist> = mutableListOf()
                if (snapshot.exists()) {
                    for (child in snapshot.children) child.getValue(Artist::class.java)?.let { artists.add(it) }
                }
                with(payload as ArtistFragment) {
                    (binding.artistsProgressBar as ProgressBar).visibility = View.GONE
                    if (!artists.isEmpty()) {
                        (binding.featuredArtistTitle as TextView).visibility = View.VISIBLE
                        // Artists are appended to the existing list, so each callback adds to
                        // whatever is already shown.
                        featuredArtists.addAll(artists)
                        featuredArtistAdapter.notifyDataSetChanged()
                    } else {
                        (binding.featuredArtistTitle as TextView).visibility = View.GONE
                    }
                }
            }
            else -> {
                val loadedGenres: MutableList<Genre> = mutableListOf()
                if (snapshot.exists()) {
                    for (child in snapshot.children) child.getValue(Genre::class.java)?.let { loadedGenres.add(it) }
                }
                with (payload as GenreFragment) {
                    (binding.progressBar as ProgressBar).visibility = View.GONE
                    // An empty result shows the data-not-found message. Otherwise genres are
                    // appended to the existing list.
                    if (loadedGenres.isEmpty()) {
                        (binding.errorMessage as TextView).apply { text = getString(R.string.data_not_found)
                            visibility = View.VISIBLE }
                    } else {
                        genres.addAll(loadedGenres)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        when (kind) {
            // Only kind 25 reacts, by logging the message; other kinds ignore cancellation.
            25 -> DiscoverPresenter.log(payload as DiscoverPresenter, "onCancelled " + error.message)
        }
    }
}
