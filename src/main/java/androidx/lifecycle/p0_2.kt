/*
 * Always returns a new s0_2, ignoring the model class and extras.
 */
package androidx.lifecycle

class p0_2 : y0_2 {
    override fun c(modelClass: kotlin.jvm.internal.f_2, extras: a2.f_2): w0_2 {
        return s0_2()
    }
}
