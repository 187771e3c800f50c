package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Forwards every observed value to the wrapped function; kind tells the wrapped lambdas apart
class ObserverAdapter(
    private val callback: (Any?) -> Unit,
    private val kind: Int
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = callback

    override fun onChanged(value: Any?) {
        callback.invoke(value)
    }

    /**
     * Equality and hash follow the wrapped function, so two adapters around one lambda compare
     * equal whatever their kind.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                callback == other.functionDelegate
    }

    override fun hashCode(): Int = callback.hashCode()
}
