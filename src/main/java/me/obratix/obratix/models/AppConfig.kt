package me.obratix.obratix.models

/** The remote switches under app-config in the Realtime Database. */
data class AppConfig(
    var showAd: Boolean = false,
    var forceUpdate: Boolean = false,
    var forceYTPlayer: Boolean = false,
)
