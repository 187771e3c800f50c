// Stand-ins for an HTTP client's call adapter internals (not the served Retrofit API).
package net

import java.lang.reflect.Type

interface HttpCall {
    fun enqueue(callback: Any)
}

class BodyFuture(val call: HttpCall)

interface BodyConverter {
    fun convert(value: Any?): Any?
}

interface FlowCollector {
    fun adapt(call: HttpCall): Any
    fun getType(): Type
}
