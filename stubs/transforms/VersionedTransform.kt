// Stand-in for a crash reporter's versioned settings transform (internal).
package transforms

import analytics.TimeSource
import org.json.JSONObject
import settings.SettingsData
import settings.SettingsTransform

class VersionedTransform(val kind: Int) : SettingsTransform {
    override fun buildFromJson(time: TimeSource, json: JSONObject): SettingsData = SettingsData(json)
}
