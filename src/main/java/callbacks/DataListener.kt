/*
 * Every callback treats target as a GenrePresenter whose fragment is a GenreFragment, so any other
 * target fails with ClassCastException.
 */
package callbacks

import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import genre.GenrePresenter
import me.obratix.obratix.models.Genre
import me.obratix.obratix.ui.tabGenre.GenreFragment

/**
 * A database listener whose kind picks what it fills. Kind 28: the Genre tab's grid, from the
 * genres in the order of the query (by position).
 */
class DataListener(@JvmField val target: Any, @JvmField val kind: Int) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val fragment = (target as GenrePresenter).fragment as GenreFragment
        val genres = ArrayList<Genre>()
        // Children that do not convert to Genre are skipped, and an empty snapshot still calls
        // showGenres, with an empty list.
        for (child in snapshot.children) child.getValue(Genre::class.java)?.let { genres.add(it) }
        fragment.showGenres(genres)
    }

    override fun onCancelled(error: DatabaseError) {
        val fragment = (target as GenrePresenter).fragment as GenreFragment
        // A cancelled read, such as one refused by the database rules, shows the tab's error state
        // instead.
        fragment.showError()
    }
}
