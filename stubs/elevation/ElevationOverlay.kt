// Stand-in for Material's elevation overlay state (private to MaterialShapeDrawable), named by the
// merged class app.util.AppUtils.
package elevation

class ElevationOverlay(@JvmField val enabled: Boolean)
