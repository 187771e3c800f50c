package app.search

import android.view.View
import com.google.android.gms.tasks.Task
import app.parcel.c_2
import kotlin.jvm.internal.Ref
import me.obratix.obratix.models.Video

class FavoriteClickListener(
    private val isFavorite: Ref.BooleanRef,
    private val holder: AccountViewHolder,
    private val video: Video,
    private val favoriteIds: MutableList<String>?,
    private val failureHandler: c_2
) : View.OnClickListener {
    override fun onClick(it: View?) {
        val holder = this.holder
        val database = holder.database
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
                val task: Task<Void> = database.A("user-music").A((user as nd.e_2).b.a).A("user-favorites").A(video.id).D(null)
                if (task.addOnCompleteListener(FavoriteUpdateListener(isFavorite, musics, video, holder, 0)) != null) {
                    return
                }
            }
            // Reached when auth is null or no listener was attached; the failure handler then
            // receives bm.e_2.j().
            onFailure.a(bm.e_2.j())
        } else {
            // If not favorite then save/override to the database
            if (user != null) {
                // The negated time puts newer favorites first in ascending order: 2000 becomes
                // -2000, which sorts before -1000.
                val task: Task<Void> = database.A("user-music").A((user as nd.e_2).b.a).A("user-favorites").A(video.id).D(video.copy(favoritedAt = -System.currentTimeMillis()))
                if (task.addOnCompleteListener(FavoriteUpdateListener(isFavorite, musics, video, holder, 1)) != null) {
                    return
                }
            }
            onFailure.a(bm.e_2.j())
        }
    }
}
