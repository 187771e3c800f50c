// Stand-ins for AppCompat's delegate internals (panels are not public API).
package appdelegate

import android.view.Window
import menu.MenuHolder

class PanelState(val featureId: Int, val menu: MenuHolder?)

class DelegateImpl(val window: Window) {
    var panels: Array<PanelState?> = arrayOf()
    var hasActionBar = false
    var destroyed = false
    /**
     * Both do nothing here, unlike AppCompat's delegate, which closes the panel and tells the
     * window callback.
     */
    fun callOnPanelClosed(featureId: Int, panel: PanelState, menu: MenuHolder) {}
    fun closePanel(panel: PanelState, doCallback: Boolean) {}
}
