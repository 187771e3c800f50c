// Stand-ins for a menu implementation's internals (AppCompat's menu builder callbacks).
package menu

import android.view.Menu

abstract class MenuHolder : Menu {
    abstract fun rootMenu(): MenuHolder
}

interface MenuCallback {
    fun onCloseMenu(menu: MenuHolder, allMenusAreClosing: Boolean)
    fun onMenuItemHovered(menu: MenuHolder): Boolean
}
