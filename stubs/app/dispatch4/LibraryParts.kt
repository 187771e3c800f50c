/*
 * Stand-ins for library internals that the library-internal kinds of app.dispatch4.TaggedHandler
 * (a merged class) implement or read, which no served artifact exposes; only the members called:
 * a RecyclerView's differential-motion fling target (androidx.core 1.13, newer than the served
 * core), a play-services task callback, Glide's package-private image-header stream reader, a
 * play-services value holder, the toolbar menu dispatch that AppCompat keeps private, and a
 * metrics library's metric and label values.
 */
package app.dispatch4

import android.view.MenuItem
import android.view.Window
import androidx.appcompat.widget.Toolbar
import java.util.concurrent.CopyOnWriteArrayList

/** Scroll factor (w), start (f) and stop (y) of a fling driven by a motion controller. */
interface MotionFlingTarget {
    fun w(): Float
    fun f(velocity: Float): Boolean
    fun y()
}

/** A task's progress (v), result (n) and failure (t). */
interface TaskResultCallback {
    fun v(value: Any?)
    fun n(result: String?)
    fun t(message: String?)
}

/** Reads an image header from a stream: bytes (m), one byte (o), two bytes (a), skip. */
interface ImageHeaderReader {
    fun m(buffer: ByteArray, length: Int): Int
    fun o(): Short
    fun a(): Int
    fun skip(count: Long): Long
}

/** Hands out the value it holds (zza) and itself (k). */
interface ValueHolder {
    fun zza(): Any?
    fun k(): Any?
}

/** A toolbar (b) whose menu items go first to its providers (T.c), then to its window callback (V). */
class ToolbarMenuParts(@JvmField val b: Toolbar, @JvmField val T: MenuProviders, @JvmField val V: Window.Callback?)

class MenuProviders(@JvmField val c: CopyOnWriteArrayList<MenuItemHandler>)

/** Handles a menu item (a), true when it consumed it. */
fun interface MenuItemHandler {
    fun a(item: MenuItem): Boolean
}

/** A metric's required (b) and optional (c) label names. */
class MetricLabels(@JvmField val b: List<String>, @JvmField val c: List<String>)

/** The count (d) of label values given. */
class LabelValues(@JvmField val d: Int)
