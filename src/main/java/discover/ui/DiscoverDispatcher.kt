/*
 * Routes many unrelated callbacks through one object: the untyped target in dispatch is cast, per
 * callback, to the type that callback needs, and idx picks the branch in the Firebase value
 * callbacks. A cast that does not match the target throws ClassCastException, so an instance must
 * only be registered where its target fits. Retrofit results complete a CompletableFuture, and
 * Firebase reads either refresh a presenter's list and views or resume a suspended coroutine. Menu
 * hover events post and cancel delayed submenu openers on a shared handler. The target can be
 * swapped after construction through b.
 */
package discover.ui

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import app.ixnonia.IxnoNiaFragment
import app.userplaylists.UserPlaylistsFragment
import com.bumptech.glide.load.Option
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import discover.DiscoverPresenter
import java.io.StringReader
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.function.Predicate
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import presenters.NavHolder
import presenters.UserArtistsPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoverDispatcher(private var dispatch:Any?,private val idx:Int) :
    ValueEventListener,Callback<Any?>,MenuItemHoverListener,Option.CacheKeyUpdater<Int>,MenuBuilder.Callback,
    OnApplyWindowInsetsListener,SuccessContinuation<Any?, Any?>,Predicate<Any?> {
    /** The screen a presenter kind (such as 22, the related videos) serves. */
    val fragment: Any? get() = dispatch
    /**
     * The insets last stored when the layout fits system windows, or null; a layout pass is
     * requested only when this changes.
     */
    private var lastInsets: WindowInsetsCompat? = null

    /**
     * Builds a default target from idx: 5 gives a HashSet, 6 a HashMap and 12 null. Any other
     * value, for example 3, gives a 4-byte ByteBuffer, which is the target update expects.
     */
    constructor(idx:Int): this(when(idx){
        5 -> HashSet<Any>()
        6 -> HashMap<Any,Any>()
        12 ->null
        else -> ByteBuffer.allocate(4)
    },idx)

    /**
     * Feeds the digest the key bytes and then the value as 4 bytes in the buffer's default
     * big-endian order, so a value of 1 adds 00 00 00 01.
     */
    override fun update(
        keyBytes: ByteArray,
        value: Int,
        messageDigest: MessageDigest
    ) {
        val intValue: Int = (value as Int?) ?: return
        messageDigest.update(keyBytes)
        // The shared buffer is locked and rewound, so each putInt writes at offset 0. Without the
        // rewind, a second call would overflow the 4-byte buffer.
        synchronized(dispatch as ByteBuffer) {
            (dispatch as ByteBuffer).position(0)
            messageDigest.update((dispatch as ByteBuffer).putInt(intValue).array())
        }
    }

    /**
     * After this call the target is a breadcrumb handler, which d needs.
     */
    fun b(b1: DispatcherParts.BreadcrumbHandler) {

        dispatch=b1
        Log.isLoggable("FirebaseCrashlytics", 3)

    }

    /**
     * Cancels only the callbacks posted with this menu as token, which is the submenu opener that
     * onItemHoverEnter posts for it.
     */
    override fun onItemHoverExit(l: MenuBuilder, p1: MenuItem) {
        (dispatch as DispatcherParts.CascadingMenu).handler.removeCallbacksAndMessages(l)
    }

    /**
     * Does nothing while the target is null. Otherwise it writes a string such as
     * $A$:{"name":"play","parameters":{"id":"x"}} with the elapsed time.
     */
    fun d(
        p0: String,
        p1: Bundle
    ) {
        val breadcrumbHandler = dispatch as DispatcherParts.BreadcrumbHandler?
        if (breadcrumbHandler != null) {
            try {
                val breadcrumb = "\$A\$:" + t(p0, p1)
                // The stored time is milliseconds elapsed since breadcrumbHandler.startTime.
                val currentTimeProvider = System.currentTimeMillis() - breadcrumbHandler.startTime
                breadcrumbHandler.write(currentTimeProvider, breadcrumb)
            } catch (e: JSONException) {
                // A value that JSONObject rejects, such as a NaN double, ends here, and the event
                // is dropped rather than thrown.
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    companion object {
        /**
         * Copies each bundle value as it is under its key. An empty bundle gives "parameters":{}.
         */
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

    fun e(transition: Any?) {
    }

    /**
     * A zero velocity is not consumed and does not fling. Any other velocity first stops nested
     * scrolling through y and then flings with the velocity truncated, so 1500.7f becomes 1500.
     */
    fun f(velocityY: Float): Boolean {
        var consumed = false
        if (velocityY != 0f) {
            y()
            consumed = true
            (dispatch as NestedScrollView).fling(velocityY.toInt())
        }
        return consumed
    }

    /**
     * Parses exactly one JSON value and checks it against the Class held as target.
     */
    fun g(json: String): Any? {
        val jsonReader = JSONTokener(json)
        val type = dispatch as Class<*>
        val adapter = jsonReader.nextValue()

        // Expect the input to be exhausted
        if (jsonReader.more() && jsonReader.nextClean() != '\u0000') {
            throw jsonReader.syntaxError("Expected end of input")
        }
        // A target of Any accepts every value. Any other target needs the parsed class to be it or
        // a subtype, so a JSONObject target given "[1]" (a JSONArray) throws.
        if (type != Any::class.java && (adapter == null || !type.isAssignableFrom(adapter.javaClass))) {
            throw jsonReader.syntaxError(
                "JSON did not contain the correct type, expected " + type.simpleName + "."
            )
        }
        return type.cast(adapter)

    }

    fun h(): Any? {
        return null
    }

    /**
     * The future fails with the network or conversion error.
     */
    override fun onFailure(
        event: Call<Any?>,
        cause: Throwable
    ) {
        (dispatch as CompletableFuture<Any?>).completeExceptionally(cause)
    }

    /**
     * Returns false when no click listener is set, which leaves the item unhandled.
     */
    override fun onMenuItemSelected(p0: MenuBuilder, menuItem: MenuItem): Boolean {
        val itemInvoker = (dispatch as DispatcherParts.MenuHost).menuItemClickListener
        return itemInvoker?.onMenuItemClick(menuItem) ?: false
    }

    fun k(): Any? {
        return dispatch
    }

    fun l(): UUID {
        return DispatcherParts.UNSET_SCHEME
    }

    fun m(): Int {
        return 1
    }

    /**
     * Keeps the insets only when the toolbar layout fits system windows, otherwise null. It
     * relayouts only when that value changes by equals, then returns the insets with the system
     * window part consumed.
     */
    override fun onApplyWindowInsets(
        p0: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {

        var topInsetScrim: WindowInsetsCompat? = null
        val collapsingToolbarLayout = dispatch as CollapsingToolbarLayout
        if (collapsingToolbarLayout.fitsSystemWindows) {
            topInsetScrim = insets
        }
        if (lastInsets != topInsetScrim) {
            lastInsets = topInsetScrim
            collapsingToolbarLayout.requestLayout()
        }
        return insets.consumeSystemWindowInsets()
    }

    /**
     * Clears every pending callback on the handler (a null token matches all), then finds the
     * hovered menu by identity among the showing menus. A menu that is not showing posts nothing.
     */
    override fun onItemHoverEnter(mi: MenuBuilder, callback: MenuItem) {
        val menuPresenter = dispatch as DispatcherParts.CascadingMenu
        val h = menuPresenter.handler
        h.removeCallbacksAndMessages(null)
        val menuItems = menuPresenter.showingMenus
        val itemCount = menuItems.size
        var itemPosition = -1
        for (i in 0 until itemCount) {
            if (mi === menuItems[i].menu) {
                itemPosition = i
                break
            }
        }
        if (itemPosition == -1) {
            return
        }

        // The entry after the hovered menu, or null when the hovered menu is last. With 3 menus,
        // hovering index 2 gives null.
        val nextInfo = if (itemPosition + 1 < menuItems.size) menuItems[itemPosition + 1] else null
        val runnable =
            DispatcherParts.SubmenuOpener(
                this, nextInfo, callback, mi
            )
        val uptimeMillis = SystemClock.uptimeMillis()
        val SUBMENU_TIMEOUT_DURATION_MS = 200
        // Runs the opener 200 ms from now with the menu as token, so leaving the item first lets
        // onItemHoverExit cancel it.
        h.postAtTime(runnable, mi, uptimeMillis + SUBMENU_TIMEOUT_DURATION_MS)
    }

    override fun onMenuModeChange(p0: MenuBuilder) {
    }

    /**
     * Completes with the whole Response. Retrofit calls this for error HTTP codes too, so callers
     * must check the status.
     */
    override fun onResponse(event: Call<Any?>, result: Response<Any?>) {
        (dispatch as CompletableFuture<Any?>).complete(result)
    }

    fun r(
        event: Any?,
    ) {
    }

    /**
     * idx 0 loads Spotify playlists for the discover screen, 7 loads user artists and 10 loads
     * user playlists. Every other idx resumes a coroutine with the videos.
     */
    override fun onDataChange(
        p0: DataSnapshot,
    ) {

        when(idx){
            0 ->{
                val fragment = dispatch as DiscoverPresenter
                DiscoverPresenter.log(fragment, "onDataChange : loadDiscoverSpotifyPlaylists")
                val myPlaylistsList = ArrayList<Playlist>()
                // When the snapshot is missing the list stays empty and the hidden-views branch runs.
                if (p0.exists()) {
                    // A child whose value maps to null is skipped.
                    for (child in p0.children) child.getValue(Playlist::class.java)?.let { myPlaylistsList.add(it) }
                }
                val spotifyRandomPlaylists = fragment.fragment.spotifyPlaylists


                fragment.fragment.hideLoadingIfDone()
                if (myPlaylistsList.isNotEmpty()) {
                    fragment.fragment.binding.spotifyContainer.visibility= View.VISIBLE
                    fragment.fragment.binding.viewAllSpotify.visibility= View.VISIBLE
                    // The order is shuffled on each update. The fragment's own list is then
                    // cleared and refilled in place, so the adapter bound to that same list sees
                    // the change.
                    Collections.shuffle(myPlaylistsList)
                    spotifyRandomPlaylists.clear()
                    spotifyRandomPlaylists.addAll(myPlaylistsList)
                    fragment.fragment.mDiscoverSpotifyPlaylistAdapter.notifyDataSetChanged()
                } else {
                    fragment.fragment.binding.spotifyContainer.visibility= View.GONE
                    fragment.fragment.binding.viewAllSpotify.visibility= View.GONE
                }

            }
            7 ->{
                val fragment = dispatch as UserArtistsPresenter
                val newArtists = ArrayList<Artist>()
                if (p0.exists()) {
                    for (child in p0.children) child.getValue(Artist::class.java)?.let { newArtists.add(it) }
                }

                val myArtists = fragment.fragment.artists


                // On an empty result the current artists are cleared and the empty views are
                // shown.
                if (newArtists.isNotEmpty()) {

                    fragment.fragment.binding.userNoArtistDescriptionTv.visibility = View.GONE
                    fragment.fragment.binding.userNoArtistImageView.visibility = View.GONE
                    myArtists.clear()
                    myArtists.addAll(newArtists)
                    fragment.fragment.adapter.notifyDataSetChanged()
                } else {
                    myArtists.clear()
                    fragment.fragment.adapter.notifyDataSetChanged()
                    fragment.fragment.binding.userNoArtistDescriptionTv.visibility= View.VISIBLE
                    fragment.fragment.binding.userNoArtistImageView.visibility= View.VISIBLE
                }
            }
            10 ->{
                val fragment = dispatch as NavHolder
                val newPlaylists = ArrayList<Playlist>()
                if (p0.exists()) {
                    for (child in p0.children) child.getValue(Playlist::class.java)?.let { newPlaylists.add(it) }
                }

                val fragmentPlaylists = (fragment.fragment  as UserPlaylistsFragment).playlists


                // A non-empty result removes the progress bar with GONE, while an empty one below
                // only makes it INVISIBLE.
                if (newPlaylists.isNotEmpty()) {
                    (fragment.fragment  as UserPlaylistsFragment).binding.progressBar.visibility =View.GONE
                    (fragment.fragment as UserPlaylistsFragment).binding.emptyText.visibility = View.GONE
                    (fragment.fragment as UserPlaylistsFragment).binding.emptyImage.visibility = View.GONE

                    fragmentPlaylists.clear()
                    fragmentPlaylists.addAll(newPlaylists)
                    (fragment.fragment  as UserPlaylistsFragment).mPlaylistAdapter.notifyDataSetChanged()
                } else {

                    (fragment.fragment as UserPlaylistsFragment).binding.progressBar.visibility =View.INVISIBLE
                    // The last playlist was deleted: the list empties too.
                    fragmentPlaylists.clear()
                    (fragment.fragment as UserPlaylistsFragment).mPlaylistAdapter.notifyDataSetChanged()
                    (fragment.fragment as UserPlaylistsFragment).binding.emptyText.visibility =View.VISIBLE
                    (fragment.fragment as UserPlaylistsFragment).binding.emptyImage.visibility= View.VISIBLE
                }
            }
            else -> {
                // No exists() check is needed here, because a missing snapshot has no children and
                // resumes with an empty list.
                val myVideos = ArrayList<Video>()
                for (child in p0.children) {
                    val currentVideo = child.getValue(Video::class.java)
                    if (currentVideo != null) {
                        myVideos.add(currentVideo)
                    }
                }
                (dispatch as Continuation<Any?>).resume(myVideos)

            } }

    }

    /**
     * Compares with equals against the target string. A null target matches only null.
     */
    override fun test(p0: Any?): Boolean {

        return p0 ==(dispatch as String?)
    }

    /**
     * Both paths return an already completed Task with null. Cached reports are sent only when
     * settings are present, after the controller is prepared. trySetResult does not throw if
     * reportsSent was already set.
     */
    override fun then(p0: Any?): Task<Any?> {
        val settingsData = p0 as DispatcherParts.AppSettings?
        val updateRequired = dispatch as DispatcherParts.SettingsRequest
        if (settingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        }
        val controller = updateRequired.controller
        DispatcherParts.CrashController.prepare(controller)
        controller.sendCachedReports()
        controller.reportsSent.trySetResult(null)
        return Tasks.forResult(null)
    }

    /**
     * Returns the negated scroll factor of the scroll view's context, so a factor of 64 gives
     * -64f.
     */
    fun w(): Float {
        val scrollView = dispatch as NestedScrollView
        return -ViewConfiguration.get(scrollView.context).scaledVerticalScrollFactor
    }

    /**
     * idx 0 only logs the message, and 7 and 10 only cast the target. Any other idx resumes the
     * coroutine with the DatabaseException built from the error.
     */
    override fun onCancelled(event: DatabaseError) {
        when(idx){
            0 ->{
                DiscoverPresenter.log(dispatch as DiscoverPresenter, "onCancelled ${event.message}")
            }
            7 ->{
                dispatch as  UserArtistsPresenter
            }
            10 ->{
                dispatch as  NavHolder
            }
            else -> {
                (dispatch as Continuation<Any?>).resumeWithException(event.toException())
            } }

    }

    /**
     * Ends any nested scroll in progress. f calls this before starting a fling.
     */
    fun y() {
        (dispatch as NestedScrollView).stopNestedScroll()
    }

}
