// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package androidx.lifecycle

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import androidx.datastore.migrations.MIGRATE_ALL_KEYS
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.MediaSource
import com.google.common.collect.ImmutableList
import exoplayer.MediaSourceHolder
import exoplayer.MediaSourceHolderSnapshot
import exoplayer.PlayerInternals
import exoplayer.PlaylistTimeline
import exoplayer.PlaylistUpdate
import exoplayer.ShuffleState
import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import datastore.CacheState
import discover.ui.DiscoverDispatcher
import java.util.Random
import kotlin.jvm.internal.Ref
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.runBlocking
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.search.SearchFragment
import me.obratix.obratix.ui.youtubeSearch.YoutubeSearchFragment
import app.playlist.nowplaying.RelatedVideosFragment
import upnext.UpNextFragment
import app.playback.MediaPlayerAdapter
import app.search.YouTubeSearch
import retrofit2.HttpException
import retrofit2.Response

/**
 * Suspend lambda bodies of several call sites; [a_4] selects the body,
 * [b] holds the lambda receiver and [c] the captured value.
 */
class n_2 : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed per instance; create passes it on to each copy, so a started lambda runs the same body
     * as the instance it was made from.
     */
    @JvmField
    val a_4: Int

    /**
     * Set once in every constructor: kind 2 stores the block here, and every other kind stores the
     * value its body casts.
     */
    @JvmField
    val c: Any?

    @JvmField
    var b: Any? = null

    /**
     * Used only for kind 2; b stays null until create copies the receiver in.
     */
    constructor(block: Function2<*, *, *>, continuation: Continuation<Any?>?) : super(2, continuation) {
        a_4 = 2
        c = block
    }

    /**
     * Keeps both b and c, so create uses it for kinds whose receiver is fixed in advance;
     * searchVideos also calls it directly for kinds 11 and 12 with a null continuation.
     */
    constructor(receiver: Any?, value: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        a_4 = kind
        b = receiver
        c = value
    }

    /**
     * Leaves b null; create fills it from the receiver given at start for kinds 0, 6, 7 and 10.
     */
    constructor(value: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        a_4 = kind
        c = value
    }

    /**
     * Builds a fresh instance per start so one lambda object can be launched more than once. For
     * kinds 0, 2, 6, 7 and 10 the first argument becomes b; every other kind keeps this instance's
     * b and ignores value. Example: a kind 6 lambda invoked with (stateA, cont) yields a copy with
     * b = stateA and the original c.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (a_4) {
            0, 6, 7, 10 -> {
                val work = n_2(c, continuation, a_4)
                work.b = value
                work
            }
            2 -> {
                val work = n_2(c as Function2<*, *, *>, continuation)
                work.b = value
                work
            }
            else -> n_2(b, c, continuation, a_4)
        } as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The bodies are plain functions that call no suspend function, so the whole result comes
        // back from this single invokeSuspend call.
        return (create(p1, p2 as Continuation<*>) as n_2).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failure handed in is rethrown here before any body runs.
        result.getOrThrow()
        // Kinds with no branch of their own, 1 included and anything above 12, fall to
        // searchVideos, which needs b to be a String query and c a DiscoverDispatcher.
        return when (a_4) {
            0 -> loadLifecycleOwner()
            // Kind 1, the body of MainActivity.observeUser, stands in that method again.
            2 -> runCoroutineWork()
            3 -> reportSearchFailure()
            4 -> applySearchResults()
            5 -> resumePlayback()
            6 -> compareResults()
            7 -> filterSetKeys()
            8 -> loadBitmap()
            9 -> parseYoutubeResults()
            10 -> throw NullPointerException()
            11 -> showRelatedVideos()
            12 -> showRelatedError()
            else -> searchVideos()
        }
    }

    /**
     * Kind 0: b is the scope the lambda was started in, and c is the LifecycleCoroutineScopeImpl
     * whose lifecycle is checked.
     */
    private fun loadLifecycleOwner(): Any? {
        val scope = b as CoroutineScope
        val lifecycleScope = c as LifecycleCoroutineScopeImpl
        val lifecycle = lifecycleScope.lifecycle
        // The owner is registered only once the current state is at or past INITIALIZED. Otherwise the
        // job of the receiving scope is cancelled.
        if (lifecycle.currentState.compareTo(Lifecycle.State.INITIALIZED) >= 0) {
            lifecycle.addObserver(lifecycleScope)
        } else {
            // A scope with no Job in its context is left as it is.
            scope.coroutineContext[Job]?.cancel(null)
        }
        return Unit
    }

    /**
     * Kind 2: c is a suspend block. It starts undispatched on the calling thread, and this thread
     * then blocks until the block finishes, so the caller gets the block's value or its exception.
     */
    private fun runCoroutineWork(): Any? {
        val dispatcher = (b as CoroutineScope).coroutineContext[ContinuationInterceptor]!! as CoroutineDispatcher
        val deferred = CompletableDeferred<Any?>()
        val block = c as suspend CoroutineScope.() -> Any?
        GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            // The block runs with the launched coroutine's own scope as receiver, not b.
            // runCatching stores a thrown exception in the deferred, so await rethrows it to the
            // caller instead of it ending up in GlobalScope.
            deferred.completeWith(runCatching { block() })
        }
        // Only an interrupt leaves runBlocking without a return; the loop then waits again, and a
        // deferred that completed meanwhile is read below.
        while (!deferred.isCompleted) {
            try {
                return runBlocking { deferred.await() }
            } catch (e: InterruptedException) {
                // Interrupted while waiting: wait again until the result is there
            }
        }
        // getCompleted returns the value or throws the stored exception.
        return deferred.getCompleted()
    }

    /**
     * Kind 3: b is the fragment and c the failure; binding!! throws if the view binding is already
     * gone.
     */
    private fun reportSearchFailure(): Any? {
        val searchFragmentReceiver = b as SearchFragment
        // 8 is View.GONE.
        searchFragmentReceiver.binding!!.searchProgressBar.visibility = 8
        val genericError = c as Exception
        Log.e("SearchFragment", "Search failed: ${genericError.message}", genericError)
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(searchFragmentReceiver.requireContext(), searchFragmentReceiver.getString(R.string.could_not_search_message), 0).show()
        return Unit
    }

    /**
     * Kind 4: an element of c that is not a String throws a ClassCastException before the progress
     * bar is hidden; an empty list still hides the bar and shows no suggestions.
     */
    private fun applySearchResults(): Any? {
        val searchFragmentReceiver = b as SearchFragment
        val localFragmentQueryList = ArrayList<String>()
        (c as List<*>).forEachIndexed { _, rawStringEntry ->
            localFragmentQueryList.add(rawStringEntry as String)
        }
        searchFragmentReceiver.binding!!.searchProgressBar.visibility = 8
        // showSuggestions drops the previous suggestions before showing these.
        searchFragmentReceiver.showSuggestions(localFragmentQueryList)
        return Unit
    }

    /**
     * Kind 5: b is the adapter and c an ObjectRef whose element is the MediaItem. Steps: put a
     * one-item playlist in place, prepare the player if it is idle, then start playback.
     */
    private fun resumePlayback(): Any? {
        val adapter = b as MediaPlayerAdapter
        // The served ExoPlayer keeps its playlist state private: only a player that exposes it
        // (PlayerInternals) is moved on here; any player then gets playWhenReady below.
        val player = adapter.player as Any? as? PlayerInternals
        if (player != null) {
            // Replace the playlist with the single media item
            val mediaItems = ImmutableList.of((c as Ref.ObjectRef<*>).element as MediaItem)
            player.verifyApplicationThread()
            val mediaSources = ArrayList<MediaSource>()
            for (index in 0 until mediaItems.size) {
                // One source per item, built by the player's own factory.
                mediaSources.add(player.mediaSourceFactory.createMediaSource(mediaItems.get(index) as MediaItem))
            }
            player.verifyApplicationThread()
            player.currentWindowIndex(player.playbackInfo)
            player.currentPosition()
            // Counts the playlist message posted below as an operation still to be acknowledged.
            player.pendingOperationAcks++
            val holders = player.mediaSourceHolderSnapshots
            // Old snapshots are dropped and new ones are added at the same indices, so the list
            // holds exactly the new sources in order.
            holders.clear()
            val holderList = ArrayList<MediaSourceHolder>()
            for (index in 0 until mediaSources.size) {
                val source = mediaSources[index]
                val useLazyPreparation = player.useLazyPreparation
                val holder = MediaSourceHolder(source, useLazyPreparation)
                holderList.add(holder)
                val uid = holder.uid
                val mediaSource = holder.mediaSource
                holders.add(index, MediaSourceHolderSnapshot(uid, mediaSource))
            }
            val shuffleOrder = player.shuffleOrder
            val size = holderList.size
            // The seed comes from the old shuffle order's generator, and the new order has one
            // slot per holder, one here.
            val seed = shuffleOrder.random.nextLong()
            val random = Random(seed)
            player.shuffleOrder = ShuffleState(random).withLength(size)
            val timeline = PlaylistTimeline(holders, player.shuffleOrder)
            val isEmpty = timeline.isEmpty()
            val windowCount = timeline.windowCount
            if (!isEmpty && -1 >= windowCount) {
                throw IllegalStateException("Illegal seek position")
            }
            // Shuffle is off for this lookup, so playback starts from the first window in playlist
            // order.
            val firstWindowIndex = timeline.firstWindowIndex(false)
            // -9223372036854775807L is C.TIME_UNSET, so no start position is requested.
            val playbackInfo = player.maskTimelineAndPosition(player.playbackInfo, timeline, player.positionAfterTimelineChange(timeline, firstWindowIndex, -9223372036854775807L))
            var playbackState = playbackInfo.playbackState
            // State codes are Player constants: 1 idle, 2 buffering, 4 ended. Idle stays idle. An
            // empty timeline becomes ended. Otherwise a first window inside the timeline gives
            // buffering and one past the end gives ended, while -1 keeps the state. Example: one
            // item, firstWindowIndex 0, windowCount 1 gives 2.
            if (playbackState != 1) {
                if (!timeline.isEmpty()) {
                    if (firstWindowIndex != -1) {
                        playbackState = if (firstWindowIndex < windowCount) 2 else 4
                    }
                } else {
                    playbackState = 4
                }
            }
            val maskedInfo = PlayerInternals.maskPlaybackState(playbackInfo, playbackState)
            val internalPlayer = player.internalPlayer
            val startPositionUs = Util.msToUs(-9223372036854775807L)
            val currentShuffleOrder = player.shuffleOrder
            internalPlayer.handler.obtainMessage(17, PlaylistUpdate(holderList, currentShuffleOrder, firstWindowIndex, startPositionUs)).sendToTarget()
            // The timeline-changed flag is true only when the old timeline is a different object
            // and was not empty.
            player.updatePlaybackInfo(maskedInfo, 0, player.playbackInfo.timeline !== maskedInfo.timeline && !player.playbackInfo.timeline.isEmpty(), 4, player.positionUs(maskedInfo), -1)
        }
        val preparingPlayer = adapter.player as Any? as? PlayerInternals
        if (preparingPlayer != null) {
            preparingPlayer.verifyApplicationThread()
            val currentInfo = preparingPlayer.playbackInfo
            // Only an idle player is prepared: the error is cleared, the state is masked to
            // buffering, or to ended for an empty timeline, and message 29 is posted with one more
            // pending acknowledgement.
            if (currentInfo.playbackState == 1) {
                val clearedInfo = currentInfo.withoutError()
                val bufferingInfo = PlayerInternals.maskPlaybackState(clearedInfo, if (clearedInfo.timeline.isEmpty()) 4 else 2)
                preparingPlayer.pendingOperationAcks++
                val handler = preparingPlayer.internalPlayer.handler
                val message = handler.obtainMessage(29)
                message.sendToTarget()
                preparingPlayer.updatePlaybackInfo(bufferingInfo, 1, false, 5, -9223372036854775807L, -1)
            }
        }
        // Runs for any player, including one that is not a PlayerInternals; a null player is
        // skipped.
        adapter.player?.playWhenReady = true
        return Unit
    }

    /**
     * Kind 6: b must be a CacheState, and c is cast only once the Data check has passed.
     */
    private fun compareResults(): Any? {
        val flowResult = b as CacheState
        // True only when b is a CacheState.Data whose version is at most the version of c.
        return flowResult is CacheState.Data && flowResult.version <= (c as CacheState).version
    }

    /**
     * Kind 7: b is the stored Preferences and c the set of key names to migrate.
     */
    private fun filterSetKeys(): Any? {
        val keyNames = (b as Preferences).asMap().keys.map { it.name }
        val keysToMigrate = c as Set<*>
        // True when c is the very instance MIGRATE_ALL_KEYS, or when any name in c is absent from the
        // stored keys. Names must be Strings.
        return keysToMigrate === MIGRATE_ALL_KEYS || keysToMigrate.any { !keyNames.contains(it as String) }
    }

    /**
     * Kind 8: get blocks the calling thread until the bitmap is decoded, and any exception,
     * including a failed load, returns null.
     */
    private fun loadBitmap(): Any? {
        return try {
            // b holds the Context, c the image URL
            val futureTarget = Glide.with(b as Context)
                    .asBitmap()
                    .load(c as String)
                    .submit()
            futureTarget.get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Kind 9: b is the HTTP response and c the fragment that shows the parsed list.
     */
    private fun parseYoutubeResults(): Any? {
        val jobsHolderWrapper = b as Response<*>
        val parentYoutube = c as YoutubeSearchFragment
        try {
            // Nothing is shown unless the response is successful. A null body or a missing "videos" array shows
            // an empty list.
            if (jobsHolderWrapper.isSuccessful) {
                val body = jobsHolderWrapper.body() as JsonObject?
                val videos: JsonArray? = body?.getAsJsonArray("videos")
                val parsedVideoList = ArrayList<Video>()
                if (videos != null) {
                    for (element in videos) {
                        val item = element.asJsonObject
                        item.get("id").toString()
                        // Gson's toString gives the JSON form, quotes included, before trim('"')
                        // is applied. A missing field makes get return null. The Throwable catch
                        // then ends parsing, and no list is shown.
                        val title = item.get("title").toString().trim('"')
                        val channel = item.get("channel").toString().trim('"')
                        val id = item.get("id").toString().trim('"')
                        // The base comes from the system property obratix.youtube.images.url, with
                        // the YouTube image host as default. Example: id abc gives base +
                        // "/vi/abc/0.jpg".
                        val thumbnail = System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$id/0.jpg"
                        parsedVideoList.add(Video(id, channel, "", 0L, thumbnail, title, ""))
                    }
                }
                parentYoutube.showSearchResults(parsedVideoList)
            }
        } catch (e: HttpException) {
            e.message
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return Unit
    }

    /**
     * Kind 11: b is the list of found videos and c the dispatcher whose fragment shows them; an
     * empty list shows an error message instead.
     */
    private fun showRelatedVideos(): Any? {
        val rawKWorker = b as ArrayList<*>
        val dispatcher = c as DiscoverDispatcher
        if (!rawKWorker.isEmpty()) {
            val relatedVideosFragmentReceiver = dispatcher.fragment as RelatedVideosFragment
            rawKWorker.size
            relatedVideosFragmentReceiver.binding.progressBar.visibility = 8
            // The fragment swap happens only when the fragment is added and has its view. Otherwise only the
            // progress bar is hidden.
            if (relatedVideosFragmentReceiver.isAdded && relatedVideosFragmentReceiver.view != null) {
                // The videos are copied into an array because the bundle stores them under
                // videos_key as a Parcelable array.
                val jobVideoArray = rawKWorker.toArray(arrayOfNulls<Video>(0)) as Array<Parcelable>
                val bundle = Bundle()
                bundle.putParcelable("playlist_key", null)
                bundle.putParcelableArray("videos_key", jobVideoArray)
                bundle.putInt("play_position", 0)
                val displayJobVideosFragment = UpNextFragment()
                displayJobVideosFragment.arguments = bundle
                val transaction = relatedVideosFragmentReceiver.childFragmentManager.beginTransaction()
                transaction.replace(R.id.layout_container, displayJobVideosFragment, null)
                // commitAllowingStateLoss does not throw when the state is already saved, though
                // the replacement may then be lost on restore.
                transaction.commitAllowingStateLoss()
            }
        } else {
            (dispatcher.fragment as RelatedVideosFragment).showError("No related videos found.")
        }
        return Unit
    }

    /**
     * Kind 12: b is the dispatcher and c the search failure.
     */
    private fun showRelatedError(): Any? {
        val rawFragmentHandle = b as DiscoverDispatcher
        val searchFailureExp = c as Exception
        searchFailureExp.message
        (rawFragmentHandle.fragment as RelatedVideosFragment).showError(searchFailureExp.message ?: "Unknown error")
        return Unit
    }

    /**
     * Kind 13 and the default: runs the search on the calling thread, then hands the results or
     * the failure to the main thread as a new kind 11 or kind 12 lambda. The cast of b happens
     * inside the try, so a non-String query also takes the error path.
     */
    private fun searchVideos(): Any? {
        val dispatcher = c as DiscoverDispatcher
        return try {
            val videoList = ArrayList<Video>()
            YouTubeSearch.getVideoDetails(b as String).forEachIndexed { index, entry ->
                val videoMap = entry as Map<*, *>
                // The id is the text after the first '=' in uri: "watch?v=abc" gives "abc" and
                // "v=a=b" gives "a=b". An entry with no '=' is skipped, but it still uses up its
                // index, so the numbers given to later videos skip that value.
                val uri = videoMap["uri"].toString()
                val equalIndex = uri.indexOf("=")
                val videoId: String? = if (equalIndex == -1) null else uri.substring(equalIndex + 1)
                if (videoId != null) {
                    videoList.add(Video(
                            videoId,
                            videoMap["uploader"].toString(),
                            "",
                            index + 1L,
                            System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$videoId/mqdefault.jpg",
                            videoMap["title"].toString(),
                            ""
                    ))
                }
            }

            // Hand the results to the main thread
            CoroutineScope(Dispatchers.Main).launch(block = n_2(videoList, dispatcher, null, 11) as suspend CoroutineScope.() -> Unit)
            Unit
        } catch (e: Exception) {
            // Exceptions thrown inside the launched lambdas on the main thread are not caught by
            // this try.
            CoroutineScope(Dispatchers.Main).launch(block = n_2(dispatcher, e, null, 12) as suspend CoroutineScope.() -> Unit)
            Unit
        }
    }
}
