/*
 * Hands the block, through r, to launchRequestCoroutine with a transaction flag that may be
 * narrowed first.
 */
package app.media.coroutines

import app.coroutines.w_2

suspend fun w_2.suspendRequestCoroutine(
    inTransaction: Boolean,
    isReadOnly: Boolean,
    block: (Any?) -> Any?
): Any? {
    val database: w_2 = this@suspendRequestCoroutine
    // True only when inTransaction holds and at least one of l() and m() returns false.
    val useTransaction = (!database.l() || !database.m()) && inTransaction
    return database.r(isReadOnly) {
        it.launchRequestCoroutine(useTransaction, isReadOnly, database, block)
    }
}
