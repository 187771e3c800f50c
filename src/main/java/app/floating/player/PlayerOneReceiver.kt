/*
 * One receiver class serves three roles, chosen by mode. Mode 0 reacts to system broadcasts,
 * binding the service first if it is not yet bound and pausing when a headset is unplugged. Mode 1
 * follows keyboard visibility and moves the floating view between modes. Any other mode reads a
 * command code from TO_SERVICE_BROADCAST_KEY and calls the matching playback or window method. It
 * changes service state directly (bound, currentIndex, videos) and the view manager's attached
 * flag, so other code sees the result at once.
 */
package app.floating.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.ui.SharedLists
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

class PlayerOneReceiver(val service: PlayerOneService, val mode: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            0 -> {
                // Only the first mode 0 broadcast while unbound binds the service. Setting bound
                // right after stops later broadcasts from binding again until command 14 clears
                // it.
                if (!service.bound) {
                    service.bindService(Intent(service, PlayerOneService::class.java), service.serviceConnection, Context.BIND_AUTO_CREATE)
                    service.bound = true
                }
                when (intent.action) {
                    Intent.ACTION_SCREEN_OFF -> {
                    }
                    Intent.ACTION_HEADSET_PLUG -> {
                        // In the headset plug broadcast, state 0 means unplugged. A missing extra
                        // gives -1, which does nothing, as does 1 for plugged in.
                        val state = intent.getIntExtra("state", -1)
                        if (state == 0) {
                            service.pause()
                        }
                    }
                    else -> {
                    }
                }
            }
            1 -> {
                if (intent.action == "me.obratix.obratix.KEYBOARD_VISIBILITY_CHANGED") {
                    val value = intent.getBooleanExtra("keyboard_visible", false)
                    service.floatingViewManagerOrNull()?.let {
                        // attached holds the last keyboard state seen, so a repeated broadcast
                        // with the same value changes nothing. Example: mode 0 with the keyboard
                        // shown becomes 3, and with it hidden again becomes 4, not 0.
                        if (value && !it.attached) {
                            if (it.mode == 0 || it.mode == 4) {
                                it.setMode(3)
                            }
                            it.attached = true
                        } else if (!value && it.attached) {
                            if (it.mode == 3) {
                                it.setMode(4)
                            }
                            it.attached = false
                        }
                    }
                }
            }
            else -> {
                // A missing command key gives 0, which matches no branch, so the broadcast is
                // ignored.
                when (intent.getIntExtra("TO_SERVICE_BROADCAST_KEY", 0)) {
                    8 -> {
                        service.currentIndex = intent.getIntExtra("play_position", 0)
                        // From API 34 the typed extra lookup is used. Older
                        // releases use the untyped call. A missing list becomes empty.
                        service.videos = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            intent.getParcelableArrayListExtra<Video>("videos_key", Video::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getParcelableArrayListExtra<Video>("videos_key")
                        }) ?: arrayListOf()
                        // An empty or missing list is replaced by a copy of SharedLists.items,
                        // cast without a check, so its elements must be Video.
                        if (service.videos.isEmpty()) {
                            service.videos = ArrayList(@Suppress("UNCHECKED_CAST") (SharedLists.items as List<Video>))
                            val size = service.videos.size
                        }
                        // Runs only after both the index and the list are set, so playback starts
                        // from the given position.
                        service.playCurrentVideo()
                    }
                    9 -> service.playNext()
                    10 -> service.pause()
                    11 -> {
                        // Toggles playback from player state 1 or 2. Any other state does
                        // nothing.
                        when (service.mPlayer.playbackState) {
                            1 -> service.pause()
                            2 -> service.play()
                        }
                    }
                    12 -> service.play()
                    13 -> {
                        // At index 0 nothing happens; there is no wrap to the last video.
                        if (service.currentIndex > 0) {
                            service.currentIndex -= 1
                            service.playCurrentVideo()
                        }
                    }
                    14 -> {
                        // The service is unbound before stopSelf, and bound is cleared so the next
                        // mode 0 broadcast binds again.
                        if (service.bound) {
                            val unbindIntent = Intent(service, PlayerOneService::class.java)
                            service.unbindService(service.serviceConnection)
                            service.bound = false
                        }
                        service.stopSelf()
                    }
                    15 -> {
                        // Commands 15, 16 and 7 differ only in the mode used when the size extra
                        // is missing: 3, 4 and 0.
                        val screenSize = intent.getIntExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3)
                        service.floatingViewManagerOrNull()?.setMode(screenSize)
                    }
                    16 -> {
                        val screenSize = intent.getIntExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4)
                        service.floatingViewManagerOrNull()?.setMode(screenSize)
                    }
                    7 -> {
                        val screenSize = intent.getIntExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
                        service.floatingViewManagerOrNull()?.setMode(screenSize)
                    }
                }
            }
        }
    }
}
