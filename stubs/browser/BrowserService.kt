// Stand-in for a media browser service's framework half (not public), reached by
// app.anim.TaskRunnable (kind 6).
package browser

import android.media.session.MediaSession

fun interface FrameworkBrowserService {
    fun setSessionToken(token: MediaSession.Token?)
}
