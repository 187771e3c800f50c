package app.dispatch2

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import dispatch.k

import c6.e0_2

import app.serial.o0_2

import eg.k0
import eg.l0_2

import java.util.Collections
import java.util.Objects

import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.genre.GenreFilterBottomSheetFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

import v1.n0_2
import v1.s0_2

/**
 * Runs one fixed action on target with the given value, picked by index. Both target and value are
 * cast to the types that index expects. Any index above 13 falls to the last branch.
 */
class ValueDispatcher(
    @JvmField val target: Any?,
    @JvmField val index: Int
) : Function1<Any?, Any?> {

    /**
     * The parent argument is ignored. This constructor always selects the last branch.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(continuation: wj.c_2, parent: wj.b_2) : this(continuation, 14)

    override fun invoke(value: Any?): Any? {
        return when (index) {
            0 -> {
                val descriptor = target as h
                val position = value as Int
                // Formats a position as name and value, for example "e[2]: " followed by f[2].a().
                descriptor.e[position] + ": " + descriptor.f[position].a()
            }
            1 -> {
                val fragment = target as GenreFilterBottomSheetFragment
                val genre = value as Genre
                // The position is -1 when the genre is not in the list.
                val position = fragment.genres.indexOf(genre)
                val result = Bundle().apply {
                    putParcelable("selected_genre", genre)
                    putInt("position", position)
                }
                val requestKey = "genre_filter_result"
                val s0_ = fragment.I()
                val n0_ = s0_.n.get(requestKey) as n0_2?
                if (n0_ != null && n0_.a.d.compareTo(Lifecycle.State.STARTED) >= 0) {
                    n0_.b.d(result)
                } else {
                    s0_.m.put(requestKey, result)
                }
                if (s0_2.L(2)) {
                    Objects.toString(result)
                }
                a.a_2.p(fragment).d()
                Unit
            }
            2 -> {
                val store = target as k
                val result = value as o1.b_2
                val countKey = k.c
                val usageMap = result.a()
                val backingMap = result.a
                var todayCount = 0L
                // keep only today's date in each date set and count the kept entries
                for (entry in usageMap.entries) {
                    if (entry.value !is Set<*>) {
                        continue
                    }
                    @Suppress("UNCHECKED_CAST")
                    val usageKey = entry.key as o1.e_2<Set<String>>
                    val usageValue = entry.value as Set<*>
                    val today = store.b(System.currentTimeMillis())
                    if (!usageValue.contains(today)) {
                        result.b()
                        backingMap.remove(usageKey)
                        continue
                    }
                    val todaySet = HashSet<String>(1)
                    // requireNonNull throws if store.b returns null.
                    if (!todaySet.add(Objects.requireNonNull(today))) {
                        ge.c_2.p(w4.a_2.g(today, "duplicate element: "))
                        return null
                    }
                    result.c(usageKey, Collections.unmodifiableSet(todaySet))
                    todayCount += 1L
                }
                // When no entry is kept, the count key is removed rather than stored as 0.
                if (todayCount == 0L) {
                    result.b()
                    backingMap.remove(countKey)
                } else {
                    result.c(countKey, todayCount)
                }
                null
            }
            3 -> {
                val listener = target as yg.a_2
                val event = value as xg.e_2
                (event as bh.i_2).a(listener)
                Unit
            }
            4 -> {
                val holder = target as a0.e_2
                holder.h = value as n5.c_2
                Unit
            }
            5 -> {
                val block = target as Function0<*>
                value as l5.a_2
                block.invoke()
            }
            6 -> {
                val descriptor = target as o0_2
                val position = value as Int
                descriptor.e[position] + ": " + descriptor.i(position).a()
            }
            7 -> {
                val store = target as l0_2
                val error = value as k1.b_2
                // A corrupted store is logged and replaced with a value built from
                // store.a.a(null), so the read does not fail.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", error)
                k0(store.a.a(null), null, null)
            }
            8 -> {
                val fragment = target as PlaylistVideosFragment
                val workInfo = value as e0_2?
                if (workInfo != null) {
                    // stop the refresh indicator once the work has finished
                    val ordinal = workInfo.b.ordinal
                    if (ordinal == 2 || ordinal == 3 || ordinal == 5) {
                        // This throws if the binding has already been cleared.
                        val binding = fragment.binding!!
                        (binding.swipeRefreshLayout as SwipeRefreshLayout?)?.isRefreshing = false
                    }
                }
                Unit
            }
            9 -> (target as bh.a_2).invoke()
            10 -> (target as kj.g_2).d(value as Int)
            11 -> {
                val current = target as Video
                val video = value as Video
                // Two videos match on id alone. No other field is compared.
                video.id == current.id
            }
            12 -> e.d_2(1, target as p4.g_2, value as n4.h)
            // When the collection contains itself, a placeholder is printed instead of recursing
            // into toString.
            13 -> if (value === target as qi.a_2) "(this Collection)" else value.toString()
            else -> {
                val continuation = target as wj.c_2
                value as Throwable?
                continuation.c(null)
                Unit
            }
        }
    }
}
