package me.obratix.obratix.models

/** The signed-in user's record in the Realtime Database; created_time survives later saves. */
data class User(
    var uid: String? = null,
    var name: String? = null,
    var email: String? = null,
    var created_time: Long = 0,
    var photoUrl: String? = null,
    var authProvider: String? = null,
    var locale: String? = null,
)
