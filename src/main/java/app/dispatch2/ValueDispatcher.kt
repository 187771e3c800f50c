/*
 * Turns a stored receiver and a case number into a one-argument function: invoke casts target and
 * value to the types the chosen case expects, runs that case, and returns its result, Unit or
 * null. The cases range from building descriptor strings and trimming heartbeat date sets to
 * posting fragment results, registering a YouTube listener and resuming a continuation. The
 * secondary constructor fixes the case number at 14, which falls to the else branch, so that form
 * always resumes the continuation with null. A type that does not match its case fails with
 * ClassCastException.
 */
package app.dispatch2

import android.os.Bundle
import android.util.Log

import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

import dispatch.DbConnection

import java.util.Collections
import java.util.Objects
import java.util.function.IntConsumer

import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.genre.GenreFilterBottomSheetFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

class ValueDispatcher(
    @JvmField val target: Any?,
    @JvmField val index: Int
) : Function1<Any?, Any?> {

    /**
     * The parent argument is dropped; only the continuation is kept as target.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(continuation: Resumable, parent: Any?) : this(continuation as Any?, 14)

    override fun invoke(value: Any?): Any? {
        return when (index) {
            0 -> {
                val descriptor = target as ElementDescriptor
                val position = value as Int
                // The passed Int indexes both e and f, so a position outside either range throws.
                descriptor.e[position] + ": " + descriptor.f[position].a()
            }
            1 -> {
                val fragment = target as GenreFilterBottomSheetFragment
                val genre = value as Genre
                // indexOf gives -1 when the genre is not in the fragment's list, and that -1 is
                // stored under "position" unchanged.
                val position = fragment.genres.indexOf(genre)
                val result = Bundle().apply {
                    putParcelable("selected_genre", genre)
                    putInt("position", position)
                }
                val requestKey = "genre_filter_result"
                // A listener that is at least STARTED gets the result at once; otherwise the
                // fragment manager keeps it until one is.
                fragment.parentFragmentManager.setFragmentResult(requestKey, result)
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Objects.toString(result)
                }
                // The result is set before the sheet pops itself off the back stack.
                fragment.findNavController().popBackStack()
                Unit
            }
            2 -> {
                val store = target as HeartbeatStore
                val result = value as PreferencesEdit
                val countKey = HeartbeatStore.c
                val usageMap = result.a()
                val backingMap = result.a
                var todayCount = 0L
                // keep only today's date in each date set and count the kept entries
                for (entry in usageMap.entries) {
                    // Entries whose value is not a Set are left untouched and not counted.
                    if (entry.value !is Set<*>) {
                        continue
                    }
                    @Suppress("UNCHECKED_CAST")
                    val usageKey = entry.key as PreferenceKey<Set<String>>
                    val usageValue = entry.value as Set<*>
                    val today = store.b(System.currentTimeMillis())
                    // A set without today's key is removed entirely; a set that has it is replaced
                    // by an unmodifiable set holding only that key.
                    if (!usageValue.contains(today)) {
                        result.b()
                        backingMap.remove(usageKey)
                        continue
                    }
                    val todaySet = HashSet<String>(1)
                    if (!todaySet.add(Objects.requireNonNull(today))) {
                        throw IllegalArgumentException("duplicate element: $today")
                    }
                    result.c(usageKey, Collections.unmodifiableSet(todaySet))
                    todayCount += 1L
                }
                // Example: with three date sets of which two contain today, two single-element
                // sets remain and the count is stored as 2; with none, the count key is removed.
                if (todayCount == 0L) {
                    result.b()
                    backingMap.remove(countKey)
                } else {
                    result.c(countKey, todayCount)
                }
                null
            }
            3 -> {
                val listener = target as AbstractYouTubePlayerListener
                val event = value as YouTubePlayer
                // Target is added as a listener to the player passed in.
                event.addListener(listener)
                Unit
            }
            4 -> {
                val holder = target as ValueHolder
                holder.value = value
                Unit
            }
            5 -> {
                val block = target as Function0<*>
                value as DbConnection
                block.invoke()
            }
            6 -> {
                val descriptor = target as ElementDescriptor
                val position = value as Int
                // Builds the same string as case 0, except that the right-hand part comes from
                // i(position) rather than from indexing f.
                descriptor.e[position] + ": " + descriptor.i(position).a()
            }
            7 -> {
                val store = target as SessionStore
                val error = value as Throwable
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", error)
                // On corruption the warning is logged and the data is replaced by a new
                // SessionData built from store.a(null), with its other two fields null.
                SessionData(store.a(null), null, null)
            }
            8 -> {
                val fragment = target as PlaylistVideosFragment
                val workInfo = value as WorkInfo?
                if (workInfo != null) {
                    // stop the refresh indicator once the work has finished
                    val ordinal = workInfo.state.ordinal
                    if (ordinal == 2 || ordinal == 3 || ordinal == 5) {
                        val binding = fragment.binding!!
                        (binding.swipeRefreshLayout as SwipeRefreshLayout?)?.isRefreshing = false
                    }
                }
                Unit
            }
            9 -> (target as Function0<*>).invoke()
            // The value is unboxed as Int; a null or non-Int value throws before the consumer
            // runs.
            10 -> (target as IntConsumer).accept(value as Int)
            11 -> {
                val current = target as Video
                val video = value as Video
                // Videos match on id alone; their other fields may differ.
                video.id == current.id
            }
            12 -> LibraryPart(Pair(target as FragmentNavigator, value as NavBackStackEntry))
            // Identity, not equality, is checked, so a collection that contains itself prints
            // "(this Collection)" instead of recursing; a null value prints "null".
            13 -> if (value === target as Collection<*>) "(this Collection)" else value.toString()
            else -> {
                // The throwable is only type-checked; the continuation is resumed with null either
                // way.
                val continuation = target as Resumable
                value as Throwable?
                continuation.resume(null)
                Unit
            }
        }
    }
}
