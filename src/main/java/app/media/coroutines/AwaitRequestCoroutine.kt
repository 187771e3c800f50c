/*
 * Switches to the given context and there runs the block through the database's
 * suspendRequestCoroutine, passing both flags on and returning its result.
 */
package app.media.coroutines

import app.coroutines.w_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.awaitRequestCoroutine(
    context: CoroutineContext,
    database: w_2,
    inTransaction: Boolean,
    isReadOnly: Boolean,
    block: (Any?) -> Any?
): Any? {
    return withContext(context) {
        database.suspendRequestCoroutine(inTransaction, isReadOnly, block)
    }
}
