/*
 * Carries no logic. The fragment stores its followed-artists reference and listener here, both
 * null until it attaches one, so that it can remove the listener later.
 */
package presenters

import app.ixnonia.IxnoNiaFragment
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/** The followed-artists node of the signed-in user and the listener attached to it. */
class UserArtistsPresenter(val fragment: IxnoNiaFragment) {
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    var artistsRef: DatabaseReference? = null
    var mIxnoNiaValueEventListener: ValueEventListener? = null
}
