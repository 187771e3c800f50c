// Stand-in for a media library's audio-capabilities watcher (not served), reached by
// MultiplexReceiver (kind 4): it keeps the attributes, the routed device and the latest capabilities.
package of

import r2.AudioSupportInfo

open class AudioCapabilityWatcher(var attributes: Any?, var routedDevice: Any?) {
    var capabilities: AudioSupportInfo? = null

    open fun onCapabilitiesChanged(info: AudioSupportInfo) {
        capabilities = info
    }
}
