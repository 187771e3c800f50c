/*
 * Takes the next number from the source's counter, stores it in the shared counterRef, and writes
 * the value to the scope. When emitOnChange is set, it also records in the source cache a
 * ValueChange holding the value, its hash (0 for null) and that number.
 */
package app.util.flow

import kotlin.jvm.internal.Ref

class EmitIfChangedSuspend(
    private val counterRef: Ref.IntRef,
    private val source: ValueSource,
    private val value: Any?,
    private val emitOnChange: Boolean
) {
    suspend fun run(scope: FlowScope) {
        run {
            counterRef.element = (source.counter().incrementAndGet() as Number).toInt()

            scope.write(value)

            if (emitOnChange) {
                source.cache.update(
                    ValueChange(value, value?.hashCode() ?: 0, counterRef.element)
                )
            }
        }
    }
}
