/*
 * Routes several callback interfaces to one wrapped delegate, casting it to whatever type each
 * callback needs, so an instance can only serve the callbacks that match its delegate. sendRequest
 * posts a gzip-compressed JSON batch over HTTP. It turns connection, encoding, redirect and
 * success outcomes into a response holding a status code, an optional redirect URL and a wait
 * time. The other callbacks forward batch building, delivery notices, genre results, task
 * failures, menu choices and task continuations to the delegate, and then also branches on kind.
 */
package transport

import app.floating.player.FloatingViewManager
import app.util.AppUtils
import dispatch.DatabaseOperation

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import androidx.appcompat.widget.PopupMenu
import app.auth.ui.ResultException
import cct.CctResponse
import credentials.Callback2
import credentials.errors.ErrorResult

import collect.FrozenList
import collect.FrozenLists

import media.ItemGroup

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import json.JsonEncoderConfig
import json.JsonEncoderContext

import listeners.CallbackListener

import buffers.ScratchBuffer

import delivery.DeliveryListener


import me.obratix.obratix.R



import model.BatchRequest
import model.ServerResponse

import selection.BatchEntry
import selection.BatchSettings
import selection.BatchFactory

/**
 * Shared adapter whose behaviour depends on the wrapped [delegate] and, for [then], on [kind].
 */
internal class CctTransportBackendAdapter(
    private val delegate: Any,
    private val kind: Int
) : OnFailureListener,
    Continuation<Any, Any?>,
    DeliveryListener,
    CallbackListener,
    PopupMenu.OnMenuItemClickListener,
    BatchFactory
{

    @Throws(IOException::class)
    fun sendRequest(request: Triple<*, *, *>): CctResponse {
        // The delegate must be the backend here, since it supplies the read timeout and the data
        // encoder; any other delegate makes this cast throw ClassCastException.
        val backend = delegate as cct.CctBackend

        // The triple carries the target URL first, the batch second and an optional API key third.
        val url = request.first as URL
        val s = "TRuntime." + "CctTransportBackend"
        // Level 4 is Log.INFO, so the URL is only logged when info logging is enabled for this
        // tag.
        if (Log.isLoggable(s, 4)) {
            Log.i(s, String.format("Making request to: %s", url))
        }

        // Redirects are not followed automatically; 301, 302 and 307 answers go back to the caller
        // with their Location instead, and the 30000 ms connect timeout is 30 seconds.
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 30000
            readTimeout = backend.readTimeout
            doOutput = true
            instanceFollowRedirects = false
            requestMethod = "POST"
            setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
            setRequestProperty("Content-Encoding", "gzip")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept-Encoding", "gzip")

            // A null third element sends no API key header at all.
            val apiKey = request.third as String?
            if (apiKey != null) {
                setRequestProperty("X-Goog-Api-Key", apiKey)
            }
        }

        // The two connection exceptions must be caught before IOException because they are
        // IOException subclasses; any other IOException while writing the body is reported as 400.
        try {
            conn.getOutputStream().use {
                GZIPOutputStream(it).use { gzipOutputStream ->
                    val encoderHolder = backend.dataEncoder
                    val batch = request.second as BatchRequest
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val config = encoderHolder.config as JsonEncoderConfig
                    // A fresh encoder context is built from the configured encoders for each
                    // request and writes straight into the compressed stream.
                    val context = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNulls
                    )
                    context.encode(batch)
                    context.finish()
                    // The BufferedWriter is never closed itself, so without this flush buffered
                    // JSON would be lost when the gzip stream closes.
                    context.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            AppUtils.logError(
                e,
                "CctTransportBackend",
                "Couldn't open connection, returning with 500"
            )
            // An unreachable host is reported as a 500 response with no URL and zero wait instead
            // of being thrown.
            return CctResponse(
                HttpURLConnection.HTTP_INTERNAL_ERROR,
                null,
                0.toLong()
            )
        } catch (e: UnknownHostException) {
            AppUtils.logError(
                e,
                "CctTransportBackend",
                "Couldn't open connection, returning with 500"
            )
            return CctResponse(
                HttpURLConnection.HTTP_INTERNAL_ERROR,
                null,
                0.toLong()
            )
        } catch (e: encoding.EncodeException) {
            AppUtils.logError(
                e,
                "CctTransportBackend",
                "Couldn't encode request, returning with 400"
            )
            return CctResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0.toLong())
        } catch (e: IOException) {
            AppUtils.logError(
                e,
                "CctTransportBackend",
                "Couldn't encode request, returning with 400"
            )
            return CctResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0.toLong())
        }

        // Reading the status sends the request and waits for the answer, and IOExceptions from
        // here on propagate to the caller as declared.
        val responseCode = conn.responseCode
        val s2 = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(s2, 4)) {
            Log.i(s2, String.format("Status Code: %d", responseCode))
        }
        AppUtils.debugLog(
            conn.getHeaderField("Content-Type"),
            "CctTransportBackend",
            "Content-Type: %s"
        )
        AppUtils.debugLog(
            conn.getHeaderField("Content-Encoding"),
            "CctTransportBackend",
            "Content-Encoding: %s"
        )

        // For 301, 302 or 307 the Location header becomes the redirect URL so the caller can retry
        // there.
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == 307) {
            return CctResponse(
                responseCode,
                URL(conn.getHeaderField("Location")),
                0.toLong()
            )
        }

        // Any other non-200 status, for example 404 or 503, is returned with no URL and zero wait.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return CctResponse(responseCode, null, 0.toLong())
        }

        return conn.inputStream.use { inputStream ->
            val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            // Only the wait time from the parsed response is kept, paired with the 200 status.
            stream.use { ServerResponse.parse(BufferedReader(InputStreamReader(it))).waitMillis }
                .let { CctResponse(responseCode, null, it) }
        }

    }

    // Creates one BatchEntry per item in the group, each with the shared first value, the settings
    // delegate and the priority at the same index, so priorities needs at least events.length
    // entries or indexing throws; for three items, priorities[0], [1] and [2] are used in order.
    override fun buildBatch(first: Int, events: ItemGroup, priorities: IntArray): FrozenList {
        val delegateS = (delegate as BatchSettings)
        val events = (0 until events.length).map{ index ->
           BatchEntry(first, events, index, delegateS, priorities[index])
        }

        // Entries are copied into a frozen list in item order.
        val batch = FrozenLists.builder()
        events.forEach { batch.add(it) }
        return batch.build()
    }

    override fun notifyDelivery(time: Long, buffer: ScratchBuffer) {
        val runtime = (delegate as extractor.StreamReader)
        // The time and buffer are handed to caption handling together with the outputs of the
        // delegate stream reader.
        captions.CaptionSupport.consume(time, buffer, runtime.outputs)
    }

    fun sendGenreFilterResult(result: Bundle) {
        @Suppress("UNCHECKED_CAST")
        val invoke = (delegate as (String, Bundle) -> Any?)
        // The delegate must be a two-argument function; it receives the bundle under the
        // "genre_filter_result" key.
        invoke.invoke("genre_filter_result", result)
    }

    override fun onFailure(e: java.lang.Exception) {
        val obj: Callback2 = delegate as Callback2
        // A ResultException carries a result that goes to onResult, while any other exception is
        // reported through onError with only its message.
        if (e is ResultException) {
            obj.onResult(e.result)
        } else {
            obj.onError(ErrorResult(e.message))
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val manager = (delegate as FloatingViewManager)
            val id = item.itemId
            // Unknown ids fall back to "default"; for example, the 720p item stores "hd720".
            val quality = when (id) {
                R.id.quality_240p -> "small"
                R.id.quality_360p -> "medium"
                R.id.quality_480p -> "large"
                R.id.quality_720p -> "hd720"
                R.id.quality_1080p -> "hd1080"
                R.id.quality_2k -> "highres"
                else -> "default"
            }
        val service = manager.service
            val sharedPref = service.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
            // The choice is saved asynchronously via apply().
            sharedPref.edit().putString(
                "VIDEO_QUALITY_PREF_KEY",
                quality
            ).apply()

            val ytPlayer = service.mPlayer
            // The callback must be installed before getCurrentTime is called so the reported time
            // reaches an operation carrying the new quality.
            ytPlayer.currentTimeCallback = DatabaseOperation(15, service, quality)
            ytPlayer.getCurrentTime()

        // Returning true marks the click as handled.
        return true
    }

    // The incoming task's result is ignored in every branch.
    override fun then(task: Task<Any>): Any? {
        val obj = delegate
        // kind 5 runs a Callable and returns its Task, kind 3 counts down a latch and returns
        // null, and any other value runs a Runnable and returns an already completed Task with a
        // null result.
        when (kind) {
            5 -> {
                return (obj as Callable<*>).call() as Task<*>
            }
            3 -> {
                val countDownLatch = obj as CountDownLatch
                countDownLatch.countDown()
                return null
            }
            else -> {
                (obj as Runnable).run()
                return Tasks.forResult(null)
            }
        }
    }
}
