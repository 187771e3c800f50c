// Stand-ins for a crash reporter's settings data and transform (internal).
package settings

import analytics.TimeSource
import org.json.JSONObject

class SettingsData(val json: JSONObject)

interface SettingsTransform {
    fun buildFromJson(time: TimeSource, json: JSONObject): SettingsData
}
