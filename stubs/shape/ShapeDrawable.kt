// Stand-in for Material's shape drawable state (private to MaterialShapeDrawable), named by the
// merged class app.util.AppUtils: the elevation overlay and the parent's elevation it tints for.
package shape

import elevation.ElevationOverlay

class ShapeState(@JvmField val elevationOverlay: ElevationOverlay?) {
    @JvmField var parentElevation = 0f
}

class ShapeDrawable(@JvmField val state: ShapeState) {
    @JvmField var refreshes = 0

    fun refreshElevation() {
        refreshes++
    }
}
