// Stand-in for the window-insets animation bounds' insets (androidx core keeps the bounds' own
// parts internal).
package insets

data class Insets(val left: Int, val top: Int, val right: Int, val bottom: Int)
