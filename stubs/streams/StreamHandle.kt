// Stand-in for a coroutine builder's internals (not public API), which the merged class
// app.util.AppUtils names: a block with its context and start mode, and the handle to it.
package streams

import streaming.BlockStream

class StreamHandle(@JvmField val stream: BlockStream) {
    companion object {
        @JvmStatic
        fun of(stream: BlockStream) = StreamHandle(stream)
    }
}
