package app.playback2

import android.os.Build
import android.view.View
import credentials.auth.i_2
import fb.c_2
import me.obratix.obratix.ui.floatingPlayer.playerTwo.PlayerTwoService
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import app.listeners2.d_2
import app.listeners2.e_2

// Mode 0 drives YoutubePlayerFragment, the other mode PlayerTwoService.
class YoutubePlayerEventListener(
    private val target: Any,
    private val mode: Int
) : yg.a_2() {
    /**
     * progress is stored as seconds and sent as milliseconds, e.g. 12.5 becomes 12500.
     */
    override fun a(player: e_2, progress: Float) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // The update is sent only when progress has moved more than 2.0 from the stored
                // value. The stored value is still refreshed on every call.
                if (Math.abs(progress - fragment.touchStartY) > 2.0) {
                    // Assumes currentVideoIndex is within videos.
                    val currentVideo = fragment.videos[fragment.currentVideoIndex]
                    
                    // On API 33 and above the update needs the POST_NOTIFICATIONS check to return
                    // 0; below 33 it always runs.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (c_2.c(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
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
            else -> super.a(player, progress)
        }
    }

    override fun c(player: e_2) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // The player is stored before any video is loaded.
                fragment.playerInstance = player
                // A pending id takes priority over the list position, and its index replaces
                // currentVideoIndex.
                if (fragment.pendingVideoId != null) {
                    fragment.currentVideoIndex = fragment.pendingVideoIndex
                    fragment.loadVideo(fragment.pendingVideoId!!) 
                } else if (fragment.videos.isNotEmpty() && fragment.currentVideoIndex < fragment.videos.size && fragment.currentVideoIndex >= 0) {
                    val video = fragment.videos[fragment.currentVideoIndex]
                    video.id
                    video.track
                    fragment.loadVideo(video.id)
                } else {
                    fragment.videos.size
                }
            }
            else -> {
                val service = target as PlayerTwoService
                service.youTubePlayer = player
                // With no current video, nothing is loaded into the service's player.
                service.currentVideo?.let { video ->
                    (player as i_2).c(video.id, 0.0f)
                }
            }
        }
    }

    override fun d(player: e_2, state: d_2) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                val hideControlsRunnable = fragment.hideControlsRunnable
                val handler = fragment.hideHandler
                val uiRunnable = fragment.hideUiRunnable
                val mainHandler = fragment.mainHandler
                
                // playerState is updated before the notification update and the UI branches that
                // follow.
                fragment.playerState = state
                state.toString()
                val currentVideo = fragment.videos[fragment.currentVideoIndex]
                
                if (Build.VERSION.SDK_INT >= 33) {
                    if (c_2.c(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                        PlaybackManager.updatePlayback(
                            fragment.requireContext(), 
                            currentVideo, 
                            state, 
                            (fragment.touchStartY * 1000).toLong()
                        )
                    }
                } else {
                    PlaybackManager.updatePlayback(
                        fragment.requireContext(), 
                        currentVideo, 
                        state, 
                        (fragment.touchStartY * 1000).toLong()
                    )
                }
                
                when {
                    state == d_2.PLAYING -> {
                        fragment.autoHideEnabled = true
                        mainHandler.removeCallbacks(uiRunnable)
                        // Each PLAYING state restarts the 15-second timer for uiRunnable.
                        mainHandler.postDelayed(uiRunnable, 15000L)
                        
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                        
                        if (fragment.controlsVisible) {
                            fragment.scheduleHideControls()
                        }
                    }
                    // Pausing cancels both hide timers and fades the scrims and controls from
                    // alpha 0 to 1 over 200 ms. This keeps the controls shown while paused.
                    state == d_2.PAUSED -> {
                        fragment.autoHideEnabled = false
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                        
                        mainHandler.removeCallbacks(uiRunnable)
                        handler.removeCallbacks(hideControlsRunnable)
                        
                        fragment.controlsVisible = true
                        fragment.binding.topScrim.visibility = View.VISIBLE
                        fragment.binding.bottomScrim.visibility = View.VISIBLE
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
                    state == d_2.BUFFERING -> {
                        fragment.binding.loadingSpinner.visibility = View.GONE
                        fragment.binding.loadingLabel.visibility = View.GONE
                        fragment.binding.statusOverlay.visibility = View.GONE
                    }
                    state == d_2.ENDED -> {
                        // Continue with the next video in the list, if any.
                        if (fragment.currentVideoIndex < fragment.videos.size - 1) {
                            fragment.currentVideoIndex++
                            val nextVideo = fragment.videos[fragment.currentVideoIndex]
                            fragment.loadVideo(nextVideo.id)
                        }
                    }
                }
            }
            else -> super.d(player, state)
        }
    }

    override fun e(player: e_2, loadedTime: Float) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // loadedTime is kept in touchStartX and reused by f.
                fragment.touchStartX = loadedTime
                val currentVideo = fragment.videos[fragment.currentVideoIndex]
                if (Build.VERSION.SDK_INT >= 33) {
                    if (c_2.c(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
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
            else -> super.e(player, loadedTime)
        }
    }

    override fun f(player: e_2, videoId: String) {
        when (mode) {
            0 -> {
                val fragment = target as YoutubePlayerFragment
                // Matches by id rather than by currentVideoIndex; an id that is not in videos
                // skips the update.
                val currentVideo = fragment.videos.firstOrNull { it.id == videoId }
                if (currentVideo != null) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (c_2.c(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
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
            else -> super.f(player, videoId)
        }
    }
}
