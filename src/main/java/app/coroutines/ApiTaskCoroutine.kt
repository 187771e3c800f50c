/*
 * Runs five coroutine bodies through one suspend-lambda class, chosen by variant: a transaction
 * runner that resumes a waiting continuation (0), a table-invalidation flow (1), an HTTPS GET that
 * hands JSON or an error message to callbacks (2), a worker foreground update (3), and a copy of
 * API key fields into SecurePref (4). Each constructor stores its arguments in the shared fields
 * subject, owner, input and extra. create copies them into a fresh instance bound to the new
 * completion, and invoke calls create and then invokeSuspend. invokeSuspend switches on variant
 * and then on label to continue after the last suspension, so every field read after a resume is
 * written before label is advanced.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.coroutines

import android.content.Context
import android.util.Log
import androidx.concurrent.futures.await
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.APIKey
import me.obratix.obratix.models.SecurePref
import network.ApiRequest
import network.ResultCallback
import org.json.JSONObject
import tasks.ApiRunnable
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.resume

/**
 * Several suspend lambda bodies sharing one class; [variant] selects the body that runs.
 */
@Suppress("DEPRECATION")
class ApiTaskCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Resume point inside the current variant's state machine: 0 means not started, and each body
     * sets it just before a suspending call so the next invokeSuspend continues after that call;
     * values a variant does not expect throw IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /**
     * Set only by constructors and read by both create and invokeSuspend, so each constructor must
     * place its arguments in exactly the fields those two methods cast them back from.
     */
    @JvmField
    val variant: Int

    /**
     * Holds the receiver passed to create for variants 0 and 1, the worker for 3 and the headers
     * for 2; it is also reused to carry state across suspensions (the continuation in 0, the
     * collector in 1, the APIKey in 4).
     */
    @JvmField
    var subject: Any? = null

    /**
     * Holds the Database (0), TableObserver (1), request (2) or WorkSpec (3), and in variant 4 the
     * SecurePref saved before the body suspends.
     */
    @JvmField
    var owner: Any? = null

    /**
     * input and extra are fixed at construction and are copied unchanged by create into each new
     * instance.
     */
    @JvmField
    val input: Any?

    @JvmField
    val extra: Any?

    constructor(
        worker: ListenableWorker,
        spec: WorkSpec,
        updater: WorkForegroundUpdater,
        context: Context,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        // Worker goes into subject and spec into owner, the reverse of variant 2's use of those
        // fields; create and invokeSuspend read them back the same way.
        variant = 3
        subject = worker
        owner = spec
        input = updater
        extra = context
    }

    /**
     * subject and owner stay null here; the variant 4 body fills them only just before its single
     * suspension.
     */
    constructor(snapshot: ee.b_2, context: Context, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 4
        input = snapshot
        extra = context
    }

    constructor(
        request: ApiRequest,
        headers: Map<*, *>,
        onSuccess: SuspendBlock,
        onError: ResultCallback,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        // Headers are kept in subject, so create copies them from this instance rather than from
        // the receiver value.
        variant = 2
        owner = request
        subject = headers
        input = onSuccess
        extra = onError
    }

    /**
     * Used by create for variants 0 and 1 with the variant passed in; subject stays null until
     * create stores the receiver there.
     */
    constructor(owner: Any?, input: Any?, extra: Serializable?, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.owner = owner
        this.input = input
        this.extra = extra
    }

    /**
     * Builds a new instance per start so each run gets its own label and state; for 0 and 1 the
     * receiver value is kept in subject, while 2 to 4 ignore it because their bodies never read a
     * receiver.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (this.variant) {
            0 -> {
                val apiTaskCoroutine = ApiTaskCoroutine(
                    owner as Database,
                    input as CancellableContinuation<*>,
                    extra as SuspendBlock,
                    continuation,
                    0
                )
                apiTaskCoroutine.subject = value
                apiTaskCoroutine
            }
            1 -> {
                val apiTaskCoroutine = ApiTaskCoroutine(
                    owner as TableObserver,
                    input as IntArray,
                    extra as Array<String>,
                    continuation,
                    1
                )
                apiTaskCoroutine.subject = value
                apiTaskCoroutine
            }
            2 -> ApiTaskCoroutine(
                owner as ApiRequest,
                subject as Map<*, *>,
                input as SuspendBlock,
                extra as ResultCallback,
                continuation
            )
            3 -> ApiTaskCoroutine(
                subject as ListenableWorker,
                owner as WorkSpec,
                input as WorkForegroundUpdater,
                extra as Context,
                continuation
            )
            else -> ApiTaskCoroutine(input as ee.b_2, extra as Context, continuation)
        } as Continuation<Unit>
    }

    /**
     * Variant 1 expects a FlowCollector as receiver and always reports COROUTINE_SUSPENDED; every
     * other variant expects a CoroutineScope and returns whatever invokeSuspend returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (this.variant) {
            1 -> {
                // The collected flow never completes, so this body never returns a value.
                (create(p1 as FlowCollector<*>, p2 as Continuation<*>) as ApiTaskCoroutine).invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
            else -> (create(p1 as CoroutineScope, p2 as Continuation<*>) as ApiTaskCoroutine).invokeSuspend(Result.success(Unit))
        }
    }

    // Starts a suspending call with this coroutine as its completion; returns its value or COROUTINE_SUSPENDED.
    private fun callSuspend(block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(this)

    /**
     * Each branch first calls result.getOrThrow(), so a failure from the call it suspended on is
     * rethrown here unless that branch catches it.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val returnValue: Any? = Unit
        when (this.variant) {
            // Variant 0 runs the block in a transaction context on the scope's own dispatcher,
            // then resumes the stored CancellableContinuation with the block's value.
            0 -> {
                val continuation: CancellableContinuation<Any?>
                val value: Any?
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    continuation = this.subject as CancellableContinuation<Any?>
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Throws NullPointerException if the scope has no interceptor, and
                    // ClassCastException if the interceptor is not a CoroutineDispatcher.
                    val element = (this.subject as CoroutineScope).coroutineContext[ContinuationInterceptor]!!
                    val dispatcher = element as CoroutineDispatcher
                    val database = this.owner as Database
                    val transactionElement = TransactionContextElement(dispatcher)
                    val context = dispatcher + transactionElement
                    val threadLocal = database.transactionThreadLocal
                    // asContextElement makes the database's thread-local hold the context value
                    // whenever the block runs on a thread, and restores the previous value when it
                    // leaves.
                    val transactionContext = context + threadLocal.asContextElement(context)
                    continuation = this.input as CancellableContinuation<Any?>
                    val block = this.extra as SuspendBlock
                    // Saved before label moves to 1 because that resume path reads the
                    // continuation only from subject.
                    this.subject = continuation
                    this.label = 1
                    value = callSuspend { withContext(transactionContext, block as suspend CoroutineScope.() -> Any?) }
                    if (value === suspended) return suspended
                }
                // Reached either after a synchronous finish or on resume at label 1; if the block
                // threw, getOrThrow propagates it and this resume is not reached.
                continuation.resume(value)
                return returnValue
            }
            // Variant 1 registers observers for tableIds, may run a TriggerSyncBlock in a context
            // from j2.f_2.n, then collects invalidatedTables through TableChangeCollector;
            // observers are removed on any failure after collection starts.
            1 -> {
                val tableIds = this.input as IntArray
                val tracker = this.owner as TableObserver
                val collector: FlowCollector<*>
                var transactionContext: Any? = null
                when (this.label) {
                    0 -> {
                        result.getOrThrow()
                        collector = this.subject as FlowCollector<*>
                        // When addObservers returns false, transactionContext stays null, so the
                        // sync step is skipped and collection starts directly.
                        if (tracker.observedTables.addObservers(tableIds)) {
                            this.subject = collector
                            this.label = 1
                            transactionContext = j2.f_2.n(tracker.database, false, this)
                            if (transactionContext === suspended) return suspended
                        }
                    }
                    1 -> {
                        collector = this.subject as FlowCollector<*>
                        transactionContext = result.getOrThrow()
                    }
                    2 -> {
                        collector = this.subject as FlowCollector<*>
                        result.getOrThrow()
                    }
                    // Label 3 is resumed only from the collection; any outcome, including
                    // cancellation, removes the observers and rethrows.
                    3 -> {
                        try {
                            result.getOrThrow()
                            throw KotlinNothingValueException()
                        } catch (t: Throwable) {
                            tracker.observedTables.removeObservers(tableIds)
                            throw t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Non-null only at label 0 after a successful addObservers, or on resume at label
                // 1.
                if (transactionContext != null) {
                    val context = transactionContext as CoroutineContext
                    val syncBlock = TriggerSyncBlock(tracker, null, 0)
                    this.subject = collector
                    this.label = 2
                    if (callSuspend { withContext(context, syncBlock as suspend CoroutineScope.() -> Any?) } === suspended) {
                        return suspended
                    }
                }
                try {
                    val lastTables = kotlin.jvm.internal.t_2()
                    val flow = tracker.invalidatedTables
                    val tableCollector = TableChangeCollector(lastTables, collector, this.extra as Array<String>, tableIds)
                    // Cleared before collecting because state 3 never reads the collector.
                    this.subject = null
                    this.label = 3
                    // The return value of flow.c is not checked; this branch returns
                    // COROUTINE_SUSPENDED at this point in every case.
                    flow.c(tableCollector, this)
                    return suspended
                } catch (t: Throwable) {
                    tracker.observedTables.removeObservers(tableIds)
                    throw t
                }
            }
            // Variant 2: a 200 response goes to onSuccess as JSON (label 1), any other code to
            // onError as "Bad response code: N", e.g. 404 gives "Bad response code: 404" (label
            // 2), and any exception to onError with its message (label 3).
            2 -> {
                val callback = this.extra as ResultCallback
                val error: Exception = if (this.label != 0) {
                    // A failure delivered while resuming onSuccess or onError at labels 1 and 2
                    // becomes the error below and is reported once more; a failure at label 3
                    // propagates.
                    if (this.label != 1 && this.label != 2) {
                        if (this.label == 3) {
                            result.getOrThrow()
                            return returnValue
                        }
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        result.getOrThrow()
                        return returnValue
                    } catch (e: Exception) {
                        e
                    }
                } else {
                    result.getOrThrow()
                    try {
                        // The cast throws ClassCastException for a non-HTTPS URL, which the catch
                        // turns into an onError call.
                        val connection = ApiRequest.getUrl(this.owner as ApiRequest).openConnection() as HttpsURLConnection
                        connection.requestMethod = "GET"
                        connection.setRequestProperty("Accept", "application/json")
                        for (entry in (this.subject as Map<*, *>).entries) {
                            // Runs after Accept is set, so a header with the same key replaces it;
                            // a non-String key or value throws and is reported through onError.
                            connection.setRequestProperty(entry.key as String, entry.value as String)
                        }
                        val responseCode = connection.responseCode
                        if (responseCode == 200) {
                            val inputStream: InputStream = connection.inputStream
                            val reader = BufferedReader(InputStreamReader(inputStream))
                            val builder = StringBuilder()
                            while (true) {
                                // readLine drops line terminators, so multi-line bodies are joined
                                // without newlines before JSON parsing.
                                val line = reader.readLine() ?: break
                                builder.append(line)
                            }
                            reader.close()
                            inputStream.close()
                            val json = JSONObject(builder.toString())
                            // Label is set before invoking so a suspended onSuccess resumes at
                            // label 1, where its failure still reaches onError.
                            this.label = 1
                            if ((this.input as SuspendBlock).invoke(json, this) === suspended) {
                                return suspended
                            }
                            return returnValue
                        }
                        this.label = 2
                        if (callback.invoke("Bad response code: $responseCode", this) === suspended) {
                            return suspended
                        }
                        return returnValue
                    } catch (e: Exception) {
                        e
                    }
                }
                // Falls back to toString() when the exception has no message, e.g. a bare
                // NullPointerException.
                val message = error.message ?: error.toString()
                this.label = 3
                if (callback.invoke(message, this) === suspended) {
                    return suspended
                }
                return returnValue
            }
            // Variant 3 asks the worker for foreground info, requires it to be non-null, passes it
            // to setForegroundAsync, and returns the awaited result.
            3 -> {
                val spec = this.owner as WorkSpec
                val worker = this.subject as ListenableWorker
                val value: Any?
                if (this.label != 0) {
                    if (this.label != 1) {
                        if (this.label == 2) {
                            return result.getOrThrow()
                        }
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val future = worker.foregroundInfoAsync
                    this.label = 1
                    // The value from d6.f0_2.a, or the value delivered on resume at label 1, is
                    // cast to ForegroundInfo and may be null.
                    value = d6.f0_2.a(future, worker, this)
                    if (value === suspended) return suspended
                }
                val foregroundInfo = value as ForegroundInfo?
                if (foregroundInfo == null) {
                    throw IllegalStateException(
                        "Worker was marked important (" + spec.workerClassName + ") but did not provide ForegroundInfo"
                    )
                }
                Logger.get()
                val updater = this.input as WorkForegroundUpdater
                val context = this.extra as Context
                val workerId: UUID = worker.id
                val future = updater.setForegroundAsync(context, workerId, foregroundInfo)
                this.label = 2
                // Label 2 is set first so a suspended await resumes into the branch that returns
                // its value; if await does not suspend, its value is returned directly.
                return callSuspend { future.await() }
            }
            else -> {
                // Variant 4 and any variant above 3 read an APIKey via snapshot.c only when
                // snapshot.a() is true, then update SecurePref; any exception is logged under
                // "AppUtils" and the body returns Unit.
                val snapshot = this.input as ee.b_2
                val prefs: SecurePref
                val apiKey: APIKey
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    prefs = this.owner as SecurePref
                    apiKey = this.subject as APIKey
                    // A failure of the main-thread step arrives through result and ends the body
                    // before the client fields are copied.
                    try {
                        result.getOrThrow()
                    } catch (e: Exception) {
                        Log.e("AppUtils", "Error updating secure prefs", e)
                        return returnValue
                    }
                } else {
                    result.getOrThrow()
                    try {
                        if (!snapshot.a()) {
                            return returnValue
                        }
                        apiKey = snapshot.c(APIKey::class.java) as APIKey
                        prefs = SecurePref(this.extra as Context)
                        // The quota flag is reset and the main-thread step runs only for a
                        // non-empty key that differs from the stored one; e.g. stored "k1" and
                        // snapshot "k1" skips both and goes straight to the client fields.
                        if (apiKey.youtube_api_key.length > 0) {
                            if (prefs.getYtApiKey() != apiKey.youtube_api_key) {
                                prefs.setYtApiKey(apiKey.youtube_api_key)
                                prefs.setQuotaHit(false)
                                // Saved before label moves to 1 because that resume path reads
                                // apiKey and prefs only from these fields.
                                this.subject = apiKey
                                this.owner = prefs
                                this.label = 1
                                val mainBlock = ApiRunnable(2, null, 1)
                                if (callSuspend { withContext(Dispatchers.Main, mainBlock as suspend CoroutineScope.() -> Any?) } === suspended) {
                                    return suspended
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("AppUtils", "Error updating secure prefs", e)
                        return returnValue
                    }
                }
                try {
                    // Empty strings are not written, so previously stored client values stay in
                    // place.
                    if (apiKey.spotify_client_id.length > 0) {
                        prefs.setSpotifyClientID(apiKey.spotify_client_id)
                    }
                    if (apiKey.spotify_client_secret.length > 0) {
                        prefs.setSpotifyClientSecret(apiKey.spotify_client_secret)
                    }
                    return returnValue
                } catch (e: Exception) {
                    Log.e("AppUtils", "Error updating secure prefs", e)
                    return returnValue
                }
            }
        }
    }
}
