package discover.ui

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.widget.NestedScrollView
import artists.ArtistsFragment
import com.google.android.gms.common.api.internal.b1_2
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.appbar.CollapsingToolbarLayout
import e7.f_2
import ee.n_2
import java.io.StringReader
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import mn.g_2
import mn.p0_2
import n.j_2
import n.l_2
import nd.b0_2
import o.a2_2
import o.g2_2
import org.json.JSONException
import org.json.JSONObject
import playlists.PlaylistsFragment
import app.core.h
import app.core.q_2
import app.core.s1_2
import re.m_2
import ud.o_2

/**
 * Holds one target in dispatch, and each method casts it to the type it expects, so a mismatched
 * target throws ClassCastException. Where methods are shared, idx selects the behaviour.
 */
class DiscoverDispatcher(private var dispatch:Any?,private val idx:Int) :
    n_2,g_2,a2_2,f_2,j_2,sd.b_2,td.a_2,
    h,q_2,SuccessContinuation<Any?, Any?>,vh.d_2 {
    /**
     * Targets by idx: 5 gets an empty HashSet, 6 a HashMap, 12 null, and anything else the 4-byte
     * buffer a() needs.
     */
    constructor(idx:Int): this(when(idx){
        5 -> HashSet<Any>()
        6 -> HashMap<Any,Any>()
        12 ->null
        else -> ByteBuffer.allocate(4)
    },idx)

    override fun a(
        keyBytes: ByteArray,
        value: Any?,
        messageDigest: MessageDigest
    ) {
        // A null value adds nothing to the digest, not even the key.
        val intValue: Int = (value as Int?) ?: return
        messageDigest.update(keyBytes)
        // The 4-byte buffer is shared, so it is locked and rewound. Without the rewind a second
        // putInt would overflow. The value 1 adds bytes 00 00 00 01 (big-endian).
        synchronized(dispatch as ByteBuffer) {
            (dispatch as ByteBuffer).position(0)
            messageDigest.update((dispatch as ByteBuffer).putInt(intValue).array())
        }
    }

    override fun b(b1: ud.n_2) {

        dispatch=b1
        Log.isLoggable("FirebaseCrashlytics", 3)

    }

    override fun c(l: l_2, p1: MenuItem) {
        (dispatch as n.f_2).f.removeCallbacksAndMessages(l)
    }

    override fun d(
        p0: String,
        p1: Bundle
    ) {
        // Nothing is recorded until b() has set a handler.
        val breadcrumbHandler = dispatch as ud.n_2?
        if (breadcrumbHandler != null) {
            try {
                // An event "open" with a=1 becomes $A$:{"name":"open","parameters":{"a":1}}.
                val breadcrumb = "\$A\$:" + t(p0, p1)
                // The stored time is milliseconds elapsed since breadcrumbHandler.a.d.
                val currentTimeProvider = System.currentTimeMillis() - breadcrumbHandler.a.d
                breadcrumbHandler.a.o.a.a(o_2(
                    breadcrumbHandler.a, currentTimeProvider, breadcrumb, 0
                ))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    companion object {
        fun t(name: String, params: Bundle): String {
            val logEntry = JSONObject()
            val paramsJson = JSONObject()

            // Convert bundle values to JSON
            for (key in params.keySet()) {
                paramsJson.put(key, params.get(key))
            }

            logEntry.put("name", name)
            logEntry.put("parameters", paramsJson)
            return logEntry.toString()
        }
    }

    fun e(transition: s2.e_2) {
    }

    override fun f(velocityY: Float): Boolean {
        var consumed = false
        // Zero velocity is not consumed and leaves any running scroll alone.
        if (velocityY != 0f) {
            // Any running animation is stopped before the new fling starts.
            y()
            consumed = true
            (dispatch as NestedScrollView).j(velocityY.toInt())
        }
        return consumed
    }

    fun g(json: String): Any? {
        val jsonReader =  vg.e_2(
            StringReader(json)
        )
        val parser = b1_2('\u0000', 11)
        parser.d = jsonReader
        val type = dispatch as Class<*>
        parser.b(false, false)
        val adapter = parser.f()

        // Expect the input to be exhausted
        if (parser.b(false,false) != 0 ) {
            throw jsonReader.e(null, "Expected end of input, got " + parser.b, true)
        }
        // Any accepts every value, including null; other types reject null. Expecting String on a
        // number input throws.
        if (type != Any::class.java && (adapter == null || !type.isAssignableFrom(adapter.javaClass))) {
            throw jsonReader.e(
                null,
                "JSON did not contain the correct type, expected " + type.simpleName + ".",
                true
            )
        }
        return type.cast(adapter)

    }

    fun h(): s2.j_2? {
        return null
    }

    override fun i(
        event: mn.d_2,
        cause: Throwable
    ) {
        (dispatch as mn.h).completeExceptionally(cause)
    }

    override fun j(p0: l_2, menuItem: MenuItem): Boolean {
        val itemInvoker = (dispatch as b0_2).e as g2_2?
        return itemInvoker?.onMenuItemClick(menuItem) ?: false
    }

    fun k(): s2.c_2 {
        return dispatch as s2.c_2
    }

    fun l(): UUID {
        return i2.g_2.a
    }

    fun m(): Int {
        return 1
    }

    override fun n(
        p0: View,
        insets: s1_2
    ): s1_2 {

        var topInsetScrim: s1_2? = null
        val collapsingToolbarLayout = dispatch as CollapsingToolbarLayout
        // The insets are kept only when the layout fits system windows; otherwise null is stored.
        if (collapsingToolbarLayout.fitsSystemWindows) {
            topInsetScrim = insets
        }
        // Layout is requested only when the stored value changes, so repeated equal insets cause
        // no extra pass.
        if (me.obratix.obratix.R != topInsetScrim) {
            me.obratix.obratix.R = topInsetScrim
            collapsingToolbarLayout.requestLayout()
        }
        return insets.a.c()
    }

    override fun o(mi: l_2, callback: n.n_2) {
        val menuPresenter = dispatch as n.f_2
        val h = menuPresenter.f
        // Clearing all pending callbacks first leaves only the latest item's task waiting.
        h.removeCallbacksAndMessages(null)
        val menuItems = menuPresenter.u
        val itemCount = menuItems.size
        var itemPosition = -1
        for (i in 0 until itemCount) {
            // Identity comparison, so an equal but distinct item is not matched.
            if (mi === (menuItems[i] as n.e_2).b) {
                itemPosition = i
                break
            }
        }
        // For an unknown item nothing is scheduled; earlier callbacks are already gone.
        if (itemPosition == -1) {
            return
        }

        // The last item gets null as its next entry.
        val nextInfo = if (itemPosition + 1 < menuItems.size) menuItems[itemPosition + 1] as n.e_2 else null
        val runnable =
            ch.f_2(
                this, nextInfo, callback, mi, 17
            )
        val uptimeMillis = SystemClock.uptimeMillis()
        val SUBMENU_TIMEOUT_DURATION_MS = 200
        // Posted with mi as token so c() can cancel just this item. It uses the uptime clock: at
        // uptime 10000 it runs at 10200.
        h.postAtTime(runnable, mi, uptimeMillis + SUBMENU_TIMEOUT_DURATION_MS)
    }

    override fun p(p0: l_2) {
    }

    override fun q(event: mn.d_2, result: p0_2) {
        (dispatch as mn.h).complete(result)
    }

    fun r(
        event: s2.e_2,
    ) {
    }

    override fun s(
        p0: ee.b_2,
    ) {

        when(idx){
            0 ->{
                val fragment = dispatch as DiscoverPlaylistsLoader
                DiscoverPlaylistsLoader.log(fragment, "onDataChange : loadDiscoverSpotifyPlaylists")
                val myPlaylistsList = ArrayList<Playlist>()
                // When a() is false the list stays empty and the hidden-views branch runs.
                if (p0.a()) {

                    val playlistDb = p0.b()

                    for (child in playlistDb.b as Iterator<*>) {
                        val dataSnapshot = child as re.q_2
                        val ref = playlistDb.c as ee.b_2
                        ref.b.A(dataSnapshot.a.a)

                        val playlistDBVal = m_2.c(dataSnapshot.b)
                        m9.a_2.u(playlistDBVal.a, Playlist::class.java, myPlaylistsList)

                    }
                }
                val spotifyRandomPlaylists = fragment.discoverFragment.mDiscoverSpotifyPlaylists


                // Called before the list is updated, even when the result is empty.
                fragment.discoverFragment.onSpotifyPlaylistsLoaded()
                if (myPlaylistsList.isNotEmpty()) {
                    fragment.discoverFragment.binding.spotifyPlaylistsLayout.visibility= View.VISIBLE
                    fragment.discoverFragment.binding.spotifyPlaylistsButton.visibility= View.VISIBLE
                    // Reshuffled on every load. The list is refilled in place, so the adapter
                    // keeps the same instance.
                    Collections.shuffle(myPlaylistsList)
                    spotifyRandomPlaylists.clear()
                    spotifyRandomPlaylists.addAll(myPlaylistsList)
                    fragment.discoverFragment.mDiscoverSpotifyPlaylistAdapter.d()
                } else {
                    fragment.discoverFragment.binding.spotifyPlaylistsLayout.visibility= View.GONE
                    fragment.discoverFragment.binding.spotifyPlaylistsButton.visibility= View.GONE
                }

            }
            7 ->{
                val fragment = dispatch as  b0_2
                val newArtists = ArrayList<Artist>()
                if (p0.a()) {
                    val artistDb = p0.b()
                    for (child in artistDb.b as Iterator<*>) {
                        val dataSnapshot = child as re.q_2
                        val ref = artistDb.c as ee.b_2
                        ref.b.A(dataSnapshot.a.a)

                        val db  = m_2.c(dataSnapshot.b)
                        m9.a_2.u(db.a, Artist::class.java, newArtists)
                    }
                }

                val myArtists = (fragment.b as ArtistsFragment).mArtists


                // On an empty result the current artists are kept and only the empty views are
                // shown.
                if (newArtists.isNotEmpty()) {

                    myArtists.clear()
                    myArtists.addAll(newArtists)
                    ((fragment.b  as ArtistsFragment)).mArtistAdapter.d()
                } else {
                    (fragment.b as ArtistsFragment).binding.emptyText.visibility= View.VISIBLE
                    (fragment.b as ArtistsFragment).binding.emptyImage.visibility= View.VISIBLE
                }
            }
            10 ->{
                val fragment = dispatch as  b0_2
                val newPlaylists = ArrayList<Playlist>()
                if (p0.a()) {
                    val playlistDb = p0.b()
                    for (child in playlistDb.b as Iterator<*>) {
                        val dataSnapshot = child as re.q_2
                        val ref = playlistDb.c as ee.b_2
                        ref.b.A(dataSnapshot.a.a)

                        val db: m_2 = m_2.c(dataSnapshot.b)
                        m9.a_2.u(db.a, Playlist::class.java, newPlaylists)
                    }
                }

                val fragmentPlaylists = (fragment.b  as PlaylistsFragment).mPlaylists


                if (newPlaylists.isNotEmpty()) {
                    (fragment.b  as PlaylistsFragment).binding.progressBar.visibility =View.GONE

                    fragmentPlaylists.clear()
                    fragmentPlaylists.addAll(newPlaylists)
                    (fragment.b  as PlaylistsFragment).mPlaylistAdapter.d()
                } else {

                    (fragment.b as PlaylistsFragment).binding.progressBar.visibility =View.INVISIBLE
                    (fragment.b as PlaylistsFragment).binding.emptyText.visibility =View.VISIBLE
                    (fragment.b as PlaylistsFragment).binding.emptyImage.visibility= View.VISIBLE
                }
            }
            else -> {
                // Children that deserialize to null are skipped.
                val myVideos = ArrayList<Video>()
                val playlistDb = p0.b()
                for (child in playlistDb.b as Iterator<*>) {
                    val dataSnapshot = child as re.q_2
                    val ref = playlistDb.c as ee.b_2
                    ref.b.A(dataSnapshot.a.a)
                    val db = m_2.c(dataSnapshot.b)


                    val currentVideo = ne.b_2.b(db.a.value, Video::class.java) as Video?
                    if (currentVideo != null) {
                        myVideos.add(currentVideo)
                    }
                }
                (dispatch as Continuation<Any?>).resume(myVideos)

            } }

    }

    override fun test(p0: Any?): Boolean {

        // A null dispatch matches only null.
        return p0 ==(dispatch as String?)
    }

    override fun then(p0: Any?): Task<Any?> {
        val settingsData = p0 as ce.d_2?
        val updateRequired = dispatch as s9.k
        // A completed null task lets the chain go on without the cached-report steps.
        if (settingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        }
        val controller = updateRequired.c as ud.l_2
        ud.l_2.a(controller)
        controller.m.x(null, controller.e.a)
        // trySetResult returns false instead of throwing when the task is already complete.
        controller.q.trySetResult(null)
        return Tasks.forResult(null)
    }

    override fun w(): Float {
        return -(dispatch as NestedScrollView).verticalScrollFactorCompat
    }

    override fun x(event: ee.c_2) {
        when(idx){
            0 ->{
                DiscoverPlaylistsLoader.log(dispatch as DiscoverPlaylistsLoader, "onCancelled ${event.b}")
            }
            7 ->{
                dispatch as  b0_2
            }
            10 ->{
                dispatch as  b0_2
            }
            else -> {
                (dispatch as Continuation<Any?>).resumeWithException(event.b())
            } }

    }

    /**
     * f() calls this before every nonzero fling.
     */
    override fun y() {
        (dispatch as NestedScrollView).d
            .abortAnimation()
    }

}
