package app.dispatch4

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.RecyclerView
import app.userplaylists.UserPlaylistsFragment
import charts.Browser
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.ResourceLoader
import com.google.android.gms.common.wrappers.Wrappers
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import datastore.CacheState
import java.io.EOFException
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import listeners.OnVideoClickListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.genre.GenrePlaylistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabCharts.ChartsFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeVisitor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * One class serves many roles, each a kind. The project's own: the database listeners of the genre
 * playlists (1), the YouTube charts by country (22, target a charts.Browser), a playlist's videos
 * (9) and the user's playlists (11), and the discover recommendations' click (26). The rest are
 * the internals of libraries (RecyclerView's fling, AppCompat's menus, Glide's resource loader and
 * image-header reader, jsoup's text walk, Retrofit's future call, DataStore's cache state), kept
 * here on the served classes' public API.
 */
class TaggedHandler : ValueEventListener, MotionFlingTarget, TaskResultCallback, ValueHolder, MenuBuilder.Callback,
    MenuPresenter.Callback, ModelLoaderFactory<Int, InputStream>, OnVideoClickListener, Callback<Any?>, NodeVisitor,
    ImageHeaderReader {
    // Selects which of the roles below this instance serves
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kind 10 gets a main-looper Handler and kind 19 a flow starting uninitialized. Every
        // other kind starts with an empty HashSet.
        when (kind) {
            10 -> target = Handler(Looper.getMainLooper())
            19 -> target = MutableStateFlow<CacheState>(CacheState.UnInitialized)
            else -> target = HashSet<Any?>()
        }
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * This constructor leaves target null and doesn't store the flag.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(window: Window) {
        this.kind = 23
        this.target = window.callback
    }

    private fun ignoreMenu(menu: MenuBuilder) {
    }

    override fun w(): Float {
        val recyclerView = this.target as RecyclerView
        val layoutManager = recyclerView.layoutManager!!
        val configuration = ViewConfiguration.get(recyclerView.context)
        val factor: Float
        // The vertical axis wins when both axes are enabled. With neither axis enabled, no
        // velocity is reported.
        if (layoutManager.canScrollVertically()) {
            factor = configuration.scaledVerticalScrollFactor
        } else {
            if (!layoutManager.canScrollHorizontally()) {
                return 0.0f
            }
            factor = configuration.scaledHorizontalScrollFactor
        }
        return -factor
    }

    override fun f(velocity: Float): Boolean {
        val recyclerView = this.target as RecyclerView
        val layoutManager = recyclerView.layoutManager!!
        val velocityY: Int
        val velocityX: Int
        if (layoutManager.canScrollVertically()) {
            velocityY = velocity.toInt()
            velocityX = 0
        } else if (layoutManager.canScrollHorizontally()) {
            velocityX = velocity.toInt()
            velocityY = 0
        } else {
            velocityX = 0
            velocityY = 0
        }
        // A velocity under 1 in magnitude truncates to 0, so no fling starts and false is
        // returned.
        if (velocityX == 0 && velocityY == 0) {
            return false
        }
        // stopScroll() is called only when a fling will be attempted.
        recyclerView.stopScroll()
        return recyclerView.fling(velocityX, velocityY)
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        when (this.kind) {
            25 -> {
                // The view's item-selected listener is private to Material and no app code builds
                // this kind, so the item is reported as not refused.
                this.target as BottomNavigationView
                return false
            }
            else -> {
                val listener = this.target as ToolbarMenuParts?
                var handled = false
                if (listener != null) {
                    val toolbar = listener
                    // Listeners in T.c see the item first, in order. The first one to consume it
                    // stops the walk, and V is asked only when none did. The CopyOnWriteArrayList
                    // iterator works on a snapshot, so changes made during dispatch don't throw.
                    val iterator = (toolbar.T.c as CopyOnWriteArrayList<*>).iterator()
                    var consumed = false
                    while (true) {
                        if (!iterator.hasNext()) {
                            val itemClickListener = toolbar.V
                            consumed = if (itemClickListener != null) {
                                itemClickListener.onMenuItemSelected(0, item)
                            } else {
                                false
                            }
                            break
                        }
                        if ((iterator.next() as MenuItemHandler).a(item)) {
                            consumed = true
                            break
                        }
                    }
                    if (consumed) {
                        handled = true
                    }
                    return handled
                }
                return handled
            }
        }
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        (this.target as Window.Callback).onPanelClosed(108, menu)
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val callback = this.target as Window.Callback?
        if (callback != null) {
            // The menu is reported as opened whether or not a callback exists.
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    override fun v(value: Any?) {
    }

    override fun n(result: String?) {
        (this.target as TaskCompletionSource<String?>).setResult(result)
    }

    override fun t(message: String?) {
        (this.target as TaskCompletionSource<String?>).setException(Exception(message))
    }

    override fun onCancelled(error: DatabaseError) {
        when (this.kind) {
            1 -> {
                // The !! throws if the binding is already gone when the error arrives.
                val binding = (this.target as GenrePlaylistFragment).bindingOrNull!!
                (binding.secondaryView as ProgressBar).visibility = View.GONE
            }
            9 -> this.target as PlaylistVideosFragment
            11 -> this.target as UserPlaylistsFragment
            else -> this.target as Browser
        }
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        when (this.kind) {
            1 -> {
                val fragment = this.target as GenrePlaylistFragment
                val list = ArrayList<Any>()
                // Children that don't convert to a Playlist are left out. The list is always
                // shown, even when empty.
                if (snapshot.exists()) {
                    val iterator = snapshot.children.iterator()
                    while (iterator.hasNext()) {
                        val playlist = iterator.next().getValue(Playlist::class.java)
                        if (playlist != null) {
                            list.add(playlist)
                            playlist.name
                            continue
                        }
                    }
                }
                fragment.showPlaylists(list)
                return
            }
            // Kind 5, IntroFragment's config listener, stands in IntroFragment.onViewCreated.
            9 -> {
                val fragment = this.target as PlaylistVideosFragment
                val list = ArrayList<Video>()
                if (snapshot.exists()) {
                    val iterator = snapshot.children.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().getValue(Video::class.java)?.let { list.add(it) }
                    }
                }
                // The list is reversed so the last child in the snapshot is shown first.
                Collections.reverse(list)
                fragment.showVideos(list)
                return
            }
            11 -> {
                val fragment = this.target as UserPlaylistsFragment
                val list = ArrayList<Playlist>()
                if (snapshot.exists()) {
                    val iterator = snapshot.children.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().getValue(Playlist::class.java)?.let { list.add(it) }
                    }
                }
                val binding = fragment.binding
                (binding.progressBar as ProgressBar).visibility = View.GONE
                if (!list.isEmpty()) {
                    fragment.playlists.addAll(list)
                    fragment.mPlaylistAdapter.notifyDataSetChanged()
                }
                return
            }
            else -> {
                val browser = this.target as Browser
                val list = ArrayList<Playlist>()
                if (snapshot.exists()) {
                    val iterator = snapshot.children.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().getValue(Playlist::class.java)?.let { list.add(it) }
                    }
                }
                val fragment = browser.fragment as ChartsFragment
                val charts = fragment.chartsByCountryYoutubePlaylists
                val empty = list.isEmpty()
                // Country charts replace the previous list, and an empty result hides that
                // section. The content and progress views change either way.
                if (!empty) {
                    fragment.binding.emptyLayout.visibility = View.VISIBLE
                    charts.clear()
                    charts.addAll(list)
                    fragment.mChartsByCountryYoutubeAdapter.notifyDataSetChanged()
                } else {
                    fragment.binding.emptyLayout.visibility = View.GONE
                }
                fragment.binding.nextButton.visibility = View.VISIBLE
                fragment.binding.loadingBar.visibility = View.GONE
                return
            }
        }
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        when (kind) {
            // Kind 25 ignores this callback.
            25 -> {
            }
            else -> {
                // The view's own menu callback is private to AppCompat; nothing else listens.
                this.target as ActionMenuView
            }
        }
    }

    override fun y() {
        (this.target as RecyclerView).stopScroll()
    }

    override fun onVideoClick(video: Video, position: Int) {
        val playlist = Playlist(
            "recommendations",
            "Recommended for You",
            "Recommendations based on Music you like\n\nPull down to refresh and generate new recommendations",
            "",
            "",
            "recommendation",
            "",
            0L
        )
        val fragment = this.target as DiscoverFragment
        val context = fragment.context
        // Without a context the name isn't saved, but the playlist still opens.
        if (context != null) {
            val sharedPreferences = context.getSharedPreferences("playlist_name", 0)
            if (sharedPreferences != null) {
                val editor = sharedPreferences.edit()
                if (editor != null) {
                    editor.putString("playlist_name_key", playlist.name)
                    editor.apply()
                }
            }
        }
        fragment.playVideo(fragment.requireContext(), playlist, fragment.recommendations, position)
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val successful = response.isSuccessful
        val future = this.target as CompletableFuture<Any?>
        // A non-successful response fails the future with an HttpException built from the
        // response, instead of completing with its body.
        if (successful) {
            future.complete(response.body())
            return
        }
        future.completeExceptionally(HttpException(response))
    }

    override fun onFailure(call: Call<Any?>, e: Throwable) {
        (this.target as CompletableFuture<Any?>).completeExceptionally(e)
    }

    constructor(source: Context) {
        this.kind = 13
        java.util.Objects.requireNonNull(source, "object")
        this.target = source
    }

    constructor(kind: Int, target: Any?, extra: Any?) {
        this.kind = kind
        this.target = target
    }

    fun getState(): CacheState? {
        return (this.target as MutableStateFlow<CacheState>).value
    }

    fun mergeState(newState: CacheState) {
        val flow = this.target as MutableStateFlow<Any?>
        var expected: Any?
        var updated: Any?
        do {
            expected = flow.value
            val current = expected as CacheState?
            updated = current
            // A read failure or the uninitialized start value is always replaced. Data is
            // replaced only by a state with a strictly larger version. A final state is kept.
            if (if (current is CacheState.ReadException) false else current != CacheState.UnInitialized) {
                if (current !is CacheState.Data) {
                    if (current !is CacheState.Final) {
                        throw IllegalStateException()
                    }
                } else if (newState.version > current.version) {
                    updated = newState
                }
            } else {
                updated = newState
            }
        } while (!flow.compareAndSet(expected, updated))
    }

    override fun skip(count: Long): Long {
        val stream = this.target as InputStream
        // A negative count skips nothing and reports 0 instead of passing the value to the stream.
        if (count < 0L) {
            return 0L
        }
        var remaining = count
        while (remaining > 0L) {
            // InputStream.skip may return 0 before the end of the stream, so one read() tells a
            // stall from EOF. At EOF the loop stops and the shortfall is returned. For example, a
            // count of 10 with 4 bytes left returns 4.
            var skipped = stream.skip(remaining)
            if (skipped <= 0L) {
                if (stream.read() == -1) {
                    break
                }
                skipped = 1L
            }
            remaining -= skipped
        }
        return count - remaining
    }

    fun isPlayStoreCompatible(): Boolean {
        val context = this.target as Context
        val versionCode = try {
            val packageManager = Wrappers.packageManager(context)
            // Every failure path logs and returns false, so this check never throws.
            if (packageManager == null) {
                Log.w("TaggedHandler", "Failed to get PackageManager for Install Referrer Play Store compatibility check")
                return false
            }
            packageManager.getPackageInfo("com.android.vending", 128).versionCode
        } catch (e: Exception) {
            Log.w("TaggedHandler", "Failed to retrieve Play Store version for Install Referrer", e)
            return false
        }
        // The minimum version code is inclusive.
        return versionCode >= 80837300
    }

    override fun m(buffer: ByteArray, length: Int): Int {
        var total = 0
        var read = 0
        // Reading continues until length bytes arrive or the stream ends, because InputStream may
        // return fewer bytes than asked.
        while (total < length) {
            read = (this.target as InputStream).read(buffer, total, length - total)
            if (read == -1) {
                break
            }
            total += read
        }
        // Only an empty read at end of stream throws. A partial fill returns its count, and a
        // length of 0 returns 0 without reading.
        if (total == 0 && read == -1) {
            throw EOFException()
        }
        return total
    }

    override fun o(): Short {
        val read = (this.target as InputStream).read()
        if (read == -1) {
            throw EOFException()
        }
        // read() yields 0..255 here, so the short is never negative.
        return read.toShort()
    }

    override fun a(): Int {
        // Kotlin evaluates the left operand first, so the first byte read is the high byte. Bytes
        // 0x01 then 0x02 give 258.
        return (o().toInt() shl 8) or o().toInt()
    }

    override fun zza(): Any? {
        return this.target
    }

    override fun k(): Any? {
        return this.target
    }

    override fun tail(node: Node, depth: Int) {
        val builder = this.target as StringBuilder
        if (node is Element) {
            val next = node.nextSibling()
            if (!node.isBlock) {
                return
            }
            // A space follows a block element only when the next sibling is a text node or an
            // element that is not a block. With no next sibling nothing is added.
            if (next !is TextNode) {
                if (next !is Element) {
                    return
                }
                if (next.isBlock) {
                    return
                }
            }
            if (!lastCharIsWhitespace(builder)) {
                builder.append(' ')
            }
        }
    }

    override fun head(node: Node, depth: Int) {
        val builder = this.target as StringBuilder
        if (node is TextNode) {
            builder.append(node.text())
            return
        }
        if (node is Element) {
            // Before a block element or a br, a space is added only when the builder already
            // holds text that doesn't end in whitespace.
            if (builder.length > 0 && (node.isBlock || node.normalName() == "br") && !lastCharIsWhitespace(builder)) {
                builder.append(' ')
            }
        }
    }

    private fun lastCharIsWhitespace(builder: StringBuilder): Boolean =
        builder.isNotEmpty() && builder[builder.length - 1] == ' '

    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Int, InputStream> {
        return ResourceLoader(this.target as Resources, factory.build(Uri::class.java, InputStream::class.java))
    }

    override fun teardown() {
    }

    fun checkLabels(metric: MetricLabels, requiredLabels: LabelValues?, optionalLabels: LabelValues?) {
        val requiredMatch = requiredLabels != null && requiredLabels.d == metric.b.size
        val required = metric.b
        val optional = metric.c
        require(requiredMatch) { "Incorrect number of required labels provided. Expected: " + required.size }
        val optionalMatch = optionalLabels != null && optionalLabels.d == optional.size
        require(optionalMatch) { "Incorrect number of optional labels provided. Expected: " + optional.size }
        // After both count checks pass, any element in target makes this throw.
        val iterator = (this.target as List<*>).iterator()
        if (iterator.hasNext()) {
            throw IllegalArgumentException(iterator.next().toString())
        }
    }

    fun checkLabelCounts(metric: MetricLabels, requiredLabels: LabelValues?, optionalLabels: LabelValues?) {
        val requiredMatch = requiredLabels != null && requiredLabels.d == metric.b.size
        val required = metric.b
        val optional = metric.c
        require(requiredMatch) { "Incorrect number of required labels provided. Expected: " + required.size }
        val optionalMatch = optionalLabels != null && optionalLabels.d == optional.size
        require(optionalMatch) { "Incorrect number of optional labels provided. Expected: " + optional.size }
        val iterator = (this.target as List<*>).iterator()
        if (iterator.hasNext()) {
            throw IllegalArgumentException(iterator.next().toString())
        }
    }

    fun u(path: String, node: Any?, accumulator: Any?): Any? {
        (this.target as HashMap<Any?, Any?>).put(path, node)
        return null
    }

    companion object {
        /**
         * The field is volatile so a value set on one thread is seen by others without locking.
         */
        @Volatile
        @JvmField
        var instance: TaggedHandler? = null
    }
}
