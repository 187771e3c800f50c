// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (a media player's video track selection, not served).
package selection

import collect.ArrayFixedList
import media.TrackGroup

class SelectionParameters(
    @JvmField val viewportWidth: Int,
    @JvmField val viewportHeight: Int,
    @JvmField val viewportOrientationMayChange: Boolean,
)

interface TrackInfoFactory {
    fun create(groupIndex: Int, trackGroup: TrackGroup, formatSupport: IntArray): ArrayFixedList
}

class VideoTrackInfo(
    @JvmField val groupIndex: Int,
    @JvmField val trackGroup: TrackGroup,
    @JvmField val trackIndex: Int,
    @JvmField val parameters: SelectionParameters,
    @JvmField val formatSupport: Int,
    @JvmField val selectedAudioLanguage: String?,
    @JvmField val rendererType: Int,
    @JvmField val isWithinMaxConstraints: Boolean,
)
