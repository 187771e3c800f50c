// Stand-in for the media player's audio processor chain (no player engine is rebuilt here). It
// also receives the crash reporter's analytics events as app.integration.TaggedHolder hands them on.
package pipeline

import android.os.Bundle
import audiocore.AudioStage
import audiocore.SpeedProcessor
import audiorenderer.SilenceSkipper
import events.EventReceiver

class ProcessorChain : EventReceiver {
    var processors: Array<AudioStage?> = arrayOf()
    var silenceSkipper: SilenceSkipper? = null
    var speedProcessor: SpeedProcessor? = null

    override fun record(name: String, params: Bundle) {}
}
