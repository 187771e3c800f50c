// Stand-in for a plugin's display mode (library internals that are not served).
package display

enum class Mode { AUTO, MANUAL }
