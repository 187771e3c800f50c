/*
 * Stores the position clicked in a dialog into the shared integer reference, so the caller can
 * read the chosen index.
 */
package app.playback2

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class IndexClickListener(
    val selection: Ref.IntRef,
    val which: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(
        di: DialogInterface,
        position: Int,
    ) {
        when (which) {
            0 -> selection.element = position
            else -> selection.element = position
        }
    }
}
