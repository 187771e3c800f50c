/*
 * For each popped record, this sets both flags and passes the record, the saveState choice and the
 * shared deque of saved states to the controller.
 */
package app.navigation

import collections.RecordDeque
import functions.Invokable
import kotlin.jvm.internal.Ref
import navigation.BackStackRecord

class NavEntryObserver(
    val popped: Ref.BooleanRef,
    val receivedPop: Ref.BooleanRef,
    val controller: NavigationController,
    val saveState: Boolean,
    val savedStates: RecordDeque
) : Invokable {
    override fun invoke(value: Any): Any {
        val record = value as BackStackRecord
        popped.element = true
        receivedPop.element = true
        controller.popRecord(record, saveState, savedStates)
        return Unit
    }
}
