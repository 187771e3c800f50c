/*
 * Finds Throwable.addSuppressed(Throwable) by reflection once, when the object initialises, and
 * exposes it as addSuppressedMethod, which is null if no such public method exists.
 */
package app.suppression

import java.lang.reflect.Method

object SuppressedMethods {
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        val addSuppressed = methods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.size == 1 &&
                method.parameterTypes[0] == Throwable::class.java
        }
        addSuppressedMethod = addSuppressed
        val getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
    }
}
