package app.dispatch4

import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import browse.Browser
import ca.d_2
import com.google.android.gms.common.internal.e_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import connection.ConnectionHolder
import dm.k
import dm.p_2
import fm.t_2
import hc.y0_2
import hh.n0_2
import app.dispatch6.w2_2
import app.host.z_2
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import app.util.flow.f1_2
import app.util.flow.g1_2
import app.util.flow.l0_2
import app.util.flow.x0_2
import k7.u_2
import listeners.OnVideoClickListener
import ma.c4_2
import ma.l1
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.genre.GenrePlaylistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.tabCharts.ChartsFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import mn.g_2
import mn.p0_2
import n.j_2
import n.w_2
import n7.l_2
import playlists.PlaylistsFragment
import app.messaging.i_2
import qj.i0_2
import re.m_2
import re.q_2
import re.s_2
import snapshots.SnapshotValues
import videos.PlaylistVideosLoader

class TaggedHandler : ee.n_2, r0.h, cc.c_2, e_2, t_2, he.b_2, w2_2, w_2, me.e_2, u_2<Int, InputStream>, j_2,
    OnVideoClickListener, g_2<Any?>, l_2 {
    // Selects which of the roles below this instance serves
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kind 10 gets a main-looper Handler and kind 19 a flow starting at g1_2.b. Every other
        // kind starts with an empty HashSet.
        when (kind) {
            10 -> target = Handler(Looper.getMainLooper())
            19 -> target = i0_2(g1_2.b)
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

    constructor(source: c4_2) {
        this.kind = 23
        this.target = source.y
    }

    private fun ignoreMenu(menu: n.l_2) {
    }

    override fun w(): Float {
        val recyclerView = this.target as RecyclerView
        val factor: Float
        // The f() axis wins when both axes are enabled. With neither axis enabled, no velocity is
        // reported.
        if (recyclerView.z.f()) {
            factor = recyclerView.n0
        } else {
            if (!recyclerView.z.e()) {
                return 0.0f
            }
            factor = recyclerView.m0
        }
        return -factor
    }

    override fun f(velocity: Float): Boolean {
        val recyclerView = this.target as RecyclerView
        val velocityY: Int
        val velocityX: Int
        if (recyclerView.z.f()) {
            velocityY = velocity.toInt()
            velocityX = 0
        } else if (recyclerView.z.e()) {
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
        // r0() is called only when a fling will be attempted.
        recyclerView.r0()
        return recyclerView.J(velocityX, velocityY, 0, Int.MAX_VALUE)
    }

    override fun j(menu: n.l_2, item: MenuItem): Boolean {
        when (this.kind) {
            25 -> {
                val listener = (this.target as BottomNavigationView).e
                // This is true only when a listener exists and its a() returns false for the item.
                return listener != null && !listener.a(item)
            }
            else -> {
                val listener = (this.target as ActionMenuView).N
                var handled = false
                if (listener != null) {
                    val toolbar = (listener as i_2).b as Toolbar
                    // Listeners in T.c see the item first, in order. The first one to consume it
                    // stops the walk, and V is asked only when none did. The CopyOnWriteArrayList
                    // iterator works on a snapshot, so changes made during dispatch don't throw.
                    val iterator = (toolbar.T.c as CopyOnWriteArrayList<*>).iterator()
                    var consumed = false
                    while (true) {
                        if (!iterator.hasNext()) {
                            val itemClickListener = toolbar.V
                            consumed = if (itemClickListener != null) {
                                ((itemClickListener as l8.a_2).b as j.i0_2).b.onMenuItemSelected(0, item)
                            } else {
                                false
                            }
                            break
                        }
                        if ((iterator.next() as r0.l_2).a(item)) {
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

    override fun b(menu: n.l_2, allMenusAreClosing: Boolean) {
        (this.target as z_2).r(menu)
    }

    override fun h(menu: n.l_2): Boolean {
        val callback = (this.target as z_2).y.callback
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

    override fun x(error: ee.c_2) {
        when (this.kind) {
            1 -> {
                // The !! throws if the binding is already gone when the error arrives.
                val binding = (this.target as GenrePlaylistFragment).binding!!
                (binding.progressBar as ProgressBar).visibility = View.GONE
            }
            9 -> this.target as PlaylistVideosLoader
            11 -> this.target as ConnectionHolder
            else -> this.target as Browser
        }
    }

    override fun s(snapshot: ee.b_2) {
        when (this.kind) {
            1 -> {
                val fragment = this.target as GenrePlaylistFragment
                snapshot.a()
                val list = ArrayList<Playlist>()
                // Children that don't convert to a Playlist are left out, and B() is called on
                // their reference. The list is always shown, even when empty.
                if (snapshot.a()) {
                    snapshot.a.a.x()
                    val children = snapshot.b()
                    val iterator = children.b as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as q_2
                        val childRef = (children.c as ee.b_2).b.A(child.a.a)
                        val playlist = ne.b_2.b(m_2.c(child.b).a.getValue(), Playlist::class.java) as Playlist?
                        if (playlist != null) {
                            list.add(playlist)
                            playlist.name
                            continue
                        }
                        childRef.B()
                    }
                }
                fragment.showPlaylists(list)
                return
            }
            // Kind 5, IntroFragment's config listener, stands in IntroFragment.onViewCreated.
            9 -> {
                val loader = this.target as PlaylistVideosLoader
                val list = ArrayList<Video>()
                if (snapshot.a()) {
                    val children = snapshot.b()
                    val iterator = children.b as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as q_2
                        (children.c as ee.b_2).b.A(child.a.a)
                        SnapshotValues.addValue(m_2.c(child.b).a, Video::class.java, list)
                    }
                }
                // The list is reversed so the last child in the snapshot is shown first.
                Collections.reverse(list)
                (loader.fragment as PlaylistVideosFragment).showVideos(list)
                return
            }
            11 -> {
                val holder = this.target as ConnectionHolder
                val list = ArrayList<Playlist>()
                if (snapshot.a()) {
                    val children = snapshot.b()
                    val iterator = children.b as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as q_2
                        (children.c as ee.b_2).b.A(child.a.a)
                        SnapshotValues.addValue(m_2.c(child.b).a, Playlist::class.java, list)
                    }
                }
                val fragment = holder.fragment as PlaylistsFragment
                val binding = fragment.binding
                (binding.d as ProgressBar).visibility = View.GONE
                if (!list.isEmpty()) {
                    fragment.playlists.addAll(list)
                    fragment.mPlaylistAdapter.d()
                }
                return
            }
            else -> {
                val browser = this.target as Browser
                val list = ArrayList<Playlist>()
                if (snapshot.a()) {
                    val children = snapshot.b()
                    val iterator = children.b as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as q_2
                        (children.c as ee.b_2).b.A(child.a.a)
                        SnapshotValues.addValue(m_2.c(child.b).a, Playlist::class.java, list)
                    }
                }
                val fragment = browser.fragment as ChartsFragment
                val charts = fragment.chartsByCountry
                val empty = list.isEmpty()
                // Country charts replace the previous list, and an empty result hides that
                // section. The content and progress views change either way.
                if (!empty) {
                    fragment.binding.countryCharts.visibility = View.VISIBLE
                    charts.clear()
                    charts.addAll(list)
                    fragment.mChartsByCountryYoutubeAdapter.d()
                } else {
                    fragment.binding.countryCharts.visibility = View.GONE
                }
                fragment.binding.chartsContent.visibility = View.VISIBLE
                fragment.binding.progressView.visibility = View.GONE
                return
            }
        }
    }

    override fun p(menu: n.l_2) {
        when (kind) {
            // Kind 25 ignores this callback.
            25 -> {
            }
            else -> {
                val callback = (this.target as ActionMenuView).I
                if (callback != null) {
                    callback.p(menu)
                }
            }
        }
    }

    override fun y() {
        (this.target as RecyclerView).r0()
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
        val context = fragment.F()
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
        fragment.openPlaylist(fragment.m0(), playlist, fragment.videos, position)
    }

    override fun q(call: mn.d_2<Any?>, response: p0_2<Any?>) {
        val successful = response.a.C
        val future = this.target as mn.h<Any?>
        // A non-successful response fails the future with an mn.n_2 built from the response,
        // instead of completing with its body.
        if (successful) {
            future.complete(response.b)
            return
        }
        future.completeExceptionally(mn.n_2(response))
    }

    override fun i(call: mn.d_2<Any?>, e: Throwable) {
        (this.target as mn.h<Any?>).completeExceptionally(e)
    }

    constructor(source: a3.a_2) {
        this.kind = 13
        c5.z_2.j(source, "object")
        this.target = source
    }

    constructor(kind: Int, target: Any?, extra: Any?) {
        this.kind = kind
        this.target = target
    }

    fun getState(): f1_2? {
        return (this.target as i0_2<*>).H() as f1_2?
    }

    fun mergeState(newState: f1_2) {
        val flow = this.target as i0_2<*>
        var expected: Any?
        var updated: Any?
        do {
            expected = flow.H()
            val current = expected as f1_2?
            updated = current
            // An x0_2 or the g1_2.b start value is always replaced. A k1.c_2 is replaced only by a
            // state with a strictly larger a. An l0_2 is kept, and any other state throws.
            if (if (current is x0_2) false else current != g1_2.b) {
                if (current !is k1.c_2) {
                    if (current !is l0_2) {
                        throw am.a_2(10)
                    }
                } else if (newState.a > current.a) {
                    updated = newState
                }
            } else {
                updated = newState
            }
            // Nulls are stored as the flow's null marker
            val nullSymbol = rj.b_2.b
            if (expected == null) {
                expected = nullSymbol
            }
            if (updated == null) {
                updated = nullSymbol
            }
        } while (!flow.J(expected, updated))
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
        val measurement = this.target as l1
        val versionCode = try {
            val packageManager = d_2.a(measurement.a)
            // Every failure path logs and returns false, so this check never throws.
            if (packageManager == null) {
                val logger = measurement.f
                l1.m(logger)
                logger.B.a("Failed to get PackageManager for Install Referrer Play Store compatibility check")
                return false
            }
            packageManager.b(128, "com.android.vending").versionCode
        } catch (e: Exception) {
            val logger = measurement.f
            l1.m(logger)
            logger.B.b(e, "Failed to retrieve Play Store version for Install Referrer")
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
            throw n7.k()
        }
        return total
    }

    override fun o(): Short {
        val read = (this.target as InputStream).read()
        if (read == -1) {
            throw n7.k()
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
        return (this.target as bc.e_2).a
    }

    override fun k(): Any? {
        return this.target
    }

    override fun l(node: p_2, depth: Int) {
        val builder = this.target as StringBuilder
        if (node is k) {
            val next = node.A()
            if ((node.d.d and 4) == 0) {
                return
            }
            // A space follows a bit-4 element only when the next sibling is a text node or an
            // element without that bit. With no next sibling nothing is added.
            if (next !is dm.w_2) {
                if (next !is k) {
                    return
                }
                if ((next.d.d and 4) != 0) {
                    return
                }
            }
            if (!dm.w_2.Z(builder)) {
                builder.append(' ')
            }
        }
    }

    override fun e(node: p_2, depth: Int) {
        val builder = this.target as StringBuilder
        if (node is dm.w_2) {
            k.W(builder, node)
            return
        }
        if (node is k) {
            // Before a bit-4 element or a br, a space is added only when the builder already holds
            // text and Z(builder) is false.
            if (builder.length > 0 && ((node.d.d and 4) != 0 || node.y("br")) && !dm.w_2.Z(builder)) {
                builder.append(' ')
            }
        }
    }

    override fun r(factory: k7.z_2): k7.t_2<Int, InputStream> {
        return k7.b_2(this.target as Resources, factory.b(Uri::class.java, InputStream::class.java))
    }

    fun checkLabels(metric: n0_2, requiredLabels: y0_2?, optionalLabels: y0_2?) {
        val requiredMatch = requiredLabels != null && requiredLabels.d == metric.b.size
        val required = metric.b
        val optional = metric.c
        c5.z_2.c(required.size, "Incorrect number of required labels provided. Expected: %s", requiredMatch)
        val optionalMatch = optionalLabels != null && optionalLabels.d == optional.size
        c5.z_2.c(optional.size, "Incorrect number of optional labels provided. Expected: %s", optionalMatch)
        // After both count checks pass, any element in target makes this throw.
        val iterator = (this.target as List<*>).iterator()
        if (iterator.hasNext()) {
            throw w4.a_2.d(iterator)
        }
    }

    fun checkLabelCounts(metric: n0_2, requiredLabels: y0_2?, optionalLabels: y0_2?) {
        val requiredMatch = requiredLabels != null && requiredLabels.d == metric.b.size
        val required = metric.b
        val optional = metric.c
        c5.z_2.c(required.size, "Incorrect number of required labels provided. Expected: %s", requiredMatch)
        val optionalMatch = optionalLabels != null && optionalLabels.d == optional.size
        c5.z_2.c(optional.size, "Incorrect number of optional labels provided. Expected: %s", optionalMatch)
        val iterator = (this.target as List<*>).iterator()
        if (iterator.hasNext()) {
            throw w4.a_2.d(iterator)
        }
    }

    override fun u(path: je.f_2, node: Any?, accumulator: Any?): Any? {
        val namedNode = node as s_2
        (this.target as HashMap<Any?, Any?>).put(path.o(), namedNode.Y(true))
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
