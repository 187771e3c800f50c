package app.search

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.Task
import kotlin.jvm.internal.Ref
import me.obratix.obratix.models.Video

class FavoriteClickListener(
    private val isFavorite: Ref.BooleanRef,
    private val holder: AccountViewHolder,
    private val video: Video,
    private val favoriteIds: MutableList<String>?,
    private val failureHandler: ActivityResultLauncher<Intent>
) : View.OnClickListener {
    override fun onClick(it: View?) {
        val holder = this.holder
        val database = holder.settings
        val user = holder.auth
        val video = this.video
        val musics = favoriteIds
        val onFailure = failureHandler
        val isFavorite = this.isFavorite

        // isFavorite is shared with the bind and the completion listener, so each tap follows the
        // last successful write.
        if (isFavorite.element) {
            // If already favorite then delete from the database
            if (user != null) {
                val task: Task<Void> = database.child("user-music").child(user.uid).child("user-favorites").child(video.id).setValue(null)
                if (task.addOnCompleteListener(FavoriteUpdateListener(isFavorite, musics, video, holder, 0)) != null) {
                    return
                }
            }
            // Reached when auth is null or no listener was attached; the failure handler then
            // starts the sign-in.
            onFailure.launch(AuthUI.getInstance().createSignInIntentBuilder().build())
        } else {
            // If not favorite then save/override to the database
            if (user != null) {
                // The negated time, kept as the position the favorites are ordered by, puts newer
                // favorites first in ascending order: 2000 becomes -2000, which sorts before -1000.
                val task: Task<Void> = database.child("user-music").child(user.uid).child("user-favorites").child(video.id).setValue(video.copy(position = -System.currentTimeMillis()))
                if (task.addOnCompleteListener(FavoriteUpdateListener(isFavorite, musics, video, holder, 1)) != null) {
                    return
                }
            }
            onFailure.launch(AuthUI.getInstance().createSignInIntentBuilder().build())
        }
    }
}
