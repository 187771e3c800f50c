/*
 * Shows the signed-in user's recently played videos from the Firebase Realtime Database. The user
 * comes from the CURRENT_USER argument, read in onViewCreated. onStart then attaches a
 * RecentlyPlayedCallback to that user's recently-played node, and onStop detaches it.
 * showRecentVideos hides the empty-state views and passes the videos, wrapped in a playlist built
 * here, to a child DisplayVideosFragment.
 */
package app.ui.userrecent

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callback.RecentlyPlayedCallback
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.ArrayList
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import androidx.fragment.app.Fragment
import viewbinding.UserRecentBinding

class UserRecentFragment : Fragment() {

    private val database = FirebaseDatabase.getInstance()
    /**
     * Set in onViewCreated, which runs before onStart, so onStart and showRecentVideos can read
     * it.
     */
    private lateinit var mCurrentUser: FirebaseUser
    /**
     * Null until the first onStart, so an earlier onStop removes nothing.
     */
    private var recentlyPlayedRef: DatabaseReference? = null
    private lateinit var mRecentlyPlayedListener: RecentlyPlayedCallback

    private lateinit var binding: UserRecentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = inflater.inflate(R.layout.fragment_user_recent, container, false).let(
                UserRecentBinding::bind)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val ref = database
                .reference
                .child("user-music")
                .child(mCurrentUser.uid)
                .child("recently-played")
        recentlyPlayedRef = ref

        // A new callback is created on each start, and onStop removes the one added by the
        // matching onStart.
        mRecentlyPlayedListener = RecentlyPlayedCallback(this, 6)

        // Ordering by position and then limiting to the last 50 keeps the 50 children with the
        // highest position values.
        ref
                .orderByChild("position")
                .limitToLast(50)
                .addValueEventListener(mRecentlyPlayedListener)
    }

    override fun onStop() {
        super.onStop()
        recentlyPlayedRef?.removeEventListener(
                mRecentlyPlayedListener)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // API 33 added the typed getParcelable overload. Older versions use the untyped call with
        // a safe cast, which gives null for a wrong type.
        val user = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getParcelable("CURRENT_USER", FirebaseUser::class.java)
            } else {
                args.getParcelable<Parcelable>("CURRENT_USER") as? FirebaseUser
            }
        }
        // Throws if the argument is missing or is not a FirebaseUser, so the fragment must be
        // created with it.
        mCurrentUser = user!!
    }

    fun showRecentVideos(recentlyPlayedVideos
    :
    ArrayList<Video>
    ) {

        // Once videos arrive, the empty-state views are hidden.
        binding.apply {
            userNoRecentImageView.visibility = View.GONE
            userNoRecentDescriptionTv.visibility = View.GONE
        }

        val recentlyPlayedPlaylist = Playlist(
            mCurrentUser.uid,
            "Recently Played",
            "User Recently Played",
            "",
            "",
            "recent",
            "",
            0L,
        )

        // The videos travel as a Parcelable array, so the list is converted first.
        val videoArray = recentlyPlayedVideos
            .toTypedArray<Video>()

        val arguments = Bundle()
        arguments.putParcelable("playlist_key", recentlyPlayedPlaylist)
        arguments.putParcelableArray("videos_key", videoArray)
        arguments.putInt("play_position", 0)

        val recentRecyclerViewFragment = DisplayVideosFragment()
        recentRecyclerViewFragment.arguments = arguments

        // Using replace instead of add means each call swaps out the previous child list rather
        // than stacking another one on top.
        childFragmentManager.beginTransaction().apply {
            replace(
                R.id.userRecentVideosContainer,
                recentRecyclerViewFragment)
            commit()
        }
    }
}
