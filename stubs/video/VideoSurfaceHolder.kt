// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a video player's surface holder).
package video

import android.graphics.SurfaceTexture
import android.view.Surface

class VideoSurfaceHolder {
    @JvmField var surfaceTexture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
    @JvmField val listeners = ArrayList<Components>()

    class Components(@JvmField val player: VideoPlayer)

    interface VideoPlayer {
        fun setVideoSurface(surface: Surface?)
    }
}
