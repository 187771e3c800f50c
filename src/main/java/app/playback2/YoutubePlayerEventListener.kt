/*
 * Turns player events into fragment state, on-screen control changes and PlaybackManager
 * notification updates. onReady stores the player and loads the pending or current video, and
 * onStateChange records playerState and shows or hides controls. onVideoDuration stores the
 * duration in touchStartX and onCurrentSecond stores the latest position in touchStartY; later
 * callbacks read those fields to give PlaybackManager millisecond values. Each PlaybackManager
 * call checks POST_NOTIFICATIONS on API 33 and up and runs unconditionally on older versions. For
 * PlayerTwoService only onReady does work; the other callbacks fall through to the base listener.
 */
package app.playback2

import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import me.obratix.obratix.ui.floatingPlayer.playerTwo.PlayerTwoService
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

// Mode 0 drives YoutubePlayerFragment, the other mode PlayerTwoService.
class YoutubePlayerEventListener(
    private val target: Any,
    private val mode: Int
) : AbstractYouTubePlayerListener() {
    override fun onCurrentSecond(player: YouTubePlayer, progress: Float) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // touchStartY holds the previous progress and is overwritten on every call below,
                // so an update is sent only when two consecutive reports are more than 2 s apart.
                // For example, a seek from 10.0 to 40.0 sends 40000 ms, while steady playback from
                // 10.0 to 10.5 sends nothing.
                if (Math.abs(progress - fragment.touchStartY) > 2.0) {
                    val currentVideo = fragment.videoList[fragment.currentVideoIndex]
                    
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                    // versions call PlaybackManager without a check.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                            PlaybackManager.updatePlayback(
                                fragment.requireContext(), 
                                currentVideo, 
                                fragment.playerState, 
                                (progress * 1000).toLong()
                            )
                        }
                    } else {
                        PlaybackManager.updatePlayback(
                            fragment.requireContext(), 
                            currentVideo, 
                            fragment.playerState, 
                            (progress * 1000).toLong()
                        )
                    }
                }
                fragment.touchStartY = progress
            }
            else -> super.onCurrentSecond(player, progress)
        }
    }

    override fun onReady(player: YouTubePlayer) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                fragment.youTubePlayer = player
                // A pending id takes priority over the list. pendingVideoIndex becomes the current
                // index before loading, so later index lookups match the loaded video.
                if (fragment.pendingVideoId != null) {
                    fragment.currentVideoIndex = fragment.pendingVideoIndex
                    fragment.loadVideo(fragment.pendingVideoId!!) 
                } else if (fragment.videoList.isNotEmpty() && fragment.currentVideoIndex < fragment.videoList.size && fragment.currentVideoIndex >= 0) {
                    val video = fragment.videoList[fragment.currentVideoIndex]
                    video.id
                    video.track
                    fragment.loadVideo(video.id)
                } else {
                    fragment.videoList.size
                }
            }
            else -> {
                val service = target as PlayerTwoService
                service.youTubePlayer = player
                // The service loads its current video from 0 seconds; with no current video the
                // player stays empty.
                service.currentVideo?.let { video ->
                    player.loadVideo(video.id, 0.0f)
                }
            }
        }
    }

    override fun onStateChange(player: YouTubePlayer, state: PlayerState) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                val hideControlsRunnable = fragment.hideControlsRunnable
                val handler = fragment.hideHandler
                val uiRunnable = fragment.hideUiRunnable
                val mainHandler = fragment.mainHandler
                
                // playerState is saved before any UI work, so the next onCurrentSecond update
                // reports the new state.
                fragment.playerState = state
                state.toString()
                // getOrNull gives null for an index out of range, which skips the notification
                // update instead of throwing.
                val currentVideo = fragment.videoList.getOrNull(fragment.currentVideoIndex)
                
                if (currentVideo != null && Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                        // The position is the last progress stored by onCurrentSecond, e.g. 37.2 s
                        // becomes 37200 ms.
                        PlaybackManager.updatePlayback(
                            fragment.requireContext(), 
                            currentVideo, 
                            state, 
                            (fragment.touchStartY * 1000).toLong()
                        )
                    }
                } else if (currentVideo != null) {
                    PlaybackManager.updatePlayback(
                        fragment.requireContext(), 
                        currentVideo, 
                        state, 
                        (fragment.touchStartY * 1000).toLong()
                    )
                }
                
                when {
                    state == PlayerState.PLAYING -> {
                        fragment.autoHideEnabled = true
                        // Removing before posting keeps only one uiRunnable pending, so each
                        // PLAYING state restarts the 15 s timer.
                        mainHandler.removeCallbacks(uiRunnable)
                        mainHandler.postDelayed(uiRunnable, 15000L)
                        
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                        
                        // The hide timer is only scheduled when the controls are already on
                        // screen.
                        if (fragment.controlsVisible) {
                            fragment.scheduleHideControls()
                        }
                    }
                    state == PlayerState.PAUSED -> {
                        // Auto-hide is turned off and both timers are cancelled, so the controls
                        // stay visible while paused.
                        fragment.autoHideEnabled = false
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                        
                        mainHandler.removeCallbacks(uiRunnable)
                        handler.removeCallbacks(hideControlsRunnable)
                        
                        fragment.controlsVisible = true
                        fragment.binding.topScrim.visibility = View.VISIBLE
                        fragment.binding.bottomScrim.visibility = View.VISIBLE
                        // Alphas are reset to 0 before animating to 1 over 200 ms, so the scrims
                        // and controls fade in even if they were already visible.
                        fragment.binding.topScrim.alpha = 0.0f
                        fragment.binding.bottomScrim.alpha = 0.0f
                        fragment.binding.topScrim.animate().alpha(1.0f).setDuration(200L).start()
                        fragment.binding.bottomScrim.animate().alpha(1.0f).setDuration(200L).start()
                        
                        fragment.binding.centerControls.visibility = View.VISIBLE
                        fragment.binding.bottomControls.visibility = View.VISIBLE
                        fragment.binding.centerControls.alpha = 0.0f
                        fragment.binding.bottomControls.alpha = 0.0f
                        fragment.binding.centerControls.animate().alpha(1.0f).setDuration(200L).start()
                        fragment.binding.bottomControls.animate().alpha(1.0f).setDuration(200L).start()
                        
                        handler.removeCallbacks(hideControlsRunnable)
                    }
                    state == PlayerState.BUFFERING -> {
                        // Buffering only hides the loading views; no spinner is shown for this
                        // state.
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                    }
                    state == PlayerState.ENDED -> {
                        // Continue with the next video in the list, if any.
                        if (fragment.currentVideoIndex < fragment.videoList.size - 1) {
                            fragment.currentVideoIndex++
                            val nextVideo = fragment.videoList[fragment.currentVideoIndex]
                            fragment.loadVideo(nextVideo.id)
                        }
                    }
                }
            }
            else -> super.onStateChange(player, state)
        }
    }

    override fun onVideoDuration(player: YouTubePlayer, loadedTime: Float) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // The duration is kept in touchStartX and reused by onVideoId.
                fragment.touchStartX = loadedTime
                // The duration is also sent at once, e.g. a 213.5 s video gives 213500 ms.
                val currentVideo = fragment.videoList.getOrNull(fragment.currentVideoIndex)
                if (currentVideo != null && Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                        PlaybackManager.startMetadataUpdate(
                            fragment.requireContext(), 
                            currentVideo, 
                            (fragment.touchStartX * 1000).toLong()
                        )
                    }
                } else if (currentVideo != null) {
                    PlaybackManager.startMetadataUpdate(
                        fragment.requireContext(), 
                        currentVideo, 
                        (fragment.touchStartX * 1000).toLong()
                    )
                }
            }
            else -> super.onVideoDuration(player, loadedTime)
        }
    }

    override fun onVideoId(player: YouTubePlayer, videoId: String) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // The video is found by id rather than by currentVideoIndex. With duplicate ids
                // the first match is used, and an unknown id sends nothing.
                val currentVideo = fragment.videoList.firstOrNull { it.id == videoId }
                if (currentVideo != null) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                            // The duration is whatever the last onVideoDuration call stored in
                            // touchStartX.
                            PlaybackManager.startMetadataUpdate(
                                fragment.requireContext(), 
                                currentVideo, 
                                (fragment.touchStartX * 1000).toLong()
                            )
                        }
                    } else {
                        PlaybackManager.startMetadataUpdate(
                            fragment.requireContext(), 
                            currentVideo, 
                            (fragment.touchStartX * 1000).toLong()
                        )
                    }
                }
            }
            else -> super.onVideoId(player, videoId)
        }
    }
}
