/*
 * The cast means this listener may only be set on a BottomSheetDialog; any other dialog throws
 * when it shows.
 */
package app.userplaylists

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Opens the playlists options sheet fully once it shows. */
class Browser : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
