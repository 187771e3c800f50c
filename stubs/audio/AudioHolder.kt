// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media player's audio manager holder).
package audio

import android.media.AudioManager

object AudioHolder {
    @JvmStatic
    var audioManager: AudioManager? = null
}
