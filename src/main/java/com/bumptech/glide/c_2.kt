/*
 * Collects unrelated static helpers in one companion object, next to abstract members that
 * subclasses implement. The byte helpers XOR buffers and arrays and concatenate arrays with an
 * overflow check. Other helpers map credential types to a zzajb tagged with a provider id such as
 * google.com, choose a channel implementation from a capacity and an overflow policy, and pack
 * key/value pairs into a Bundle. The rest reflectively load a GlideModule, report undeliverable
 * errors to the thread's uncaught handler, convert ranges, and set window inset behaviour per
 * Android version.
 */
package com.bumptech.glide

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import android.view.View
import android.view.Window
import b3.a0_2
import app.serial.d0_2
import app.serial.k0
import app.serial.u0_2
import com.google.android.gms.internal.firebase_auth_api.zzajb
import dm.q_2
import gc.v_2
import gc.w_2
import gc.x_2
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.Spliterator
import java.util.Spliterators
import java.util.concurrent.Callable
import java.util.stream.Stream
import java.util.stream.StreamSupport
import md.b0_2
import md.e0_2
import md.f_2
import md.j0_2
import md.s_2
import md.t_2

abstract class c_2 {
    abstract fun t(): re.s_2

    abstract fun w(
        from: w.g_2,
        to: w.g_2,
    )

    abstract fun x(
        result: w.g_2,
        reason: Thread,
    )

    abstract fun f(
        first: w.h,
        second: w.d_2,
        third: w.d_2,
    ): Boolean

    abstract fun g(
        first: w.h,
        second: Any?,
        third: Any?,
    ): Boolean

    abstract fun h(
        first: w.h,
        second: w.g_2,
        third: w.g_2,
    ): Boolean

    abstract fun q(other: re.c_2): c_2

    companion object {
        @JvmStatic
        fun d(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                sb.append(String.format("", b))
            }
            return sb.toString()
        }

        @JvmStatic
        fun D(
            result: ByteBuffer,
            x: ByteBuffer,
            y: ByteBuffer,
            length: Int,
        ) {
            // Each buffer needs at least length bytes remaining. Relative get and put are used, so
            // on success the positions of x, y and result all advance by length. For example,
            // length 3 passes when x holds 4 remaining bytes, and is rejected before anything is
            // read or written when x holds only 2.
            if (length < 0 ||
                x.remaining() < length ||
                y.remaining() < length ||
                result.remaining() < length
            ) {
                ge.c_2.p("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
                return
            }

            for (i in 0 until length) {
                result.put((x.get().toInt() xor y.get().toInt()).toByte())
            }
        }

        @JvmStatic
        fun E(
            x: ByteArray,
            xOffset: Int,
            y: ByteArray,
            yOffset: Int,
            length: Int,
        ): ByteArray? {
            // The checks are written as subtractions so that xOffset + length cannot overflow Int.
            // For example, x.size 10 with length 4 accepts xOffset 6, covering indexes 6 to 9, and
            // rejects xOffset 7 because 10 - 4 = 6 < 7.
            if (length < 0 || x.size - length < xOffset || y.size - length < yOffset) {
                ge.c_2.p("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
                return null
            }

            // A new array of exactly length bytes is returned, and neither input is changed.
            val result = ByteArray(length)
            for (i in 0 until length) {
                result[i] = (x[xOffset + i].toInt() xor y[yOffset + i].toInt()).toByte()
            }
            return result
        }

        @JvmStatic
        fun F(
            x: ByteArray,
            y: ByteArray,
        ): ByteArray? {
            // Both arrays must be the same length. All of both arrays is XORed from offset 0, so
            // F(a, b) gives the same as E(a, 0, b, 0, a.size).
            if (x.size != y.size) {
                ge.c_2.p("The lengths of x and y should match.")
                return null
            }
            return E(x, 0, y, 0, x.size)
        }

        @JvmStatic
        fun G(
            credential: md.d_2,
            s: String?,
        ): zzajb? {
            // Each supported credential type becomes a zzajb carrying a fixed provider id string,
            // with s always passed as the seventh argument. Types are tested in this order, and
            // the first match wins.
            if (credential is t_2) {
                return zzajb(credential.a, credential.b, "google.com", null, null, null, s, null, null)
            }
            if (credential is f_2) {
                return zzajb(null, credential.a, "facebook.com", null, null, null, s, null, null)
            }
            if (credential is e0_2) {
                return zzajb(null, credential.a, "twitter.com", null, credential.b, null, s, null, null)
            }
            if (credential is s_2) {
                return zzajb(null, credential.a, "github.com", null, null, null, s, null, null)
            }
            if (credential is b0_2) {
                return zzajb(null, null, "playgames.google.com", null, null, credential.a, s, null, null)
            }
            if (credential is j0_2) {
                // A j0_2 that already holds a zzajb in d returns it as is, ignoring s. Otherwise a
                // new one is built from the j0_2's own fields, with a as the provider id.
                val existing = credential.d
                if (existing != null) {
                    return existing
                }
                return zzajb(credential.b, credential.c, credential.a, null, credential.f, null, s, credential.e, credential.t)
            }
            // Any other credential type is reported and gives null.
            ge.c_2.p("Unsupported credential type.")
            return null
        }

        @JvmStatic
        fun a(
            capacity: Int,
            mask: Int,
            onBufferOverflow: pj.a_2?,
        ): pj.e_2? {
            var overflow = onBufferOverflow
            val suspend = pj.a_2.SUSPEND
            // Bit 2 of the mask means the overflow argument was left at its default
            if ((mask and 2) != 0) {
                overflow = suspend
            }
            // Capacities -2, -1, 0 and Int.MAX_VALUE are special, and any other value is used as
            // is. An e_2 is built only for the SUSPEND policy or for Int.MAX_VALUE; every other
            // case builds an o_2. For example, capacity 5 with DROP_OLDEST gives o_2(5,
            // DROP_OLDEST), and capacity 5 with SUSPEND gives e_2(5).
            if (capacity != -2) {
                if (capacity != -1) {
                    if (capacity != 0) {
                        if (capacity != Int.MAX_VALUE) {
                            if (overflow == suspend) {
                                return pj.e_2(capacity)
                            }
                            return pj.o_2(capacity, overflow)
                        }
                        return pj.e_2(Int.MAX_VALUE)
                    }
                    // Capacity 0 with SUSPEND gives e_2(0). With any other policy it is raised to
                    // a one-slot o_2 that uses that policy.
                    if (overflow == suspend) {
                        return pj.e_2(0)
                    }
                    return pj.o_2(1, overflow)
                }
                // Capacity -1, which the error below calls CONFLATED, accepts only the SUSPEND
                // policy. It then becomes a single slot that drops the oldest element.
                if (overflow == suspend) {
                    return pj.o_2(1, pj.a_2.DROP_OLDEST)
                }
                ge.c_2.p("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                return null
            }
            // Capacity -2 with SUSPEND takes its size from pj.h.b. With any other policy it
            // becomes a one-slot o_2.
            if (overflow == suspend) {
                pj.e_2.b
                return pj.e_2(pj.h.b)
            }
            return pj.o_2(1, overflow)
        }

        @JvmStatic
        fun b(): d0_2 {
            ck.y0_2.a
            return d0_2(dk.l_2.a)
        }

        @JvmStatic
        fun l(vararg arrays: ByteArray): ByteArray? {
            var totalLength = 0
            for (array in arrays) {
                // The check runs before adding, so the running total cannot wrap past
                // Int.MAX_VALUE. Instead of allocating, the size limit is reported and null is
                // returned.
                if (totalLength > Int.MAX_VALUE - array.size) {
                    oc.h.c("exceeded size limit")
                    return null
                }
                totalLength += array.size
            }

            val result = ByteArray(totalLength)
            var offset = 0
            // Arrays are copied in argument order, each starting where the previous one ended.
            // Passing no arguments gives an empty array.
            for (array in arrays) {
                System.arraycopy(array, 0, result, offset, array.size)
                offset += array.size
            }
            return result
        }

        @JvmStatic
        fun A(
            element: dm.k,
            javaClass: Class<*>,
        ): Stream<*> {
            // Builds a sequential stream (parallel is false) over the q_2 iterator of unknown
            // size, declaring its elements distinct, ordered and non-null.
            return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(
                    q_2(element, javaClass),
                    Spliterator.DISTINCT or Spliterator.ORDERED or Spliterator.NONNULL,
                ),
                false,
            )
        }

        @JvmStatic
        fun m(typeObj: Serializable?): LongArray? {
            // An IntArray is widened element by element into a new LongArray. A LongArray is
            // returned as the same instance. Any other value, including null, gives null.
            return when (typeObj) {
                is IntArray -> {
                    val result = LongArray(typeObj.size)
                    for (i in typeObj.indices) {
                        result[i] = typeObj[i].toLong()
                    }
                    result
                }
                is LongArray -> typeObj
                else -> null
            }
        }

        @JvmStatic
        fun n(
            first: String,
            second: String,
        ): od.b_2 {
            val value = cg.a_2(first, second)
            val builder = od.b_2.a(cg.a_2::class.java)
            builder.c = 1
            builder.f = od.a_2(value)
            return builder.c()
        }

        @JvmStatic
        fun o(
            s: String,
            message: com.google.protobuf.h,
        ): od.b_2 {
            val builder = od.b_2.a(cg.a_2::class.java)
            builder.c = 1
            builder.a(od.j_2.b(Context::class.java))
            builder.f = ag.f_2(6, s, message)
            return builder.c()
        }

        @JvmStatic
        fun v(className: String): com.bumptech.glide.module.GlideModule {
            // A missing class becomes an IllegalArgumentException, with the ClassNotFoundException
            // kept as its cause.
            val clazz: Class<*> =
                try {
                    Class.forName(className)
                } catch (e: ClassNotFoundException) {
                    throw IllegalArgumentException("Unable to find GlideModule implementation", e)
                }

            val module: Any
            try {
                module = clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                // B always throws, so each of these failures reaches the caller as a
                // RuntimeException that names the class and keeps the reflective exception as its
                // cause.
                B(clazz, e)
                throw e
            } catch (e: IllegalAccessException) {
                B(clazz, e)
                throw e
            } catch (e: NoSuchMethodException) {
                B(clazz, e)
                throw e
            } catch (e: InvocationTargetException) {
                B(clazz, e)
                throw e
            }

            // A class that can be instantiated but is not a GlideModule is rejected with a
            // RuntimeException.
            if (module is com.bumptech.glide.module.GlideModule) return module
            throw RuntimeException(w4.a_2.g(module, "Expected instanceof GlideModule, but found: "))
        }

        @JvmStatic
        fun B(
            clazz: Class<*>,
            e: ReflectiveOperationException,
        ) {
            throw RuntimeException("Unable to instantiate GlideModule implementation for $clazz", e)
        }

        @JvmStatic
        fun c(vararg pairs: pi.i_2<*, *>): Bundle? {
            val b = Bundle(pairs.size)
            for (pair in pairs) {
                // Each key must be a String, or the cast throws. A null value is stored with
                // putString.
                val key = pair.a as String
                val second = pair.b
                // Branch order decides the put method. Bundle, CharSequence and Parcelable are
                // matched before the Serializable catch-all, so a String value goes through
                // putCharSequence. Typed primitive arrays are matched before Array<*>.
                when (second) {
                    null -> b.putString(key, null as String?)
                    is Boolean -> b.putBoolean(key, second)
                    is Byte -> b.putByte(key, second)
                    is Char -> b.putChar(key, second)
                    is Double -> b.putDouble(key, second)
                    is Float -> b.putFloat(key, second)
                    is Int -> b.putInt(key, second)
                    is Long -> b.putLong(key, second)
                    is Short -> b.putShort(key, second)
                    is Bundle -> b.putBundle(key, second)
                    is CharSequence -> b.putCharSequence(key, second)
                    is Parcelable -> b.putParcelable(key, second)
                    is BooleanArray -> b.putBooleanArray(key, second)
                    is ByteArray -> b.putByteArray(key, second)
                    is CharArray -> b.putCharArray(key, second)
                    is DoubleArray -> b.putDoubleArray(key, second)
                    is FloatArray -> b.putFloatArray(key, second)
                    is IntArray -> b.putIntArray(key, second)
                    is LongArray -> b.putLongArray(key, second)
                    is ShortArray -> b.putShortArray(key, second)
                    is Array<*> -> {
                        val componentType = second.javaClass.componentType
                        when {
                            // Object arrays are sorted by component type, with String checked
                            // before CharSequence. An array of other Serializable elements is
                            // stored whole with putSerializable.
                            Parcelable::class.java.isAssignableFrom(componentType!!) -> b.putParcelableArray(key, second as Array<Parcelable?>?)
                            String::class.java.isAssignableFrom(componentType) -> b.putStringArray(key, second as Array<String?>?)
                            CharSequence::class.java.isAssignableFrom(componentType) -> b.putCharSequenceArray(key, second as Array<CharSequence?>?)
                            Serializable::class.java.isAssignableFrom(componentType) -> b.putSerializable(key, second as Serializable?)
                            else -> {
                                // An unsupported type is reported with its class name and key, and
                                // null is returned, discarding the entries already added.
                                l4.a_2.e(34, "Illegal value array type ", componentType.canonicalName, " for key \"", key)
                                return null
                            }
                        }
                    }
                    is Serializable -> b.putSerializable(key, second)
                    is IBinder -> b.putBinder(key, second)
                    is Size -> b.putSize(key, second)
                    is SizeF -> b.putSizeF(key, second)
                    else -> {
                        l4.a_2.e(34, "Illegal value type ", second.javaClass.canonicalName, " for key \"", key)
                        return null
                    }
                }
            }
            return b
        }

        @JvmStatic
        fun e(callable: Callable<*>): rh.l_2 {
            try {
                // The callable's result must pass the xh.a_2.a check and be an rh.l_2. Any
                // failure, including that check, is rethrown through ki.d_2.c.
                val deferred = callable.call()
                xh.a_2.a(deferred, "Scheduler Callable result can't be null")
                return deferred as rh.l_2
            } catch (t: Throwable) {
                throw ki.d_2.c(t)
            }
        }

        @JvmStatic
        fun u(error: Throwable?) {
            // A null error is replaced by a NullPointerException, so there is always something to
            // report.
            val actualError =
                error ?: NullPointerException(
                    "onError called with null. Null values are generally not allowed in 2.x operators and sources.",
                )

            // Errors outside the expected types are wrapped before being reported
            val wrappingThrowable =
                if (
                    actualError is uh.d_2 ||
                    actualError is uh.c_2 ||
                    actualError is IllegalStateException ||
                    actualError is NullPointerException ||
                    actualError is IllegalArgumentException ||
                    actualError is uh.b_2
                ) {
                    actualError
                } else {
                    fm.v_2(
                        "The exception could not be delivered to the consumer because " +
                            "it has already canceled/disposed the flow or the exception has nowhere to go to begin with. " +
                            "Further reading: https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling" +
                            " | $actualError",
                        actualError,
                    )
                }

            // The chosen throwable is printed and then handed straight to the current thread's
            // uncaught exception handler instead of being thrown.
            wrappingThrowable.printStackTrace()
            val currentThread = Thread.currentThread()
            currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, wrappingThrowable)
        }

        @JvmStatic
        fun p(elementType: ak.e_2): kotlin.jvm.internal.f_2? {
            // Unwraps nested u0_2 values recursively through their a field until another type is
            // reached.
            if (elementType is ak.b_2) {
                return null
            }
            if (elementType is u0_2) {
                return p(elementType.a)
            }
            return null
        }

        @JvmStatic
        fun r(asyncPublisher: yj.a_2): yj.a_2 {
            if (asyncPublisher.d().c()) {
                return asyncPublisher
            }
            return k0(asyncPublisher)
        }

        @JvmStatic
        fun s(playable: v_2<Any?>): v_2<Any?> {
            // Order matters: values that are already x_2 or w_2 pass through unchanged. Any other
            // Serializable is wrapped in w_2, and everything else in x_2.
            return when (playable) {
                is x_2 -> playable
                is w_2 -> playable
                is Serializable -> w_2(playable)
                else -> x_2(playable)
            }
        }

        @JvmStatic
        fun C(
            start: Int,
            endExclusive: Int,
        ): hj.e_2 {
            // Turns a half-open bound into an inclusive one by subtracting 1, so C(0, 5) gives
            // e_2(0, 4, 1). An endExclusive of Int.MIN_VALUE would wrap on subtraction, so
            // hj.e_2.d is returned instead.
            if (endExclusive <= Int.MIN_VALUE) return hj.e_2.d
            return hj.e_2(start, endExclusive - 1, 1)
        }

        @JvmStatic
        fun z(
            range: hj.e_2,
            step: Int,
        ): hj.c_2 {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val first = range.a
            val last = range.b
            // Keeps the direction of the original range: if its step c is zero or negative, the
            // new step is negated. For example, a range with step -1 and a requested step of 2
            // gives step -2. The bounds a and b are copied unchanged.
            val newStep = if (range.c <= 0) -step else step
            return hj.c_2(first, last, newStep)
        }

        @JvmStatic
        fun k(value: Long): Long {
            // Clamps the value to plus or minus 4611686018427387903. For example,
            // 5000000000000000000 becomes 4611686018427387903, and 10 stays 10.
            if (value < -4611686018427387903L) return -4611686018427387903L
            if (value > 4611686018427387903L) return 4611686018427387903L
            return value
        }

        @JvmStatic
        fun j(trueCondition: Boolean) {
            if (!trueCondition) {
                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
            }
        }

        @JvmStatic
        fun i(
            expression: String,
            value: Long,
        ) {
            // Zero passes. A negative value throws with the expression text and the value in the
            // message, for example "count (-1) must be >= 0".
            if (value < 0) {
                throw IllegalArgumentException("$expression ($value) must be >= 0")
            }
        }

        @JvmStatic
        fun y(
            window: Window,
            fitsSystemWindows: Boolean,
        ) {
            val sdkInt = Build.VERSION.SDK_INT
            // API 35 and above, and API 30 to 34, each hand off to their own a0_2 helper. Older
            // versions fall back to the legacy systemUiVisibility flags.
            if (sdkInt >= 35) { // VANILLA_ICE_CREAM
                a0_2.d(window, fitsSystemWindows)
            } else if (sdkInt >= 30) { // R
                a0_2.c(window, fitsSystemWindows)
            } else {
                val decorView = window.decorView
                var flags = decorView.systemUiVisibility
                val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Only the three layout flags change, and every other visibility bit is kept.
                // Fitting clears the flags so content stays out from under the system bars; not
                // fitting sets them so content can draw behind the bars.
                if (fitsSystemWindows) {
                    flags = flags and layoutFlags.inv()
                } else {
                    flags = flags or layoutFlags
                }
                decorView.systemUiVisibility = flags
            }
        }
    }
}
