/*
 * Holds two untyped slots, primary and secondary, whose meaning depends on the integer type tag
 * fixed at construction, so one class can serve as many small adapters: stream and transport
 * wrappers for a retrying call, saved-state registry helpers, a grouped LRU pool, a string
 * accumulator, a digest-key cache, a lock table and various callback bridges. Each method casts
 * the slots to the types it expects, so it must only be called on an instance built by the
 * matching constructor or tag. Most interface callbacks either forward to primary or run retry
 * bookkeeping against a ChannelImpl held in secondary. Callers own the slot contents; several
 * methods replace them in place, so the order of calls matters.
 */
package app.dispatch5

import imageutil.ArgChecks
import imageutil.HexUtils
import imageutil.LruCache
import wrappers.ConnectionHolder
import app.runnables.SwitchCallback
import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.StatusBuilder
import android.view.ActionMode
import android.view.Menu
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnRecreation
import text.TextPool
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.bumptech.glide.BundleUtils
import com.bumptech.glide.load.data.DataFetcher
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import engine.DecodeJob
import engine.ExecutorPair
import engine.LoadRequest
import engine.Policy
import cachekeys.Key
import modelload.FetchRequest
import strings.CharMatcher
import strings.Defaults
import strings.SplitIterator
import connection.ChannelListener
import connection.ExecutorHolder
import connection.Worker
import framing.Encoder
import framing.SocketEvent
import app.anim.TaskRunnable
import rpc.AttributesHolder as CallMetadata
import rpc.CallOptions
import rpc.Code
import rpc.Frame
import rpc.MethodDescriptor
import rpc.PingData
import rpc.ScheduledHolder
import rpc.Status2
import retry.ChannelImpl
import retry.ClientStream
import app.dispatch6.DispatchTask
import retry.Errors
import retry.Holder2
import retry.Lock
import retry.Outcome
import retry.RetryPlan
import retry.RunnableTask
import retry.StreamListener
import retry.Throttle
import retry.Transport
import retry.Updater
import app.coroutines.Preconditions
import delegate.Listener2
import delegate.Settings2
import core.Backend
import core.Subscriber
import core.TaskRunner
import app.cache.TaggedHolder
import actionmode.CompatActionMode
import menus.ActionMenuWrapper
import menus.MenuHolder
import pooling.PoolFactory
import pools.FactoryPools
import pairs.ArgPair
import viewcompat.LayoutCompat
import app.core.Listener
import viewcompat.ViewPropertyCompat
import app.core.WindowInsets2
import futures.Subscription
import collection.SimpleArrayMap
import id.AnalyticsListener
import id.FiamHolder
import registrars.FiamListener
import consumers.ErrorReporter
import app.functional.ResultConsumer
import operators.ErrorHolder
import errors.Exceptions
import composite.CompositeException
import app.disposable.Disposable
import observers.Observer
import insights.InsightBuilder
import attrs.Attributes
import helpers.DetachHelper
import objects.ObjectsHelper
import bitmappool.LinkedEntry
import bitmappool.Poolable
import app.render.DigestHolder
import diskcache.LockEntry
import diskcache.LockPool
import savedstate.Recreator
import savedstate.SavedStateProvider
import registry.SavedStateRegistryImpl
import statechecks.SavedStateErrors
import logging.AppLogger
import okhttp3.StateChecks
import insets.InsetsListener
import insets.Padding
import tracking.TaskTracker
import attributes.AttributeKey
import scheduling.ScheduledTask
import java.io.InputStream
import java.util.IdentityHashMap
import java.util.Random
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements many listener and transport interfaces at once; for a given instance only the
 * callbacks that match its tag and slot contents are usable, and any other call fails with a
 * ClassCastException when the slots are cast.
 */
class TaggedDelegate : ValueEventListener, OnCompleteListener<Any?>,
    Observer, DataFetcher.DataCallback<Any?>, AnalyticsListener, StreamListener, Transport, Listener, ChannelListener {
    /**
     * Tag read by the when blocks in onSubscribe, messagesAvailable, headersRead, onReady,
     * onError, onSuccess, toString and closed to pick a branch; other methods ignore it and rely
     * only on what the slots hold.
     */
    @JvmField val type: Int
    /**
     * First slot; depending on the tag it is a delegate, a registry, a list head, a cache, a
     * pooled String or null after a state change.
     */
    @JvmField var primary: Any? = null
    /**
     * Second slot; often the owner or context the delegate works against, and for the string and
     * map helpers it holds the mutable form while primary holds the frozen form.
     */
    @JvmField var secondary: Any? = null

    /**
     * Tag-only constructor that pre-builds slot contents for three tags and leaves both slots null
     * for any other tag.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            // Tag 8 pairs a LinkedEntry head with a key-to-entry map, which removeItem, putInList,
            // pollLeastRecent and the tag 8 toString expect.
            8 -> {
                this.primary = LinkedEntry(null)
                this.secondary = HashMap<Any, Any>()
            }
            // Tag 17 pairs a key-to-LockEntry map with a LockPool, the layout releaseLock reads.
            17 -> {
                this.primary = HashMap<Any, Any>()
                this.secondary = LockPool(0)
            }
            // Tag 18 pairs an LruCache for computed keys with a thread-safe pool of digest
            // holders, the layout computeSha256Key reads.
            18 -> {
                this.primary = LruCache(1000L)
                this.secondary = FactoryPools.threadSafe(10, PoolFactory(10))
            }
        }
    }

    /**
     * Note the swap: first goes into secondary and second into primary, so ofChar keeps its
     * SwitchCallback in secondary and start keeps the caller's listener in primary; the flag
     * argument is not read.
     */
    constructor(type: Int, first: Any?, second: Any?, flag: Boolean) {
        this.type = type
        this.secondary = first
        this.primary = second
    }

    /**
     * Stores a single value in primary with the given tag, leaving secondary null.
     */
    constructor(value: Any?, type: Int) {
        this.type = type
        this.primary = value
    }

    /**
     * General form that stores first in primary and second in secondary unchanged.
     */
    constructor(type: Int, first: Any?, second: Any?) {
        this.type = type
        this.primary = first
        this.secondary = second
    }

    /**
     * Tag 16 wraps a saved-state registry, and secondary starts out as a second instance with tag
     * 15 over the same registry; registerAutoRecreate later replaces secondary with a Recreator
     * only when it is null, so this initial value stays in place there.
     */
    constructor(registry: SavedStateRegistryImpl) {
        this.type = 16
        this.primary = registry
        this.secondary = TaggedDelegate(registry, 15)
    }

    /**
     * Tag 11 requires a non-null status; extra may be null.
     */
    constructor(status: Status2, extra: Any?) {
        this.type = 11
        Preconditions.checkNotNull(status, "status")
        this.primary = status
        this.secondary = extra
    }

    /**
     * Tag 9 registers this instance as the encoder's listener before the constructor returns, so
     * encoder callbacks can reach it while it is still being built.
     */
    constructor(executorHolder: ExecutorHolder, encoder: Encoder) {
        this.type = 9
        this.secondary = executorHolder
        this.primary = encoder
        encoder.listener = this
    }

    /**
     * Copies the two lists into parallel primitive arrays sized by colors; positions must have at
     * least as many items, e.g. three colors with two positions throws IndexOutOfBoundsException
     * on the third index.
     */
    constructor(colors: ArrayList<Int>, positions: ArrayList<Float>) {
        this.type = 14
        val size = colors.size
        this.primary = IntArray(size)
        this.secondary = FloatArray(size)
        for (index in 0 until size) {
            (this.primary as IntArray)[index] = colors.get(index)
            (this.secondary as FloatArray)[index] = positions.get(index)
        }
    }

    /**
     * Two-color form places the stops at 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        this.type = 14
        this.primary = intArrayOf(startColor, endColor)
        this.secondary = floatArrayOf(0F, 1F)
    }

    /**
     * Three-color form places the middle color halfway, at stops 0, 0.5 and 1.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.type = 14
        this.primary = intArrayOf(startColor, centerColor, endColor)
        this.secondary = floatArrayOf(0F, 0.5F, 1.0F)
    }

    /**
     * Tag 13 keeps the holder whose cancelled flag cancelTask sets, plus the non-null future it
     * cancels.
     */
    constructor(holder: ScheduledHolder, future: ScheduledFuture<*>) {
        this.type = 13
        this.primary = holder
        Preconditions.checkNotNull(future, "future")
        this.secondary = future
    }

    companion object {
        @JvmStatic
        fun ofChar(separator: Char): TaggedDelegate {
            val matcher: CharMatcher = CharMatcher(separator)
            return TaggedDelegate(7, SwitchCallback(matcher, 29), Defaults.none, false)
        }
    }

    /**
     * Drains a SplitIterator over the sequence using the matcher stored in the SwitchCallback, so
     * only instances from ofChar work here; the returned list is read-only and a later change to
     * it throws.
     */
    fun splitToList(sequence: CharSequence): List<String> {
        val matcher: CharMatcher = (this.secondary as SwitchCallback).matcher as CharMatcher
        val iterator = SplitIterator(this, sequence, matcher)
        val list = ArrayList<String>()
        while (iterator.hasNext()) {
            list.add(iterator.next() as String)
        }
        return java.util.Collections.unmodifiableList(list)
    }

    /**
     * Copy-on-write step: while secondary is null the attributes live in the immutable
     * CallMetadata in primary; the first call copies them into an IdentityHashMap sized for the
     * extra entries, e.g. 3 existing plus 1 gives capacity 4, then clears primary so the map
     * becomes the single source until freezeMap.
     */
    fun ensureMutableMap(extraCapacity: Int) : IdentityHashMap<Any?, Any?> {
        var map: IdentityHashMap<Any?, Any?>
        if (this.secondary == null) {
            map = IdentityHashMap<Any?, Any?>(
                (this.primary as CallMetadata).data.size + extraCapacity)
            this.secondary = map
            map.putAll((this.primary as CallMetadata).data)
            this.primary = null
        }
        map = this.secondary as IdentityHashMap<Any?, Any?>
        return map
    }

    /**
     * Keys are compared by identity in the backing map, so a different AttributeKey instance with
     * equal contents adds a separate entry.
     */
    fun putAttribute(key: AttributeKey, value: Any?) {
        this.ensureMutableMap(1).put(key, value)
    }

    /**
     * Turns the mutable map back into CallMetadata and drops the map, so a later putAttribute
     * copies again; when nothing was ever changed the original metadata in primary is returned as
     * is.
     */
    fun freezeMap() : CallMetadata {
        if (this.secondary as IdentityHashMap<*, *>? != null) {
            this.primary = CallMetadata(this.secondary as IdentityHashMap<Any?, Any?>)
            this.secondary = null
        }
        return this.primary as CallMetadata
    }

    /**
     * The check and insert share the registry lock, so two threads cannot both register the same
     * key; a duplicate key throws and keeps the first provider.
     */
    fun registerSavedProvider(key: String, provider: SavedStateProvider) {
        val registry: SavedStateRegistryImpl = this.primary as SavedStateRegistryImpl
        synchronized(registry.lock) {
            if (registry.providers.containsKey(key)) {
                throw IllegalArgumentException(
                    "SavedStateProvider with the given key is already registered")
            } else {
                registry.providers.put(key, provider)
            }
        }
    }

    /**
     * Each key can be consumed once: the entry is removed after reading, and once the last key is
     * taken the whole restored bundle is dropped, e.g. restored with keys a and b, consuming a
     * then b leaves restoredState null and a second read of a returns null.
     */
    fun consumeRestoredState(key: String) : Bundle? {
        val registry: SavedStateRegistryImpl = this.primary as SavedStateRegistryImpl
        if (registry.isRestored) {
            val restored: Bundle? = registry.restoredState
            if (restored == null) {
                return null
            } else {
                var result: Bundle? = null
                // A key that is present but maps to a non-Bundle or null value is reported through
                // SavedStateErrors and then throws, whereas an absent key just yields null.
                if (restored.containsKey(key)) {
                    val bundle: Bundle?
                    result = restored.getBundle(key)
                    if (result == null) {
                        SavedStateErrors.missingValue(key)
                        throw NullPointerException()
                    } else {
                        bundle = result
                    }
                    result = bundle
                }
                restored.remove(key)
                if (restored.isEmpty) {
                    registry.restoredState = null
                }
                return result
            }
        } else {
            // Called before performRestore has run, the lookup is refused with a log entry and
            // null rather than an exception.
            AppLogger.error(
                "You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state")
            return null
        }
    }

    /**
     * Both branches forward the subscription to the Observer in primary unchanged.
     */
    override fun onSubscribe(disposable: Disposable) {
        when (this.type) {
            4 -> (this.primary as Observer).onSubscribe(disposable)
            else -> (this.primary as Observer).onSubscribe(disposable)
        }
    }

    /**
     * This and the other single-line Transport overrides pass each call straight to the Transport
     * in primary, so a wrapper only has to override the calls it changes.
     */
    override fun isReady(): Boolean = (this.primary as Transport).isReady()

    override fun halfClose() {
        (this.primary as Transport).halfClose()
    }

    /**
     * Converts a non-null error code into a DatabaseError, lets the Backend in primary finish the
     * listen and produce events, then raises them on the Subscriber inside the TaggedHolder; a
     * null code means success and passes a null error.
     */
    override fun onRequestResult(errorCode: String?, errorMessage: String?) {
        val error = if (errorCode != null) DatabaseError.fromStatus(errorCode, errorMessage) else null
        val events = (this.primary as Backend).applyListenComplete(error)
        ((this.secondary as TaggedHolder).value as Subscriber).raiseEvents(events)
    }

    override fun setCallOptions(options: CallOptions) {
        (this.primary as Transport).setCallOptions(options)
    }

    override fun request(count: Int) {
        (this.primary as Transport).request(count)
    }

    override fun flush() {
        (this.primary as Transport).flush()
    }

    /**
     * The identity check ignores callbacks from a fetch that is no longer the current loadData of
     * the request, so a late failure cannot disturb a newer load.
     */
    override fun onLoadFailed(exception: Exception) {
        if (((this.secondary as LoadRequest).loadData) === (this.primary as FetchRequest)) {
            (this.secondary as LoadRequest).callback.onDataFetcherFailed((
                this.secondary as LoadRequest).originalKey, exception, (this.primary as FetchRequest).fetcher,
                ((this.primary as FetchRequest).fetcher).dataSource)
        }
    }

    /**
     * Tag 21 forwards to the wrapped listener; otherwise this is a per-attempt listener and
     * headers must already have picked a winning attempt, else checkState fails.
     */
    override fun messagesAvailable(producer: TaggedHolder) {
        when (this.type) {
            21 -> (this.primary as StreamListener).messagesAvailable(producer)
            else -> {
                val state = (this.secondary as ChannelImpl).state
                Preconditions.checkState("Headers should be received prior to messages.", state.winningSubstream != null)
                // Messages from an attempt that did not win are read to the end and each stream
                // closed quietly, so they are discarded; only the winner's messages are handed to
                // the serializing executor in order.
                if (state.winningSubstream !== this.primary) {
                    while (true) {
                        val stream: InputStream? = producer.next()
                        if (stream == null) {
                            break
                        }
                        Errors.closeQuietly(stream)
                    }
                } else {
                    (this.secondary as ChannelImpl).listenerSerializeExecutor.execute(DispatchTask(5, this, producer))
                }
            }
        }
    }

    /**
     * Bumps the started counter and reads the clock on the tracer before the transport starts, so
     * the count includes calls that fail during start.
     */
    override fun start(listener: StreamListener) {
        val tracer: ConnectionHolder = (this.secondary as Holder2).tracer
        (tracer.context as Lock).increment()
        (tracer.wrappedCallback as Updater).currentTimeNanos()
        // Wraps the caller's listener with tag 21; the wrapper's closed() finds this instance in
        // its secondary slot and uses its tracer to count successes and failures.
        val wrapper = TaggedDelegate(21, this, listener, false)
        (this.primary as Transport).start(wrapper)
    }

    override fun optimizeForDirectExecutor() {
        (this.primary as Transport).optimizeForDirectExecutor()
    }

    /**
     * Tag 21 forwards; otherwise records how many attempts preceded this one and tries to commit
     * this attempt as the winner once headers arrive.
     */
    override fun headersRead(headers: MethodDescriptor) {
        when (this.type) {
            21 -> (this.primary as StreamListener).headersRead(headers)
            else -> {
                // The previous-attempts header is only set on retries; discardAll first so the
                // header holds one value, e.g. the third attempt sends "2".
                if ((this.primary as ClientStream).previousAttemptCount > 0) {
                    val attemptsKey = ChannelImpl.PREVIOUS_ATTEMPTS_KEY
                    headers.discardAll(attemptsKey)
                    headers.put(attemptsKey, (this.primary as ClientStream).previousAttemptCount.toString())
                }
                val stream: ChannelImpl = (this.secondary as ChannelImpl)
                val substream: ClientStream = (this.primary as ClientStream)
                val attemptsKey = ChannelImpl.PREVIOUS_ATTEMPTS_KEY
                // commit may return a task that must run on the call executor; a null result means
                // there is nothing further to run.
                val commitTask = stream.commit(substream)
                if (commitTask != null) {
                    stream.callExecutor.execute(commitTask)
                }
                // Only the winning attempt refills the throttle and delivers headers to the
                // caller; losing attempts stop here.
                if ((this.secondary as ChannelImpl).state.winningSubstream === this.primary) {
                    val throttle: Throttle? = (this.secondary as ChannelImpl).throttle
                    if (throttle != null) {
                        val tokens: AtomicInteger = throttle.tokenCount
                        var current: Int
                        var max: Int
                        // Lock-free refill: adds tokenRatio to the count but caps it at maxTokens,
                        // retrying if another thread changed it, e.g. 4950 tokens with ratio 100
                        // and max 5000 becomes 5000; the loop exits at once when the count is
                        // already full.
                        do {
                            current = tokens.get()
                            max = throttle.maxTokens
                        } while (current != max && !tokens.compareAndSet(current, Math.min(throttle.tokenRatio + current, max)))
                    }
                    (this.secondary as ChannelImpl).listenerSerializeExecutor.execute(DispatchTask(3, this, headers))
                }
            }
        }
    }

    override fun cancel(status: Status2) {
        (this.primary as Transport).cancel(status)
    }

    /**
     * Tag 21 forwards; otherwise readiness is only reported once the whole call is ready, and the
     * notification is queued on the serializing executor so it stays ordered with headers and
     * messages.
     */
    override fun onReady() {
        when (this.type) {
            21 -> (this.primary as StreamListener).onReady()
            else -> {
                val stream: ChannelImpl = (this.secondary as ChannelImpl)
                if (stream.isReady()) {
                    stream.listenerSerializeExecutor.execute(RunnableTask(this, 1))
                }
            }
        }

    }

    /**
     * Passes the listener a fresh Padding filled from the saved initial values on every insets
     * pass, so changes the listener makes never alter the stored initial padding.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsets2): WindowInsets2 {
        val listener = (this.primary as InsetsListener)
        val initial = (this.secondary as Padding)
        val padding = Padding()
        padding.start = initial.start
        padding.top = initial.top
        padding.end = initial.end
        padding.bottom = initial.bottom
        return listener.onApplyWindowInsets(view, insets, padding)
    }

    override fun setMaxInboundMessageSize(size: Int) {
        (this.primary as Transport).setMaxInboundMessageSize(size)
    }

    /**
     * Removes the completed task's source from the tracker's pending set under the tracker lock;
     * the finished task itself is not read.
     */
    override fun onComplete(task: Task<Any?>) {
        val tracker: TaskTracker = (this.primary as TaskTracker)
        val source: TaskCompletionSource<*> = (this.secondary as TaskCompletionSource<*>)
        synchronized(tracker.lock) {
            tracker.pendingSources.remove(source)
        }
    }

    /**
     * Tag 4 gives the error callback a chance first; if it throws, a fatal error is rethrown and
     * anything else is combined with the original into a CompositeException, so the downstream
     * observer always receives exactly one onError.
     */
    override fun onError(error: Throwable) {
        when (this.type) {
            4 -> {
                var reported = error
                try {
                    ((this.secondary as ErrorHolder).callback as ErrorReporter).accept(error)
                } catch (callbackError: Throwable) {
                    Exceptions.throwIfFatal(callbackError)
                    reported = CompositeException(error, callbackError)
                }
                (this.primary as Observer).onError(reported)
            }
            else -> (this.primary as Observer).onError(error)
        }
    }

    /**
     * Outside tag 4, the consumer sees the value before the observer; if it throws, the observer
     * gets onError instead of onSuccess, so exactly one terminal call is made.
     */
    override fun onSuccess(value: Any?) {
        when (this.type) {
            4 -> (this.primary as Observer).onSuccess(value)
            else -> {
                val observer: Observer = (this.primary as Observer)
                try {
                    ((this.secondary as ErrorHolder).callback as ResultConsumer).accept(value)
                } catch (callbackError: Throwable) {
                    Exceptions.throwIfFatal(callbackError)
                    observer.onError(callbackError)
                    return
                }
                observer.onSuccess(value)
            }
        }
    }

    override fun setPingData(pingData: PingData) {
        (this.primary as Transport).setPingData(pingData)
    }

    /**
     * Stale fetches are ignored as in onLoadFailed; non-null data from a source the disk strategy
     * can cache is stored and the decode job is rescheduled with runReason 2, otherwise the data
     * goes straight to onDataFetcherReady.
     */
    override fun onDataReady(data: Any?) {
        if (((this.secondary as LoadRequest).loadData) === (this.primary as FetchRequest)) {
            val strategy: Policy = (this.secondary as LoadRequest).helper.diskCacheStrategy
            if (data != null && strategy.isDataCacheable((this.primary as FetchRequest).fetcher.dataSource)) {
                (this.secondary as LoadRequest).dataToCache = data
                (this.secondary as LoadRequest).callback.runReason = 2
                val job: DecodeJob<*> = (this.secondary as LoadRequest).callback
                val executorPair: ExecutorPair = job.callback
                // The job runs on the unlimited executor when the pair is configured for it, else
                // on the source executor.
                val executor: Executor = if (executorPair.useUnlimitedPool) executorPair.unlimitedExecutor else executorPair.sourceExecutor
                executor.execute(job)
            } else {
                (this.secondary as LoadRequest).callback.onDataFetcherReady((this.primary as FetchRequest).sourceKey, data, (this.primary as FetchRequest).fetcher,
                    ((this.primary as FetchRequest).fetcher).dataSource, (this.secondary as LoadRequest).originalKey)
            }
        }
    }

    override fun setFrame(frame: Frame) {
        (this.primary as Transport).setFrame(frame)
    }

    /**
     * Removing this listener before forwarding makes it fire at most once per data change, even if
     * the delegate triggers further updates.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        (this.secondary as DetachHelper).removeListener(this)
        (this.primary as ValueEventListener).onDataChange(snapshot)
    }

    override fun appendTimeoutInsight(insight: InsightBuilder) {
        (this.primary as Transport).appendTimeoutInsight(insight)
    }

    /**
     * Each tag has its own text form; tags without a branch fall back to the default Object form.
     */
    override fun toString(): String {
        when (this.type) {
            // For the string accumulator, text is read from the builder when one exists, else from
            // the stored String, and an empty holder gives "".
            2 -> {
                return if (this.secondary as StringBuilder? != null) {
                    (this.secondary as StringBuilder).toString()
                } else {
                    (this.primary as String?) ?: ""
                }
            }
            // Walks the ring from head.next back to head, listing each key with its current value
            // count, e.g. two entries give "GroupedLinkedMap( {a:2}, {b:0} )" and an empty ring
            // gives "GroupedLinkedMap(  )".
            8 -> {
                val builder: StringBuilder = StringBuilder("GroupedLinkedMap( ")
                val head = (this.primary as LinkedEntry)
                var entry = head.next
                var hasEntries = 0
                while (entry != head) {
                    hasEntries = 1
                    builder.append('{')
                    builder.append(entry.key)
                    builder.append(':')
                    builder.append(entry.values?.size ?: 0)
                    builder.append("}, ")
                    entry = entry.next
                }
                if (hasEntries != 0) {
                    // Trims the trailing ", " left by the last entry, only when at least one entry
                    // was written.
                    builder.delete(builder.length - 2, builder.length)
                }
                return builder.append(" )").toString()
            }
            12 -> {
                return this.primary as String
            }
            // Tags 21 and 22 print only the wrapped delegate under the name "delegate".
            21 -> {
                val helper: DetachHelper = ObjectsHelper.toStringHelper(this)
                helper.add(this.primary as StreamListener, "delegate")
                return helper.toString()
            }
            22 -> {
                val helper: DetachHelper = ObjectsHelper.toStringHelper(this)
                helper.add(this.primary as Transport, "delegate")
                return helper.toString()
            }
            else -> return super.toString()
        }
    }

    override fun setAttributes(attributes: Attributes) {
        (this.primary as Transport).setAttributes(attributes)
    }

    /**
     * Forwards only when the stored name is "fiam", a non-null listener is registered under it and
     * the set is non-empty; every other case returns without effect.
     */
    override fun onEventNamesUpdated(set: Set<String>?) {
        val holder = (this.secondary as FiamHolder)
        val name = (this.primary as String)
        val listeners = holder.listeners
        if (name.isNotEmpty() && listeners.containsKey(name) && listeners.get(name) != null
            && name == "fiam") {
            if (set != null && set.isNotEmpty()) {
                (listeners.get(name) as FiamListener).onEvents(set)
            }
            return
        }
    }

    /**
     * Tag 21 counts the outcome on the tracer and forwards; otherwise decides whether this
     * attempt's close ends the call, triggers a transparent retry, a hedge or a scheduled retry,
     * or commits and closes the caller.
     */
    override fun closed(status: Status2, outcome: Outcome, trailers: MethodDescriptor) {
        when (this.type) {
            21 -> {
                val tracer = ((this.secondary as TaggedDelegate).secondary as Holder2).tracer
                if (status.isOk()) {
                    (tracer.succeededCounter as Lock).increment()
                } else {
                    (tracer.menuCache as Lock).increment()
                }
                (this.primary as StreamListener).closed(status, outcome, trailers)
            }
            else -> {
                // Starts at -1; it becomes null when the trailer has no pushback value and keeps
                // -1 when the value fails to parse, so a bad value is treated like a negative
                // pushback.
                var pushbackMillis: Int? = -1
                // The state change and the record of the close code happen together under the
                // channel lock, so other threads never see one without the other.
                synchronized((this.secondary as ChannelImpl).lock) {
                    val stream = (this.secondary as ChannelImpl)
                    stream.state = stream.state.substreamClosed((this.primary as ClientStream))
                    val insight = (this.secondary as ChannelImpl).closedSubstreamsInsight
                    val code: Code? = status.code
                    insight.entries.add(code.toString())
                }
                // When the decrement lands on Int.MIN_VALUE, the rest of the close work is queued
                // on the serializing executor as a tag 0 RunnableTask and none of the retry logic
                // below runs.
                if ((this.secondary as ChannelImpl).inFlightSubStreams.decrementAndGet() == Int.MIN_VALUE) {
                    (this.secondary as ChannelImpl).listenerSerializeExecutor.execute(RunnableTask(this, 0))
                } else {
                    val substream = (this.primary as ClientStream)
                    // An attempt already marked closed cannot be retried; it is committed and, if
                    // it won, its status closes the caller.
                    if (substream.closed) {
                        val stream = (this.secondary as ChannelImpl)
                        val commitTask = stream.commit(substream)
                        if (commitTask != null) {
                            stream.callExecutor.execute(commitTask)
                        }
                        if ((this.secondary as ChannelImpl).state.winningSubstream === this.primary) {
                            (this.secondary as ChannelImpl).safeCloseMasterListener(status, outcome, trailers)
                        }
                    } else {
                        val miscarried = Outcome.MISCARRIED
                        // Miscarried attempts are normally retried for free; past 1000 such
                        // retries for the call the attempt is committed and a winner closes the
                        // caller with an INTERNAL status wrapping the original.
                        if (outcome == miscarried && (this.secondary as ChannelImpl).localOnlyTransparentRetries.incrementAndGet() > 1000) {
                            val stream = (this.secondary as ChannelImpl)
                            val commitTask = stream.commit(this.primary as ClientStream)
                            if (commitTask != null) {
                                stream.callExecutor.execute(commitTask)
                            }
                            if ((this.secondary as ChannelImpl).state.winningSubstream === this.primary) {
                                val internalStatus = Errors.augmentStatus(Code.INTERNAL,
                                    "Too many transparent retries. Might be a bug in gRPC", status)
                                (this.secondary as ChannelImpl).safeCloseMasterListener(internalStatus, outcome, trailers)
                            }
                        } else {
                            // Retries are only considered while no attempt has won; after a winner
                            // exists control drops to the final commit and close.
                            if ((this.secondary as ChannelImpl).state.winningSubstream == null) {
                                var hedgingPushback = true
                                // Precedence is miscarried OR (refused AND flag flip), so every
                                // miscarried close retries transparently, while a refused one does
                                // so only once per call, because compareAndSet succeeds only on
                                // the first refusal.
                                if (outcome == miscarried || outcome == Outcome.REFUSED &&
                                    (this.secondary as ChannelImpl).noMoreTransparentRetry.compareAndSet(false, true)) {
                                    val newSubstream: ClientStream? = (this.secondary as ChannelImpl)
                                        .createSubstream((this.primary as ClientStream).previousAttemptCount, true, false)
                                    // A null substream means no new attempt was created, so
                                    // nothing more happens here.
                                    if (newSubstream == null) {
                                        return
                                    }
                                    val stream = (this.secondary as ChannelImpl)
                                    // With hedging, the new attempt takes the closed one's place
                                    // in the state so the hedge count is unchanged.
                                    if (stream.isHedging) {
                                        synchronized(stream.lock) {
                                            val current = (this.secondary as ChannelImpl)
                                            current.state = current.state.replaceClosedSubstream((this.primary as ClientStream), newSubstream)
                                        }
                                    }
                                    (this.secondary as ChannelImpl).callExecutor.execute(DispatchTask(4, this, newSubstream))
                                    return
                                }
                                val dropped = Outcome.DROPPED
                                val stream = (this.secondary as ChannelImpl)
                                // A dropped attempt is not retried; hedging is frozen so no new
                                // hedges start, and control falls through to commit.
                                if (outcome == dropped) {
                                    if (stream.isHedging) {
                                        stream.freezeHedging()
                                    }
                                } else {
                                    // Any other failure ends transparent retries for the call, so
                                    // a later refusal goes through the normal policy.
                                    stream.noMoreTransparentRetry.set(true)
                                    val retriable = (this.secondary as ChannelImpl)
                                    if (retriable.isHedging) {
                                        // Parses the pushback trailer as milliseconds; a missing
                                        // trailer gives null, an unparseable one keeps the earlier
                                        // value.
                                        val pushbackValue = trailers.get(ChannelImpl.PUSHBACK_KEY) as String?
                                        if (pushbackValue != null) {
                                            try {
                                                pushbackMillis = Integer.valueOf(pushbackValue)
                                            } catch (ignored: NumberFormatException) {
                                            }
                                        } else {
                                            pushbackMillis = null
                                        }
                                        val hedging = (this.secondary as ChannelImpl)
                                        val contains = hedging.hedgingPolicy.nonFatalStatusCodes.contains(status.code)
                                        val throttled: Boolean
                                        // The throttle counts a failure only for a non-fatal code
                                        // or a negative pushback, and a false result from
                                        // recordFailure marks the call throttled.
                                        if (hedging.throttle != null && (contains || pushbackMillis != null && pushbackMillis < 0)) {
                                            throttled = !hedging.throttle.recordFailure()
                                        } else {
                                            throttled = false
                                        }
                                        // A positive pushback on a non-fatal, unthrottled failure
                                        // is replaced by 0 before it is passed to pushbackHedging.
                                        if (contains && !throttled && !status.isOk() && pushbackMillis != null && pushbackMillis > 0) {
                                            pushbackMillis = 0
                                        }
                                        // Hedging is only pushed back when the code is non-fatal
                                        // and the throttle allows it.
                                        if (!contains || throttled) {
                                            hedgingPushback = false
                                        }
                                        if (hedgingPushback) {
                                            ChannelImpl.pushbackHedging((this.secondary as ChannelImpl), pushbackMillis)
                                        }
                                        // Under the lock this attempt leaves the active hedges; if
                                        // pushback applies and another hedge may still start or
                                        // one is active, the method returns and leaves the close
                                        // to those hedges.
                                        synchronized((this.secondary as ChannelImpl).lock) {
                                            val current = (this.secondary as ChannelImpl)
                                            current.state = current.state.removeActiveHedge((this.primary as ClientStream))
                                            if (hedgingPushback) {
                                                val latest = (this.secondary as ChannelImpl)
                                                if (latest.hasPotentialHedging(latest.state) || (this.secondary as ChannelImpl).state.activeHedges.isEmpty().not()) {
                                                    return
                                                }
                                            }
                                        }
                                    } else {
                                        // Builds a RetryPlan holding the delay and whether to
                                        // retry; with no retry policy the plan is never to retry.
                                        val policy = retriable.retryPolicy
                                        var backoffNanos = 0L
                                        val plan: RetryPlan
                                        if (policy == null) {
                                            plan = RetryPlan(0L, false)
                                        } else {
                                            val contains = policy.retryableStatusCodes.contains(status.code)
                                            val pushbackValue = trailers.get(ChannelImpl.PUSHBACK_KEY) as String?
                                            if (pushbackValue != null) {
                                                try {
                                                    pushbackMillis = Integer.valueOf(pushbackValue)
                                                } catch (ignored: NumberFormatException) {
                                                }
                                            } else {
                                                pushbackMillis = null
                                            }
                                            val throttled = if (retriable.throttle != null && (contains || (pushbackMillis != null && pushbackMillis < 0))) {
                                                !retriable.throttle.recordFailure()
                                            } else {
                                                false
                                            }
                                            val shouldRetry: Boolean
                                            // Retries only while attempts remain and the throttle
                                            // allows, e.g. maxAttempts 3 allows a retry after
                                            // attempts with previousAttemptCount 0 or 1 but not 2.
                                            if (retriable.retryPolicy.maxAttempts > (this.primary as ClientStream).previousAttemptCount + 1
                                                && !throttled) {
                                                if (pushbackMillis == null) {
                                                    if (contains.not()) {
                                                        shouldRetry = false
                                                    } else {
                                                        // Without pushback the delay is the current interval
                                                        // times a random factor, in [0.4, 1.2) with jitter
                                                        // and [0, 1) without, e.g. 1s with jitter 0.5 gives
                                                        // 0.8s; the next interval then grows by the
                                                        // multiplier up to the maximum, e.g. 1s times 2
                                                        // capped at 5s becomes 2s.
                                                        val currentBackoff = retriable.nextBackoffIntervalNanos
                                                        val random: Random = ChannelImpl.RANDOM
                                                        backoffNanos = (currentBackoff * (if (ChannelImpl.USE_JITTER) random.nextDouble() * 0.8 + 0.4
                                                                else random.nextDouble())).toLong()
                                                        val previousBackoff = retriable.nextBackoffIntervalNanos.toDouble()
                                                        val retryPolicy = retriable.retryPolicy
                                                        retriable.nextBackoffIntervalNanos = Math.min((previousBackoff * retryPolicy.backoffMultiplier).toLong(), retryPolicy.maxBackoffNanos)
                                                        shouldRetry = true
                                                    }
                                                } else if (pushbackMillis < 0) {
                                                    shouldRetry = false
                                                } else {
                                                    // A non-negative pushback sets the exact delay and
                                                    // resets the next interval to the initial backoff,
                                                    // e.g. 250 ms gives 250,000,000 ns.
                                                    backoffNanos = TimeUnit.MILLISECONDS.toNanos(pushbackMillis.toLong())
                                                    retriable.nextBackoffIntervalNanos = retriable.retryPolicy.initialBackoffNanos
                                                    shouldRetry = true
                                                }
                                            } else {
                                                shouldRetry = false
                                            }
                                            plan = RetryPlan(backoffNanos, shouldRetry)
                                        }
                                        // A planned retry creates the next attempt with the count
                                        // raised by one; null means none was created.
                                        if (plan.shouldRetry) {
                                            val newSubstream: ClientStream? = (this.secondary as ChannelImpl)
                                                .createSubstream((this.primary as ClientStream).previousAttemptCount + 1, false, false)
                                            if (newSubstream == null) {
                                                return
                                            }
                                            val scheduling: ChannelImpl
                                            val scheduledRetry: Subscription
                                            // The Subscription is created and stored under the
                                            // lock before scheduling, so a concurrent cancel can
                                            // find it even before the future is attached.
                                            synchronized((this.secondary as ChannelImpl).lock) {
                                                scheduling = (this.secondary as ChannelImpl)
                                                scheduledRetry = Subscription(scheduling.lock)
                                                scheduling.scheduledRetry = scheduledRetry
                                            }
                                            // The tag 8 ScheduledTask starts the new attempt after
                                            // the planned delay, and its future is linked to the
                                            // stored Subscription.
                                            scheduledRetry.setFuture(scheduling.scheduledExecutor.schedule(
                                                ScheduledTask(
                                                    8, this, scheduledRetry,
                                                    newSubstream
                                                ), plan.backoffNanos, TimeUnit.NANOSECONDS
                                            ))
                                            return
                                        }
                                    }
                                }
                            }
                            // Reached when no retry or hedge takes over: this attempt is
                            // committed, and if it won, its status closes the caller.
                            val stream = (this.secondary as ChannelImpl)
                            val commitTask = stream.commit(this.primary as ClientStream)
                            if (commitTask != null) {
                                stream.callExecutor.execute(commitTask)
                            }
                            if ((this.secondary as ChannelImpl).state.winningSubstream === this.primary) {
                                (this.secondary as ChannelImpl).safeCloseMasterListener(status, outcome, trailers)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        (this.primary as ValueEventListener).onCancelled(error)
    }

    override fun finishSetup() {
        (this.primary as Transport).finishSetup()
    }

    /**
     * Keeps a single String in primary until a second piece arrives, then moves to a pooled
     * StringBuilder in secondary, e.g. 'a' then 'b' stores "a" first and a builder holding "ab"
     * after; at most one slot is non-null between calls.
     */
    fun appendChar(value: Char) {
        var builder: StringBuilder? = this.secondary as StringBuilder?
        if (builder != null) {
            builder.append(value)
            return
        }
        if (this.primary as String? != null) {
            builder = TextPool.obtain()
            this.secondary = builder
            builder.append(this.primary as String)
            this.primary = null
            (this.secondary as StringBuilder).append(value)
            return
        }
        this.primary = value.toString()
        return
    }

    /**
     * Resets both forms; only builders of 8192 characters or fewer are emptied and returned to the
     * pool, longer ones are just dropped.
     */
    fun clearBuilder() {
        val builder: StringBuilder? = this.secondary as StringBuilder?
        if (builder != null) {
            if (builder.length <= 8192) {
                builder.delete(0, builder.length)
                TextPool.pool.recycle(builder)
            }
            this.secondary = null
        }
        this.primary = null
        return
    }

    /**
     * Freezes builder contents into primary and releases the builder, so a later append starts a
     * new builder from that String; an empty holder returns "".
     */
    fun buildString() : String {
        val builder: StringBuilder? = this.secondary as StringBuilder?
        if (builder != null) {
            this.primary = builder.toString()
            TextPool.release(this.secondary as StringBuilder)
            this.secondary = null
            return this.primary as String
        } else {
            val text: String? = this.primary as String?
            if (text != null) {
                return text
            }
        }
        return ""
    }

    /**
     * Same two-state scheme as appendChar: the first piece is kept as the String itself and a
     * builder is taken only for a second piece.
     */
    fun appendString(value: String) {
        val builder = this.secondary as StringBuilder?
        if (builder != null) {
            builder.append(value)
            return
        }
        if (this.primary as String? != null) {
            val newBuilder = TextPool.obtain()
            this.secondary = newBuilder
            newBuilder.append(this.primary as String)
            this.primary = null;
            (this.secondary as StringBuilder).append(value)
            return
        }
        this.primary = value
        return
    }

    /**
     * True once anything was appended, even an empty String, since only null slots count as empty.
     */
    fun hasContent() : Boolean = (this.secondary as StringBuilder?) != null
            || (this.primary as String?) != null

    /**
     * Sets the flag first, then cancels the future without interrupting a task that is already
     * running.
     */
    fun cancelTask() {
        (this.primary as ScheduledHolder).cancelled = true
        (this.secondary as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Hands the key to the worker through a TaskRunner on the executor rather than running it on
     * the caller's thread.
     */
    fun submitKey(key: String) {
        val executor = this.primary as ScheduledExecutorService
        val worker = this.secondary as Worker
        executor.execute(TaskRunner(worker, key, 0))
    }

    /**
     * Runs the socket event handling on the holder's executor through a tag 12 TaskRunnable that
     * refers back to this instance.
     */
    fun executeOnWorker(event: SocketEvent) {
        ((this.secondary) as ExecutorHolder).executor.execute(
            TaskRunnable(12, this, event))
    }

    /**
     * Finds or creates the entry for the key, moves it to the front of the ring just after head,
     * and removes and returns its last value, or null if it holds none; when an entry already
     * exists the passed key is not stored and offer() is called on it.
     */
    fun removeItem(key: Poolable) : Any? {
        val entries = this.secondary as HashMap<Any, Any>
        var entry = entries.get(key) as LinkedEntry?
        if (entry == null) {
            entry = LinkedEntry(key)
            entries.put(key, entry)
        } else {
            key.offer()
        }
        // Move the entry to the head of the list
        val previous: LinkedEntry = entry.prev
        previous.next = entry.next
        entry.next.prev = previous
        entry.next = (this.primary as LinkedEntry).next
        entry.prev = (this.primary as LinkedEntry)
        entry.next.prev = entry
        entry.prev.next = entry
        val values: ArrayList<Any?>? = entry.values
        val size = values?.size ?: 0
        if (size <= 0) {
            return null
        }
        val current: ArrayList<Any?>? = entry.values
        if (current !== null) {
            return current.removeAt(size - 1)
        }
        return null
    }

    /**
     * A new entry is linked at the tail just before head, the least recent end; putting a value
     * does not move an existing entry, only removeItem does.
     */
    fun putInList(key: Poolable, value: Any?) {
        val entries = this.secondary as HashMap<Any, Any>
        var entry = entries.get(key) as LinkedEntry?
        if (entry == null) {
            entry = LinkedEntry(key)
            entry.prev = entry
            entry.prev = (this.primary as LinkedEntry).prev
            entry.next = (this.primary as LinkedEntry)
            (this.primary as LinkedEntry).prev = entry
            entry.prev.next = entry
            entries.put(key, entry)
        } else {
            key.offer()
        }
        // The value list is created on first put, so an entry can exist with a null list after
        // removeItem creates it.
        if (entry.values == null) {
            entry.values = ArrayList()
        }
        entry.values!!.add(value)
    }

    /**
     * Scans from the tail toward head and returns the last value of the first entry that has one;
     * empty entries met on the way are unlinked, dropped from the map, and offer() is called on
     * their keys.
     */
    fun pollLeastRecent() : Any? {
        val head = this.primary as LinkedEntry
        var entry: LinkedEntry = head.prev
        while (entry != head) {
            val key = entry.key
            val values = entry.values
            var value: Any? = null
            val size = values?.size ?: 0
            if (size > 0) {
                value = values?.removeAt(size - 1)
            }
            if (value != null) {
                return value
            }
            val previous: LinkedEntry = entry.prev
            previous.next = entry.next
            entry.next.prev = previous
            (this.secondary as HashMap<*, *>).remove(key)
            (key as Poolable).offer()
            // After unlinking, entry.prev still points to the previous node, so the scan continues
            // toward head.
            entry = entry.prev
        }
        return null
    }

    /**
     * Looks the key up in the LRU cache first; on a miss it feeds the key into a pooled digest and
     * turns the bytes into hex text, then stores the result, so repeated keys skip hashing.
     */
    fun computeSha256Key(key: Key) : String {
        var safeKey: String?;
        synchronized(this.primary as LruCache<*, *>) {
            safeKey = (this.primary as LruCache<Key, String>).get(key);
        }
        if (safeKey == null) {
            val digestHolder = ((this.secondary) as StatusBuilder).acquire() as DigestHolder
            try {
                key.updateDiskCacheKey(digestHolder.messageDigest)
                val digest: ByteArray = digestHolder.messageDigest.digest()
                val hexChars = HexUtils.sha256Chars
                // The shared hexChars buffer is filled under its own lock because all callers
                // write into the same array before copying it to a String.
                synchronized(hexChars) {
                    for (index in digest.indices) {
                        val value: Byte = digest[index]
                        val position = index * 2
                        val digits: CharArray = HexUtils.hexDigits
                        // Each byte yields two digit indexes, high nibble then low, e.g. byte -85,
                        // 171 unsigned, gives indexes 10 and 11.
                        hexChars[position] = digits[(value.toInt() and 255) ushr 4]
                        hexChars[position + 1] = digits[value.toInt() and 15]
                    }
                    safeKey = String(hexChars)
                }
            } finally {
                ((this.secondary) as StatusBuilder).release(digestHolder)
            }
        };
        // The result is put back even on a cache hit, which refreshes its entry; the finally block
        // has already returned the digest holder to the pool.
        synchronized(this.primary as LruCache<*, *>) {
            (this.primary as LruCache<Key, String>).put(key, safeKey!!)
            return safeKey!!
        }
    }

    /**
     * Attaches the registry if needed, then must run before the owner reaches STARTED; at STARTED
     * or later failWithState is called instead of restoring.
     */
    fun performRestore(bundle: Bundle?) {
        val registry: SavedStateRegistryImpl = (this.primary as SavedStateRegistryImpl)
        val owner: LifecycleOwner = registry.owner
        if (registry.isAttached.not()) {
            registry.performAttach()
        }
        if (owner.lifecycle.currentState.compareTo(Lifecycle.State.STARTED) >= 0) {
            StateChecks.failWithState(owner.lifecycle.currentState,
            "performRestore cannot be called when owner is ")
        } else {
            // A second restore is refused with a log entry, keeping the first restored state.
            if (registry.isRestored) {
                AppLogger.error("SavedStateRegistry was already restored.")
                return
            }
            var restored: Bundle? = null
            // Only the registry's own key is read; a missing key leaves restoredState null, while
            // a key whose value is not a Bundle is reported and throws.
            if (bundle != null && bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
                restored = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
                if (restored == null) {
                    SavedStateErrors.missingValue(
                        "androidx.lifecycle.BundlableSavedStateRegistry.key")
                    throw NullPointerException()
                }
            }
            registry.restoredState = restored
            registry.isRestored = true
            return
        }
    }

    /**
     * Saved output starts with any restored entries not yet consumed, then each provider's fresh
     * state under its key, so providers win over restored entries with the same key.
     */
    fun performSave(bundle: Bundle) {
        val registry = this.primary as SavedStateRegistryImpl
        val savedState = BundleUtils.bundleOf(*arrayOf<ArgPair>())
        val restored = registry.restoredState
        if (restored != null) {
            savedState.putAll(restored)
        }
        synchronized(registry.lock) {
            for ((key, savedStateProvider) in registry.providers) {
                val providerState: Bundle = (savedStateProvider as SavedStateProvider).saveState()
                savedState.putBundle(key as String, providerState)
            }
        }
        // Nothing is written when there is no state at all, so the outgoing bundle gains no empty
        // entry.
        if (savedState.isEmpty.not()) {
            bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState)
        }
    }

    /**
     * Sends the text as one frame with type byte 1, encoded with the encoder's charset; locking on
     * the encoder keeps frames from concurrent writers from interleaving.
     */
    fun writeString(text: String) {
        val encoder = this.primary as Encoder
        synchronized (encoder) {
            encoder.send(1.toByte(), text.toByteArray(Encoder.charset))
        }
    }

    /**
     * Scans the providers under the lock and returns the provider registered under the handles
     * key, or null if that key is absent or maps to null.
     */
    fun getSavedStateHandles() : SavedStateProvider? {
        val registry = this.primary as SavedStateRegistryImpl
        synchronized(registry.lock) {
            val iterator: Iterator<*> = registry.providers.entries.iterator()
            var any: Any? = null

            while (true) {
                if (iterator.hasNext().not()){
                    break
                }
                val entry: MutableMap.MutableEntry<*, *> = iterator.next() as MutableMap.MutableEntry<*, *>
                val key: String = entry.key as String
                val value: Any? = entry.value
                if ("androidx.lifecycle.internal.SavedStateHandlesProvider" == key) {
                    any = value
                }
                if (any != null) {
                    return any as SavedStateProvider
                }
            }
            return any as SavedStateProvider?
        }
    }

    /**
     * Only allowed before state is saved; otherwise it just logs. Creates the Recreator lazily,
     * checks that the class has a no-argument constructor, then records its name in the
     * Recreator's class set, where the set ignores duplicates.
     */
    fun registerAutoRecreate() {
        val registry = this.primary as SavedStateRegistryImpl
        if (registry.isAllowingSavingState) {
            val current: Recreator? = this.secondary as Recreator?
            this.secondary = current ?: Recreator(this)
            try {
                OnRecreation::class.java.getDeclaredConstructor()
            }
            catch (e: NoSuchMethodException) {
                // A missing no-argument constructor is rethrown as IllegalArgumentException with
                // the original as cause.
                throw java.lang.IllegalArgumentException("Class ${OnRecreation::class.java.simpleName} must have " +
                        "default constructor in order to be automatically recreated", e)
            }
            val recreator: Recreator? = this.secondary as Recreator?
            if (recreator != null) {
                val name = OnRecreation::class.java.name
                (recreator.classes as LinkedHashSet<String>).add(name)
            }
        } else {
            AppLogger.error("Can not perform this action after onSaveInstanceState")
        }
    }

    /**
     * Requests fresh insets on the sub-decor, then gives the wrapped callback wrapped forms of the
     * mode and menu; each menu is wrapped once and the wrapper reused from the cache on later
     * prepares.
     */
    fun prepareActionMode(mode: CompatActionMode, menu: Menu) : Boolean {
        val subDecor = (this.secondary as Settings2).subDecor
        LayoutCompat.requestApplyInsets(subDecor);
        val holder = (this.primary as ConnectionHolder);
        val callback = holder.wrappedCallback as ActionMode.Callback;
        val wrappedMode = holder.getActionModeWrapper(mode)
        val menuCache = (holder.menuCache as SimpleArrayMap<Menu, Menu>)
        var wrappedMenu = menuCache.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = ActionMenuWrapper(holder.context as Context, (menu as MenuHolder))
            menuCache.put(menu as Menu, wrappedMenu as Menu)
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu)
    }

    /**
     * Tells the wrapped callback the mode ended, cancels a pending popup show, fades out the mode
     * view with a listener that runs when the fade ends, then clears the mode and refreshes insets
     * and back handling.
     */
    fun finishActionMode(mode: CompatActionMode) {
        val holder = (this.primary as ConnectionHolder)
        (holder.wrappedCallback as ActionMode.Callback).onDestroyActionMode(holder.getActionModeWrapper(mode))
        val settings = (this.secondary as Settings2)
        if (settings.actionModePopup != null) {
            settings.window.getDecorView().removeCallbacks(settings.showActionModePopup);
        }
        if (settings.actionModeView != null) {
            // Any earlier fade is cancelled first so only the newest animation keeps running and
            // is stored.
            val previousAnim = settings.fadeAnim
            previousAnim?.cancel()
            val fadeAnim = ViewPropertyCompat.animate(settings.actionModeView)
            fadeAnim.alpha(0.0F)
            settings.fadeAnim = fadeAnim
            fadeAnim.setListener((Listener2(this, 2)))
        }
        settings.actionMode = null
        val subDecor = settings.subDecor
        LayoutCompat.requestApplyInsets(subDecor)
        settings.refreshBackCallback()
    }

    /**
     * Counts one holder off the entry under this instance's lock; at zero the entry is removed
     * and, while the pool has fewer than 10 entries, returned to it for reuse. Releasing with no
     * holders throws.
     */
    fun releaseLock(safeKey: String) {
        val lockEntry: LockEntry
        synchronized(this) {
            val entry = (this.primary as HashMap<String, LockEntry?>).get(safeKey)
            ArgChecks.checkNotNull(entry, "Argument must not be null")
            lockEntry = entry!!
            val interestedThreads = lockEntry.interestedThreads
            if (interestedThreads < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: $safeKey, interestedThreads: ${lockEntry.interestedThreads}")
            }
            lockEntry.interestedThreads = interestedThreads - 1
            if (lockEntry.interestedThreads == 0) {
                val removed = (this.primary as HashMap<String, LockEntry?>).remove(safeKey)
                // Guards the map against having replaced the entry while it was held; a mismatch
                // throws before pooling.
                if (removed != lockEntry) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: $lockEntry, " + "but actually removed: $removed, safeKey: $safeKey")
                }
                val lockPool = (this.secondary as LockPool)
                synchronized(lockPool.pool) {
                    if (lockPool.pool.size < 10) {
                        lockPool.pool.offer(removed)
                    }
                }
            }
        }
        // The lock itself is released after leaving the synchronized block, so waiters on this
        // instance are not blocked while unlocking.
        lockEntry.lock.unlock()
    }

}
