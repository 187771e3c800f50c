// Stand-in for Firebase In-App Messaging's display settings (not rebuilt here).
package config

class Settings
