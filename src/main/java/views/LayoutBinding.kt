package views

import android.view.View

/**
 * The views of a result list screen with an empty state, looked up once when the view is created.
 * kind 5: fragment_spotify_artist_search.
 */
class LayoutBinding(
    val root: View,
    val progressBar: View,
    val recyclerView: View,
    val animationView: View,
    val imageView: View,
    val textView: View,
    val kind: Int
)
