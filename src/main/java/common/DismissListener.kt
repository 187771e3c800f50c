/*
 * Dialog click handler whose only effect, for every button index passed as which, is to dismiss
 * the dialog that was clicked.
 */
package common

import android.content.DialogInterface

/** A dialog button that only closes its dialog ("Done", "Cancel"); kind tells the dialogs apart. */
class DismissListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
