/*
 * Holds the genres node of the Realtime Database and the value listener attached there, so that
 * the same listener can later be detached from the same reference.
 */
package genre

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The Genre tab's presenter: the genres node of the database, and the listener that the tab
 * attached there (kept so that it can be removed when the view goes).
 */
class GenrePresenter(@JvmField val fragment: Any) {
    @JvmField
    val reference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("genres")

    @JvmField
    var listener: ValueEventListener? = null
}
