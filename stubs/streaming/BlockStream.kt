// Stand-in for a coroutine builder's internals (not public API), named by the merged class
// app.util.AppUtils: a suspend block with its context and start mode.
package streaming

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart

class BlockStream(@JvmField val context: CoroutineContext, @JvmField val start: CoroutineStart, @JvmField val block: Function2<*, *, *>)
