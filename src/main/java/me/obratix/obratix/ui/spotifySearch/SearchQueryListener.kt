/*
 * Both callbacks return false, leaving SearchView to do its default handling, such as launching
 * the search on submit.
 */
package me.obratix.obratix.ui.spotifySearch

import androidx.appcompat.widget.SearchView

class SearchQueryListener : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }
}
