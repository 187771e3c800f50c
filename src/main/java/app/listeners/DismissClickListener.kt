/*
 * Closes whichever dialog invoked it and ignores which button was pressed, so one class serves
 * every settings dialog's cancel button.
 */
package app.listeners

import android.content.DialogInterface

/** The cancel button of a settings dialog: it closes the dialog. kind only tells the dialogs apart. */
class DismissClickListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
