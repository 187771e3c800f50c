/*
 * Called once per record to navigate. It sets the flag and gives the controller the slice of
 * entries from lastIndex through that record, then advances lastIndex past it. Example: with
 * entries [A,B,C], lastIndex 0 and record B, it passes [A,B] and sets lastIndex to 2.
 */
package app.navigation

import android.os.Bundle
import collections.EmptyList
import functions.Invokable
import kotlin.jvm.internal.Ref
import navigation.BackStackRecord

class NavEntryCollector(
    val navigated: Ref.BooleanRef,
    val entries: ArrayList<BackStackRecord>,
    val lastIndex: Ref.IntRef,
    val controller: NavigationController,
    val args: Bundle?
) : Invokable {
    override fun invoke(value: Any): Any {
        val record = value as BackStackRecord
        navigated.element = true
        val index = entries.indexOf(record)
        val restored: List<BackStackRecord> = if (index != -1) {
            val start = lastIndex.element
            val end = index + 1
            val sub = entries.subList(start, end)
            lastIndex.element = end
            sub
        } else {
            // A record not found in entries restores nothing.
            EmptyList
        }
        controller.addRecord(record.destination, args, record, restored)
        return Unit
    }
}
