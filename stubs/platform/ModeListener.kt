// Stand-in for a plugin's mode callback (library internals that are not served).
package platform

import display.Mode

interface ModeListener {
    fun onModeChange(mode: Mode)
}
