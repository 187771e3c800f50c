// Stand-in for a text view helper that takes a loaded typeface (library internals that are not
// served): it applies the typeface to its view.
package text

import android.graphics.Typeface
import android.widget.TextView

class TypefaceTarget(private val view: TextView) {
    fun applyTypeface(typeface: Typeface?): Boolean {
        if (typeface == null) return false
        view.typeface = typeface
        return true
    }

    fun refresh(layout: Boolean) {
        if (layout) view.requestLayout() else view.invalidate()
    }
}
