package app.dispatch

import accessibility.ViewCommand
import analytics.AnalyticsService
import analytics.SessionController
import analytics.TimeSource
import android.app.ActivityManager
import android.content.res.Resources
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import appdelegate.DelegateImpl
import appdelegate.PanelState
import callbacks.Callback2
import charts.Browser
import checks.Checks
import com.google.android.gms.tasks.TaskCompletionSource
import common.AppConstants
import common.RegexMatcher
import common.ScratchBuffer
import common.Sink
import app.util.ContextHolder
import contexts.ContextService
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams as BehaviorLayoutParams
import coordinator.mDrawStatusBarBackground
import coordinator.mLastInsets
import cues.CueBuilder
import cues.CueEntry
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import defaults.DefaultTransform
import discover.DiscoverPresenter
import errors.ApiFailure
import factories.InstanceFactory
import failures.Failures
import handlers.CallbackHolder
import app.messaging.NotificationHelper
import http.HeaderBuilder
import input.RegexInput
import iteration.IterationErrors
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.Optional
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loaders.DataLoader
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.NoopLoaderFactory
import loaders.ResourceIdLoader
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.network.spotify.SpotifyPlaylistPage
import app.search.PlaylistSearchTask
import me.obratix.obratix.ui.search.SearchFragment
import me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment
import me.obratix.obratix.ui.tabCharts.ChartsFragment
import menu.MenuCallback
import menu.MenuHolder
import net.BodyConverter
import net.BodyFuture
import net.FlowCollector
import net.HttpCall
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import pager.ScrollListener
import query.QueryView
import regex.CompiledPattern
import regex.InputHolder
import regex.MatchMachine
import regex.MatchThread
import regex.RuneUtils
import remote.CachedUrlLoader
import segments.TimedSegment
import settings.SettingsData
import settings.SettingsTransform
import subtitles.CueParser
import subtitles.ParseOptions
import subtitles.TimedCues
import sync.NodePath
import sync.QueryPoint
import sync.QueryTree
import tasks.ResultListener
import transforms.VersionedTransform
import tree.NodeLookup
import tree.NodeVisitor
import app.core.Listener
import viewcompat.ViewHelpers
import app.core.WindowInsets2
import views.ConnectionHolder
import webvtt.CueInfoBuilder
import webvtt.CueTextParser
import com.bumptech.glide.load.Option.CacheKeyUpdater as DigestUpdater
import androidx.appcompat.widget.SearchView.OnQueryTextListener as QueryTextListener

/**
 * One object serves many callback roles. `kind` picks the role and `delegate` holds the object
 * that role's methods cast to, so calling a method meant for another kind fails with a
 * ClassCastException.
 */
class DelegateHolder : ViewCommand, InstanceFactory, ResultListener,
    Callback2,
    Listener, NodeVisitor, QueryTextListener, FlowCollector, MenuCallback,
    CueParser, LoaderFactory, ValueEventListener,
    Callback<SpotifyPlaylistPage>, BodyConverter, ScrollListener, DigestUpdater<Any> {

    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Only kinds 7, 12, 15, 20 and 28 get a fresh delegate here. Every other kind leaves
        // `delegate` null until it is assigned.
        when (kind) {
            7 -> delegate = LinkedHashMap<Long, TimedSegment>()
            12 -> delegate = AtomicLong()
            15 -> delegate = ScratchBuffer()
            20 -> delegate = NotificationHelper(20, 0.toByte())
            // Eight bytes holds exactly one Long, which is what updateDigest writes.
            28 -> delegate = ByteBuffer.allocate(8)
            else -> {
            }
        }
    }

    constructor(builder: HeaderBuilder) {
        this.kind = 19
        val names = builder.namesAndValues
        // Names and values are kept in one flat array, each name at an even index and its value at
        // the next index. toString depends on this layout.
        delegate = names.toArray(arrayOfNulls<String>(names.size))
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    // RecyclerView removeAt handling
    fun removeAfterRemoved(index: Int) {
        val recyclerView = this.delegate as RecyclerView
        val view = recyclerView.getChildAt(index)
        // The child is reported detached and its animation cleared before removal. With no child
        // at the index, removeViewAt is still called.
        if (view != null) {
            recyclerView.onChildDetachedFromWindow(view)
            view.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    /**
     * The start flag is set as soon as the session has expired. Even if the importance is not 100,
     * a later updateSession then starts the session.
     */
    fun checkForegroundSession() {
        val controller = this.delegate as SessionController
        controller.checkOnWorkerThread()
        val service = controller.service as AnalyticsService
        val storage = service.storage
        AnalyticsService.requireStorage(storage)
        if (storage.isSessionExpired(System.currentTimeMillis())) {
            val storage2 = service.storage
            AnalyticsService.requireStorage(storage2)
            storage2.startSessionFlag.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == 100) {
                val logger = service.logger
                AnalyticsService.requireLogger(logger)
                logger.verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * The session may start here without expiring, if checkForegroundSession left the flag set.
     */
    fun updateSession(timeMillis: Long) {
        val controller = this.delegate as SessionController
        controller.checkOnWorkerThread()
        controller.checkInitialized()
        val service = controller.service as AnalyticsService
        val storage = service.storage
        AnalyticsService.requireStorage(storage)
        if (storage.isSessionExpired(timeMillis)) {
            AnalyticsService.requireStorage(storage)
            storage.startSessionFlag.set(true)
            service.sessionHelper().onSessionTimeout()
        }
        // This is written after the expiry check, so that check runs against the state stored
        // before this call.
        AnalyticsService.requireStorage(storage)
        storage.lastActiveTime.set(timeMillis)
        if (storage.startSessionFlag.get()) {
            startSession(timeMillis)
        }
    }

    /**
     * Nothing happens while the service is disabled. The start flag then stays set, so a later
     * update tries again.
     */
    fun startSession(timeMillis: Long) {
        val controller = this.delegate as SessionController
        controller.checkOnWorkerThread()
        val service = controller.service as AnalyticsService
        if (service.isEnabled()) {
            val storage = service.storage
            AnalyticsService.requireStorage(storage)
            storage.lastActiveTime.set(timeMillis)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger = service.logger
            AnalyticsService.requireLogger(logger)
            logger.verbose.logWithValue(elapsedRealtime, "Session started, time")
            // The session id is the start time in whole seconds: 12345678 ms gives 12345.
            val sessionId = timeMillis / 1000L
            val events = service.events
            AnalyticsService.requireEvents(events)
            events.setUserProperty(timeMillis, sessionId, "auto", "_sid")
            AnalyticsService.requireStorage(storage)
            storage.sessionId.set(sessionId)
            // The flag is cleared only after the id has been stored.
            storage.startSessionFlag.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            AnalyticsService.requireEvents(events)
            events.logEvent("auto", "_s", bundle, timeMillis)
            val rollouts = storage.rolloutValue.get()
            // TextUtils treats both null and "" as empty, so neither one logs the rollout event.
            if (!TextUtils.isEmpty(rollouts)) {
                val rolloutBundle = Bundle()
                rolloutBundle.putString("_ffr", rollouts)
                AnalyticsService.requireEvents(events)
                events.logEvent("auto", "_ssr", rolloutBundle, timeMillis)
            }
        }
    }

    /**
     * The digest receives the bytes followed by the 8-byte frame time, which ByteBuffer writes
     * big-endian by default.
     */
    override fun update(bytes: ByteArray, value: Any, messageDigest: MessageDigest) {
        val frameTime = value as Long
        messageDigest.update(bytes)
        // The shared buffer is locked so that one caller's position reset and putLong cannot
        // interleave with another's. Without the reset, the second putLong would overflow the 8
        // bytes.
        synchronized(delegate as ByteBuffer) {
            ((this.delegate as ByteBuffer) as Buffer).position(0)
            messageDigest.update((this.delegate as ByteBuffer).putLong(frameTime).array())
        }
    }

    /**
     * A submenu is resolved to its root menu, and the panel is matched by identity with that root.
     * A submenu always closes its panel fully after the close callback. If the panel list is null
     * or no panel matches, nothing happens.
     */
    override fun onCloseMenu(menu: MenuHolder, allMenusAreClosing: Boolean) {
        var menuHolder2: MenuHolder = menu
        val delegateImpl = this.delegate as DelegateImpl
        val rootMenu = menu.rootMenu()
        var index = 0
        val isSubMenu = rootMenu !== menu
        if (isSubMenu) {
            menuHolder2 = rootMenu
        }
        val panels = delegateImpl.panels
        val count = if (panels != null) panels.size else 0
        var panel: PanelState? = null
        while (true) {
            if (index >= count) {
                panel = null
                break
            }
            panel = panels[index]
            if (panel != null && panel.menu === menuHolder2) {
                break
            }
            index++
        }
        if (panel != null) {
            if (isSubMenu) {
                delegateImpl.callOnPanelClosed(panel.featureId, panel, rootMenu)
                delegateImpl.closePanel(panel, true)
                return
            }
            delegateImpl.closePanel(panel, allMenusAreClosing)
        }
    }

    /**
     * Continues from the end of the previous match. If that match was empty, the start moves on by
     * one so the same empty match is not returned again. For example, previous groups [3, 3] make
     * the search start at 4.
     */
    override fun find(): Boolean {
        val matcher = this.delegate as RegexMatcher
        val groups = matcher.groups as IntArray
        var pos: Int
        if (matcher.hasMatch) {
            pos = groups[1]
            if (groups[0] == pos) {
                pos++
            }
        } else {
            pos = 0
        }
        val engine = (matcher.pattern as CompiledPattern).engine
        val holder = matcher.inputHolder as InputHolder
        val end = matcher.inputLength
        var found = false
        // When the start is past the input length, nothing is searched. Both `groups` and
        // `hasMatch` then keep their old values.
        if (pos <= end) {
            val text = holder.text as CharSequence
            val input = RegexInput(text, end, 11)
            val pool = engine.machinePool
            // The pool is a lock-free stack of machines linked through `next`. A pop retries its
            // compare-and-set while the head is unchanged, and starts over once another thread has
            // replaced the head.
            pool@ while (true) {
                // Take a cached machine from the pool, or build a new one
                val pooled = pool.get() as MatchMachine?
                if (pooled != null) {
                    val next = pooled.next
                    var taken = false
                    do {
                        if (pool.compareAndSet(pooled, next)) {
                            taken = true
                            break
                        }
                    } while (pool.get() === pooled)
                    if (!taken) {
                        continue@pool
                    }
                }
                var machine: MatchMachine
                var isNew: Boolean
                if (pooled == null) {
                    machine = MatchMachine(engine)
                    isNew = true
                } else if (pooled.next != null) {
                    machine = MatchMachine(pooled)
                    isNew = true
                } else {
                    machine = pooled
                    isNew = false
                }
                // Only two capture slots are used: the start and end of the whole match. Smaller
                // arrays are reallocated, and larger ones have just those two slots reset.
                machine.captureCount = 2
                if (2 > machine.matchCaptures.size) {
                    for (t in 0 until machine.threadCount) {
                        machine.threads[t].captures = IntArray(2)
                    }
                    machine.matchCaptures = IntArray(2)
                } else {
                    for (t in 0 until machine.threadCount) {
                        Arrays.fill(machine.threads[t].captures, 0, 2, 0)
                    }
                }
                val program = machine.program
                val machineEngine = machine.engine
                val cond = machineEngine.startCondition
                var submatches: IntArray? = null
                val matched: Boolean
                // A start condition of -1 skips the scan entirely and reports no match.
                if (cond != -1) {
                    machine.matched = false
                    Arrays.fill(machine.matchCaptures, 0, program.d, -1)
                    var runQueue = machine.runQueue
                    var nextQueue = machine.nextQueue
                    // Each step packs the rune in the high bits and its width in the low three
                    val step = input.step(pos)
                    var rune = step shr 3
                    var width = step and 7
                    var nextRune: Int
                    var nextWidth: Int
                    // A step of -8 decodes to rune -1 and width 0, so no following step is read.
                    // For comparison, a step of 521 decodes to rune 65 and width 1.
                    if (step != -8) {
                        val following = input.step(pos + width)
                        nextRune = following shr 3
                        nextWidth = following and 7
                    } else {
                        nextWidth = 0
                        nextRune = -1
                    }
                    // At position 0 the context is built from no preceding rune (-1) and the first
                    // rune.
                    var flag = if (pos == 0) RuneUtils.emptyOpContext(-1, rune) else input.context(pos)
                    var lastQueue = nextQueue
                    while (true) {
                        if (runQueue.size == 0) {
                            // With no live threads, the scan stops once a match exists, or when
                            // bit 4 of the start condition is set and the position has moved past
                            // 0. In both cases no later start is tried.
                            if ((cond and 4) != 0 && pos != 0 || machine.matched) {
                                lastQueue = nextQueue
                                break
                            }
                            // This branch is reached only with an empty run queue and a non-empty
                            // prefix, so no thread is lost by jumping ahead.
                            if (!machineEngine.prefix.isEmpty() && nextRune != machineEngine.prefixRune) {
                                // Skip ahead to the next place the literal prefix occurs
                                val haystack = input.text as CharSequence
                                val prefix = machineEngine.prefix
                                var offset = when (haystack) {
                                    is String -> haystack.indexOf(prefix, pos)
                                    is StringBuilder -> haystack.indexOf(prefix, pos)
                                    else -> run search@{
                                        if (pos >= haystack.length) {
                                            return@search if (prefix.isEmpty()) 0 else -1
                                        }
                                        var at = if (pos < 0) 0 else pos
                                        if (!prefix.isEmpty()) {
                                            val first = prefix[0]
                                            val last = haystack.length - prefix.length
                                            while (at <= last) {
                                                if (haystack[at] != first) {
                                                    while (++at <= last && haystack[at] != first) {
                                                    }
                                                }
                                                if (at <= last) {
                                                    var j = at + 1
                                                    // `stop` is `at` plus the prefix length. For prefix
                                                    // "abc" found at 5, j runs from 6 to 8 and the match
                                                    // holds when j reaches 8.
                                                    val stop = prefix.length + j - 1
                                                    var k = 1
                                                    while (j < stop && haystack[j] == prefix[k]) {
                                                        j++
                                                        k++
                                                    }
                                                    if (j == stop) {
                                                        return@search at
                                                    }
                                                }
                                                at++
                                            }
                                            at = -1
                                        }
                                        at
                                    }
                                }
                                // The offset is made relative to `pos`. Finding no occurrence ends
                                // the search with no match.
                                if (offset >= 0) {
                                    offset -= pos
                                }
                                if (offset < 0) {
                                    lastQueue = nextQueue
                                    break
                                }
                                // After the jump, the current and following runes are read again
                                // at the new position.
                                pos += offset
                                val restart = input.step(pos)
                                rune = restart shr 3
                                width = restart and 7
                                val following = input.step(pos + width)
                                nextRune = following shr 3
                                nextWidth = following and 7
                            }
                        }
                        // Until something matches, a new thread is seeded at every position, and
                        // capture 0 records where it began.
                        if (!machine.matched) {
                            if (machine.captureCount > 0) {
                                machine.matchCaptures[0] = pos
                            }
                            machine.add(runQueue, program.c, pos, machine.matchCaptures, flag, null)
                        }
                        val nextPos = pos + width
                        flag = input.context(nextPos)
                        val longest = machineEngine.longest
                        var index = 0
                        var savedWidth = nextWidth
                        while (true) {
                            val count = runQueue.size
                            savedWidth = nextWidth
                            val dense = runQueue.dense as Array<MatchThread?>
                            if (index >= count) {
                                break
                            }
                            var thread = dense[index]
                            if (thread != null) {
                                // In longest mode, a thread that began after the recorded match's
                                // start is dropped, which keeps the leftmost match.
                                if (longest && machine.matched && machine.captureCount > 0 && machine.matchCaptures[0] < thread.captures[0]) {
                                    machine.freeThread(thread)
                                } else {
                                    val inst = thread.inst
                                    val addThread = when (inst.op) {
                                        6 -> {
                                            val captureCount = machine.captureCount
                                            // A new end is recorded unless longest mode already
                                            // holds a match ending at or after `pos`. Outside
                                            // longest mode, every lower-priority thread after this
                                            // one is freed.
                                            if (captureCount > 0 && (!longest || !machine.matched || machine.matchCaptures[1] < pos)) {
                                                val captures = thread.captures
                                                captures[1] = pos
                                                System.arraycopy(captures, 0, machine.matchCaptures, 0, captureCount)
                                            }
                                            if (!longest) {
                                                machine.freeQueue(runQueue, index + 1)
                                            }
                                            machine.matched = true
                                            false
                                        }
                                        // With several runes, they form sorted [low, high] pairs.
                                        // For pairs [48, 57, 65, 90], rune 70 misses the first
                                        // pair and hits the second.
                                        8 -> run rune@{
                                            val runes = inst.runes
                                            val length = runes.size
                                            if (length != 1) {
                                                var k = 0
                                                while (true) {
                                                    val ranges = inst.runes
                                                    // Only a few leading pairs are scanned linearly,
                                                    // because sorting lets the scan stop as soon as the
                                                    // rune is below a low bound. Past those pairs the
                                                    // search switches to binary search over pair
                                                    // indices.
                                                    if (k >= ranges.size || k > 8) {
                                                        // Binary search over the rune ranges
                                                        var hi = ranges.size / 2
                                                        var lo = 0
                                                        while (lo < hi) {
                                                            var mid = (hi - lo) / 2 + lo
                                                            val sorted = inst.runes
                                                            var at = mid * 2
                                                            if (sorted[at] <= rune) {
                                                                at++
                                                                if (rune <= sorted[at]) {
                                                                    return@rune true
                                                                }
                                                                mid++
                                                                lo = mid
                                                            } else {
                                                                hi = mid
                                                            }
                                                        }
                                                        break
                                                    }
                                                    if (rune < ranges[k]) {
                                                        break
                                                    }
                                                    if (rune <= ranges[k + 1]) {
                                                        return@rune true
                                                    }
                                                    k += 2
                                                }
                                            } else {
                                                var single = runes[0]
                                                // With bit 1 of the flags set, the comparison
                                                // ignores case. A negative rune on either side
                                                // matches. Non-ASCII runes walk the simpleFold cycle
                                                // until it returns to the start.
                                                if ((inst.flags and 1) != 0) {
                                                    if (single < 0 || rune < 0 || single == rune) {
                                                        return@rune true
                                                    }
                                                    if (single > 127 || rune > 127) {
                                                        var folded = RuneUtils.simpleFold(single)
                                                        while (folded != single) {
                                                            if (folded == rune) {
                                                                return@rune true
                                                            }
                                                            folded = RuneUtils.simpleFold(folded)
                                                        }
                                                    } else {
                                                        // ASCII uppercase is lowered by setting bit 0x20, so
                                                        // 65 becomes 97. Both sides are normalized before
                                                        // comparing.
                                                        if (65 <= single && single <= 90) {
                                                            single = single or 0x20
                                                        }
                                                        if (single == (if (65 <= rune && rune <= 90) rune or 0x20 else rune)) {
                                                            return@rune true
                                                        }
                                                    }
                                                } else if (rune == single) {
                                                    return@rune true
                                                }
                                            }
                                            false
                                        }
                                        9 -> rune == inst.runes[0]
                                        10 -> true
                                        11 -> rune != 10
                                        else -> {
                                            Failures.report("bad inst")
                                            return false
                                        }
                                    }
                                    if (addThread) {
                                        thread = machine.add(nextQueue, inst.out, nextPos, thread.captures, flag, thread)
                                    }
                                    // Whatever thread remains after add, or the thread itself when
                                    // it does not advance, is freed and its slot is cleared.
                                    if (thread != null) {
                                        machine.freeThread(thread)
                                        dense[index] = null
                                    }
                                }
                            }
                            index++
                            nextWidth = savedWidth
                        }
                        lastQueue = nextQueue
                        runQueue.size = 0
                        // A zero-width step ends the scan, as does a match when no captures are
                        // requested.
                        if (width == 0 || machine.captureCount == 0 && machine.matched) {
                            break
                        }
                        val followRune: Int
                        if (nextRune != -1) {
                            val following = input.step(nextPos + savedWidth)
                            followRune = following shr 3
                            nextWidth = following and 7
                        } else {
                            followRune = nextRune
                            nextWidth = savedWidth
                        }
                        // The queues swap roles each step: the filled next queue becomes the run
                        // queue, and the emptied run queue is reused.
                        rune = nextRune
                        nextQueue = runQueue
                        nextRune = followRune
                        runQueue = lastQueue
                        pos = nextPos
                        width = savedWidth
                    }
                    // Threads left over are freed before the machine goes back to the pool.
                    machine.freeQueue(lastQueue, 0)
                    matched = machine.matched
                } else {
                    matched = false
                }
                if (matched) {
                    val captureCount = machine.captureCount
                    // The captures are copied out because the machine is shared once it is back in
                    // the pool.
                    submatches = if (captureCount == 0) RuneUtils.EMPTY_INTS else Arrays.copyOf(machine.matchCaptures, captureCount)
                }
                // Return the machine to the pool
                while (true) {
                    // A machine run in place is pushed back as a copy when the pool is non-empty.
                    // The results reach `groups` only after the push succeeds.
                    val head = pool.get() as MatchMachine?
                    if (!isNew && head != null) {
                        machine = MatchMachine(machine)
                        isNew = true
                    }
                    if (machine.next !== head) {
                        machine.next = head
                    }
                    do {
                        if (pool.compareAndSet(head, machine)) {
                            if (submatches == null) {
                                found = false
                                break@pool
                            }
                            System.arraycopy(submatches, 0, groups, 0, submatches.size)
                            found = true
                            break@pool
                        }
                    } while (pool.get() === head)
                }
            }
        } else {
            found = false
        }
        if (!found) {
            return false
        }
        // `hasMatch` is set only on success.
        matcher.hasMatch = true
        return true
    }

    override fun onFailure(value: Any?) {
        val failure = value as ApiFailure
        (this.delegate as TaskCompletionSource<*>).setException(failure)
    }

    /**
     * The holder's pager moves to one past the given view's current item, but only while user
     * input is enabled. The method returns true either way.
     */
    override fun onPageNext(view: View): Boolean {
        val pager = view as ViewPager2
        val holder = this.delegate as ConnectionHolder
        val item = pager.currentItem + 1
        val target = holder.viewPager as ViewPager2
        if (target.isUserInputEnabled) {
            target.setCurrentItem(item, true)
        }
        return true
    }

    override fun convert(value: Any?): Any? {
        val responseBody = value as ResponseBody
        // A null conversion becomes an empty Optional rather than null.
        return Optional.ofNullable((this.delegate as BodyConverter).convert(responseBody))
    }

    override fun onMenuItemHovered(menu: MenuHolder): Boolean {
        val delegateImpl = this.delegate as DelegateImpl
        // Only the root menu reports opening, and the method always returns true.
        if (menu === menu.rootMenu() && delegateImpl.hasActionBar) {
            val callback = delegateImpl.window.getCallback()
            if (callback != null && !delegateImpl.destroyed) {
                callback.onMenuOpened(108, menu)
            }
        }
        return true
    }

    override fun onFailure(call: Call<SpotifyPlaylistPage>, throwable: Throwable) {
        val fragment = this.delegate as SpotifyImportFragment
        val binding = fragment.binding
        if (binding != null) {
            (binding.progressBar as ProgressBar).setVisibility(View.GONE)
        }
        // The error is reported even when the binding is null.
        fragment.showToast("Failed to load Spotify playlists: " + throwable.localizedMessage)
    }

    /**
     * Each top-level box starts with a 4-byte size that counts its own 8-byte header. A box of
     * size 24 therefore carries 16 payload bytes.
     */
    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        options: ParseOptions,
        output: Sink
    ) {
        val buffer = this.delegate as ScratchBuffer

        // The limit is offset plus length, so reading stops at the end of this sample rather than
        // at the end of the array.
        buffer.reset(data, offset + length)
        buffer.setPosition(offset)
        val cues = ArrayList<CueEntry>()
        while (buffer.bytesLeft() > 0) {
            Checks.requireArgument("Incomplete Mp4Webvtt Top Level box header found.", buffer.bytesLeft() >= 8)
            var remaining = buffer.readInt()
            // Only a box with this type becomes a cue. Any other type is skipped by its size, once
            // that size passes the check below.
            if (buffer.readInt() == 1987343459) {
                remaining -= 8
                var cueText: CharSequence? = null
                var cueBuilder: CueBuilder? = null
                while (remaining > 0) {
                    Checks.requireArgument("Incomplete vtt cue box header found.", remaining >= 8)
                    val boxSize = buffer.readInt()
                    val boxType = buffer.readInt()
                    remaining -= 8
                    val payloadLength = boxSize - 8
                    // A child payload must fit both within its parent's remaining size and within
                    // the bytes left in the buffer.
                    Checks.requireArgument("Invalid vtt cue box size found.", payloadLength >= 0 && payloadLength <= remaining && payloadLength <= buffer.bytesLeft())
                    val bytes = buffer.data
                    val position = buffer.position
                    AppConstants.defaultValue
                    // The payload is decoded as UTF-8 at the current position before it is
                    // skipped.
                    val payload = String(bytes, position, payloadLength, StandardCharsets.UTF_8)
                    buffer.skipBytes(payloadLength)
                    remaining -= payloadLength
                    // If several settings boxes or text boxes appear, the last one wins. A box
                    // with neither still yields a cue with empty text.
                    if (boxType == 1937011815) {
                        val cueInfo = CueInfoBuilder()
                        CueTextParser.parseSettings(payload, cueInfo)
                        cueBuilder = cueInfo.toBuilder()
                        continue
                    }
                    if (boxType == 1885436268) {
                        cueText = CueTextParser.parseText(null, payload.trim { it <= ' ' }, Collections.EMPTY_LIST)
                    }
                }
                if (cueText == null) {
                    cueText = ""
                }
                val cue: CueEntry
                if (cueBuilder != null) {
                    cueBuilder.text = cueText
                    // The builder came from the settings box, so the text is set here and any
                    // bitmap is cleared.
                    cueBuilder.bitmap = null
                    cue = cueBuilder.build()
                } else {
                    CueTextParser.HEADER_PATTERN
                    val cueInfo = CueInfoBuilder()
                    cueInfo.text = cueText
                    cue = cueInfo.toBuilder().build()
                }
                cues.add(cue)
                continue
            }
            remaining -= 8
            Checks.requireArgument("Invalid Mp4Webvtt Top Level box size found.", remaining >= 0 && remaining <= buffer.bytesLeft())
            buffer.skipBytes(remaining)
        }
        // The list is emitted even when it is empty.
        output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, cues))
    }

    override fun getType(): Type {
        return this.delegate as Type
    }

    /**
     * The flag swallows exactly one change. One character or none clears the results, a null query
     * does nothing, and longer text fetches suggestions on the IO dispatcher.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        val searchFragment = this.delegate as SearchFragment
        if (searchFragment.searchActive) {
            searchFragment.searchActive = false
            return true
        }
        if (query != null) {
            if (query.length > 1) {
                val binding = searchFragment.binding!!
                (binding.searchProgressBar as ProgressBar).setVisibility(View.VISIBLE)
                // lifecycleScope cancels this work along with the fragment's lifecycle.
                searchFragment.lifecycleScope.launch(Dispatchers.IO) {
                    PlaylistSearchTask(1, this, query, searchFragment).run()
                }
                return true
            }
            searchFragment.loadRecentSearches()
        }
        return true
    }

    override fun adapt(call: HttpCall): Any {
        val future = BodyFuture(call)
        // The future is returned at once, and the call completes it asynchronously through the
        // kind-27 holder.
        call.enqueue(CallbackHolder(future, 27))
        return future
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsets2): WindowInsets2 {
        val impl = insets.impl
        val coordinatorLayout = this.delegate as CoordinatorLayout
        // Work is done only when the insets change. The status-bar background is drawn only when
        // the top inset is greater than 0.
        if (!Objects.equals(coordinatorLayout.mLastInsets, insets)) {
            coordinatorLayout.mLastInsets = insets
            val top = insets.systemWindowInsetTop()
            val z = top > 0
            coordinatorLayout.mDrawStatusBarBackground = z
            coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.getBackground() == null)
            if (!impl.isConsumed()) {
                val childCount = coordinatorLayout.getChildCount()
                for (index in 0 until childCount) {
                    val child = coordinatorLayout.getChildAt(index)
                    ViewHelpers.viewRefs
                    if (child.getFitsSystemWindows() && (child.getLayoutParams() as BehaviorLayoutParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                }
            }
            coordinatorLayout.requestLayout()
        }
        return insets
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        val searchFragment = this.delegate as SearchFragment
        // An empty or null query is ignored, and the search view is collapsed before searching.
        if (query == null || query.length == 0) {
            return false
        }
        val searchView = searchFragment.searchView!!
        if (!searchView.isIconified) {
            val view = searchFragment.searchView!!
            view.setIconified(true)
        }
        searchFragment.performSearch(query)
        return true
    }

    override fun onResult(value: Any?) {
        val result = value as Void?
        (this.delegate as TaskCompletionSource<Void?>).setResult(result)
    }

    override fun onScrollStateChanged(state: Int) {
    }

    /**
     * Playlists are appended and never replaced, so repeated loads accumulate. The loading bar is
     * hidden whether or not the response succeeded.
     */
    override fun onResponse(call: Call<SpotifyPlaylistPage>, response: Response<SpotifyPlaylistPage>) {
        val fragment = this.delegate as SpotifyImportFragment

        if (response.isSuccessful) {
            val page = response.body()
            if (page != null) {
                val items = page.items
                if (items != null) {
                    items.size
                }
                val items2 = page.items
                if (items2 != null) {
                    val mutableIterator = items2.iterator()
                    while (mutableIterator.hasNext()) {
                        val playlist = mutableIterator.next()
                        fragment.spotifyPlaylists.add(playlist)
                    }
                }
                val adapter = fragment.playlistAdapter
                adapter?.notifyDataSetChanged()
                if (page.next != null) {
                    Unit
                }
            }
        }
        val binding = fragment.binding
        if (binding != null) {
            (binding.progressBar as ProgressBar).setVisibility(View.GONE)
        }
    }

    override fun build(registry: LoaderRegistry): DataLoader {
        return if (kind == 18) {
            // Kind 18 reads Resources. Every other kind assumes a NotificationHelper, such as the
            // kind-20 delegate made above.
            ResourceIdLoader(delegate as Resources, NoopLoaderFactory.instance)
        } else CachedUrlLoader(delegate as NotificationHelper)
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Kind 22 fills the charts, and every other kind fills the discover billboard. Children
        // are converted to Playlist in snapshot order.
        if (kind == 22) {
            val browser = delegate as Browser
            val playlists = ArrayList<Playlist>()

            if (dataSnapshot.exists()) {
                for (child in dataSnapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
            }

            val chartsFragment = browser.fragment as ChartsFragment
            val chartPlaylists = chartsFragment.playlists
            val empty: Boolean = playlists.isEmpty()
            // An empty result hides the container and leaves the current chart list untouched.
            if (!empty) {
                chartsFragment.binding.carousel.setVisibility(View.VISIBLE)
                chartsFragment.binding.subtitleText.setVisibility(View.VISIBLE)
                chartPlaylists.clear()
                chartPlaylists.addAll(playlists)
                // The wrapper observes the carousel's adapter, so it follows this refresh.
                chartsFragment.mChartsPlaylistAdapter.refresh()
                chartsFragment.updateCurrentPlaylistInfo()
            } else {
                chartsFragment.binding.carousel.setVisibility(View.GONE)
            }
            return
        }

        val loader = delegate as DiscoverPresenter

        DiscoverPresenter.log(loader, "onDataChange : loadDiscoverBillboardPlaylists")
        val playlists = ArrayList<Playlist>()

        if (dataSnapshot.exists()) {
            for (child in dataSnapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
        }

        val discoverFragment = loader.fragment
        val billboardPlaylists = discoverFragment.billboardPlaylists
        discoverFragment.hideLoadingIfDone()
        if (playlists.isEmpty()) {
            (discoverFragment.binding.billboardContainer as ConstraintLayout).setVisibility(View.GONE)

            // Hide the button
            (discoverFragment.binding.viewAllBillboard as Button).setVisibility(View.GONE)

        } else {
            (discoverFragment.binding.billboardContainer as ConstraintLayout).setVisibility(View.VISIBLE)

            // Show the button
            (discoverFragment.binding.viewAllBillboard as Button).setVisibility(View.VISIBLE)

            // The order is shuffled again on every delivery.
            Collections.shuffle(playlists)

            // Update data and notify change
            billboardPlaylists.clear()
            billboardPlaylists.addAll(playlists)
            discoverFragment.mDiscoverBillboardPlaylistAdapter.notifyDataSetChanged()

        }
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * Each pair prints as "name: value" on its own line, and an unpaired final element is ignored.
     * For example, ["A","1","B","2"] prints "A: 1\nB: 2\n".
     */
    override fun toString(): String {
        if (kind != 19) {
            return super.toString()
        }
        val sb = StringBuilder()
        val namesAndValues = delegate as Array<String?>
        val length = namesAndValues.size / 2
        for (pair in 0 until length) {
            val nameIndex = pair * 2
            sb.append(if (nameIndex >= 0 && nameIndex < namesAndValues.size) namesAndValues[nameIndex] else null as String?)
            sb.append(": ")
            val valueIndex = nameIndex + 1
            sb.append(if (valueIndex >= 0 && valueIndex < namesAndValues.size) namesAndValues[valueIndex] else null as String?)
            sb.append("\n")
        }
        return sb.toString()
    }

    override fun foldValue(path: NodePath, value: Any?, accumulator: Any?): Any? {
        // Kind 9 counts paths that have no lookup result.
        if (kind == 9) {
            val count = accumulator as Int
            val found = (delegate as NodeLookup).lookup(path)
            return if (found == null) count + 1 else count
        }
        // Other kinds besides 17 forward only false values, with the value replaced by null. True
        // values leave the accumulator unchanged.
        if (kind != 17) {
            if (!(value as Boolean)) {
                return (delegate as NodeVisitor).foldValue(path, null, accumulator)
            }
            return accumulator
        }
        val point = value as QueryPoint
        val queryTree = delegate as QueryTree
        val listenHub = queryTree.listener
        // A non-root path with a complete view stops only that view's listener. Otherwise every
        // view at the point is stopped. Kind 17 always returns null.
        if (!path.isEmpty() && point.hasCompleteView()) {
            val spec = point.completeView().query
            val listenSpec = QueryTree.forListening(spec)
            queryTree.tagFor(spec)
            listenHub.stopListening(listenSpec)
        } else {
            for (view in point.views() as ArrayList<QueryView>) {
                val spec = view.query
                val listenSpec = QueryTree.forListening(spec)
                queryTree.tagFor(spec)
                listenHub.stopListening(listenSpec)
            }
        }
        return null
    }

    override fun onPageScrolled(position: Int, offset: Float) {
    }

    fun addByFirstTimestamp(segment: TimedSegment) {
        val linkedHashMap = this.delegate as LinkedHashMap<Long, TimedSegment>

        val times = segment.timesUs
        // The map is keyed by the first timestamp, and the first segment stored under a key wins.
        // Segments without timestamps are ignored.
        if (times.size > 0 && !linkedHashMap.containsKey(times[0])) {
            linkedHashMap[segment.timesUs[0]] = segment
        }
    }

    override fun onCancelled(error: DatabaseError) {
        if (kind == 22) {
            delegate as Browser
            return
        }

        DiscoverPresenter.log(delegate as DiscoverPresenter, "onCancelled " + error.message)
    }

    /**
     * Only version 3 uses the versioned transform, and any other version logs and falls back.
     * getInt throws when "settings_version" is missing.
     */
    @Throws(JSONException::class)
    fun parseSettings(settingsJson: JSONObject): SettingsData {
        val version = settingsJson.getInt("settings_version")
        val settingsJsonTransform: SettingsTransform = if (version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null)
            DefaultTransform(4)
        } else {
            VersionedTransform(4)
        }
        val parse = settingsJsonTransform.buildFromJson(delegate as TimeSource, settingsJson)
        return parse
    }

    /**
     * A new ContextService is built on every call.
     */
    override fun createProvider(): Any {
        val context = ((delegate as CallbackHolder).target as ContextHolder).context
        return ContextService(context)
    }

    companion object {
        /**
         * An empty list returns normally. Otherwise the first element is reported in the thrown
         * error.
         */
        @JvmStatic
        fun requireEmpty(list: List<*>) {
            val iterator = list.iterator()
            if (iterator.hasNext()) {
                throw IterationErrors.unexpectedElement(iterator)
            }
        }
    }
}
