/*
 * Holds the favorites reference and its listener for the fragment, which sets and clears them;
 * this class attaches and removes nothing itself.
 */
package presenter

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import ui.userfavorites.UserFavoritesFragment

/** The user's favorites node and the listener attached to it. */
class UserFavoritesPresenter(val fragment: UserFavoritesFragment) {
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    var mFavoriteVideosRef: DatabaseReference? = null
    var mFavoriteVideosValueEventListener: ValueEventListener? = null
}
