// Stand-in for an action bar's toolbar host (AppCompat internals that are not public): the
// toolbar and the window callback that its menu is opened through.
package app.host

import android.view.Window
import androidx.appcompat.widget.Toolbar

class ToolbarMenuHost(@JvmField val decor: Decor, @JvmField val windowCallback: Window.Callback) {
    class Decor(@JvmField val toolbar: Toolbar)
}
