/*
 * Runnable that asks the service's mPlayer to load the video's id at the given time, truncated by
 * toInt so 12.9 becomes 12, with the optional quality.
 */
package app.floating.player

import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

class VideoLoadTask(
    val service: PlayerOneService, val video: Video,
    val time: Double, val quality: String?
) : Runnable {
    override fun run() {
        val html = service.mPlayer
        html.loadVideo(video.id, time.toInt(), quality)
    }
}
