package me.obratix.obratix.models

/**
 * The signed-in user's record in the Realtime Database; created_time survives later saves. The
 * sync hands over the FCM token, the photo URL and the language code in that order (in the sync
 * classes' fields photoUrl, authProvider and locale).
 */
data class User(
    var uid: String? = null,
    var name: String? = null,
    var email: String? = null,
    var created_time: Long = 0,
    var fcmToken: String? = null,
    var photoUrl: String? = null,
    var language: String? = null,
)
