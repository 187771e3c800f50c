// Stand-in for a crash reporter's default settings transform (internal).
package defaults

import analytics.TimeSource
import org.json.JSONObject
import settings.SettingsData
import settings.SettingsTransform

class DefaultTransform(val kind: Int) : SettingsTransform {
    /**
     * The time source and kind are ignored here, unlike Crashlytics, whose transform works out the
     * cache expiry from the time.
     */
    override fun buildFromJson(time: TimeSource, json: JSONObject): SettingsData = SettingsData(json)
}
