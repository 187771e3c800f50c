/*
 * Bundles many unrelated callbacks into one class whose integer kind, set by the constructor,
 * picks the role. The target and state fields hold that role's two collaborators, and each method
 * casts them to the types it needs. Roles here include an HTTP/2 frame logger, OkHttp and REST
 * callbacks that parse results and hand them to an executor, and readers over a write tree of
 * nodes. Others are a program-stream timestamp search, a transport-stream program table reader,
 * Firebase database listeners that fill playlists, measurement trigger retries, header editing,
 * reCAPTCHA site-key and sign-in link handling, a playback wake lock and view binding roots.
 * Calling a method meant for another kind casts target or state to a type it does not hold and
 * throws. The companion object's static helpers build a handler and drive it, such as the terms
 * text builder and the wake lock toggle.
 */
package app.media

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.os.RemoteException
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import binding.ViewRoot
import bits.BitReader
import bitmap.BitmapFileEncoder
import bitmap.BitmapResource
import bitmap.DecodeCallbacks
import bitmap.RecyclableStream
import bytes.ByteReads
import bytestream.ByteBlock
import bytestream.ByteChain
import cache.CacheNode
import cache.ValueMapper
import checks.Args
import com.google.android.gms.common.internal.m0
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.internal.firebase_auth_api.zzaer
import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.internal.firebase_auth_api.zzt
import com.google.android.gms.internal.measurement.zzda
import com.google.android.gms.internal.measurement.zzo
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.button.MaterialButton
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import dbutil.Checks
import dbutil.ImmutableTree
import dbutil.Predicate
import discover.DiscoverCallbacks
import dispatch.DispatchTask
import encode.EncodeOptions
import encode.FileEncoder
import errors.Errors
import extractor.ExtractorSink
import extractor.SearchResult
import extractor.SeekableInput
import extractor.TimestampSearcher
import factory.ContextProvider
import factory.Provider
import factory.ProviderFactory
import flow.FlowParams
import frames.FrameDirections
import framing.FrameLogging
import framing.SettingKind
import headerdata.HeaderSnapshot
import headers.HeaderBuilder
import http2.ErrorCode
import http2.Settings
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import java.util.logging.Level
import java.util.logging.Logger
import links.PolicyLinkSpan
import measurement.EventInterceptor
import measurement.MeasurementFlags
import measurement.MeasurementLog
import measurement.MeasurementTask
import measurement.ConfigStore
import measurement.RetryTask
import measurement.Scion
import measurement.TriggerService
import measurement.TriggerUri
import media.MediaLog
import media.MediaUtil
import media.ParsableBytes
import media.TimeAdjuster
import me.obratix.obratix.R
import me.obratix.obratix.helpers.ProportionalImageView
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import platform.AppHandle
import platform.ViewLookup
import pool.BitmapPool
import readers.PmtConsumer
import recaptcha.RecaptchaState
import requests.RequestUrl
import resource.Resource
import rest.CallAdapter
import rest.CallbackCall
import rest.RestCall
import rest.RestCallback
import rest.RestResponse
import rest.RestUtils
import rest.ServiceCall
import snapshot.ChildKey
import snapshot.EmptyNode
import snapshot.IndexedNode
import snapshot.NamedNode
import snapshot.Node
import strings.Joiner
import tabs.TabsIntentBuilder
import text.Texts
import ts.PackHeaders
import ts.SectionConsumer
import ts.SectionReader
import ts.TrackIdGenerator
import ts.TsParser
import types.TypeSource
import com.google.firebase.auth.FirebaseUser
import authimpl.AuthFailure
import authimpl.UserRecord

/**
 * Multi-purpose handler whose role is selected by [kind].
 */
class TaggedHandler : ViewRoot, Predicate, TimestampSearcher, SectionConsumer, zzo, EventInterceptor,
    TypeSource, ValueEventListener, CallAdapter, RestCallback, Callback, ProviderFactory, FileEncoder,
    DecodeCallbacks, OnCompleteListener<Any?>, Continuation<Any?, Any?> {
    /**
     * Fixed at construction and read by getRoot, onComplete, onDataChange, onCancelled and
     * toString to choose a branch; every other method relies on the caller having built the
     * matching kind.
     */
    val kind: Int
    /**
     * Role-specific companion object, for example the log Level, the ParsableBytes scratch buffer,
     * the WriteTree, the cached map for kind 24 or the wake lock, which starts null and is created
     * on demand.
     */
    var state: Any? = null
    /**
     * Role-specific main collaborator, for example the Logger, the Context, the RestCallback, the
     * base Path or the mutable map that toMap copies.
     */
    var target: Any? = null
    /** Kind 1: whether writes that are not visible are kept by evaluate. */
    var includeHidden: Boolean = false

    /**
     * Kind 24 gets an empty HashMap as target and leaves state null, so toMap builds its snapshot
     * on first call. Every other kind becomes a frame logger writing at FINE to the logger named
     * after the FrameLogging class.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> {
                this.target = HashMap<Any?, Any?>()
            }
            else -> {
                val level = Level.FINE
                val logger = Logger.getLogger(FrameLogging::class.java.name)
                Args.checkPresent(level, "level")
                this.state = level
                Args.checkPresent(logger, "logger")
                this.target = logger
            }
        }
    }

    /**
     * Stores target and state exactly as passed; inflateGenreItem uses it for kind 17 with the
     * inflated root view and its button.
     */
    constructor(kind: Int, target: Any?, state: Any?, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.state = state
    }

    /**
     * Leaves target and state null, so only methods that do not read them can be used on the
     * result.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 11 keeps the MeasurementTask in state and sets no target.
     */
    constructor(task: MeasurementTask) {
        this.kind = 11
        this.state = task
    }

    /**
     * Kind 14 is built from a header-building handler whose target is a RequestUrl and whose state
     * is a HeaderBuilder. It keeps the same URL and freezes the headers into a HeaderSnapshot, so
     * later setHeader calls on the source handler do not reach this one.
     */
    constructor(other: TaggedHandler) {
        this.kind = 14
        this.target = other.target as RequestUrl?
        val builder = other.state as HeaderBuilder
        this.state = HeaderSnapshot(builder)
    }

    /**
     * General form for kinds that need both fields set directly, with state passed before target.
     */
    constructor(kind: Int, state: Any?, target: Any?) {
        this.kind = kind
        this.state = state
        this.target = target
    }

    /**
     * Kind 8 is the terms text builder. Only the context is kept here; setTermsText reads
     * flowParams and buttonText itself and later fills state with the SpannableStringBuilder.
     */
    constructor(context: Context, flowParams: FlowParams, buttonText: Int) {
        this.kind = 8
        this.target = context
    }

    /**
     * Kind 4 searches program streams. The ParsableBytes buffer is reused by every
     * searchForTimestamp call, and onSeekFinished empties it.
     */
    constructor(adjuster: TimeAdjuster) {
        this.kind = 4
        this.target = adjuster
        this.state = ParsableBytes()
    }

    /**
     * Kind 23 keeps the application context rather than the given one, plus ProviderOptions(5) for
     * create(). Other kinds keep the given context, such as the wake lock handler whose state
     * stays null until updateWakeLock first enables it.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        if (kind == 23) {
            val options = ProviderOptions(5)
            this.target = context.applicationContext
            this.state = options
        } else {
            this.target = context
        }
    }

    /**
     * Kind 1 is the write filter used by evaluate. target lists the write ids to exclude, and
     * state is the root path.
     * With flag set, evaluate keeps writes that are not visible too.
     */
    constructor(flag: Boolean, filters: List<*>, rootPath: Path) {
        this.kind = 1
        this.includeHidden = flag
        this.target = filters
        this.state = rootPath
    }

    /**
     * Kind 5 reads program tables. The 4-byte BitReader is refilled for each 4-byte program entry
     * that consume decodes.
     */
    constructor(parser: TsParser) {
        this.kind = 5
        this.state = parser
        this.target = BitReader(ByteArray(4), 4)
    }

    /** Logs a DATA frame. */
    fun logData(direction: Int, streamId: Int, buffer: ByteChain, length: Int, endStream: Boolean) {
        // isLoggable is checked first, so the message string and the hex preview of the buffer are
        // only built when the FINE level is enabled.
        if (isLogging()) {
            (target as Logger).log(
                state as Level,
                FrameDirections.label(direction) + " DATA: streamId=" + streamId + " endStream=" + endStream +
                        " length=" + length + " bytes=" + previewBytes(buffer)
            )
        }
    }

    /** Logs a GO_AWAY frame. */
    fun logGoAway(direction: Int, lastStreamId: Int, errorCode: ErrorCode?, debugData: ByteBlock) {
        if (isLogging()) {
            val logger = target as Logger
            val level = state as Level
            val label = FrameDirections.label(direction)
            // Kotlin's toString on a nullable receiver yields "null", so a missing error code is
            // logged as that word instead of throwing.
            val code = errorCode.toString()
            val length = debugData.length()
            // Copies debugData into a fresh ByteChain because previewBytes only accepts a
            // ByteChain; the caller's debugData is only read.
            val buffer = ByteChain()
            buffer.write(debugData)
            logger.log(
                level,
                label + " GO_AWAY: lastStreamId=" + lastStreamId + " errorCode=" + code +
                        " length=" + length + " bytes=" + previewBytes(buffer)
            )
        }
    }

    /** Logs a PING frame. */
    fun logPing(direction: Int, data: Long) {
        // The ping payload is printed as a decimal long, and the message reports ack=false
        // whatever frame was received.
        if (isLogging()) {
            (target as Logger).log(
                state as Level,
                FrameDirections.label(direction) + " PING: ack=false bytes=" + data
            )
        }
    }

    /** Logs a RST_STREAM frame. */
    fun logRstStream(direction: Int, streamId: Int, errorCode: ErrorCode?) {
        if (isLogging()) {
            (target as Logger).log(
                state as Level,
                FrameDirections.label(direction) + " RST_STREAM: streamId=" + streamId + " errorCode=" + errorCode
            )
        }
    }

    /** Logs a SETTINGS frame. */
    fun logSettings(direction: Int, settings: Settings) {
        if (isLogging()) {
            val logger = target as Logger
            val level = state as Level
            val builder = StringBuilder().append(FrameDirections.label(direction)).append(" SETTINGS: ack=false settings=")
            // EnumMap iterates in enum declaration order, so the logged settings appear in a
            // stable order. Only ids that the Settings object marks as set are added; with two set
            // ids the log shows two entries.
            val map = EnumMap<SettingKind, Int>(SettingKind::class.java)
            for (setting in SettingKind.values()) {
                if (settings.isSet(setting.id)) {
                    val id = setting.id
                    map.put(setting, settings.values[id])
                }
            }
            logger.log(level, builder.append(map.toString()).toString())
        }
    }

    /** Logs a WINDOW_UPDATE frame. */
    fun logWindowUpdate(direction: Int, streamId: Int, increment: Long) {
        if (isLogging()) {
            (target as Logger).log(
                state as Level,
                FrameDirections.label(direction) + " WINDOW_UPDATE: streamId=" + streamId + " windowSizeIncrement=" + increment
            )
        }
    }

    /**
     * Handles a failed trigger registration for the (TriggerUri, TriggerService) pair in target
     * and state. It classifies the throwable, then either drops the URI and saves its timestamp,
     * re-queues it with a doubling retry delay, or re-queues it with the delay reset to 1.
     */
    fun onTriggerFailure(throwable: Throwable) {
        val trigger = target as TriggerUri
        val service = state as TriggerService
        service.checkOnWorkerThread()
        service.registrationInFlight = false
        val scion = service.scion as Scion
        val config = scion.config
        val logger = scion.logger
        // Without this flag the outcome stays 2, so every failure takes the scheduled-retry path
        // and blockedInBackground is left untouched.
        val classify = config.isFeatureEnabled(null, MeasurementFlags.CLASSIFY_TRIGGER_ERRORS)
        // 1: retry later, 2: retriable now, 3: drop the URI
        var outcome = 2
        if (classify) {
            val message = throwable.message
            // Cleared before classification and set again only when a retry-later failure's
            // message contains "Background".
            service.blockedInBackground = false
            if (message != null) {
                // IllegalStateException, a message containing "garbage collected", or a class
                // whose simple name is ServiceUnavailableException gives outcome 1. A
                // SecurityException whose message does not end with READ_DEVICE_CONFIG gives 3,
                // and anything else keeps 2. A null message also keeps 2.
                if (throwable !is IllegalStateException && !message.contains("garbage collected")
                    && throwable.javaClass.simpleName != "ServiceUnavailableException"
                ) {
                    if (throwable is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                        outcome = 3
                    }
                } else {
                    if (message.contains("Background")) {
                        service.blockedInBackground = true
                    }
                    outcome = 1
                }
            }
        }
        // The pre-decrement maps outcomes. 1 becomes 0 and falls to the final block, which logs a
        // retriable error, resets the delay to 1 and re-queues the URI. 2 becomes 1 and takes the
        // scheduled-retry path. 3 becomes 2 and drops the URI.
        if (--outcome != 0) {
            if (outcome != 1) {
                Scion.checkActive(logger)
                logger.error.recordPair(
                    MeasurementLog.wrap(scion.identity().appId()), throwable,
                    "registerTriggerAsync failed. Dropping URI. App ID, Throwable"
                )
                // The dropped trigger's timestamp is still written to prefs; then backoff is reset
                // and the service moves on to the next trigger.
                saveTriggerTimestamp()
                service.retryDelaySeconds = 1
                service.registerNextTrigger()
                return
            }
            // The URI is re-queued before the delay check, so it stays pending even when no retry
            // is scheduled below.
            service.pendingTriggers().add(trigger)
            // Once the delay has grown past the flag maximum, it is reset to 1 and nothing is
            // scheduled; the URI waits in the queue.
            if (service.retryDelaySeconds > (MeasurementFlags.MAX_TRIGGER_RETRY_DELAY.get(null) as Int)) {
                service.retryDelaySeconds = 1
                Scion.checkActive(logger)
                logger.warning.recordPair(
                    MeasurementLog.wrap(scion.identity().appId()), MeasurementLog.wrap(throwable.toString()),
                    "registerTriggerAsync failed. May try later. App ID, throwable"
                )
                return
            }
            Scion.checkActive(logger)
            logger.warning.recordFormatted(
                "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                MeasurementLog.wrap(scion.identity().appId()),
                MeasurementLog.wrap(service.retryDelaySeconds.toString()), MeasurementLog.wrap(throwable.toString())
            )
            val delay = service.retryDelaySeconds
            // The RetryTask is created once and reused for later failures.
            if (service.retryTask == null) {
                service.retryTask = RetryTask(service, scion, 1)
            }
            // Seconds to milliseconds: a delay of 4 schedules the retry after 4000 ms.
            service.retryTask.schedule(delay * 1000L)
            val current = service.retryDelaySeconds
            // Doubling the delay gives 1, 2, 4, 8 seconds on successive failures until the maximum
            // check above resets it.
            service.retryDelaySeconds = current + current
            return
        }
        Scion.checkActive(logger)
        logger.warning.recordPair(
            MeasurementLog.wrap(scion.identity().appId()), MeasurementLog.wrap(throwable.toString()),
            "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable"
        )
        // A retriable failure resets backoff to 1 and re-queues the URI without scheduling a retry
        // here.
        service.retryDelaySeconds = 1
        service.pendingTriggers().add(trigger)
    }

    /**
     * Bridges OkHttp's failure callback to the RestCallback in target. Errors thrown by that
     * callback go through RestUtils.throwIfFatal and are otherwise printed, not rethrown into
     * OkHttp.
     */
    override fun onFailure(call: Call, e: IOException) {
        try {
            (target as RestCallback).onCallFailed(state as ServiceCall, e)
        } catch (t: Throwable) {
            RestUtils.throwIfFatal(t)
            t.printStackTrace()
        }
    }

    /**
     * The response is parsed first; a parse error goes to onCallFailed and the method returns, so
     * onCallSucceeded never runs for that response.
     */
    override fun onResponse(call: Call, response: Response) {
        val callback = target as RestCallback
        val serviceCall = state as ServiceCall
        val parsed: RestResponse = try {
            serviceCall.parseResponse(response)
        } catch (e: Throwable) {
            RestUtils.throwIfFatal(e)
            try {
                callback.onCallFailed(serviceCall, e)
            } catch (t: Throwable) {
                RestUtils.throwIfFatal(t)
                t.printStackTrace()
            }
            return
        }
        // Errors thrown by onCallSucceeded are printed, not passed to onCallFailed, so one call
        // never reports both success and failure.
        try {
            callback.onCallSucceeded(serviceCall, parsed)
        } catch (e: Throwable) {
            RestUtils.throwIfFatal(e)
            e.printStackTrace()
        }
    }

    /** Replaces [placeholder] with the text of [textRes], linked to [url]. */
    fun replaceWithLink(placeholder: String, textRes: Int, url: String?) {
        // Replaces only the first occurrence and does nothing if the placeholder is absent.
        // Example: "Agree to %TOS%" with text "Terms" gives start 9, replaces 9..14, and the link
        // span covers 9..14.
        val context = target as Context
        val start = (state as SpannableStringBuilder).toString().indexOf(placeholder)
        if (start != -1) {
            val text = context.getString(textRes)
            (state as SpannableStringBuilder).replace(start, placeholder.length + start, text)
            val end = text.length + start
            (state as SpannableStringBuilder).setSpan(PolicyLinkSpan(context, url), start, end, 0)
        }
    }

    /**
     * Returns the complete node that visible writes set at the base path in target joined with
     * path, or null when no write covers that location completely.
     */
    fun shadowingWrite(path: Path): Node? {
        val writeTree = state as WriteTree
        val fullPath = (target as Path).append(path)
        return (writeTree.visibleWrites as CompoundWrite).getCompleteNode(fullPath)
    }

    /**
     * Stores the trigger's timestamp under its source, so a repeated source overwrites the older
     * time. It then rewrites the whole map to prefs as two parallel arrays.
     */
    fun saveTriggerTimestamp() {
        val scion = (state as TriggerService).scion as Scion
        val prefs = scion.prefs
        Scion.checkInitialized(prefs)
        val timestamps = prefs.triggerTimestamps()
        val trigger = target as TriggerUri
        timestamps.put(trigger.source, trigger.timestamp)
        val prefsAgain = scion.prefs
        Scion.checkInitialized(prefsAgain)
        // Index i of both arrays belongs to the same entry. A map of {3→100, 7→250} saves
        // uriSources [3, 7] and uriTimestamps [100, 250], in whatever order keyAt yields.
        val sources = IntArray(timestamps.size())
        val times = LongArray(timestamps.size())
        for (i in 0 until timestamps.size()) {
            sources[i] = timestamps.keyAt(i)
            times[i] = timestamps.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", sources)
        bundle.putLongArray("uriTimestamps", times)
        prefsAgain.triggerUriStore.save(bundle)
    }

    /**
     * Peeks a window from the current input position and walks pack headers, turning each readable
     * SCR into a time through the TimeAdjuster. It returns a time-only result when the first SCR
     * is already past the target, and the last sync position when a later SCR passes the target or
     * comes within 100000 of it. When every SCR is below the target, it returns the last SCR time
     * and the end of the last pack. When none is readable, it returns NOT_FOUND. The sentinel
     * -9223372036854775807L marks "no SCR read yet".
     */
    override fun searchForTimestamp(input: SeekableInput, targetTimestamp: Long): SearchResult {
        val positionOfFirstPacket: Long = input.getPosition()
        // The window is at most 20000 bytes and shrinks near the end of input; with 5000 bytes
        // left it is 5000.
        val min: Long = Math.min(20000L, input.getLength() - positionOfFirstPacket)
        val min2: Int = min.toInt()
        (state as ParsableBytes).resetTo(min2)
        // The buffer positions that follow are relative to the window start, so every returned
        // position adds positionOfFirstPacket.
        input.peekFully((state as ParsableBytes).data, 0, min2)
        var endOfLastPack = -1
        var lastSyncPosition = -1
        var lastScrTimeUs = -9223372036854775807L
        // Advances one byte at a time until the four bytes at the position read as 442. Requiring
        // 4 bytes left keeps intAt inside the window.
        while ((state as ParsableBytes).bytesLeft() >= 4) {
            // 442 is the pack start code
            if (ByteReads.intAt((state as ParsableBytes).data, (state as ParsableBytes).position) != 442) {
                (state as ParsableBytes).skipBytes(1)
            } else {
                (state as ParsableBytes).skipBytes(4)
                // readScrValue reads after the 4-byte start code and returns the sentinel when no
                // value can be taken, in which case the pack is skipped without updating times.
                val scrValue = PackHeaders.readScrValue(state as ParsableBytes)
                if (scrValue != -9223372036854775807L) {
                    val scrTimeUs: Long = (target as TimeAdjuster).adjustTime(scrValue)
                    if (scrTimeUs > targetTimestamp) {
                        // If the very first SCR already exceeds the target, no earlier sync point
                        // exists, so only the time is reported together with the window start.
                        if (lastScrTimeUs == -9223372036854775807L) {
                            return SearchResult(scrTimeUs, positionOfFirstPacket, -1)
                        }
                        return SearchResult(-9223372036854775807L, positionOfFirstPacket + lastSyncPosition, 0)
                    }
                    // Recorded after the SCR is read, so the returned sync position points just
                    // past this SCR, not at the pack's start code.
                    lastSyncPosition = (state as ParsableBytes).position
                    // Close enough counts as found: a target of 1,000,000 and an SCR of 950,000
                    // give 1,050,000, which is greater, so the search stops here.
                    if (100000L + scrTimeUs > targetTimestamp) {
                        return SearchResult(-9223372036854775807L, positionOfFirstPacket + lastSyncPosition, 0)
                    }
                    lastScrTimeUs = scrTimeUs
                }
                // The limit is captured so that any truncated header below jumps straight to the
                // end of the window, ending the outer loop.
                val limit: Int = (state as ParsableBytes).limit
                // Nine bytes are skipped, and the low 3 bits of the next byte give the stuffing
                // length; a byte of 0xFA gives 2 stuffing bytes.
                if ((state as ParsableBytes).bytesLeft() < 10) {
                    (state as ParsableBytes).setPosition(limit)
                } else {
                    (state as ParsableBytes).skipBytes(9)
                    val numStuffingBytes: Int = (state as ParsableBytes).readUnsignedByte() and 7
                    if ((state as ParsableBytes).bytesLeft() < numStuffingBytes) {
                        (state as ParsableBytes).setPosition(limit)
                    } else {
                        (state as ParsableBytes).skipBytes(numStuffingBytes)
                        if ((state as ParsableBytes).bytesLeft() < 4) {
                            (state as ParsableBytes).setPosition(limit)
                        } else {
                            // 443 is the system header start code
                            if (ByteReads.intAt((state as ParsableBytes).data, (state as ParsableBytes).position) == 443) {
                                (state as ParsableBytes).skipBytes(4)
                                // A system header after the pack header carries a 2-byte length,
                                // and that many bytes are skipped; a length past the window jumps
                                // to the end.
                                val skipPesLength: Int = (state as ParsableBytes).readUnsignedShort()
                                if ((state as ParsableBytes).bytesLeft() < skipPesLength) {
                                    (state as ParsableBytes).setPosition(limit)
                                } else {
                                    (state as ParsableBytes).skipBytes(skipPesLength)
                                }
                            }
                            // Skips whole packets whose first three bytes are 00 00 01, reading
                            // each 2-byte length and jumping past it, clamped to the window. It
                            // stops at the next 442 or 441 code or at bytes without that prefix.
                            while ((state as ParsableBytes).bytesLeft() >= 4) {
                                val startCode = ByteReads.intAt((state as ParsableBytes).data, (state as ParsableBytes).position)
                                if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                                    break
                                }
                                (state as ParsableBytes).skipBytes(4)
                                if ((state as ParsableBytes).bytesLeft() < 2) {
                                    (state as ParsableBytes).setPosition(limit)
                                    break
                                }
                                // A length running past the window is clamped to limit, so a
                                // packet cut off by the window ends the scan.
                                val pesLength: Int = (state as ParsableBytes).readUnsignedShort()
                                (state as ParsableBytes).setPosition(Math.min(limit, (state as ParsableBytes).position + pesLength))
                            }
                        }
                    }
                }
                // Marks the end of this pack's header and the packets that follow it, used for the
                // result when every SCR stays below the target.
                endOfLastPack = (state as ParsableBytes).position
            }
        }
        // Every SCR in the window was below the target, so the last one and the end of its pack
        // are reported and the caller can continue from there.
        if (lastScrTimeUs != -9223372036854775807L) {
            return SearchResult(lastScrTimeUs, positionOfFirstPacket + endOfLastPack, -2)
        }
        return SearchResult.NOT_FOUND
    }

    /**
     * Reads a program table section from data. The first byte must be 0 and the second must have
     * its top bit set, otherwise the section is ignored. Each 4-byte entry holds a 16-bit program
     * number, 3 skipped bits and a 13-bit id. Each new non-zero program gets a SectionReader fed
     * to a PmtConsumer, and the parser's pending count rises.
     */
    override fun consume(data: ParsableBytes) {
        val parser = state as TsParser
        val map = parser.readers
        val assembler: BitReader = target as BitReader
        var tsPacketId = -1
        if (data.readUnsignedByte() != 0 || (data.readUnsignedByte() and 0x80) == 0x00) {
            return
        }
        data.skipBytes(6)
        // Integer division drops a trailing partial entry; 10 bytes left give 2 entries.
        val programCount = data.bytesLeft() / 4
        for (i in 0 until programCount) {
            data.readBytes(assembler.data, 0, 4)
            assembler.setPosition(0)
            // Bytes 00 01 E1 00 give program number 1; after the three skipped bits, the remaining
            // 13 bits give id 256.
            val programNumber = assembler.readBits(16)
            assembler.skipBits(3)
            if (programNumber == 0) {
                assembler.skipBits(13)
            } else {
                tsPacketId = assembler.readBits(13)
                // An id already in the map is not replaced and is not counted again, so repeated
                // sections do not inflate pendingPmtCount.
                if (map.get(tsPacketId) == null) {
                    map.put(tsPacketId, SectionReader(PmtConsumer(parser, tsPacketId)))
                    parser.pendingPmtCount++
                }
            }
        }
        // The reader keyed 0 is removed after the section is handled, so later packets with that
        // id no longer reach a reader.
        map.remove(0)
    }

    override fun init(adjuster: TimeAdjuster, output: ExtractorSink, idGenerator: TrackIdGenerator) {
    }

    /**
     * A null error code means success and yields a null error. The same error value is first
     * passed to the warning helper and then used to acknowledge the write record in target.
     */
    override fun onRequestResult(optErrorCode: String?, optErrorMessage: String?) {
        val error: DatabaseError? =
            if (optErrorCode != null) DatabaseError.fromStatus(optErrorCode, optErrorMessage) else null
        val repo = state as Repo
        val record = target as WriteRecord
        Repo.warnIfWriteFailed(repo, "Persisted write", record.path, error)
        Repo.ackWrite(repo, record.writeId, record.path, error)
    }

    override fun getEncodeStrategy(options: EncodeOptions): Int {
        return 2
    }

    /**
     * Under the stream's lock, raises marklimit to the whole current buffer size.
     */
    override fun onBufferFixed() {
        val stream: RecyclableStream = target as RecyclableStream
        synchronized(stream) { stream.marklimit = stream.buf.size }
    }

    /**
     * Each call builds the options anew and returns a new ContextProvider over the application
     * context stored by the kind 23 constructor.
     */
    override fun create(): Provider {
        return ContextProvider(target as Context, (state as ProviderOptions).build())
    }

    /**
     * Kind 15 returns a FrameLayout and kind 16 a ProportionalImageView; every other kind,
     * including the kind 17 genre item, expects a ConstraintLayout in target.
     */
    override fun getRoot(): View {
        return when (kind) {
            15 -> {
                target as FrameLayout
            }
            16 -> {
                target as ProportionalImageView
            }
            else -> {
                target as ConstraintLayout
            }
        }
    }

    /**
     * Drops the previous window's bytes so the next search starts from an empty buffer.
     */
    override fun onSeekFinished() {
        val empty = MediaUtil.EMPTY_BYTES
        (state as ParsableBytes).resetWith(empty, empty.size)
    }

    /**
     * Hands the failure to the callback through the call's executor inside DispatchTask mode 7, so
     * the user callback runs on that executor, not on the calling thread.
     */
    override fun onCallFailed(call: RestCall, throwable: Throwable) {
        val executor: Executor = (state as CallbackCall).callbackExecutor
        val callback = target as RestCallback
        executor.execute(DispatchTask(7, this, callback, throwable))
    }

    /**
     * The resource must hold a BitmapDrawable. Its bitmap is wrapped with the pool in target, and
     * the BitmapFileEncoder in state writes it to the file.
     */
    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val resource: Resource = data as Resource
        val bitmapResource = BitmapResource((resource.get() as BitmapDrawable).bitmap, target as BitmapPool)
        val encoder: BitmapFileEncoder = state as BitmapFileEncoder
        return encoder.encode(bitmapResource, file, options)
    }

    override fun getType(): Type {
        return target as Type
    }

    /**
     * When the wrapped stream recorded an exception, a decoded bitmap is returned to the pool
     * before the exception is rethrown, so it can be reused; a null bitmap is simply skipped.
     */
    override fun onDecodeComplete(bitmap: Bitmap?, pool: BitmapPool) {
        val exception = (state as ExceptionCatchingStream).exception
        if (exception != null) {
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw exception
        }
    }

    /**
     * With no executor in state, the call is returned unchanged; otherwise it is wrapped so that
     * callbacks are delivered on that executor.
     */
    override fun adapt(call: ServiceCall): Any? {
        val executor: Executor? = state as Executor?
        if (executor == null) {
            return call
        } else {
            return CallbackCall(executor, call)
        }
    }

    /**
     * A complete write at the child path wins. Failing that, when the cache is complete for the
     * child, the child's merged writes are applied to the cached child. Otherwise null signals
     * that the child's value is unknown.
     */
    fun completeChild(childKey: ChildKey, cache: CacheNode): Node? {
        val writeTree = state as WriteTree
        val path = target as Path
        val childPath = path.child(childKey)
        val shadowing = (writeTree.visibleWrites as CompoundWrite).getCompleteNode(childPath)
        if (shadowing != null) {
            return shadowing
        }
        if (cache.isCompleteForChild(childKey)) {
            return (writeTree.visibleWrites as CompoundWrite).childCompoundWrite(childPath)
                .applyTo((cache.indexedNode as IndexedNode).node.immediateChild(childKey))
        }
        return null
    }

    /**
     * Opens the sign-in or reCAPTCHA link carried by the task's result, with the activity in
     * target and the extra string in state. Kind 27 is the GenericIdpActivity branch and every
     * other kind the RecaptchaActivity branch. The result must be a Uri.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            27 -> {
                val activity: GenericIdpActivity = (target as GenericIdpActivity)
                val stringExtra: String? = (state as String?)
                val obj = GenericIdpActivity.O
                val intent = Intent("android.intent.action.VIEW")
                // Probes with a bare VIEW intent without data; when nothing resolves it, zzaer.zzb
                // is called with the activity and the string instead of opening anything.
                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    Log.e("GenericIdpActivity",
                        "Device cannot resolve intent for: android.intent.action.VIEW")
                    zzaer.zzb(activity, stringExtra)
                } else {
                    val services: MutableList<ResolveInfo>? = activity.getPackageManager()
                        .queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
                    // With no Custom Tabs service installed, the link opens as a plain VIEW intent
                    // carrying the string as the browser application id extra.
                    if (services == null || services.isEmpty()) {
                        val intent = Intent("android.intent.action.VIEW", task.getResult() as Uri)
                        intent.putExtra("com.android.browser.application_id", stringExtra)
                        Log.i(
                            "GenericIdpActivity",
                            "Opening IDP Sign In link in a browser window."
                        )
                        intent.addFlags(1073741824)
                        intent.addFlags(268435456)
                        activity.startActivity(intent)
                    } else {
                        // When a Custom Tabs service exists, the link is launched through the tabs
                        // intent built here.
                        val res = TabsIntentBuilder().build()
                        Log.i("GenericIdpActivity",
                            "Opening IDP Sign In link in a custom chrome tab.")
                        res.launchUrl(activity, task.getResult() as Uri)
                    }
                }
            }
            else -> {
                val activity: RecaptchaActivity = (target as RecaptchaActivity)
                val stringExtra: String? = (state as String?)
                val obj = RecaptchaActivity.O
                val intent = Intent("android.intent.action.VIEW")
                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    Log.e("RecaptchaActivity",
                        "Device cannot resolve intent for: android.intent.action.VIEW")
                    zzaer.zzb(activity, stringExtra)
                } else {
                    val services: MutableList<ResolveInfo>? = activity.getPackageManager()
                        .queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
                    if (services == null || services.isEmpty()) {
                        val intent = Intent("android.intent.action.VIEW", task.getResult() as Uri)
                        intent.putExtra("com.android.browser.application_id", stringExtra)
                        intent.addFlags(1073741824)
                        intent.addFlags(268435456)
                        activity.startActivity(intent)
                    } else {
                        // Unlike the kind 27 branch, this one adds the same two flags to the
                        // Custom Tabs intent as to the plain browser intent.
                        val res = TabsIntentBuilder().build()
                        (res.intent as Intent).addFlags(1073741824)
                        (res.intent as Intent).addFlags(268435456)
                        res.launchUrl(activity, task.getResult() as Uri)
                    }
                }
            }
        }
    }

    /**
     * Merges server children with visible writes under the base path. A complete write at the path
     * replaces the server data entirely; a leaf there yields an empty node. Otherwise each server
     * child gets its own merged writes applied, and child values written directly in the merge
     * then override those children.
     */
    fun completeChildren(serverChildren: Node): Node {
        val writeTree = state as WriteTree
        val path = target as Path
        var result: Node = EmptyNode.EMPTY
        // This check comes first because a complete write makes the server children irrelevant, so
        // they are never read.
        val topLevelSet = (writeTree.visibleWrites as CompoundWrite).getCompleteNode(path)
        if (topLevelSet != null) {
            if (!topLevelSet.isLeaf()) {
                for (child in topLevelSet as Iterable<NamedNode>) {
                    result = result.withChild(child.name, child.node)
                }
            }
            return result
        }
        // Writes are taken relative to the base path, so child paths below are single names.
        val merge: CompoundWrite = (writeTree.visibleWrites as CompoundWrite).childCompoundWrite(path)
        for (child in serverChildren as Iterable<NamedNode>) {
            val node = merge.childCompoundWrite(Path(child.name)).applyTo(child.node)
            result = result.withChild(child.name, node)
        }
        // Child values set by writes are gathered from the merge root's value, if any, or else
        // from each direct subtree that holds a value.
        val list = ArrayList<NamedNode>()
        val tree: ImmutableTree = merge.tree
        val value = tree.value
        if (value != null) {
            for (child in value as Node as Iterable<NamedNode>) {
                list.add(NamedNode(child.name, child.node))
            }
        } else {
            for (entry in tree.children as Iterable<Map.Entry<*, *>>) {
                val subtree = entry.value as ImmutableTree
                if (subtree.value != null) {
                    list.add(NamedNode(entry.key as ChildKey, subtree.value as Node))
                }
            }
        }
        // Applied last, so withChild replaces any server-derived child of the same name with the
        // written one.
        for (child in list) {
            result = result.withChild(child.name, child.node)
        }
        return result
    }

    /**
     * Delivers the parsed response to the callback on the call's executor inside DispatchTask mode
     * 6, pairing with onCallFailed's mode 7.
     */
    override fun onCallSucceeded(call: RestCall, response: RestResponse) {
        val executor: Executor = (state as CallbackCall).callbackExecutor
        val callback = target as RestCallback
        val runnable: Runnable = DispatchTask(6, this, callback, response)
        executor.execute(runnable)
    }

    /**
     * At least one snapshot must be given or Checks.check fails. A complete write at the full path
     * shadows the server data, so null is returned. With no pending merges, the server child is
     * returned as is; otherwise the merges are applied to it.
     */
    fun eventCacheAfterServerOverwrite(childPath: Path, existingEventSnap: Node?, existingServerSnap: Node?): Node? {
        val writeTree = state as WriteTree
        val path = target as Path
        Checks.check(
            "Either existingEventSnap or existingServerSnap must exist",
            existingEventSnap != null || existingServerSnap != null
        )
        val fullPath = path.append(childPath)
        if ((writeTree.visibleWrites as CompoundWrite).getCompleteNode(fullPath) != null) {
            return null
        }
        val childMerge = (writeTree.visibleWrites as CompoundWrite).childCompoundWrite(fullPath)
        if (childMerge.tree.isEmpty()) {
            return existingServerSnap!!.childAt(childPath)
        }
        return childMerge.applyTo(existingServerSnap!!.childAt(childPath))
    }

    /**
     * Kind 18 fills the featured playlist; every other kind builds the user's recently played
     * list. Both convert each snapshot child to a Video in iteration order.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        when (kind) {
            18 -> {
                val callbacks = target as DiscoverCallbacks
                DiscoverCallbacks.log(callbacks, "onDataChange")
                val list = ArrayList<Video>()
                if (snapshot.exists()) {
                    val children = snapshot.children()
                    val iterator = children.iterator as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as NamedNode
                        (children.snapshot as DataSnapshot).reference.child(child.name.key)
                        ValueMapper.addConverted(IndexedNode.from(child.node).node, Video::class.java, list)
                    }
                }
                // onFeaturedLoaded runs whether or not any videos were found, before the container
                // is shown or hidden.
                val fragment: DiscoverFragment = callbacks.fragment
                val playlist = state as Playlist
                fragment.onFeaturedLoaded()
                // An empty result hides the featured container. Otherwise the container is shown,
                // the playlist and its title are set, and the videos are appended to the existing
                // list before the adapter refreshes.
                val empty = list.isEmpty()
                val binding = fragment.binding
                if (!empty) {
                    (binding.featuredContainer as ConstraintLayout).visibility = View.VISIBLE
                    fragment.featuredPlaylist = playlist
                    (fragment.binding.featuredTitle as TextView).text = playlist.name
                    fragment.featuredVideos.addAll(list)
                    fragment.mFeaturedVideosAdapter.refresh()
                } else {
                    (binding.featuredContainer as ConstraintLayout).visibility = View.GONE
                }
            }
            else -> {
                // state must hold a UserRecord-backed user. A null uid makes requireNonNull throw
                // before the playlist is built.
                val user = state as FirebaseUser
                val callbacks = target as DiscoverCallbacks
                val list = ArrayList<Video>()
                if (snapshot.exists()) {
                    val children = snapshot.children()
                    val iterator = children.iterator as Iterator<*>
                    while (iterator.hasNext()) {
                        val child = iterator.next() as NamedNode
                        (children.snapshot as DataSnapshot).reference.child(child.name.key)
                        ValueMapper.addConverted(IndexedNode.from(child.node).node, Video::class.java, list)
                    }
                }
                list.size
                val record = user as UserRecord
                val playlist = Playlist(
                    Objects.requireNonNull(record.info.uid), "Recently Played",
                    Joiner.join(record.info.displayName, "'s most recently played"), "",
                    "", "recent", "", 0L
                )
                // Reversal puts the last snapshot child first; children a, b, c are shown as c, b,
                // a.
                Collections.reverse(list)
                callbacks.fragment.showPlaylist(list, playlist)
            }
        }
    }

    /**
     * Kind 24 snapshot: the first call copies the target map into an unmodifiable map and caches
     * it in state. Later changes to target are not seen, and synchronization keeps concurrent
     * first calls from building two copies.
     */
    @Synchronized
    fun toMap(): Map<*, *> {
        if (state == null) {
            state = Collections.unmodifiableMap(HashMap<Any?, Any?>(target as HashMap<Any?, Any?>))
        }
        return state as Map<*, *>
    }

    /**
     * Continuation that turns a site-key lookup into a reCAPTCHA client task for the tenant in
     * target. A failed lookup becomes a failed task carrying the lookup's message.
     */
    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            val exception = task.exception
            m0.g(exception)
            val message = exception!!.message
            m0.g(message)
            return Tasks.forException<Any>(AuthFailure(message))
        }
        val result = task.getResult() as zzahs
        val siteKeyPath = result.zza()
        // When zzac.zzc accepts the site-key path, the task fails with a message naming the tenant
        // or project from target.
        if (zzac.zzc(siteKeyPath)) {
            val text = Texts.concat("No Recaptcha Enterprise siteKey configured for tenant/project ", target as String?)
            return Tasks.forException<Any>(AuthFailure(text))
        }
        // The parts produced from the path with '/' must number exactly four, and the fourth
        // becomes the site key. Any other count, or an empty fourth part, fails the task with a
        // plain Exception rather than AuthFailure.
        val parts = zzt.zza('/').zza(siteKeyPath as CharSequence)
        val siteKey: String? = if (parts.size != 4) null else parts[3]
        if (TextUtils.isEmpty(siteKey)) {
            val text = Texts.concat("Invalid siteKey format ", siteKeyPath)
            return Tasks.forException<Any>(Exception(text))
        }
        if (Log.isLoggable("RecaptchaHandler", 4)) {
            Log.i("RecaptchaHandler", "Successfully obtained site key for tenant " + (target as String?))
        }
        val recaptchaState = state as RecaptchaState
        val app = recaptchaState.app as AppHandle
        app.checkNotDeleted()
        val application = app.context as Application
        // The client is fetched for the application behind the RecaptchaState's app, which must
        // not have been deleted.
        val clientTask: Task<RecaptchaTasksClient> = Recaptcha.fetchTaskClient(application, siteKey!!)
        val owner = state as RecaptchaState
        val tenant = target as String?
        synchronized(owner.lock) {
            // The lookup result and the client task are stored under the owner's lock, keyed by
            // tenant, and the same task is returned so the chain continues with it.
            owner.siteKeyResult = result
            (owner.clientTasks as HashMap<Any?, Any?>).put(tenant, clientTask)
            return clientTask
        }
    }

    /**
     * Only kind 14 prints its request URL; other kinds use the default object text.
     */
    override fun toString(): String {
        return when (kind) {
            14 -> "Request{url=" + (target as RequestUrl?) + "}"
            else -> super.toString()
        }
    }

    /** Sets a header, replacing any existing values with the same name. */
    fun setHeader(name: String, value: String?) {
        // namesAndValues is a flat list of alternating name and value entries.
        val namesAndValues = (state as HeaderBuilder).namesAndValues
        // An empty name, a null value, or a character outside 0x20..0x7e in either reports through
        // Errors.badArgument and returns without changing the list.
        if (!name.isEmpty()) {
            val length = name.length
            var i = 0
            for (index in 0 until length) {
                val ch = name[index]
                if (ch <= '\u001f' || ch >= '\u007f') {
                    Errors.badArgument(
                        String.format(
                            Locale.US,
                            "Unexpected char %#04x at %d in header name: %s",
                            ch.code,
                            index,
                            name
                        )
                    )
                    return
                }
            }
            if (value != null) {
                val valueLength = value.length
                for (index in 0 until valueLength) {
                    val ch = value[index]
                    if (ch <= '\u001f' || ch >= '\u007f') {
                        Errors.badArgument(
                            String.format(
                                Locale.US,
                                "Unexpected char %#04x at %d in header value: %s",
                                ch.code,
                                index,
                                value
                            )
                        )
                        return
                    }
                }
                // Removes every pair whose name matches case-insensitively. Stepping back by 2
                // after a removal keeps i on the same index. With ["Accept","a","accept","b"],
                // setting "ACCEPT" removes both pairs before the new one is appended.
                while (i < namesAndValues.size) {
                    if (name.equals(namesAndValues[i] as String?, ignoreCase = true)) {
                        namesAndValues.removeAt(i)
                        namesAndValues.removeAt(i)
                        i -= 2
                    }
                    i += 2
                }
                namesAndValues.add(name)
                // Control characters were already rejected, so trimming chars at or below ' ' only
                // strips leading and trailing spaces.
                namesAndValues.add(value.trim { it <= ' ' })
                return
            }
            Errors.badArgument("value == null")
            return
        }
        Errors.badArgument("name is empty")
    }

    /**
     * Forwards the event to the object in target. A RemoteException is logged as a warning when
     * the service's Scion is set, and otherwise dropped.
     */
    override fun interceptEvent(origin: String, name: String, params: Bundle?, timestamp: Long) {
        try {
            (target as zzda).zze(origin, name, params, timestamp)
        } catch (e: RemoteException) {
            val scion: Scion? = (state as AppMeasurementDynamiteService).a
            if (scion != null) {
                val logger = scion.logger
                Scion.checkActive(logger)
                logger.warning.record(e, "Event interceptor threw exception")
            }
        }
    }

    /**
     * Only kind 18 logs the cancellation; the recently-played kind ignores it.
     */
    override fun onCancelled(error: DatabaseError) {
        when (kind) {
            18 -> {
                DiscoverCallbacks.log(target as DiscoverCallbacks, "onCancelled " + error.message)
            }
            else -> {}
        }
    }

    /**
     * Every log method checks this first, so its Level and Logger casts decide whether a handler
     * can log at all.
     */
    fun isLogging(): Boolean {
        return (target as Logger).isLoggable(state as Level)
    }

    /**
     * A write is kept when it is not in the excluded list and its path is an ancestor or a
     * descendant of the root path, or equal to it. A write that is not visible is left out
     * unless the filter includes hidden writes.
     */
    override fun evaluate(candidate: Any?): Boolean {
        val record = candidate as WriteRecord
        if (!record.isVisible && !includeHidden) return false
        val rootPath = state as Path
        val path = record.path
        // Exclusion is by write id alone, so a listed write is dropped whatever its path.
        val contains = (target as List<*>).contains(record.writeId)
        return !contains && (path.contains(rootPath) || rootPath.contains(path))
    }

    /**
     * Looks up the settings map for the app id in target. A missing app or a missing key both
     * return null, and a present key returns its value as a String.
     */
    override fun zza(key: String): String? {
        val map = (state as ConfigStore).settingsByApp.get(target as String) as Map<*, *>?
        return if (map != null && map.containsKey(key)) map[key] as String? else null
    }

    companion object {

        /**
         * Builds the terms of service and privacy policy text and shows it in [view].
         */
        @JvmStatic
        fun setTermsText(context: Context, flowParams: FlowParams, buttonText: Int, termsRes: Int, view: TextView) {
            // The kind 8 handler keeps the context, and its state becomes the text being built, so
            // replaceWithLink edits the same builder.
            val handler = TaggedHandler(context, flowParams, buttonText)

            val shouldHaveTosLink = buttonText != -1
            val tosText = flowParams.termsOfServiceUrl
            val privacyPolicyText = flowParams.privacyPolicyUrl
            // Text is only built when both URLs are non-empty; otherwise state stays null and the
            // TextView receives null text.
            val useDefaultTerms: Boolean = TextUtils.isEmpty(tosText)
            val usePrivacyPolicy: Boolean = TextUtils.isEmpty(privacyPolicyText)
            val termsFormat: String?
            if (useDefaultTerms || usePrivacyPolicy) {
                termsFormat = null
            } else {
                // A buttonText of -1 leaves out the button placeholder, so the resource format
                // receives only %TOS% and %PP% as arguments.
                if (shouldHaveTosLink) {
                    termsFormat = context.getString(
                        termsRes,
                        *arrayOf<Any>("%BTN%", "%TOS%", "%PP%")
                    )
                } else {
                    termsFormat = context.getString(termsRes, *arrayOf<Any>("%TOS%", "%PP%"))
                }
            }

            if (termsFormat != null) {
                // If there is any text to show, put it in the TextView
                handler.state = SpannableStringBuilder(termsFormat)

                // %BTN% is replaced with plain button text without a span; only the two URL
                // placeholders become links.
                val buttonTextStart =
                    (handler.state as SpannableStringBuilder).toString().indexOf("%BTN%")
                if (buttonTextStart != -1) {
                    val str = context.getString(buttonText)
                    (handler.state as SpannableStringBuilder).replace(
                        buttonTextStart,
                        buttonTextStart + "%BTN%".length,
                        str
                    )
                }

                // Each placeholder missing from the formatted string is skipped by replaceWithLink
                // without error.
                handler.replaceWithLink("%TOS%", R.string.fui_terms_of_service, flowParams.termsOfServiceUrl)
                handler.replaceWithLink("%PP%", R.string.fui_privacy_policy, privacyPolicyText)
            }
            // LinkMovementMethod is what makes the link spans respond to taps.
            view.movementMethod = LinkMovementMethod.getInstance()
            view.text = handler.state as SpannableStringBuilder?
        }

        /** Returns the hex of at most the first 64 bytes of [buffer]. */
        @JvmStatic
        fun previewBytes(buffer: ByteChain): String {
            // Up to 64 bytes the whole buffer is shown; for 100 bytes only the first 64 appear,
            // followed by "...".
            val size = buffer.size
            if (size <= 64L) {
                return buffer.snapshot().hex()
            }
            return buffer.snapshotOf(Math.min(size, 64L).toInt()).hex() + "..."
        }

        /**
         * Keeps one wake lock per handler in state, created on the first enable under the
         * handler's lock. It is acquired only when both enable and stayAwake are true and released
         * in every other case once it exists.
         */
        @JvmStatic
        fun updateWakeLock(handler: TaggedHandler, enable: Boolean, stayAwake: Boolean) {
            synchronized(handler) {
                // A missing permission or PowerManager returns before state is set, so the next
                // enable call tries to create the lock again.
                if (enable && handler.state == null) {
                    if ((handler.target as Context).checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
                        MediaLog.warn("WakeLockManager",
                            "WAKE_LOCK permission not granted, can't acquire wake lock for playback")
                        return
                    }
                    // getSystemService may return null, which is logged and ends the call without
                    // a lock.
                    val powerManager = (handler.target as Context).getSystemService(Context.POWER_SERVICE) as PowerManager?
                    if (powerManager == null) {
                        MediaLog.warn("WakeLockManager",
                            "PowerManager is null, therefore not creating the WakeLock.")
                        return
                    }
                    val lock = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager") // PARTIAL_WAKE_LOCK
                    handler.state = lock
                    // With reference counting off, one release undoes any number of earlier
                    // acquires.
                    lock.setReferenceCounted(false)
                }
                // With no lock yet and enable false, there is nothing to release, so the method
                // returns.
                val wakeLock = handler.state as PowerManager.WakeLock? ?: return
                if (enable && stayAwake) {
                    wakeLock.acquire()
                } else {
                    wakeLock.release()
                }
            }
        }

        /**
         * Inflates the genre item without attaching it to group and wraps it as a kind 17 binding,
         * with the root view as target and the title button as state.
         */
        @JvmStatic
        fun inflateGenreItem(inflater: LayoutInflater, group: ViewGroup?): TaggedHandler? {
            val view = inflater.inflate(R.layout.item_genre, group, false)
            val button = ViewLookup.findChildViewById(view, R.id.genreMoodTitleBtn) as MaterialButton?
            if (button != null) {
                return TaggedHandler(17, view as ConstraintLayout, button, false)
            }
            // A missing title button is reported with the resource name of its id, and null is
            // returned instead of a binding.
            Errors.nullValue("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.genreMoodTitleBtn)))
            return null
        }
    }
}
