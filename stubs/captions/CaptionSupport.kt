// Stand-in for a media player's caption hand-off (a player library that is not served): the helper
// that passes delivered caption bytes to the reader's outputs.
package captions

import buffers.ScratchBuffer

/** Receives the caption bytes delivered at a time. */
fun interface CaptionOutput {
    fun onCaption(time: Long, data: ByteArray)
}

object CaptionSupport {
    @JvmStatic
    fun consume(time: Long, buffer: ScratchBuffer, outputs: List<CaptionOutput>) {
        for (output in outputs) output.onCaption(time, buffer.data)
    }
}
