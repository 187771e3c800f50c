/*
 * Shares one SharedPreferences handle app-wide; @JvmField makes it a plain static field, which
 * stays null until something assigns it.
 */
package prefs

import android.content.SharedPreferences

/**
 * The shared preferences "auto_recent_searches" once a screen or the Android Auto service has
 * opened them; the search history is kept there under "recent_searches", joined by "|||".
 */
object RecentSearchesHolder {
    @JvmField
    var prefs: SharedPreferences? = null
}
