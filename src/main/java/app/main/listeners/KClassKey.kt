/*
 * Wraps the fixed function FalseSupplier.INSTANCE as its delegate, and takes equality and hash
 * code from that delegate. As a result, every KClassKey equals every other KClassKey and all of
 * them share one hash code.
 */
package app.main.listeners

import kotlin.jvm.internal.FunctionAdapter

class KClassKey : FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return FalseSupplier.INSTANCE
    }

    override fun equals(other: Any?): Boolean {
        if (other is KClassKey) {
            return getFunctionDelegate() ==
                other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
