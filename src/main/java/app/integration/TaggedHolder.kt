/*
 * Plays many unrelated roles chosen by the integer kind given at construction, and keeps each
 * role's state in the two untyped slots first and second. Constructors fill those slots from
 * contexts, listener targets, query and cache objects, auth handlers, or an EditText they wire for
 * emoji editing. Methods cast the slots to the types their kind expects, so a method only works on
 * a holder built with the matching kind and otherwise fails at its first cast. The roles cover
 * building a renderer array, reading JSON from an HTTP body, producing database view events,
 * answering audio offload queries, routing sign-in provider lookups, parsing relative time
 * phrases, and syncing recommendations between the Room DAO and the Firebase database.
 */
package app.integration

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.MediaCodec
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.SparseArray
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.room.Room
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import analytics.AnalyticsReceiver

import appcore.AppInstance

import audiocore.AudioStage
import audiocore.Platform
import audiocore.SpeedProcessor
import audiocore.StreamFormat

import audiorenderer.AudioRenderer
import audiorenderer.AudioSink
import audiorenderer.AudioSinkBuilder
import audiorenderer.CapabilitiesWatcher
import audiorenderer.OffloadProvider
import audiorenderer.OffloadSupport
import audiorenderer.SilenceSkipper

import authdata.FlowParameters
import authdata.IntentRequired
import authdata.Resource
import authdata.UserDetails

import autherrors.ResponseBuilder
import autherrors.UiException

import authflow.ProviderHandler

import authui.Intents


import cache.CacheNode

import callbacks.FailureRunnable

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import discover.DiscoverPresenter
import listeners.OnVideoClickListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import java.util.Calendar
import com.google.firebase.database.FirebaseDatabase

import com.firebase.ui.auth.ui.email.WelcomeBackEmailLinkPrompt
import com.firebase.ui.auth.ui.email.WelcomeBackPasswordPrompt
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource

import components.ContextComponent

import config.Settings

import converters.BodyConverter


import crashevents.EventCallback

import dao.RecommendationDao


import dbcore.DbContext
import dbcore.EventRegistration


import dbutil.Failures

import dbview.Change
import dbview.ChangeComparator
import dbview.QuerySpec

import deferred.Deferred

import editing.EmojiEditableFactory
import editing.EmojiTextWatcher

import emoji.EmojiCallback
import emoji.EmojiMetadata
import emoji.EmojiSpannable
import emoji.MetadataSpan

import entities.RecommendedTrack

import enums.Ordinals

import events.EventReceiver

import failures.ParseErrorSupplier

import fontcallbacks.FontCallback

import app.coroutines.Preconditions

import typefaces.FontResult


import imagerenderer.ImageRenderer

import insets.Insets

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.EnumMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern

import json.JsonEngine
import json.JsonFailure
import json.TypeReader

import jsonstream.TokenReader



import kotlinx.coroutines.tasks.await

import lazyproxy.Proxy

import listeners.TaggedListener

import logging.Logs


import mappers.KeyMapper


import me.obratix.obratix.database.AppDatabase
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.artist.ArtistFragment

import mediacore.AudioAttributesInfo
import mediacore.FlagSet
import mediacore.MimeLookup
import mediacore.TrackFormat

import mediautil.PlatformUtil

import messagingconfig.SettingsHolder

import metadatarenderer.MetadataRenderer

import motionrenderer.MotionRenderer

import offloadlegacy.OffloadApi29

import offloadquery.OffloadApi31

import okhttp3.ResponseBody


import pipeline.ProcessorChain

import playback.Renderer
import playback.RendererListener
import playback.StateMap

import snapshot.Index
import snapshot.IndexedNode
import snapshot.NamedNode
import snapshot.Node
import snapshot.PriorityIndex


import support.TypefaceRunnable
import support.WatcherConfig

import textrenderer.TextRenderer

import timeparse.TimeResult
import timeparse.UnitFilter

import timewords.Vocabulary

import trackevents.EventTime

import videorenderer.VideoRenderer
import videorenderer.VideoRendererBuilder

/**
 * Holder whose behaviour depends on [kind]; [first] and [second] keep the state of that kind.
 */
class TaggedHolder : BodyConverter<Any?, Any?>, EmojiCallback<Any?>, OnSuccessListener<Any?>, EventCallback, OnVideoClickListener, ValueEventListener {

    /**
     * Fixed at construction. Only onDataChange, onCancelled and toString branch on it; every other
     * method trusts the caller to have built the right kind.
     */
    val kind: Int

    /**
     * Can change after construction: handle fills it lazily and clear resets it to null.
     */
    @JvmField
    var first: Any? = null

    /**
     * Can change after construction: getOffloadSupport caches a Boolean here, replaceState swaps
     * in a new StateMap, and clear resets it to null.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 12 keeps the context together with a ContextComponent for createRenderers. Kind 26
     * keeps only the application context for getOffloadSupport. Kind 28 keeps the context alone.
     * Every other kind builds the recommendation repository, with the DAO in first and the
     * Firebase database in second.
     */
    constructor(context: Context?, kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                first = context
                second = ContextComponent(context, 4)
            }
            26 -> first = context?.applicationContext
            28 -> {
                first = context
                second = null
            }
            else -> {
                // When no shared AppDatabase exists yet, one is built through Room under
                // AppDatabase.lock and stored back in AppDatabase.instance so later holders reuse
                // it. A null context fails on the non-null assertion only when the database still
                // has to be built.
                val lock = AppDatabase.lock
                var database = AppDatabase.instance
                if (database == null) {
                    synchronized(lock) {
                        val applicationContext = context!!.applicationContext
                        database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "obratix_database")
                            .build() as AppDatabase
                        AppDatabase.instance = database
                    }
                }
                first = database!!.recommendationDao()
                second = FirebaseDatabase.getInstance()
            }
        }
    }

    /** Kinds 28 and 29: the Discover tab's fragment (recently played clicks) or presenter. */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        first = target
    }

    /** Kind 28: a video of the Discover tab's recently played row plays within that list. */
    override fun onVideoClick(video: Video, position: Int) {
        // Uses an empty Playlist when the fragment has no recent playlist yet. The position still
        // indexes recentVideos.
        val fragment = first as DiscoverFragment
        fragment.playVideo(fragment.requireContext(), fragment.recentVideosPlaylist ?: Playlist(), fragment.recentVideos, position)
    }

    /**
     * Kind 29: featured-videos lists the candidate playlists of the day; the day of the year picks
     * one, whose videos the presenter then loads. With none, the section stays hidden.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        if (kind == 24) {
            // Kind 24: the Charts tab's Spotify charts by country replace the section's list; an
            // empty result hides the section.
            val fragment = (first as charts.Browser).fragment as me.obratix.obratix.ui.tabCharts.ChartsFragment
            val list = ArrayList<Playlist>()
            // Children that do not map to a Playlist are skipped.
            for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { list.add(it) }
            if (list.isNotEmpty()) {
                fragment.binding.contentLayout.visibility = android.view.View.VISIBLE
                fragment.chartsByCountrySpotifyPlaylists.clear()
                fragment.chartsByCountrySpotifyPlaylists.addAll(list)
                fragment.mChartsByCountrySpotifyAdapter.notifyDataSetChanged()
            } else {
                fragment.binding.contentLayout.visibility = android.view.View.GONE
            }
            // The next button is shown and the loading bar hidden whether or not any playlists
            // arrived.
            fragment.binding.nextButton.visibility = android.view.View.VISIBLE
            fragment.binding.loadingBar.visibility = android.view.View.GONE
            return
        }
        val presenter = first as DiscoverPresenter
        DiscoverPresenter.log(presenter, "onDataChange : loadPlaylistOfTheDay")
        val playlists = ArrayList<Playlist>()
        // Children that cannot be read as a Playlist are skipped. An empty result therefore also
        // covers a snapshot whose children are all unreadable.
        for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
        if (playlists.isEmpty()) {
            presenter.fragment.hideLoadingIfDone()
            return
        }
        // The day of the year modulo the count picks the playlist. For example, day 45 with 4
        // playlists gives index 1, and the choice stays the same for the whole day. The empty
        // check above keeps the modulo from dividing by zero.
        presenter.getPlaylistOfTheDayVideos(playlists[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % playlists.size])
    }

    /**
     * Kind 24 ignores cancellation. Any other kind logs the message through the presenter in first
     * and leaves the UI as it is.
     */
    override fun onCancelled(error: DatabaseError) {
        if (kind == 24) return
        DiscoverPresenter.log(first as DiscoverPresenter, "onCancelled " + error.message)
    }

    /**
     * Both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 16 keeps the artist fragment, plus a database that the database property below reads
     * back.
     */
    constructor(fragment: ArtistFragment) {
        kind = 16
        first = fragment
        second = FirebaseDatabase.getInstance()
    }

    /** Kind 16: the artist screen's database. */
    val database: FirebaseDatabase
        get() = second as FirebaseDatabase

    /**
     * Stores the pair exactly as given. The QuerySpec and DbContext constructors and withEventNode
     * delegate here.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kind 11 captures the Choreographer and the calling thread's Looper, which is null on a
     * thread without one. Kind 13 starts with an empty key map and StateMap.EMPTY for
     * replaceState. Kind 15 starts with two counters at zero. Any other kind gets a 512-byte
     * in-memory buffer with a DataOutputStream that writes into it.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> {
                first = Choreographer.getInstance()
                second = Looper.myLooper()
            }
            13 -> {
                first = HashMap<Any?, Any?>()
                second = StateMap.EMPTY
            }
            15 -> {
                first = AtomicLong()
                second = AtomicLong()
            }
            else -> {
                val stream = ByteArrayOutputStream(512)
                first = stream
                second = DataOutputStream(stream)
            }
        }
    }

    /**
     * Kind 5: generateEvents reads first as the QuerySpec that events are created for, and second
     * as the index used for predecessor lookups.
     */
    constructor (spv: QuerySpec) : this(5, spv, spv.params.index)

    /**
     * Kind 6 pairs the context's event target with a logger named EventRaiser.
     */
    constructor (ev: DbContext) : this(6, ev.eventTarget, ev.logger("EventRaiser"))

    /**
     * Kind 22: the proxy starts out with the deferred provider as its source and registers a
     * TaggedListener around the proxy, to run when the provider becomes available. The settings go
     * in second.
     */
    constructor(provider: Deferred, settings: Settings) {
        kind = 22
        val proxy = Proxy()
        proxy.source = provider
        provider.whenAvailable(TaggedListener(proxy, 14))
        first = proxy
        second = settings
    }

    /**
     * Kind 20: onSuccess reads the email from first and reports results through the handler in
     * second.
     */
    constructor(handler: ProviderHandler, email: String?) {
        kind = 20
        second = handler
        first = email
    }

    /**
     * Kind 18 copies, for each key set in the flags, the EventTime stored under that key, keeping
     * the flag set's order. A flag with no matching event fails the non-null cast. hasFlag reads
     * the flags from first.
     */
    constructor(flags: FlagSet, events: SparseArray<*>) {
        kind = 18
        first = flags
        val set = flags.flags
        val array = SparseArray<EventTime>(set.size())
        for (i in 0 until set.size()) {
            Preconditions.checkIndex(i, set.size())
            val keyAt = set.keyAt(i)
            val eventTime = events.get(keyAt) as EventTime
            array.append(keyAt, eventTime)
        }
        second = array
    }

    /**
     * Kind 3 keeps the crypto info with a reusable Pattern of 0 encrypted and 0 skipped blocks.
     */
    constructor(cryptoInfo: MediaCodec.CryptoInfo) {
        kind = 3
        first = cryptoInfo
        second = MediaCodec.CryptoInfo.Pattern(0, 0)
    }

    /**
     * Attaches an emoji text watcher and installs the process-wide EmojiEditableFactory. The
     * factory is created under its lock with a second null check, so concurrent callers end up
     * sharing a single instance. Class.forName is called with initialize set to false, so the
     * looked-up class's static initializers do not run.
     */
    constructor(editText: EditText) {
        kind = 29
        first = editText
        val watcher = EmojiTextWatcher(editText)
        second = watcher
        editText.addTextChangedListener(watcher)
        if (EmojiEditableFactory.instance == null) {
            val lock = EmojiEditableFactory.LOCK
            synchronized(lock) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    try {
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // a failed lookup leaves the watcher class unset
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    /**
     * When bit 4 of the metadata flags is set, no span is added. The first call that adds a span
     * wraps the sequence in an EmojiSpannable, reusing it directly when it is already Spannable.
     * Later calls add to that same object. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * typed at either edge stays outside the span. Every path returns true.
     */
    override fun handle(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        if ((metadata.flags and 4) > 0) {
            return true
        }
        if (first == null) {
            first = EmojiSpannable(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = MetadataSpan(metadata)
        (first as EmojiSpannable).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Null when handle never created a spannable and nothing else set first.
     */
    override fun getResult(): Any? {
        return first as EmojiSpannable?
    }

    /**
     * Drops both references so the holder no longer keeps its state alive.
     */
    fun clear() {
        first = null
        second = null
    }

    /**
     * Kind 18: reads the flag straight from the FlagSet kept at construction.
     */
    fun hasFlag(flag: Int): Boolean {
        return (first as FlagSet).flags.get(flag)
    }

    /**
     * Needs first to be a JsonEngine and second a TypeReader. Reads exactly one value from the
     * body's character stream.
     */
    override fun convert(value: Any?): Any? {
        val body = value as ResponseBody
        val engine = first as JsonEngine
        // The charset comes from the Content-Type header and defaults to UTF-8.
        var reader: Reader? = null
        if (reader == null) {
            val source = body.source()
            val type = body.contentType()
            var charset: Charset? = null
            if (type != null) {
                charset = type.charset()
            }
            if (charset == null) {
                charset = Charsets.UTF_8
            }
            reader = InputStreamReader(source.inputStream(), charset)
        }
        val tokenReader = TokenReader(reader)
        var strictness = engine.strictness
        // An engine strictness of 0 is replaced with 2 before it reaches the token reader.
        if (strictness == 0) {
            strictness = 2
        }
        if (strictness == 0) {
            throw NullPointerException()
        }
        tokenReader.strictness = strictness
        val result: Any?
        try {
            result = (second as TypeReader).read(tokenReader)
            // After the value is read, any next token other than 10 counts as unconsumed content
            // and raises a JsonFailure with code 4.
            if (tokenReader.peek() != 10) {
                throw JsonFailure("JSON document was not fully consumed.", 4)
            }
        } finally {
            // The body is closed whether reading succeeds or throws, and the result is only
            // returned after that.
            body.close()
        }
        return result
    }

    /**
     * Kind 12 only. Returns 7 renderers in a fixed order: video, audio, text, two metadata
     * renderers, motion and image. Callers that index the array depend on that order. The video
     * renderer uses the ContextComponent in second as its selector and reports to eventHandler.
     */
    fun createRenderers(
        eventHandler: Handler,
        videoListener: RendererListener,
        audioListener: RendererListener,
        textOutput: RendererListener,
        metadataOutput: RendererListener
    ): Array<Renderer> {
        val list = ArrayList<Renderer>()
        val context = first as Context
        val builder = VideoRendererBuilder(context)
        val selector = second as ContextComponent
        builder.selector = selector
        // The video builder gets a 5000 ms joining time and a dropped-frame limit of 50.
        builder.joiningTimeMs = 5000L
        builder.eventHandler = eventHandler
        builder.eventListener = videoListener
        builder.maxDroppedFrames = 50
        // Each builder may be built only once. The handler and listener must be both set or both
        // null, otherwise checkState fails before the builder is marked built.
        Preconditions.checkState(!builder.built)
        val handler = builder.eventHandler
        Preconditions.checkState(
            handler == null && builder.eventListener == null || handler != null && builder.eventListener != null
        )
        builder.built = true
        list.add(VideoRenderer(builder))
        val sinkBuilder = AudioSinkBuilder(context)
        Preconditions.checkState(!sinkBuilder.built)
        sinkBuilder.built = true
        // Without a supplied chain, the sink gets a default chain of no custom stages, followed by
        // a silence skipper and a speed processor at speed 1.0 and pitch 1.0 with every format
        // NOT_SET.
        if (sinkBuilder.processorChain == null) {
            val processors = arrayOf<AudioStage>()
            val silenceSkipper = SilenceSkipper()
            val speedProcessor = SpeedProcessor()
            speedProcessor.speed = 1.0f
            speedProcessor.pitch = 1.0f
            val notSet = StreamFormat.NOT_SET
            speedProcessor.pendingInputFormat = notSet
            speedProcessor.pendingOutputFormat = notSet
            speedProcessor.inputFormat = notSet
            speedProcessor.outputFormat = notSet
            speedProcessor.buffer = AudioStage.EMPTY_BUFFER
            speedProcessor.outputBuffer = AudioStage.EMPTY_BUFFER
            speedProcessor.pendingOutputSampleRate = -1
            val chain = ProcessorChain()
            // Custom stages come first, then the skipper at index size and the speed processor at
            // size + 1. With zero custom stages, those are indices 0 and 1.
            val allProcessors = arrayOfNulls<AudioStage>(processors.size + 2)
            chain.processors = allProcessors
            System.arraycopy(processors, 0, allProcessors, 0, processors.size)
            chain.silenceSkipper = silenceSkipper
            chain.speedProcessor = speedProcessor
            allProcessors[processors.size] = silenceSkipper
            allProcessors[processors.size + 1] = speedProcessor
            sinkBuilder.processorChain = chain
        }
        // Without a capabilities watcher, defaults are filled in: a kind 26 offload lookup for the
        // context, the default offload provider, and a watcher built from them. When a watcher was
        // supplied, neither an offload lookup nor a provider may also be set, or checkState fails.
        val watcher = sinkBuilder.capabilitiesWatcher as CapabilitiesWatcher?
        val offloadLookup = sinkBuilder.offloadLookup as TaggedHolder?
        if (watcher == null) {
            if (offloadLookup == null) {
                sinkBuilder.offloadLookup = TaggedHolder(context, 26)
            }
            if (sinkBuilder.offloadProvider as OffloadProvider? == null) {
                sinkBuilder.offloadProvider = OffloadProvider.DEFAULT
            }
            val config = WatcherConfig(context)
            // With no context in the config, the receiver is cleared and the fallback lookup is
            // built with a null context.
            val configContext = config.context as Context?
            if (configContext == null) {
                config.receiver = null
            }
            val lookup = sinkBuilder.offloadLookup as TaggedHolder?
            config.offloadLookup = lookup
            config.offloadProvider = sinkBuilder.offloadProvider as OffloadProvider?
            if (lookup == null) {
                config.offloadLookup = TaggedHolder(configContext, 26)
            }
            sinkBuilder.capabilitiesWatcher = CapabilitiesWatcher(config)
        } else {
            Preconditions.checkState(offloadLookup == null)
            Preconditions.checkState(sinkBuilder.offloadProvider as OffloadProvider? == null)
        }
        val sink = AudioSink(sinkBuilder)
        list.add(AudioRenderer(context, selector, eventHandler, audioListener, sink))
        // The text and metadata renderers deliver output on the event handler's looper.
        val looper = eventHandler.looper
        list.add(TextRenderer(textOutput, looper))
        val looper1 = eventHandler.looper
        list.add(MetadataRenderer(metadataOutput, looper1))
        list.add(MetadataRenderer(metadataOutput, looper1))
        list.add(MotionRenderer())
        // The image renderer gets its own ContextComponent of variant 3, separate from the
        // selector passed to the video and audio renderers.
        val imageComponent = ContextComponent(context, 3)
        list.add(ImageRenderer(imageComponent))
        return list.toTypedArray()
    }

    /**
     * Returns null for anything but a back key release (keyCode 4 is KEYCODE_BACK, action 1 is
     * ACTION_UP), so the caller can fall through to other handling. Returns true after the
     * listener in second was clicked with the ViewGroup in first. Returns false when no listener
     * is set.
     */
    fun onBackKey(event: KeyEvent?): Boolean? {
        if (event != null && event.keyCode == 4 && event.action == 1) {
            val listener = second as View.OnClickListener?
            if (listener != null) {
                listener.onClick(first as ViewGroup)
                return true
            }
            return false
        }
        return null
    }

    override fun onEvent(id: Int, bundle: Bundle) {
        Objects.toString(bundle)
        Log.isLoggable("FirebaseCrashlytics", 2)
        // Events without a name are dropped. Missing params become an empty bundle.
        val name = bundle.getString("name")
        if (name != null) {
            var params = bundle.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            val receiver: EventReceiver?
            if ("clx" == params.getString("_o")) {
                receiver = first as ProcessorChain?
            } else {
                receiver = second as AnalyticsReceiver?
            }
            receiver?.record(name, params)
        }
    }

    /**
     * Kind 5. Keeps only changes of the requested type and sorts them with a comparator bound to
     * this holder. It then appends one event for each change and each registration that responds
     * to the type, so one change matching three registrations yields three events, all created for
     * the QuerySpec in first.
     */
    fun generateEvents(
        events: ArrayList<Any?>,
        type: Int,
        changes: ArrayList<Change>,
        registrations: List<EventRegistration>,
        eventCache: IndexedNode
    ) {
        val filtered = ArrayList<Change>()
        for (change in changes) {
            if (Ordinals.same(change.type, type)) {
                filtered.add(change)
            }
        }
        Collections.sort(filtered, ChangeComparator(this))
        for (change in filtered) {
            for (registration in registrations) {
                if (registration.respondsTo(type)) {
                    val changeType = change.type
                    val indexedNode = change.indexedNode
                    val childKey = change.childKey
                    val eventChange: Change
                    // Types 5 and 1 pass through unchanged. Every other type is rebuilt with the
                    // key of the child that precedes it in the event cache.
                    if (!Ordinals.same(changeType, 5) && !Ordinals.same(changeType, 1)) {
                        val node = indexedNode.node
                        val index = second as Index
                        val cacheIndex = eventCache.index
                        // The cache must be indexed by priority or by this holder's index.
                        // Otherwise Failures.illegalArgument is called and generation stops,
                        // leaving the events already added in the list.
                        if (cacheIndex != PriorityIndex.INSTANCE && cacheIndex != index) {
                            Failures.illegalArgument("Index not available in IndexedNode!")
                            return
                        }
                        eventCache.ensureIndexed()
                        // Under FALLBACK, the node itself gives the predecessor key. Otherwise the
                        // key comes from the entry before this child in the indexed entries, and
                        // is null when the child comes first.
                        val prevName = if (Objects.equals(eventCache.indexed, IndexedNode.FALLBACK)) {
                            eventCache.node.predecessorKey(childKey)
                        } else {
                            val indexed = eventCache.indexed
                            val named = NamedNode(childKey, node)
                            val predecessor = indexed.entries.predecessorEntry(named) as NamedNode?
                            predecessor?.key
                        }
                        eventChange = Change(changeType, indexedNode, childKey, prevName)
                    } else {
                        eventChange = change
                    }
                    events.add(registration.createEvent(eventChange, first as QuerySpec))
                }
            }
        }
    }

    /**
     * Kind 26: the context is in first and a cached Boolean in second. Below API 29, or with an
     * unset sample rate of -1, the answer is UNSUPPORTED. The variable-rate flag is asked of the
     * audio manager only on the first call and cached in second; a null context caches false.
     */
    fun getOffloadSupport(attributes: AudioAttributesInfo, format: TrackFormat): OffloadSupport {
        val sampleRate = format.sampleRate
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 29 && sampleRate != -1) {
            val context = first as Context?
            val cached = second as Boolean?
            val variableRateSupported: Boolean
            if (cached != null) {
                variableRateSupported = cached
            } else {
                if (context != null) {
                    val parameters = Platform.audioManager(context).getParameters("offloadVariableRateSupported")
                    // Only the exact reply offloadVariableRateSupported=1 counts as support. A
                    // null or any other reply caches false.
                    second = parameters != null && parameters == "offloadVariableRateSupported=1"
                } else {
                    second = false
                }
                variableRateSupported = second as Boolean
            }
            val mimeType = format.sampleMimeType
            val encoding = MimeLookup.encodingOf(mimeType, format.codecs)
            // The encoding must be known (non-zero) and the SDK must reach that encoding's
            // minimum. A zero channel mask, or parameters the AudioFormat builder rejects, also
            // give UNSUPPORTED.
            if (encoding != 0 && sdk >= PlatformUtil.minSdkFor(encoding)) {
                val channelMask = PlatformUtil.channelMask(format.channelCount)
                if (channelMask == 0) {
                    return OffloadSupport.UNSUPPORTED
                }
                val audioFormat: AudioFormat
                try {
                    audioFormat = AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                        .setEncoding(encoding).build()
                } catch (e: IllegalArgumentException) {
                    return OffloadSupport.UNSUPPORTED
                }
                // API 31 and later use the newer query, while API 29 and 30 use the older one.
                if (sdk >= 31) {
                    return OffloadApi31.query(audioFormat, attributes.toPlatform(), variableRateSupported)
                }
                return OffloadApi29.query(audioFormat, attributes.toPlatform(), variableRateSupported)
            }
            return OffloadSupport.UNSUPPORTED
        }
        return OffloadSupport.UNSUPPORTED
    }

    /**
     * Kind 7 keeps the event cache in first and the server cache in second. Either node is
     * returned only once its cache is fully initialized, and null before that.
     */
    fun completeEventNode(): Node? {
        val cache = first as CacheNode
        if (cache.fullyInitialized) {
            return (cache.node as IndexedNode).node
        }
        return null
    }

    fun completeServerNode(): Node? {
        val cache = second as CacheNode
        if (cache.fullyInitialized) {
            return (cache.node as IndexedNode).node
        }
        return null
    }

    /**
     * Each emission of the DAO's list maps every track to a Video, with an empty string as the
     * third constructor argument. Room re-emits whenever the table changes.
     */
    fun observeRecommendations(): Flow<List<Video>> {
        val flow = (first as RecommendationDao).getAll()
        return flow.map { tracks ->
            tracks.map { Video(it.id, it.artist, "", it.createdAt, it.thumbnail, it.track, it.trackUri) }
        }
    }

    /**
     * Kind 20: the result is the provider id found for the email in first. Every outcome is
     * reported as a failure resource. No provider gives a UiException with code 0. A password or
     * emailLink provider (case-insensitive) opens its welcome-back prompt with request code 104 or
     * 112 and an IdP response built for that provider.
     */
    override fun onSuccess(result: Any?) {
        val provider = result as String?
        val handler = second as ProviderHandler
        if (provider == null) {
            Log.w(
                "EmailProviderResponseHa",
                "No providers known for user (" + (first as String?) + ") this email address may be reserved."
            )
            handler.setResult(Resource.forFailure(UiException(0)))
            return
        }
        if ("password".equals(provider, ignoreCase = true)) {
            val application = handler.application
            val arguments = handler.arguments as FlowParameters
            val email = first as String?
            val user = UserDetails("password", email, null, null, null)
            val response = ResponseBuilder(user).build()
            val intent = Intents.create(application, WelcomeBackPasswordPrompt::class.java, arguments)
                .putExtra("extra_idp_response", response)
            handler.setResult(Resource.forFailure(IntentRequired(intent, 104)))
            return
        }
        if ("emailLink".equals(provider, ignoreCase = true)) {
            val application = handler.application
            val arguments = handler.arguments as FlowParameters
            val email = first as String?
            val user = UserDetails("emailLink", email, null, null, null)
            val response = ResponseBuilder(user).build()
            val intent = Intents.create(application, WelcomeBackEmailLinkPrompt::class.java, arguments)
                .putExtra("extra_idp_response", response)
            handler.setResult(Resource.forFailure(IntentRequired(intent, 112)))
            return
        }
        // Any other provider opens the IdP prompt with request code 103, carrying the user details
        // and an explicitly null response.
        val application = handler.application
        val arguments = handler.arguments as FlowParameters
        val email = first as String?
        val user = UserDetails(provider, email, null, null, null)
        val intent = Intents.create(application, WelcomeBackIdpPrompt::class.java, arguments)
            .putExtra("extra_idp_response", null as Parcelable?)
            .putExtra("extra_user", user)
        handler.setResult(Resource.forFailure(IntentRequired(intent, 103)))
    }

    /**
     * Needs the reference time in second. YEARS go back one extra day, so an amount of 2 goes back
     * two years and a day. Date-based units (DAYS, WEEKS, MONTHS, YEARS) are then cut to midnight
     * and flagged date-based, while 3 HOURS goes back exactly three hours with no truncation.
     */
    fun shiftBack(amount: Int, unit: ChronoUnit): TimeResult {
        val years = ChronoUnit.YEARS
        val now = second as LocalDateTime
        val time: LocalDateTime
        if (unit == years) {
            time = now.minusYears(amount.toLong()).minusDays(1L)
        } else {
            time = now.minus(amount.toLong(), unit)
        }
        val dateBased = unit.isDateBased
        val truncated = if (dateBased) time.truncatedTo(ChronoUnit.DAYS) else time
        return TimeResult(truncated, dateBased)
    }

    /**
     * Precedence runs from a stored auto_init preference, to the manifest meta-data flag when it
     * is declared, to the AtomicBoolean in second. Flag 128 is PackageManager.GET_META_DATA, which
     * makes metaData available on the application info.
     */
    fun isAutomaticDataCollectionEnabled(): Boolean {
        val settings = first as SettingsHolder
        val app = settings.app as AppInstance
        app.ensureAlive()
        val contains = (app.context as Application).getSharedPreferences("com.google.firebase.inappmessaging", 0)
            .contains("auto_init")
        val currentApp = settings.app as AppInstance
        if (!contains) {
            currentApp.ensureAlive()
            val context: Context = currentApp.context as Application
            val declared = run {
                try {
                    val packageManager = context.packageManager ?: return@run false
                    val applicationInfo = packageManager.getApplicationInfo(context.packageName, 128)
                        ?: return@run false
                    val metaData: BaseBundle = applicationInfo.metaData ?: return@run false
                    metaData.containsKey("firebase_inapp_messaging_auto_data_collection_enabled")
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
            // Once the key is known to be declared, any missing package manager, application info
            // or meta-data on the re-read, or a NameNotFoundException, counts as enabled.
            if (declared) {
                currentApp.ensureAlive()
                val appContext: Context = currentApp.context as Application
                try {
                    val packageManager = appContext.packageManager
                    if (packageManager != null) {
                        val applicationInfo = packageManager.getApplicationInfo(appContext.packageName, 128)
                        if (applicationInfo != null) {
                            val metaData: BaseBundle? = applicationInfo.metaData
                            if (metaData != null
                                && metaData.containsKey("firebase_inapp_messaging_auto_data_collection_enabled")) {
                                return applicationInfo.metaData.getBoolean("firebase_inapp_messaging_auto_data_collection_enabled")
                            }
                            return true
                        }
                    }
                    return true
                } catch (e: PackageManager.NameNotFoundException) {
                    return true
                }
            }
            return (second as AtomicBoolean).get()
        }
        // The preference exists here, so its stored value is returned, with true used only if it
        // vanished in between.
        currentApp.ensureAlive()
        val sharedPreferences = (currentApp.context as Application)
            .getSharedPreferences("com.google.firebase.inappmessaging", 0)
        if (sharedPreferences.contains("auto_init")) {
            return sharedPreferences.getBoolean("auto_init", true)
        }
        return true
    }

    /**
     * The intent in first is reused, so each call overwrites its data with the new uri. second
     * holds optional start options and may be null.
     */
    fun launchUrl(context: Context, uri: Uri) {
        val intent = first as Intent
        intent.data = uri
        context.startActivity(intent, second as Bundle?)
    }

    /**
     * Status 0 hands the typeface to the callback through the executor in second. Any other status
     * hands over a FailureRunnable carrying that status.
     */
    fun deliver(result: FontResult) {
        val executor = second as Executor
        val callback = first as FontCallback
        val status = result.status
        if (status == 0) {
            val typeface = result.typeface
            executor.execute(TypefaceRunnable(2, callback, typeface))
            return
        }
        executor.execute(FailureRunnable(callback, status, 3))
    }

    /**
     * Vocabulary phrases are tried first, and each maps to a fixed amount for its unit; the first
     * whole-word match wins. Otherwise all non-digits are stripped to get the amount, so "15
     * minutes" gives 15. Text without digits, or a digit run too long for an Int, keeps 1.
     */
    fun parse(text: String): TimeResult {
        val vocabulary = first as Vocabulary
        for (entry in (vocabulary.unitWords as Map<*, *>).entries) {
            val unit = entry.key as ChronoUnit
            for (wordEntry in (entry.value as Map<*, *>).entries) {
                val word = wordEntry.key as String
                val amount = wordEntry.value as Int
                if (matchesWord(text, word)) {
                    return shiftBack(amount, unit)
                }
            }
        }
        var amount = 1
        try {
            amount = Integer.parseInt(text.replace(Regex("\\D+"), ""))
        } catch (e: NumberFormatException) {
            // text without a number keeps the amount of 1
        }
        // EnumMap iterates in enum order, so units are tested from SECONDS up to YEARS and the
        // smallest accepted unit wins. When UnitFilter accepts none, ParseErrorSupplier's error is
        // thrown.
        val map = EnumMap<ChronoUnit, Any?>(ChronoUnit::class.java)
        map[ChronoUnit.SECONDS] = vocabulary.seconds
        map[ChronoUnit.MINUTES] = vocabulary.minutes
        map[ChronoUnit.HOURS] = vocabulary.hours
        map[ChronoUnit.DAYS] = vocabulary.days
        map[ChronoUnit.WEEKS] = vocabulary.weeks
        map[ChronoUnit.MONTHS] = vocabulary.months
        map[ChronoUnit.YEARS] = vocabulary.years
        return shiftBack(
            amount,
            map.entries.stream().filter(UnitFilter(this, text, 0)).map(KeyMapper(16)).findFirst()
                .orElseThrow(ParseErrorSupplier(text, 4)) as ChronoUnit
        )
    }

    /**
     * Kind 25 prints its two insets as the lower and upper bounds, and other kinds use Object's
     * default text.
     */
    override fun toString(): String {
        return when (kind) {
            25 -> "Bounds{lower=" + (first as Insets?) + " upper=" + (second as Insets?) + "}"
            else -> super.toString()
        }
    }

    /**
     * Replaces every local row with the given tracks, deleting before inserting, then pushes them
     * remotely only for a signed-in user. syncToRemote logs its own failures, but DAO errors reach
     * the caller.
     */
    suspend fun saveRecommendations(tracks: ArrayList<RecommendedTrack>, user: FirebaseUser?) {
        val dao = first as RecommendationDao
        dao.deleteAll()
        dao.insertAll(tracks)
        if (user != null) {
            syncToRemote(tracks, user)
        }
    }

    /**
     * Any failure is logged and never thrown, including a null user. Children that
     * do not map to a Video are skipped. Each kept track gets a score of 10.0 and the current
     * time.
     */
    suspend fun syncFromRemote(user: FirebaseUser?) {
        try {
            // The tracks are read once from user-music, then the user's uid, then recommendations.
            val query = (second as FirebaseDatabase).getReference().child("user-music")
                .child(user!!.uid).child("recommendations")
            val task = query.get()
            val snapshot = task.await() as DataSnapshot
            // A missing node, or children that all fail to map, leave local data untouched. Found
            // tracks are inserted on top of existing rows without clearing them first.
            if (!snapshot.exists()) {
                return
            }
            val list = ArrayList<RecommendedTrack>()
            val nodes = snapshot.children.iterator()
            while (nodes.hasNext()) {
                val child = nodes.next()
                val video = child.getValue(Video::class.java)
                if (video != null) {
                    list.add(
                        RecommendedTrack(
                            video.id, video.track, video.artist,
                            video.thumbnail, video.trackUri, 10.0, System.currentTimeMillis()
                        )
                    )
                }
            }
            if (list.isEmpty()) {
                return
            }
            val dao = first as RecommendationDao
            dao.insertAll(list)
            list.size
        } catch (e: Exception) {
            Logs.error("Error syncing from remote: ", e.message, "RecommendationRepository")
        }
    }

    /**
     * Overwrites the user's recommendations node with a map keyed by track id. Duplicate ids keep
     * only the last track, and remote entries missing from the list are removed. Failures,
     * including a null user, are logged and not thrown.
     */
    suspend fun syncToRemote(tracks: List<RecommendedTrack>, user: FirebaseUser?) {
        try {
            val reference = (second as FirebaseDatabase).getReference().child("user-music")
                .child(user!!.uid).child("recommendations")
            val map = tracks.associate {
                it.id to Video(it.id, it.artist, "", it.createdAt, it.thumbnail, it.track, it.trackUri)
            }
            val task = reference.setValue(map)
            task.await()
            tracks.size
        } catch (e: Exception) {
            Logs.error("Error syncing to remote: ", e.message, "RecommendationRepository")
        }
    }

    /**
     * Exact equality matches case-sensitively. Everything else is compared in lowercase.
     */
    fun matchesWord(text: String, word: String): Boolean {
        val separator = (first as Vocabulary).separator
        if (text == word) {
            return true
        }
        // With an empty separator, the check is a plain lowercase substring test, so "days" also
        // matches inside "weekdays".
        if (separator.isEmpty()) {
            return text.lowercase(Locale.getDefault()).contains(word.lowercase(Locale.getDefault()))
        }
        val quotedWord = Pattern.quote(word.lowercase(Locale.getDefault()))
        val boundary: String
        // With a space separator, any whitespace-like character or a digit counts as a boundary,
        // so "3hours" matches "hours". Any other separator is matched literally.
        if (separator == " ") {
            boundary = "[ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000\\d]"
        } else {
            boundary = Pattern.quote(separator)
        }
        // the word must stand between separators or at either end of the text
        val regex = "(^|${boundary})${quotedWord}(\$|${boundary})"
        val lowered = text.lowercase(Locale.getDefault())
        return Pattern.compile(regex).matcher(lowered).find()
    }

    /**
     * Returns a new kind 7 holder with a fresh event cache and this holder's server cache, leaving
     * this holder unchanged.
     */
    fun withEventNode(node: IndexedNode, fullyInitialized: Boolean, filtered: Boolean): TaggedHolder {
        return TaggedHolder(7, CacheNode(node, fullyInitialized, filtered), second as CacheNode?)
    }

    companion object {

        /**
         * Kind 13. The loop runs over a copy of the key map. An entry with a null key lists keys
         * whose values must be equal in the old and new state, and a difference throws. A non-null
         * key reaches Failures.unreachable and returns without replacing the state.
         */
        @JvmStatic
        fun replaceState(holder: TaggedHolder, state: StateMap) {
            for (entry in HashMap<Any?, Any?>(holder.first as HashMap<*, *>).entries) {
                if (entry.key == null) {
                    val value = entry.value as List<*>
                    if (filterKeys(state, value) != filterKeys(holder.second as StateMap, value)) {
                        throw NullPointerException()
                    }
                    continue
                }
                Failures.unreachable()
                return
            }
            holder.second = state
        }

        @JvmStatic
        fun filterKeys(state: StateMap, keys: List<*>): StateMap {
            val values = state.values
            val map = HashMap(values)
            val set = HashSet<Any?>(keys)
            for (key in values.keys) {
                if (!set.contains(key)) {
                    map.remove(key)
                }
            }
            return StateMap(map)
        }
    }
}
