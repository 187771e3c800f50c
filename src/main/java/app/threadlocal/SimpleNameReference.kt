/*
 * Zero-argument property reference whose get and invoke both return the bound receiver's simple
 * class name, and whose reflected form is itself.
 */
package app.threadlocal

import kotlin.jvm.internal.PropertyReference0
import kotlin.reflect.KCallable

class SimpleNameReference(instance: Any?,
                          clazz: Class<*>,
                          name: String,
                          signature: String,
                          flags: Int) : PropertyReference0(instance, clazz, name, signature, flags) {
    override fun invoke(): Any = receiver.javaClass.simpleName

    override fun get(): Any? = invoke()

    override fun computeReflected(): KCallable<*> = this
}
