/*
 * Readers must allow for a null map in the flow as well as for missing keys.
 */
package app.settings

import kotlinx.coroutines.flow.Flow

/** Stored settings as a flow of key-value maps (MusicRecommendationCoroutine kind 7). */
interface PreferencesReader {
    val data: Flow<Map<String, Any?>?>
}
