package me.obratix.obratix.models

/** The keys the app downloads from app-config/api-keys; an empty one never replaces a stored key. */
data class APIKey(
    var youtube_api_key: String = "",
    var spotify_client_id: String = "",
    var spotify_client_secret: String = "",
)
