/*
 * Inflates the search layout and resolves its toolbar, its progress bar and its two recycler views
 * once. One recycler view holds results and the other holds suggestions.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.R

/** The views of layout/fragment_search that the search screen uses. */
class ServiceConfigHolder private constructor(val root: View) {
    val searchFragToolbar: Toolbar = root.findViewById(R.id.search_frag_toolbar)
    val searchProgressBar: ProgressBar = root.findViewById(R.id.search_progress_bar)
    val searchResultRecyclerView: RecyclerView = root.findViewById(R.id.search_result_recycler_view)
    /**
     * Suggestions and results are separate RecyclerViews, and each needs its own adapter and
     * layout manager before it shows anything.
     */
    val searchSuggestionsRecyclerView: RecyclerView = root.findViewById(R.id.search_suggestions_recycler_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ServiceConfigHolder(inflater.inflate(R.layout.fragment_search, parent, attachToParent))
    }
}
