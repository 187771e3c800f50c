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

import b5.m1_2
import b5.n0_2
import b5.o0_2

import bd.h
import bd.j_2

import com.google.android.gms.common.api.internal.r_2
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.tasks.TaskCompletionSource

import discover.FeaturedPlaylistsListener

import ee.n_2

import f6.e_2

import hh.x0_2

import app.dispatch6.h2_2
import app.dispatch6.o2_2

import app.host.z_2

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

import app.media.a0_2
import app.media.h0_2
import app.media.k
import app.media.y_2

import k7.c0_2
import k7.t_2
import k7.u_2

import ma.l1
import ma.v1_2

import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

import o.n3_2
import o.o3_2

import oe.g_2

import app.core.p0_2
import app.core.q_2
import app.core.s1_2

import re.m_2

import rh.i_2

import tg.l_2

import app.cache.b_2

/**
 * The kind decides which role value plays. Each method casts value to the type its role needs, so
 * calling a method that belongs to another kind throws ClassCastException.
 */
class TypedHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var value: Any?
) : m1_2,
    h,
    n_2,
    r_2,
    o2_2,
    q_2,
    pb.a_2,
    y_2,
    u_2,
    e7.b_2,
    i_2 {

    constructor(kind: Int) : this(kind, initialValue(kind))

    companion object {
        // Kinds 22 and 28 start with null. Any kind not listed gets an empty LinkedHashMap, which
        // addMigration relies on.
        private fun initialValue(kind: Int): Any? =
            when (kind) {
                7 -> {
                    val mainLooper = Looper.getMainLooper()
                    // API 28+ gets the async handler from e_2.a. Older versions reach the hidden
                    // Handler(Looper, Callback, boolean) constructor by reflection, with the last
                    // argument set to true.
                    if (Build.VERSION.SDK_INT >= 28) {
                        e_2.a(mainLooper)
                    } else {
                        try {
                            val constructor = Handler::class.java.getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                Boolean::class.javaPrimitiveType
                            )
                            constructor.newInstance(mainLooper, null, true)
                        } catch (e: InvocationTargetException) {
                            val cause = e.cause
                            if (cause is RuntimeException) {
                                throw cause
                            }
                            if (cause is Error) {
                                throw cause
                            }
                            oc.h.e(cause)
                            throw NullPointerException()
                        } catch (e: ReflectiveOperationException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        }
                    }
                }
                22 -> null
                28 -> null
                19 -> c0_2(7)
                24 -> EnumMap<v1_2, ma.h>(v1_2::class.java)
                else -> LinkedHashMap<Any?, Any?>()
            }

        @JvmStatic
        fun cacheFileName(
            url: String,
            extension: b_2,
            isTemp: Boolean
        ): String {
            var suffix = extension.a
            if (isTemp) {
                suffix = ".temp" + suffix
            }
            var filename = url.replace("\\W+".toRegex(), "")
            // The prefix "lottie_cache_" is 13 characters, so 13 + maxLength + suffix length never
            // exceeds 255. With a ".json" suffix the limit is 237; with ".temp.json" it is 232. A
            // name longer than that is replaced by its 32-character MD5 hex digest. If MD5 is
            // unavailable, the name is cut to maxLength instead.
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
                        // %02x prints each signed byte as two unsigned hex digits, so the 16
                        // digest bytes always give 32 characters.
                        sb.append(String.format("%02x", b))
                    }
                    filename = sb.toString()
                }
            }
            return "lottie_cache_$filename$suffix"
        }
    }

    constructor(value: Any?, kind: Int) : this(kind, value)

    /**
     * The map is copied, so later setStatus calls never change the caller's map.
     */
    constructor(map: EnumMap<v1_2, ma.h>) : this(24, EnumMap<v1_2, ma.h>(v1_2::class.java).also { it.putAll(map) })

    /**
     * The marker file lives in noBackupFilesDir. If it is missing while the preferences hold data,
     * the preferences came from a backup restore, so they are wiped. createNewFile returns true
     * only on the first run, and commit writes synchronously before the constructor returns.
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

    override fun accept(client: Any?, result: Any?) {
        val fidoClient = client as zzp
        val taskObserver = result as TaskCompletionSource<*>
        val connection = ha.b_2(taskObserver)
        (fidoClient.service as zzs).zzc(connection, this.value as ia.y_2)
    }

    override fun a(disposable: th.b_2) {
        (value as i_2).a(disposable)
    }

    /**
     * A null response is reported through ge.c_2.h and nothing reaches the observer.
     */
    override fun onNext(response: Any?) {
        val checkedResponse = response as mn.p0_2?
        val observer = this.value as i_2
        if (checkedResponse != null) {
            observer.onNext(nn.d_2(0))
            return
        }
        ge.c_2.h("response == null")
    }

    /**
     * A non-null error is not forwarded as an error. The observer gets nn.d_2(0) and then
     * onComplete. If that onNext throws, the throwable goes to onError. If onError also throws,
     * both are combined and handed to the global handler, and onComplete is skipped.
     */
    override fun onError(e: Throwable?) {
        val observer = value as i_2
        try {
            if (e == null) {
                throw NullPointerException("error == null")
            }
            observer.onNext(nn.d_2(0))
        } catch (t: Throwable) {
            try {
                observer.onError(t)
            } catch (inner: Throwable) {
                l_2.K(inner)
                com.bumptech.glide.c_2.u(uh.b_2(t, inner))
            }
            return
        }
        observer.onComplete()
    }

    override fun onComplete() {
        (value as i_2).onComplete()
    }

    /**
     * Kind 8 updates the videos fragment only while fragment.P() holds. Every other kind fills the
     * featured playlists.
     */
    override fun s(snapshot: ee.b_2) {
        when (kind) {
            8 -> {
                val fragment = (value as ae.e_2).a as PlaylistVideosFragment
                val hasChildren: Boolean = snapshot.a()
                if (fragment.P()) {
                    fragment.isVideosLoaded = hasChildren
                    fragment.l0().invalidateOptionsMenu()
                }
            }
            else -> {
                val listener = value as FeaturedPlaylistsListener
                FeaturedPlaylistsListener.log(listener, "onDataChange : loadFeaturedPlaylists")
                val playlistsDTO = ArrayList<Playlist>()
                if (snapshot.a()) {
                    val children = snapshot.b()
                    val iterator = children.b as Iterator<*>
                    while (iterator.hasNext()) {
                        val item = iterator.next() as re.q_2
                        (children.c as ee.b_2).b.A(item.a.a)
                        m9.a_2.u(m_2.c(item.b).a, Playlist::class.java, playlistsDTO)
                    }
                }
                val fragment: DiscoverFragment = listener.fragment
                fragment.hideLoadingIfDone()
                // New playlists are appended to featuredPlaylists, not swapped in. The headers are
                // hidden when this snapshot yields none.
                if (playlistsDTO.isNotEmpty()) {
                    (fragment.binding.x as TextView).visibility = View.VISIBLE
                    (fragment.binding.v as TextView).visibility = View.VISIBLE
                    fragment.featuredPlaylists.addAll(playlistsDTO)
                    fragment.mFeaturedPlaylistAdapter.d()
                } else {
                    (fragment.binding.x as TextView).visibility = View.GONE
                    (fragment.binding.v as TextView).visibility = View.GONE
                }
            }
        }
    }

    override fun x(error: ee.c_2) {
        when (kind) {
            8 -> {
                // Intentionally left blank.
            }
            else ->
                FeaturedPlaylistsListener.log(value as FeaturedPlaylistsListener, "onCancelled " + error.b)
        }
    }

    fun isDebugLoggable(): Boolean {
        val logger = (value as l1).f
        l1.m(logger)
        return Log.isLoggable(logger.H(), 3)
    }

    /**
     * Codes -20 and 0 both map to API. Any code not listed records UNSET.
     */
    fun setStatusFromCode(id: v1_2, code: Int) {
        val status: ma.h =
            when (code) {
                -30 ->
                    ma.h.TCF
                -20 ->
                    ma.h.API
                -10 ->
                    ma.h.MANIFEST
                0 ->
                    ma.h.API
                30 ->
                    ma.h.INITIALIZATION
                else ->
                    ma.h.UNSET
            }
        (value as EnumMap<v1_2, ma.h>).put(id, status)
    }

    fun setStatus(id: v1_2, status: ma.h) {
        (value as EnumMap<v1_2, ma.h>).put(id, status)
    }

    /**
     * A request body is encoded into the query string and marks stream.C. The headers are written
     * while holding stream.z.x.
     */
    fun sendRequest(headers: x0_2, req: ByteArray?) {
        qh.b_2.c()
        val stream = value as jh.j_2
        var path = "/" + (stream.v.d as String)

        if (req != null) {
            stream.C = true
            path = path + "?" + jc.e_2.e.c(req)
        }

        synchronized(stream.z.x) { jh.i_2.k(stream.z, headers, path) }
    }

    /**
     * Sets the margins of delegate.I from the fitted system-window insets. A status guard view (P)
     * is created once the top margin is positive, and it tracks that height and the root's side
     * insets. When U is false and the guard shows, the top inset is consumed (set to 0) before
     * dispatch. New insets are built only if the top value changed.
     */
    override fun n(view: View, insets: s1_2): s1_2 {
        val systemWindowInsetTop = insets.d()
        val delegate = value as z_2
        val context = delegate.x
        var newTopInset = insets.d()
        var showStatusGuard: Boolean
        if (delegate.I != null && delegate.I.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = delegate.I.layoutParams as ViewGroup.MarginLayoutParams
            var changed: Boolean
            if (delegate.I.isShown) {
                if (delegate.p0 == null) {
                    delegate.p0 = Rect()
                    delegate.q0 = Rect()
                }
                val baseContentInsets = delegate.p0
                val localInsets = delegate.q0
                baseContentInsets.set(insets.b(), insets.d(), insets.c(), insets.a())
                val subDecor = delegate.N
                // On API 29+ the insets are fitted directly. Older versions look up
                // computeFitSystemWindows by reflection once (o3_2.a guards this). If the lookup
                // or the call fails, baseContentInsets keeps the raw inset values.
                if (Build.VERSION.SDK_INT >= 29) {
                    n3_2.a(subDecor, baseContentInsets, localInsets)
                } else {
                    if (!o3_2.a) {
                        o3_2.a = true
                        try {
                            o3_2.b = View::class.java.getDeclaredMethod(
                                "computeFitSystemWindows",
                                Rect::class.java,
                                Rect::class.java
                            )
                            if (!o3_2.b.isAccessible) {
                                o3_2.b.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                        }
                    }
                    val fitMethod = o3_2.b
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
                val rootInsets = r0.h0_2.a(delegate.N)
                val newInset =
                    if (rootInsets == null) {
                        0
                    } else {
                        rootInsets.b()
                    }
                val newRight =
                    if (rootInsets == null) {
                        0
                    } else {
                        rootInsets.c()
                    }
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
                    // -1 is MATCH_PARENT and 51 is Gravity.TOP | Gravity.LEFT (48 | 3).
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
                if (showStatusGuard && delegate.P.visibility != View.VISIBLE) {
                    val statusGuard = delegate.P
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and 0x2000) != 0)
                            context.getColor(R.color.abc_decor_view_status_guard_light)
                        else
                            context.getColor(R.color.abc_decor_view_status_guard)
                    )
                }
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
        return p0_2.j(
            view,
            if (systemWindowInsetTop != newTopInset) {
                insets.f(insets.b(), newTopInset, insets.c(), insets.a())
            } else {
                insets
            }
        )
    }

    /**
     * The left margin is subtracted so that the edge includes it. l adds the right margin in the
     * same way.
     */
    override fun c(view: View): Int {
        val params = view.layoutParams as o0_2
        return n0_2.B(view) - params.leftMargin
    }

    override fun l(view: View): Int {
        val params = view.layoutParams as o0_2
        return n0_2.E(view) + params.rightMargin
    }

    override fun f(target: g_2) {
        // Intentionally left blank.
    }

    override fun g(): Int {
        return (value as n0_2).I()
    }

    override fun k(index: Int): View? {
        return (value as n0_2).v(index)
    }

    override fun i(): Int {
        val layoutManager: n0_2 = value as n0_2
        return layoutManager.n - layoutManager.J()
    }

    override fun b(typeface: Typeface?) {
        val textHelper = value as jb.c_2
        if (textHelper.z(typeface)) {
            textHelper.l(false)
        }
    }

    override fun o(originalId: String): Any? {
        return (value as j_2).b(originalId, null)
    }

    override fun h(target: g_2, request: a0_2, previous: h0_2, current: h0_2) {
        (value as k).l(je.h(this, target, current))
    }

    /**
     * A plain file with this name is deleted first so that the directory can be created in its
     * place.
     */
    fun getCacheDirectory(): File {
        val appContext = (value as d6.n_2).a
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
     * Lookup order is JSON, then ZIP, then GZIP, and the first existing file wins. Returns null
     * when none exist.
     */
    fun findCachedFile(cacheKey: String): File? {
        var file = File(this.getCacheDirectory(), cacheFileName(cacheKey, b_2.JSON, false))
        if (file.exists()) {
            return file
        }
        file = File(this.getCacheDirectory(), cacheFileName(cacheKey, b_2.ZIP, false))
        if (file.exists()) {
            return file
        }
        file = File(this.getCacheDirectory(), cacheFileName(cacheKey, b_2.GZIP, false))
        return if (file.exists()) {
            file
        } else null
    }

    /**
     * The bytes are written under the .temp name, which findCachedFile never matches. Both streams
     * are closed even if copying fails. A partly written file is left in place.
     */
    @Throws(IOException::class)
    fun writeToCache(
        url: String,
        stream: InputStream,
        extension: b_2
    ): File {
        val tempFilename = cacheFileName(url, extension, true)
        val file = File(this.getCacheDirectory(), tempFilename)
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                var read: Int
                while (stream.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    override fun r(factory: k7.z_2): t_2 {
        return k7.c_2(value as c0_2, 1)
    }

    /**
     * Borrows a 64 KB buffer from the pool and always returns it. Returns false on IOException
     * instead of throwing. The second close on success does nothing.
     */
    override fun j(data: Any?, file: File, options: e7.h): Boolean {
        val stream = data as InputStream
        val arrayPool = value as h7.f_2
        var buffer =
            arrayPool.d(ByteArray::class.java, 65536) as ByteArray
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            var read: Int
            while (stream.read(buffer).also { read = it } != -1) {
                output.write(buffer, 0, read)
            }
            output.close()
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
            arrayPool.h(buffer)
        }
        return success
    }

    /**
     * Migrations are grouped by start version, then sorted by end version. A second migration with
     * the same start and end replaces the first, with a warning.
     */
    fun addMigration(migration: f5.a_2) {
        val start = migration.a
        val end = migration.b
        val targetMap = value as LinkedHashMap<Int, TreeMap<Int, f5.a_2>>
        val map = targetMap.getOrPut(start, { TreeMap<Int, f5.a_2>() }) as TreeMap<Int, f5.a_2>
        if (map.containsKey(end)) {
            Log.w(
                "ROOM",
                "Overriding migration ${map[end]} with $migration"
            )
        }
        map.put(end, migration)
    }

    fun setSelectionState(v: Boolean) {
        val wrappedComposition: h2_2 = value as h2_2
        wrappedComposition.X.v(wrappedComposition.D, v)
        if (v) {
            wrappedComposition.h()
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
        newExtras.putBundle("data_notify_children_changed_options", null)
        if (item != null) {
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
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = 2
        msg.data = extras
        (value as Messenger).send(msg)
    }

    /**
     * A null or empty value is skipped. "&" is added unless the URL ends in "?". For example, "a?"
     * plus (k, v) gives "a?k=v", and then (m, w) gives "a?k=v&m=w". The builder must not be empty,
     * and the value is appended unencoded.
     */
    fun appendParam(key: String, value: String) {
        val url = this.value as StringBuilder
        if (TextUtils.isEmpty(value)) {
            return
        }
        url.append(if (url[url.length - 1] == '?') "" else "&").append(key).append("=")
            .append(value)
    }

    /**
     * Only kind 24 is encoded. The output is "1" followed by status.a for every v1_2 in
     * declaration order. Ids without an entry use UNSET, so the length is fixed.
     */
    override fun toString(): String {
        if (kind != 24) {
            return super.toString()
        }
        val sb = StringBuilder("1")
        for (id in v1_2.values()) {
            val status = (value as EnumMap<v1_2, ma.h>)[id] ?: ma.h.UNSET

            sb.append(status.a)
        }
        return sb.toString()
    }
}
