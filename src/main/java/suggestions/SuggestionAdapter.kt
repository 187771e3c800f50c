/*
 * Binds each string to the platform's single-line list row and sends a tap back to the
 * SearchFragment as a new search.
 */
package suggestions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.ui.search.SearchFragment

/** Lists recent searches (or suggestions); a tap searches that text again. */
class SuggestionAdapter(
    private val suggestions: List<String>,
    private val fragment: SearchFragment
) : RecyclerView.Adapter<SuggestionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * text1 is the id of the TextView inside simple_list_item_1.
         */
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun getItemCount() = suggestions.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val query = suggestions[position]
        holder.text.text = query
        // The listener is replaced each time the holder is rebound, so a recycled row always
        // searches the text it shows now.
        holder.itemView.setOnClickListener { fragment.performSearch(query) }
    }
}
