// Stand-ins for Firebase In-App Messaging's settings internals (not rebuilt here).
package messagingconfig

class SettingsHolder(val app: Any?)
