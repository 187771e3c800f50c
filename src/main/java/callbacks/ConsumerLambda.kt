/*
 * A no-argument callback that, when run, passes the element currently held in ref to sink,
 * whatever the value of kind.
 */
package callbacks

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ConsumerLambda(val sink: (Any?) -> Any?, val ref: Ref.ObjectRef<Any?>, val kind: Int) :
    Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> sink(ref.element)
            else -> sink(ref.element)
        }
    }
}
