// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.lifecycle

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import discover.ui.DiscoverDispatcher
import java.util.Random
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
import kotlinx.coroutines.runBlocking
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import me.obratix.obratix.ui.search.SearchFragment
import me.obratix.obratix.ui.youtubeSearch.YoutubeSearchFragment
import app.playlist.nowplaying.RelatedVideosFragment
import app.playback.MediaPlayerAdapter
import app.search.YouTubeSearch

/**
 * Suspend lambda bodies of several call sites; [a_4] selects the body,
 * [b] holds the lambda receiver and [c] the captured value.
 */
class n_2 : SuspendLambda, Function2<Any?, Any?, Any?> {
    @JvmField
    val a_4: Int

    @JvmField
    val c: Any?

    @JvmField
    var b: Any? = null

    /**
     * Always kind 2. The block goes in c, and b stays null until create fills it from the lambda
     * argument.
     */
    constructor(block: Function2<*, *, *>, continuation: Continuation<Any?>?) : super(2, continuation) {
        a_4 = 2
        c = block
    }

    /**
     * This constructor is used for kinds whose receiver is fixed at construction. create copies b
     * unchanged for these kinds and ignores its value argument.
     */
    constructor(receiver: Any?, value: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        a_4 = kind
        b = receiver
        c = value
    }

    /**
     * For kinds 0, 6, 7 and 10, b is left null here and set by create from the lambda argument.
     */
    constructor(value: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        a_4 = kind
        c = value
    }

    /**
     * Always returns a fresh instance, so one n_2 can be invoked many times without shared b
     * state. Kinds 0, 2, 6, 7 and 10 take b from value. Every other kind keeps the b given at
     * construction.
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
        // Runs the body straight away on a fresh copy with a Unit result. It returns whatever the
        // selected body returns.
        return (create(p1, p2 as Continuation<*>) as n_2).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in as the result before any body runs.
        result.getOrThrow()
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
            // Kind 10 always fails with NullPointerException.
            10 -> throw NullPointerException()
            11 -> showRelatedVideos()
            12 -> showRelatedError()
            else -> searchVideos()
        }
    }

    private fun loadLifecycleOwner(): Any? {
        val scope = b as CoroutineScope
        val lifecycleScope = c as o_2
        val lifecycle = lifecycleScope.a
        // The owner is registered only once the state d is at or past INITIALIZED. Otherwise the
        // job of the receiving scope is cancelled.
        if (lifecycle.d.compareTo(m_2.INITIALIZED) >= 0) {
            lifecycle.a(lifecycleScope)
        } else {
            scope.coroutineContext[Job]?.cancel(null)
        }
        return Unit
    }

    private fun runCoroutineWork(): Any? {
        // The receiver's context must hold a CoroutineDispatcher. Otherwise the !! or the cast
        // throws.
        val dispatcher = (b as CoroutineScope).coroutineContext[ContinuationInterceptor]!! as CoroutineDispatcher
        val deferred = CompletableDeferred<Any?>()
        val block = c as suspend CoroutineScope.() -> Any?
        GlobalScope.launch(dispatcher, CoroutineStart.UNDISPATCHED) {
            deferred.completeWith(runCatching { block() })
        }
        // An InterruptedException does not abandon the wait. The loop retries until the deferred
        // is done. If it finished meanwhile, getCompleted returns its value or rethrows its
        // failure.
        while (!deferred.isCompleted) {
            try {
                return runBlocking(dispatcher) { deferred.await() }
            } catch (e: InterruptedException) {
                // Interrupted while waiting: wait again until the result is there
            }
        }
        return deferred.getCompleted()
    }

    private fun reportSearchFailure(): Any? {
        val searchFragmentReceiver = b as SearchFragment
        // 8 is View.GONE. The Toast length 0 is Toast.LENGTH_SHORT.
        searchFragmentReceiver.binding!!.progressBar.visibility = 8
        val genericError = c as Exception
        Log.e("SearchFragment", "Search failed: ${genericError.message}", genericError)
        Toast.makeText(searchFragmentReceiver.m0(), searchFragmentReceiver.K(R.string.could_not_search_message), 0).show()
        return Unit
    }

    private fun applySearchResults(): Any? {
        val searchFragmentReceiver = b as SearchFragment
        val localFragmentQueryList = searchFragmentReceiver.searchResults
        // The previous results are dropped first, so the list holds only the new ones. Every
        // element must be a String or the cast throws.
        localFragmentQueryList.clear()
        (c as List<*>).forEachIndexed { _, rawStringEntry ->
            localFragmentQueryList.add(rawStringEntry as String)
        }
        searchFragmentReceiver.binding!!.progressBar.visibility = 8
        searchFragmentReceiver.showResults()
        return Unit
    }

    private fun resumePlayback(): Any? {
        val adapter = b as MediaPlayerAdapter
        val player = adapter.player
        if (player != null) {
            // Replace the playlist with the single media item
            val mediaItems = hc.g0_2.u((c as kotlin.jvm.internal.t_2).a as i2.y_2)
            player.B()
            val mediaSources = ArrayList<w2.a_2>()
            for (index in 0 until mediaItems.d) {
                mediaSources.add(player.s.d(mediaItems.get(index) as i2.y_2))
            }
            player.B()
            player.k(player.f0)
            player.h()
            player.I++
            val holders = player.q
            holders.clear()
            val holderList = ArrayList<p2.x0_2>()
            for (index in 0 until mediaSources.size) {
                val source = mediaSources[index]
                val useLazyPreparation = player.r
                val holder = p2.x0_2(source, useLazyPreparation)
                holderList.add(holder)
                val uid = holder.b
                val mediaSource = holder.a
                holders.add(index, p2.y_2(uid, mediaSource))
            }
            val shuffleOrder = player.P
            val size = holderList.size
            // The new shuffle order has one slot per holder. It is seeded from the old order's
            // random, so it does not depend on wall-clock time.
            val seed = shuffleOrder.a.nextLong()
            val random = Random(seed)
            player.P = w2.b1_2(random).a(size)
            val timeline = p2.d1_2(holders, player.P)
            val isEmpty = timeline.p()
            val windowCount = timeline.d
            if (!isEmpty && -1 >= windowCount) {
                throw fm.v_2()
            }
            val firstWindowIndex = timeline.a(false)
            val playbackInfo = player.r(player.f0, timeline, player.s(timeline, firstWindowIndex, -9223372036854775807L))
            var playbackState = playbackInfo.e
            // State 1 is kept. An empty timeline gives 4. A start index below the window count
            // gives 2, and one at or past it gives 4. Index -1 leaves the state unchanged.
            if (playbackState != 1) {
                if (!timeline.p()) {
                    if (firstWindowIndex != -1) {
                        playbackState = if (firstWindowIndex < windowCount) 2 else 4
                    }
                } else {
                    playbackState = 4
                }
            }
            val maskedInfo = p2.c0_2.q(playbackInfo, playbackState)
            val internalPlayer = player.m
            val startPositionUs = l2.i0_2.D(-9223372036854775807L)
            val currentShuffleOrder = player.P
            internalPlayer.u.a(17, p2.f0_2(holderList, currentShuffleOrder, firstWindowIndex, startPositionUs)).b()
            player.z(maskedInfo, 0, !player.f0.b.a.equals(maskedInfo.b.a) && !player.f0.a.p(), 4, player.i(maskedInfo), -1)
        }
        val preparingPlayer = adapter.player
        if (preparingPlayer != null) {
            preparingPlayer.B()
            val currentInfo = preparingPlayer.f0
            // Only a player in state 1 is moved on. It goes to 4 when its timeline is empty and to
            // 2 otherwise, and message 29 goes to the internal handler.
            if (currentInfo.e == 1) {
                val clearedInfo = currentInfo.f(null)
                val bufferingInfo = p2.c0_2.q(clearedInfo, if (clearedInfo.a.p()) 4 else 2)
                preparingPlayer.I++
                val handler = preparingPlayer.m.u
                val message = l2.e0_2.b()
                message.a = handler.a.obtainMessage(29)
                message.b()
                preparingPlayer.z(bufferingInfo, 1, false, 5, -9223372036854775807L, -1)
            }
        }
        // Runs even when no player exists, and then does nothing.
        adapter.player?.u(true)
        return Unit
    }

    private fun compareResults(): Any? {
        val flowResult = b as k1.f1_2<*>
        // True only when b is a k1.c_2 whose a is at most the a of c.
        return flowResult is k1.c_2<*> && flowResult.a <= (c as k1.f1_2<*>).a
    }

    private fun filterSetKeys(): Any? {
        val keyNames = (b as o1.b_2).a().keys.map { it.a }
        val keysToMigrate = c as Set<*>
        // True when c is the very instance n1.j_2.a, or when any name in c is absent from the
        // stored keys. Names must be Strings.
        return keysToMigrate === n1.j_2.a || keysToMigrate.any { !keyNames.contains(it as String) }
    }

    private fun loadBitmap(): Any? {
        return try {
            // b holds the Context, c the image URL
            val futureTarget = Glide.with(b as Context)
                    .asBitmap()
                    .load(c as String)
                    .submit()
            // get blocks the calling thread until the bitmap loads. Any failure is printed and
            // yields null.
            futureTarget.get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun parseYoutubeResults(): Any? {
        val jobsHolderWrapper = b as mn.p0_2
        val parentYoutube = c as YoutubeSearchFragment
        try {
            // Nothing is shown unless a.C is true. A null body or a missing "videos" array shows
            // an empty list.
            if (jobsHolderWrapper.a.C) {
                val body = jobsHolderWrapper.b as JsonObject?
                val videos: JsonArray? = body?.getAsJsonArray("videos")
                val parsedVideoList = ArrayList<Video>()
                if (videos != null) {
                    for (element in videos) {
                        val item = element.asJsonObject
                        item.get("id").toString()
                        // Gson's toString gives the JSON form, quotes included, before kj.j_2.n0
                        // is applied. A missing field makes get return null. The Throwable catch
                        // then ends parsing, and no list is shown.
                        val title = kj.j_2.n0(item.get("title").toString())
                        val channel = kj.j_2.n0(item.get("channel").toString())
                        val id = kj.j_2.n0(item.get("id").toString())
                        val thumbnail = System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$id/0.jpg"
                        parsedVideoList.add(Video(id, channel, "", 0L, thumbnail, title, ""))
                    }
                }
                parentYoutube.showVideos(parsedVideoList)
            }
        } catch (e: mn.n_2) {
            e.message
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return Unit
    }

    private fun showRelatedVideos(): Any? {
        val rawKWorker = b as ArrayList<*>
        val dispatcher = c as DiscoverDispatcher
        // An empty list shows a message instead of the player fragment.
        if (!rawKWorker.isEmpty()) {
            val relatedVideosFragmentReceiver = dispatcher.fragment as RelatedVideosFragment
            rawKWorker.size
            relatedVideosFragmentReceiver.binding.progressBar.visibility = 8
            // The fragment swap happens only when P() is true and U is set. Otherwise only the
            // progress bar is hidden.
            if (relatedVideosFragmentReceiver.P() && relatedVideosFragmentReceiver.U != null) {
                // Every element must be a Video. The array's runtime type is Video[].
                val jobVideoArray = rawKWorker.toArray(arrayOfNulls<Video>(0)) as Array<Parcelable>
                val bundle = Bundle()
                bundle.putParcelable("playlist_key", null)
                bundle.putParcelableArray("videos_key", jobVideoArray)
                bundle.putInt("play_position", 0)
                val displayJobVideosFragment = DisplayVideosFragment()
                displayJobVideosFragment.q0(bundle)
                val transaction = v1.a_2(relatedVideosFragmentReceiver.E())
                transaction.m(R.id.layout_container, displayJobVideosFragment, null)
                transaction.g(true, true)
            }
        } else {
            (dispatcher.fragment as RelatedVideosFragment).showMessage("No related videos found.")
        }
        return Unit
    }

    private fun showRelatedError(): Any? {
        val rawFragmentHandle = b as DiscoverDispatcher
        val searchFailureExp = c as Exception
        searchFailureExp.message
        (rawFragmentHandle.fragment as RelatedVideosFragment).showMessage(searchFailureExp.message ?: "Unknown error")
        return Unit
    }

    private fun searchVideos(): Any? {
        val dispatcher = c as DiscoverDispatcher
        return try {
            val videoList = ArrayList<Video>()
            YouTubeSearch.search(b as String).forEachIndexed { index, entry ->
                val videoMap = entry as Map<*, *>
                val uri = videoMap["uri"].toString()
                // The id is everything after the first "=". For example, "watch?v=abc" gives
                // "abc". Entries without "=" are skipped. Positions come from the full list, so
                // skipped entries leave gaps, such as 1, 3.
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
            // Kind 12 receives b = dispatcher and c = the exception.
            CoroutineScope(Dispatchers.Main).launch(block = n_2(dispatcher, e, null, 12) as suspend CoroutineScope.() -> Unit)
            Unit
        }
    }
}
