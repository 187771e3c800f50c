package callback

import app.ui.userrecent.UserRecentFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Video

/** Kind 6: hands the user's recently played videos to the recent tab; none leaves its empty state. */
class RecentlyPlayedCallback(val fragment: UserRecentFragment, val kind: Int) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val videos = ArrayList<Video>()
        for (child in snapshot.children) child.getValue(Video::class.java)?.let { videos.add(it) }
        if (videos.isNotEmpty() && fragment.getView() != null) fragment.showRecentVideos(videos)
    }

    override fun onCancelled(error: DatabaseError) {}
}
