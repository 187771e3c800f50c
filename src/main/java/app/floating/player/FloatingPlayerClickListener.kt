/*
 * Dispatches a click on one floating-player control to an action chosen by the integer code fixed
 * at construction, so each instance serves exactly one control. Most codes call straight into
 * manager.service, the playback service reached through FloatingViewManager. Others also change
 * the manager's mode, send local broadcasts to the app, or swap the mute icon. Any code outside
 * 0–8 opens a quality popup: its checked item reflects the stored preference, and
 * CctTransportBackendAdapter handles the selection.
 */
package app.floating.player

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import me.obratix.obratix.R
import me.obratix.obratix.ui.main.MainActivity
import transport.CctTransportBackendAdapter

// Control type codes:
// code 0 = play
// code 1 = pause
// code 2 = next
// code 3 = prev
// code 4 = open current playlist in app
// code 5 = fullscreen
// code 6 = switch mode and notify app
// code 7 = close
// code 8 = mute
// other codes = video quality menu
class FloatingPlayerClickListener(
    val manager: FloatingViewManager,
    val code: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (code) {
            0 -> manager.service.play()
            1 -> manager.service.pause()
            2 -> manager.service.playNext()
            3 -> with(manager.service) {
                // Previous only steps back when an earlier entry exists; at index 0 the click does
                // nothing, so the index never goes negative or wraps.
                if (currentIndex > 0) {
                    currentIndex--
                    playCurrentVideo()
                }
            }

            4 -> manager.service.run {
                // The current video list travels to MainActivity under videos_key, with the
                // current-playlist fragment named as the screen to load.
                val returnIntent = Intent(this, MainActivity::class.java)
                returnIntent.putExtra("videos_key", videos)
                returnIntent.putExtra("fragment_to_load", R.id.currentPlaylistFragment)
                // NEW_TASK is required because startActivity is called on the service, which is
                // not an activity context.
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(returnIntent)
                // After handing off to the app, the floating view is switched to mode 0; a null
                // manager skips this silently.
                floatingViewManager?.setMode(0)
            }

            5 -> manager.service.run {
                val showFragmentIntent = Intent("me.obratix.obratix.SHOW_FULLSCREEN_FRAGMENT")
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(showFragmentIntent)
                val handler = Handler(Looper.getMainLooper())
                // PlayerTask with code 2 is scheduled on the main looper 500 ms after the
                // broadcast is sent, not at the same time.
                handler.postDelayed(PlayerTask(this, 2), 500L)
            }

            6 -> {
                manager.service.run {
                    floatingViewManager?.setMode(1)
                }
                val fullIntent = Intent("FROM_SERVICE_BROADCAST_INTENT")
                LocalBroadcastManager.getInstance(manager.service)
                    .sendBroadcast(fullIntent)
            }

            7 -> manager.service.run {
                this.shutdown()
            }

            8 -> {
                // Here manager.moving acts as the mute flag. Each click flips it, and that one
                // flag then picks both the icon and the JavaScript call, so the icon and the
                // player state change together.
                manager.moving = !manager.moving
                val j = manager.moving
                val resId = if (j) {
                    R.drawable.ic_volume_off_white_24dp
                } else {
                    R.drawable.ic_volume_up_white_24dp
                }
                // previousButton holds the mute view (player_action_mute).
                manager.binding.previousButton.setImageResource(resId)
                manager.service.run {
                    val j1 = manager.moving
                    if (j1) {
                        // Muting runs JavaScript in the player's web content; the flag was already
                        // flipped above, so true means the player should now be muted.
                        mPlayer.loadUrl("javascript:player.mute();")
                    } else
                        mPlayer.loadUrl("javascript:player.unMute();")
                }
            }

            else -> {
                val wrapper = ContextThemeWrapper(manager.context, R.style.AppTheme)
                val popup = PopupMenu(wrapper, v)
                val menu = popup.menu
                popup.menuInflater.inflate(R.menu.menu_video_quality, menu)
                val prefs = manager.context.getSharedPreferences(
                    "SETTINGS_PREF_KEY",
                    Context.MODE_PRIVATE
                )
                // A missing preference falls back to default, which checks the auto item.
                val key =
                    prefs.getString("VIDEO_QUALITY_PREF_KEY", "default")
                val quality = key ?: "default"
                // Maps the stored quality string to its menu item: for example, large checks 480p,
                // and any unrecognised value checks auto.
                val checkId = when (quality) {
                    "hd1080" -> R.id.quality_1080p
                    "large" -> R.id.quality_480p
                    "medium" -> R.id.quality_360p
                    "small" -> R.id.quality_240p
                    "hd720" -> R.id.quality_720p
                    "highres" -> R.id.quality_2k
                    "default" -> R.id.quality_auto
                    else -> R.id.quality_auto
                }
                // If the menu has no such item, findItem gives null and nothing is checked.
                menu.findItem(checkId)?.isChecked = true
                // Menu selections are routed through CctTransportBackendAdapter with code 10.
                popup.setOnMenuItemClickListener(CctTransportBackendAdapter(
                    manager,
                    10
                ))
                popup.show()
            }
        }
    }
}
