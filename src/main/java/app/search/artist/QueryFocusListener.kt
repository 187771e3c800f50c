/*
 * Turns focus changes of a search field into local broadcasts for the player service. The fragment
 * is used only for its context.
 */
package app.search.artist

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Tells the player service whether a search field of the fragment has focus: gaining focus sends
 * key 15 with screen size 3, losing it key 16 with size 4. kind names the screen (0 Spotify
 * search, 2 YouTube search, 3 now playing).
 */
class QueryFocusListener(private val fragment: Fragment, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, focused: Boolean) {
        val intent = Intent("TO_SERVICE_BROADCAST_INTENT")
        // Each change sends both extras, so the receiver never keeps one value from the previous
        // state.
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", if (focused) 15 else 16)
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", if (focused) 3 else 4)
        // Local broadcasts stay inside the app's process, so only the app's own receivers for this
        // action get them.
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)
    }
}
