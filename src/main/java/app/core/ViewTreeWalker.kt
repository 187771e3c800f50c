package app.core

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

internal class ViewTreeWalker(val view: View) {
    /** Yields the view itself, then the views below it when it is a group. */
    fun run(): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            // Direct children and all deeper descendants are visited.
            yieldAll(view.children.flatMap { ViewTreeWalker(it).run() })
        }
    }
}
