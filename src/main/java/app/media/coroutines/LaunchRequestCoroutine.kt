package app.media.coroutines

import app.coroutines.j0_2
import app.coroutines.k0
import app.coroutines.w_2
import e5.e0_2

// Runs the block straight on the connection, or inside a transaction. Writes made
// outside an already open transaction are synced before and refreshed afterwards.
suspend fun k0.launchRequestCoroutine(
    inTransaction: Boolean,
    isReadOnly: Boolean,
    database: w_2,
    block: (Any?) -> Any?
): Any? {
    val connection: k0 = this
    // Without a transaction the block gets d() directly, with no sync or refresh.
    if (!inTransaction) {
        return block((connection as e0_2).d())
    }
    // Reads take DEFERRED and writes take IMMEDIATE.
    val suspendState = if (isReadOnly) j0_2.DEFERRED else j0_2.IMMEDIATE
    if (!isReadOnly && !connection.b()) {
        val repository = database.g()
        repository.b.f()
    }
    val result = connection.c(suspendState) { block(it) }
    if (isReadOnly) {
        return result
    }
    val isSuccess = connection.b()
    if (!isSuccess) {
        val repository = database.g()
        repository.b.e(repository.e, repository.f)
    }
    return result
}
