/*
 * Reacts to the finished write that FavoriteClickListener starts: action 0 means a removal, and
 * any other value means an add. On success it updates the favorite flag shared with that click
 * listener, the favorite id list and the heart icon. In every case it shows a toast naming the
 * track.
 */
package app.search

import android.widget.ImageButton
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.jvm.internal.Ref
import me.obratix.obratix.R
import me.obratix.obratix.models.Video

class FavoriteUpdateListener(
    private val isFavorite: Ref.BooleanRef,
    private val favoriteIds: MutableList<String>?,
    private val video: Video,
    private val holder: AccountViewHolder,
    private val action: Int
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        val itemView = holder.itemView
        when (action) {
            0 -> if (task.isSuccessful) {
                // The flag is the same Ref the click listener reads, so the next tap on this row
                // takes the add branch.
                isFavorite.element = false
                favoriteIds?.remove(video.id)
                val favoriteButton = holder.binding.favoriteButton as ImageButton
                favoriteButton.setImageResource(R.drawable.ic_favorite_border_24dp)
                Toast.makeText(itemView.context, "Removed from Favorite " + video.track, Toast.LENGTH_SHORT).show()
            } else {
                // On failure the flag, list and icon stay as they were, so the row still shows as
                // favorite.
                Toast.makeText(itemView.context, "Failed to remove from Favorite " + video.track, Toast.LENGTH_SHORT).show()
            }
            else -> if (task.isSuccessful) {
                isFavorite.element = true
                // This check skips a null list and keeps the id from being added twice.
                if (favoriteIds != null && !favoriteIds.contains(video.id)) {
                    favoriteIds.add(video.id)
                }
                val favoriteButton = holder.binding.favoriteButton as ImageButton
                favoriteButton.setImageResource(R.drawable.ic_favorite_orange_24dp)
                Toast.makeText(itemView.context, "Added to Favorite " + video.track, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(itemView.context, "Failed to add to Favorite " + video.track, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
