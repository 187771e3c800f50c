/*
 * Implements y0_2 so that c unwraps the Kotlin class wrapper into its Java class and calls b,
 * which ignores the extras and delegates to a.
 */
package androidx.lifecycle

open class z0_2 : y0_2 {
    override fun a(modelClass: Class<*>): w0_2 = android.support.v4.media.a_2.j(modelClass)

    override fun b(modelClass: Class<*>, extras: a2.f_2): w0_2 = a(modelClass)

    final override fun c(modelClass: kotlin.jvm.internal.f_2, extras: a2.f_2): w0_2 {
        val jClass = modelClass.a_4
        return b(jClass, extras)
    }

    companion object {
        @JvmField
        var a: z0_2? = null
    }
}
