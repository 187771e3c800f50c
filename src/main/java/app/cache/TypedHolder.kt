/*
 * Holds one untyped value together with a kind number, and each method casts that value to the
 * type it needs, so a holder only works with the methods that match what it was built with. The
 * constructors choose the value. The kind-only constructor builds a default per kind, the Context
 * constructor opens shared preferences and clears restored entries, and the others store what they
 * are given. The listener methods pass their calls on to the held object: RxJava observer calls,
 * Firebase value events, window insets and Glide stream encoding. The remaining helpers name, find
 * and write cache files, register Room migrations, build consent state and send Messenger
 * messages.
 */
package app.cache

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.os.HandlerCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.room.migration.Migration

import app.cache.LibraryParts.CacheFileExtension
import app.cache.LibraryParts.ConsentSource
import app.cache.LibraryParts.ConsentType

import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.internal.CollapsingTextHelper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import discover.DiscoverPresenter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

import listeners.OnVideoClickListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.TreeMap

import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

/**
 * The primary constructor is private, so every instance goes through one of the secondary
 * constructors below. Nothing checks value against kind, so calling a method whose cast does not
 * match the stored object throws ClassCastException.
 */
class TypedHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var value: Any?
) : ValueEventListener,
    RemoteCall<Any?, Any?>,
    OnApplyWindowInsetsListener,
    Encoder<InputStream>,
    Observer<Any?>,
    OnVideoClickListener {

    /**
     * Kind-only construction takes its value from initialValue, so the kind alone decides which
     * default object is stored.
     */
    constructor(kind: Int) : this(kind, initialValue(kind))

    companion object {
        // Kind 7 gives a main-looper Handler, kinds 22 and 28 give null, kind 19 gives
        // LoaderState(7) and kind 24 gives an empty EnumMap. Every other kind gets an empty
        // LinkedHashMap, which is the shape addMigration expects.
        private fun initialValue(kind: Int): Any? =
            when (kind) {
                7 -> {
                    val mainLooper = Looper.getMainLooper()
                    // From SDK 28, HandlerCompat.createAsync is used. Older versions reach the
                    // three-argument Handler constructor by reflection so that the async flag can
                    // be passed as true.
                    if (Build.VERSION.SDK_INT >= 28) {
                        HandlerCompat.createAsync(mainLooper)
                    } else {
                        try {
                            val constructor = Handler::class.java.getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                Boolean::class.javaPrimitiveType
                            )
                            // The Callback argument is null, so messages go to the Handler itself.
                            // The final true is the async flag.
                            constructor.newInstance(mainLooper, null, true)
                        } catch (e: InvocationTargetException) {
                            // InvocationTargetException wraps whatever the constructor threw.
                            // Unchecked exceptions and Errors are rethrown unchanged, and any
                            // other cause is wrapped in RuntimeException.
                            val cause = e.cause
                            if (cause is RuntimeException) {
                                throw cause
                            }
                            if (cause is Error) {
                                throw cause
                            }
                            throw RuntimeException(cause)
                            throw NullPointerException()
                        } catch (e: ReflectiveOperationException) {
                            // This catch comes after the InvocationTargetException catch, so it
                            // only sees lookup or access failures. In that case a plain Handler on
                            // the main looper is returned, without the async flag.
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        }
                    }
                }
                22 -> null
                28 -> null
                19 -> LibraryParts.LoaderState(7)
                24 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
                else -> LinkedHashMap<Any?, Any?>()
            }

        @JvmStatic
        fun cacheFileName(
            url: String,
            extension: CacheFileExtension,
            isTemp: Boolean
        ): String {
            var suffix = extension.extension
            if (isTemp) {
                suffix = ".temp" + suffix
            }
            var filename = url.replace("\\W+".toRegex(), "")
            val maxLength = 242 - suffix.length
            if (filename.length > maxLength) {
                var digest: MessageDigest? = null
                try {
                    digest = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    filename = filename.substring(0, maxLength)
                }
                if (digest != null) {
                    val messageDigest = digest.digest(filename.toByteArray())
                    val sb = StringBuilder()
                    for (b in messageDigest) {
                        // %02x prints each byte as two lowercase hex digits, negative bytes
                        // included, so the 16-byte digest always gives 32 characters.
                        sb.append(String.format("%02x", b))
                    }
                    filename = sb.toString()
                }
            }
            return "lottie_cache_$filename$suffix"
        }
    }

    /**
     * The arguments are in the reverse order of the primary constructor. This order keeps the
     * signature apart from the kind-first three-argument one.
     */
    constructor(value: Any?, kind: Int) : this(kind, value)

    /**
     * The map is copied into a new EnumMap, so later setStatus calls on this holder do not change
     * the caller's map.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(24, EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) })

    /**
     * Kind 1 holds the shared preferences. The no-backup directory is not restored from a backup,
     * so a missing marker file combined with non-empty preferences means the preferences came back
     * from a restore, and they are then cleared with a synchronous commit. The marker is created
     * on the first run, so later constructions skip the check. If creating the marker throws
     * IOException, the preferences are left as they are.
     */
    constructor(context: Context) : this(1, context.getSharedPreferences("com.google.android.gms.appid", 0)) {
        val sharedPreferences = value as SharedPreferences
        val file = File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    val empty = synchronized(this) { sharedPreferences.all.isEmpty() }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        synchronized(this) {
                            sharedPreferences.edit().clear().commit()
                        }
                    }
                }
            } catch (e: IOException) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    e.message
                }
            }
        }
    }

    // The first object argument is not kept.
    constructor(kind: Int, ignored: Any?, value: Any?) : this(kind, value)

    /**
     * The client is cast to FidoClient and the result to TaskCompletionSource. The task is wrapped
     * in a FidoCallback and passed to register together with the held value as the request.
     */
    override fun accept(client: Any, result: Any) {
        val fidoClient = client as LibraryParts.FidoClient
        val taskObserver = result as TaskCompletionSource<*>
        val connection = LibraryParts.FidoCallback(taskObserver)
        fidoClient.service.register(connection, this.value)
    }

    /**
     * Subscription is passed straight on, so disposing it stops the wrapped observer's upstream.
     */
    override fun onSubscribe(disposable: Disposable) {
        (value as Observer<Any?>).onSubscribe(disposable)
    }

    /**
     * A null response throws NullPointerException and nothing reaches the observer.
     */
    override fun onNext(response: Any) {
        // A non-null Response is wrapped with Result.response, so downstream receives a Result and
        // never the raw Response.
        val checkedResponse = response as Response<Any?>?
        val observer = this.value as Observer<Any?>
        if (checkedResponse != null) {
            observer.onNext(Result.response(checkedResponse))
            return
        }
        throw NullPointerException("response == null")
    }

    /**
     * A non-null error is not forwarded as an error. The observer gets it as a Result and then
     * onComplete. If that onNext throws, the throwable goes to onError. If onError also throws,
     * both are combined and handed to the global handler, and onComplete is skipped.
     */
    override fun onError(e: Throwable) {
        val observer = value as Observer<Any?>
        try {
            if (e == null) {
                throw NullPointerException("error == null")
            }
            observer.onNext(Result.error<Any?>(e))
        } catch (t: Throwable) {
            try {
                observer.onError(t)
            } catch (inner: Throwable) {
                // throwIfFatal rethrows fatal JVM errors at once. Only non-fatal pairs reach the
                // global RxJava error handler.
                Exceptions.throwIfFatal(inner)
                RxJavaPlugins.onError(CompositeException(t, inner))
            }
            return
        }
        // This is reached only when the error was delivered as a Result without throwing.
        // Downstream therefore sees exactly one Result followed by completion.
        observer.onComplete()
    }

    override fun onComplete() {
        (value as Observer<Any?>).onComplete()
    }

    /**
     * Kind 8 updates the videos fragment only while it is added. Every other kind fills the
     * featured playlists.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        when (kind) {
            8 -> {
                val fragment = value as PlaylistVideosFragment
                // exists() is false when the location holds no data. The fragment's flag records
                // this, and the options menu is invalidated so it is rebuilt from the new flag.
                val hasChildren: Boolean = snapshot.exists()
                if (fragment.isAdded) {
                    fragment.isVideosLoaded = hasChildren
                    fragment.requireActivity().invalidateOptionsMenu()
                }
            }
            else -> {
                val listener = value as DiscoverPresenter
                DiscoverPresenter.log(listener, "onDataChange : loadFeaturedPlaylists")
                val playlistsDTO = ArrayList<Playlist>()
                if (snapshot.exists()) {
                    // Children that map to null are skipped, so the list holds only decoded
                    // playlists.
                    for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { playlistsDTO.add(it) }
                }
                val fragment: DiscoverFragment = listener.fragment
                // hideLoadingIfDone runs on both the empty and the non-empty path, before the
                // featured views are shown or hidden.
                fragment.hideLoadingIfDone()
                if (playlistsDTO.isNotEmpty()) {
                    (fragment.binding.featuredTitle as TextView).visibility = View.VISIBLE
                    (fragment.binding.featuredInfo as TextView).visibility = View.VISIBLE
                    // New playlists are appended to featuredPlaylists, so entries from earlier
                    // callbacks stay in the list.
                    fragment.featuredPlaylists.addAll(playlistsDTO)
                    fragment.mFeaturedPlaylistAdapter.notifyDataSetChanged()
                } else {
                    (fragment.binding.featuredTitle as TextView).visibility = View.GONE
                    (fragment.binding.featuredInfo as TextView).visibility = View.GONE
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        // Kind 8 ignores cancellation. Every other kind logs the error message through the
        // presenter's log helper.
        when (kind) {
            8 -> {
                // Intentionally left blank.
            }
            else ->
                DiscoverPresenter.log(value as DiscoverPresenter, "onCancelled " + error.message)
        }
    }

    /**
     * The logger is cast from the held MeasurementService and checkActive is called on it first.
     * The result is whether the logger's tag is loggable at level 3.
     */
    fun isDebugLoggable(): Boolean {
        val logger = (value as LibraryParts.MeasurementService).logger
        LibraryParts.MeasurementService.checkActive(logger)
        return Log.isLoggable(logger.tag(), 3)
    }

    /**
     * Codes -30, -20, -10, 0 and 30 map to TCF, API, MANIFEST, API and INITIALIZATION, so both -20
     * and 0 give API. Any other code, for example 10, stores UNSET. The holder must be a kind 24
     * EnumMap holder.
     */
    fun setStatusFromCode(id: ConsentType, code: Int) {
        val status: ConsentSource =
            when (code) {
                -30 ->
                    ConsentSource.TCF
                -20 ->
                    ConsentSource.API
                -10 ->
                    ConsentSource.MANIFEST
                0 ->
                    ConsentSource.API
                30 ->
                    ConsentSource.INITIALIZATION
                else ->
                    ConsentSource.UNSET
            }
        (value as EnumMap<ConsentType, ConsentSource>).put(id, status)
    }

    /**
     * Overwrites any earlier status for the same id.
     */
    fun setStatus(id: ConsentType, status: ConsentSource) {
        (value as EnumMap<ConsentType, ConsentSource>).put(id, status)
    }

    /**
     * A request body is encoded into the query string and marks the stream as a GET. The headers
     * are written while holding the stream state's lock.
     */
    fun sendRequest(headers: LibraryParts.GrpcHeaders, req: ByteArray?) {
        val stream = value as LibraryParts.GrpcStream
        var path = "/" + stream.methodName

        if (req != null) {
            stream.useGet = true
            // Uses standard Base64, not the URL-safe variant. Method "svc/Get" with req bytes {1,
            // 2} gives "/svc/Get?AQI=", so '+', '/' and '=' can appear unescaped in the path.
            path = path + "?" + java.util.Base64.getEncoder().encodeToString(req)
        }

        synchronized(stream.state.lock) { LibraryParts.GrpcStreamState.writeHeaders(stream.state, headers, path) }
    }

    /**
     * Sets the margins of the action mode view from the fitted system-window insets. A status guard view
     * is created once the top margin is positive, and it tracks that height and the root's side
     * insets. When overlayActionMode is false and the guard shows, the top inset is consumed (set to 0) before
     * dispatch. New insets are built only if the top value changed.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The original top inset is kept so that the end of the method can tell whether new insets
        // are needed.
        val systemWindowInsetTop = insets.systemWindowInsetTop
        val delegate = value as LibraryParts.DecorInsets
        val context = delegate.x
        var newTopInset = insets.systemWindowInsetTop
        var showStatusGuard: Boolean
        // When the view is null or has no margin layout params, the method only hides an existing
        // guard.
        if (delegate.I != null && delegate.I.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = delegate.I.layoutParams as ViewGroup.MarginLayoutParams
            var changed: Boolean
            if (delegate.I.isShown) {
                // Both rects are allocated once and reused on later inset passes.
                if (delegate.p0 == null) {
                    delegate.p0 = Rect()
                    delegate.q0 = Rect()
                }
                val baseContentInsets = delegate.p0
                val localInsets = delegate.q0
                // The base rect is seeded with the raw system-window insets, which stay in place
                // if fitting below cannot run.
                baseContentInsets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
                val subDecor = delegate.N
                // On API 29+ the insets are fitted directly. Older versions look up
                // computeFitSystemWindows by reflection once (LibraryParts.FitSystemWindows.looked guards this). If the lookup
                // or the call fails, baseContentInsets keeps the raw inset values.
                if (Build.VERSION.SDK_INT >= 29) {
                    LibraryParts.FitSystemWindows.compute(subDecor, baseContentInsets, localInsets)
                } else {
                    // The flag is set before the lookup, so a failed lookup is never retried.
                    if (!LibraryParts.FitSystemWindows.looked) {
                        LibraryParts.FitSystemWindows.looked = true
                        try {
                            LibraryParts.FitSystemWindows.method = View::class.java.getDeclaredMethod(
                                "computeFitSystemWindows",
                                Rect::class.java,
                                Rect::class.java
                            )
                            if (!LibraryParts.FitSystemWindows.method.isAccessible) {
                                LibraryParts.FitSystemWindows.method.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                        }
                    }
                    val fitMethod = LibraryParts.FitSystemWindows.method
                    if (fitMethod != null) {
                        try {
                            fitMethod.invoke(subDecor, baseContentInsets, localInsets)
                        } catch (e: Exception) {
                        }
                    }
                }
                val newTopMargin = baseContentInsets.top
                val newLeftMargin = baseContentInsets.left
                val newRightMargin = baseContentInsets.right
                // The guard's side margins come from the root window insets, or 0 when N has no
                // root insets yet.
                val rootInsets = ViewCompat.getRootWindowInsets(delegate.N)
                val newInset =
                    if (rootInsets == null) {
                        0
                    } else {
                        rootInsets.systemWindowInsetLeft
                    }
                val newRight =
                    if (rootInsets == null) {
                        0
                    } else {
                        rootInsets.systemWindowInsetRight
                    }
                // changed is true only when a margin really differs, so layoutParams is reassigned
                // only then.
                if (mlp.topMargin == newTopMargin && mlp.leftMargin == newLeftMargin && mlp.rightMargin == newRightMargin) {
                    changed = false
                } else {
                    mlp.topMargin = newTopMargin
                    mlp.leftMargin = newLeftMargin
                    mlp.rightMargin = newRightMargin
                    changed = true
                }
                if (newTopMargin > 0 && delegate.P == null) {
                    delegate.P = View(context)
                    delegate.P.visibility = View.GONE
                    val lp = FrameLayout.LayoutParams(-1, mlp.topMargin, 51)
                    lp.leftMargin = newInset
                    lp.rightMargin = newRight
                    delegate.N.addView(delegate.P, -1, lp)
                } else if (delegate.P != null) {
                    val lp = delegate.P.layoutParams as ViewGroup.MarginLayoutParams
                    if (lp.height != mlp.topMargin || lp.leftMargin != newInset || lp.rightMargin != newRight) {
                        lp.height = mlp.topMargin
                        lp.leftMargin = newInset
                        lp.rightMargin = newRight
                        delegate.P.layoutParams = lp
                    }
                }
                showStatusGuard = delegate.P != null
                // The color is chosen only while the guard is not yet visible. It uses the light
                // guard color when bit 0x2000 of windowSystemUiVisibility is set.
                if (showStatusGuard && delegate.P.visibility != View.VISIBLE) {
                    val statusGuard = delegate.P
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and 0x2000) != 0)
                            context.getColor(R.color.abc_decor_view_status_guard_light)
                        else
                            context.getColor(R.color.abc_decor_view_status_guard)
                    )
                }
                // Example: with a top inset of 63, a guard present and U false, children receive a
                // top inset of 0.
                if (!delegate.U && showStatusGuard) {
                    newTopInset = 0
                }
            } else if (mlp.topMargin != 0) {
                mlp.topMargin = 0
                showStatusGuard = false
                changed = true
            } else {
                showStatusGuard = false
                changed = false
            }
            if (changed) {
                delegate.I.layoutParams = mlp
            }
        } else {
            showStatusGuard = false
        }
        val statusGuard = delegate.P
        if (statusGuard != null) {
            statusGuard.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }
        return ViewCompat.onApplyWindowInsets(
            view,
            if (systemWindowInsetTop != newTopInset) {
                // New insets are built only when the top value changed. Otherwise the same object
                // is passed on.
                insets.replaceSystemWindowInsets(insets.systemWindowInsetLeft, newTopInset, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            } else {
                insets
            }
        )
    }

    /**
     * Returns the child's left edge including decorations, minus its left margin.
     */
    fun c(view: View): Int {
        val params = view.layoutParams as RecyclerView.LayoutParams
        return (value as RecyclerView.LayoutManager).getDecoratedLeft(view) - params.leftMargin
    }

    /**
     * Returns the child's right edge including decorations, plus its right margin.
     */
    fun l(view: View): Int {
        val params = view.layoutParams as RecyclerView.LayoutParams
        return (value as RecyclerView.LayoutManager).getDecoratedRight(view) + params.rightMargin
    }

    fun f(target: LibraryParts.MediaTarget) {
        // Intentionally left blank.
    }

    /**
     * The left padding of the layout manager, where its content starts.
     */
    fun g(): Int {
        return (value as RecyclerView.LayoutManager).paddingLeft
    }

    /**
     * Returns null when the index is outside the attached children.
     */
    fun k(index: Int): View? {
        return (value as RecyclerView.LayoutManager).getChildAt(index)
    }

    /**
     * The x where content ends: the layout manager's width minus its right padding.
     */
    fun i(): Int {
        val layoutManager = value as RecyclerView.LayoutManager
        return layoutManager.width - layoutManager.paddingRight
    }

    fun b(typeface: Typeface?) {
        val textHelper = value as CollapsingTextHelper
        textHelper.setCollapsedTypeface(typeface)
    }

    /**
     * Looks up originalId with null as the fallback value.
     */
    fun o(originalId: String): Any? {
        return (value as LibraryParts.IdMap).get(originalId, null)
    }

    /**
     * Posts a Runnable that calls f with the target. The other three arguments are not used.
     */
    fun h(target: LibraryParts.MediaTarget, request: LibraryParts.MediaRequest, previous: LibraryParts.MediaState, current: LibraryParts.MediaState) {
        (value as LibraryParts.MediaEvents).post(Runnable { f(target) })
    }

    /** Kind 26: a video of the Discover tab's playlist of the day plays within that playlist. */
    override fun onVideoClick(video: Video, position: Int) {
        val fragment = value as DiscoverFragment
        // The clicked video is found by position in featuredVideos. When there is no playlist of
        // the day, an empty Playlist stands in.
        fragment.playVideo(fragment.requireContext(), fragment.playlistOfTheDay ?: Playlist(), fragment.featuredVideos, position)
    }

    /**
     * A plain file at the cache path is deleted before the directory is created. This method runs
     * on every lookup and write, so each call touches the disk.
     */
    fun getCacheDirectory(): File {
        val appContext = value as Context
        val dst = File(appContext.cacheDir, "lottie_network_cache")
        if (dst.isFile) {
            dst.delete()
        }
        if (!dst.exists()) {
            dst.mkdirs()
        }
        return dst
    }

    /**
     * Checks JSON, then ZIP, then GZIP, and returns the first file that exists, or null. Only
     * non-temp names are checked.
     */
    fun findCachedFile(cacheKey: String): File? {
        var file = File(this.getCacheDirectory(), cacheFileName(cacheKey, CacheFileExtension.JSON, false))
        if (file.exists()) {
            return file
        }
        file = File(this.getCacheDirectory(), cacheFileName(cacheKey, CacheFileExtension.ZIP, false))
        if (file.exists()) {
            return file
        }
        file = File(this.getCacheDirectory(), cacheFileName(cacheKey, CacheFileExtension.GZIP, false))
        return if (file.exists()) {
            file
        } else null
    }

    @Throws(IOException::class)
    fun writeToCache(
        url: String,
        stream: InputStream,
        extension: CacheFileExtension
    ): File {
        // Writes to the temp name and returns that file. No file is renamed here.
        val tempFilename = cacheFileName(url, extension, true)
        val file = File(this.getCacheDirectory(), tempFilename)
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                var read: Int
                // Copies in 1 KiB chunks until read returns -1.
                while (stream.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            // The input stream is closed even when opening or writing the output fails.
            stream.close()
        }
        return file
    }

    fun r(factory: Any?): LibraryParts.StateLoader {
        // The factory argument is not used. The held LoaderState is wrapped with 1.
        return LibraryParts.StateLoader(value as LibraryParts.LoaderState, 1)
    }

    override fun encode(data: InputStream, file: File, options: Options): Boolean {
        val stream = data as InputStream
        val arrayPool = value as ArrayPool
        var buffer =
            arrayPool.get(65536, ByteArray::class.java) as ByteArray
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            var read: Int
            while (stream.read(buffer).also { read = it } != -1) {
                output.write(buffer, 0, read)
            }
            output.close()
            // success becomes true only after the whole stream is copied and the output is closed.
            // An IOException returns false and may leave a partial file behind.
            success = true
        } catch (e: IOException) {
            Log.isLoggable("StreamEncoder", Log.DEBUG)
        } finally {
            if (output != null) {
                try {
                    output.close()
                } catch (e: IOException) {
                    // Do nothing.
                }
            }
            arrayPool.put(buffer)
        }
        return success
    }

    fun addMigration(migration: Migration) {
        val start = migration.startVersion
        val end = migration.endVersion
        // Maps each start version to a TreeMap of end version to Migration. For example, 1→2 and
        // 1→3 share one TreeMap under key 1, sorted as {2, 3}.
        val targetMap = value as LinkedHashMap<Int, TreeMap<Int, Migration>>
        val map = targetMap.getOrPut(start, { TreeMap<Int, Migration>() }) as TreeMap<Int, Migration>
        // A second migration with the same start and end replaces the first one after a warning.
        if (map.containsKey(end)) {
            Log.w(
                "ROOM",
                "Overriding migration ${map[end]} with $migration"
            )
        }
        map.put(end, migration)
    }

    fun setSelectionState(v: Boolean) {
        val wrappedComposition = value as LibraryParts.Composition
        wrappedComposition.owner.setSelected(wrappedComposition.content, v)
        if (v) {
            // The composition is disposed only after it has been marked selected, and only when v
            // is true.
            wrappedComposition.dispose()
        }
    }

    @Throws(RemoteException::class)
    fun notifyChildrenChanged(extras: Bundle?, gid: String, item: List<Parcelable>?) {
        val idName = "data_media_item_id"
        val newGid = gid
        val options_idName = "data_options"
        val notifyChildrenChangedOptions = extras
        val newExtras = Bundle()
        newExtras.putString(idName, newGid)
        newExtras.putBundle(options_idName, notifyChildrenChangedOptions)
        // The options key is written as an explicit null entry.
        newExtras.putBundle("data_notify_children_changed_options", null)
        if (item != null) {
            // A List that is not already an ArrayList is copied, because the Bundle stores only
            // ArrayList.
            val nullableList: ArrayList<Parcelable> = if (item is ArrayList<Parcelable>) {
                item
            } else {
                ArrayList(item)
            }
            newExtras.putParcelableArrayList("data_media_item_list", nullableList)
        }
        sendMessage(3, newExtras)
    }

    @Throws(RemoteException::class)
    fun sendMessage(what: Int, extras: Bundle) {
        // Message code 3 is sent with arg1 set to 2, and the bundle becomes the message data.
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = 2
        msg.data = extras
        (value as Messenger).send(msg)
    }

    fun appendParam(key: String, value: String) {
        val url = this.value as StringBuilder
        // The parameter named value hides the field, which is why the field is read through this.
        // Null or empty values add nothing.
        if (TextUtils.isEmpty(value)) {
            return
        }
        // The url must not be empty. The separator is omitted right after '?'. Example: "h?" plus
        // ("a", "1") gives "h?a=1", and then ("b", "2") gives "h?a=1&b=2". Values are appended
        // without URL encoding.
        url.append(if (url[url.length - 1] == '?') "" else "&").append(key).append("=")
            .append(value)
    }

    /**
     * Only kind 24 is encoded. The output is "1" followed by status.code for every ConsentType in
     * declaration order. Ids without an entry use UNSET, so the length is fixed.
     */
    override fun toString(): String {
        if (kind != 24) {
            return super.toString()
        }
        val sb = StringBuilder("1")
        for (id in ConsentType.values()) {
            val status = (value as EnumMap<ConsentType, ConsentSource>)[id] ?: ConsentSource.UNSET

            sb.append(status.code)
        }
        return sb.toString()
    }
}
