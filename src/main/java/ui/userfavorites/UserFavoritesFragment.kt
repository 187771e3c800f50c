/*
 * Shows the signed-in user's favorite videos. onViewCreated builds the presenter and reads the
 * FirebaseUser argument, then each onResume registers a fresh value listener on that user's
 * "user-favorites" node. showFavorites either swaps in a DisplayVideosFragment for the list or
 * clears the container and shows the empty-state views. The presenter holds the current reference
 * and listener, which onResume replaces and onDestroyView unregisters. onViewCreated must run
 * before onResume, because onResume reads both lateinit fields.
 */
package ui.userfavorites

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseUser
import listener.UserFavoritesListener
import me.obratix.obratix.R
import me.obratix.obratix.databinding.FragmentUserFavoritesBinding
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import presenter.UserFavoritesPresenter

class UserFavoritesFragment : Fragment() {
    private lateinit var binding: FragmentUserFavoritesBinding
    private lateinit var mUserFavoritesPresenter: UserFavoritesPresenter
    private lateinit var mCurrentUser: FirebaseUser

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user_favorites, container, false)
        binding = FragmentUserFavoritesBinding.bind(view)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null reference means onResume never ran, so there is no listener to remove.
        val dbQuery = mUserFavoritesPresenter.mFavoriteVideosRef
        if (dbQuery != null) {
            dbQuery.removeEventListener(mUserFavoritesPresenter.mFavoriteVideosValueEventListener)
        }
    }

    override fun onResume() {
        super.onResume()
        val query = mUserFavoritesPresenter.database.reference.child("user-music").child(mCurrentUser.uid).child("user-favorites")
        // The previous listener is unregistered first, so repeated resumes don't stack listeners
        // on the same node.
        mUserFavoritesPresenter.mFavoriteVideosRef?.removeEventListener(mUserFavoritesPresenter.mFavoriteVideosValueEventListener)
        mUserFavoritesPresenter.mFavoriteVideosRef = query
        // Only the 200 entries with the lowest "position" are delivered. With 250 favorites, the
        // last 50 by position are left out.
        val favoriteVideosQuery = query.orderByChild("position").limitToFirst(200)
        val listener = UserFavoritesListener(mUserFavoritesPresenter)
        favoriteVideosQuery.addValueEventListener(listener)
        mUserFavoritesPresenter.mFavoriteVideosValueEventListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mUserFavoritesPresenter = UserFavoritesPresenter(this)
        // A missing argument, or one that is not a FirebaseUser, throws through !!. Before API 33
        // the untyped lookup is cast with as?.
        mCurrentUser = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable("CURRENT_USER", FirebaseUser::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable<Parcelable>("CURRENT_USER") as? FirebaseUser)!!
        }
    }

    fun showFavorites(videos: ArrayList<Video>) {
        if (videos.isNotEmpty()) {
            // A Playlist titled "Favorites", carrying the user's uid, goes along with the videos.
            val playlist = Playlist(mCurrentUser.uid,
                "Favorites",
                "User favorites",
                "",
                "",
                "user",
                "",
                0L)
            val videoArray = videos.toTypedArray()
            val bundle = Bundle()
            bundle.putParcelable("playlist_key", playlist)
            bundle.putParcelableArray("videos_key", videoArray)
            bundle.putInt("play_position", 0)
            val videosDisplayFragment = DisplayVideosFragment()
            videosDisplayFragment.arguments = bundle
            // Uses replace, so each listener update swaps out the previous list instead of
            // stacking another on top of it.
            childFragmentManager.beginTransaction()
                .replace(R.id.favoriteVideosContainer, videosDisplayFragment)
                .commit()
            binding.run {
                // INVISIBLE hides the empty-state views but keeps their layout space.
                userNoFavoriteImageView.visibility = View.INVISIBLE
                userNoFavoriteDescriptionTv.visibility = View.INVISIBLE
            }
        } else {
            // No favorites left: the lists added before leave the container.
            val transaction = childFragmentManager.beginTransaction()
            // Removes every child fragment whose id matches the container. If there are none, the
            // transaction commits with nothing to do.
            childFragmentManager.fragments.filter { it.id == R.id.favoriteVideosContainer }.forEach { transaction.remove(it) }
            transaction.commit()
            binding.run {
                userNoFavoriteImageView.visibility = View.VISIBLE
                userNoFavoriteDescriptionTv.visibility = View.VISIBLE
            }
        }

    }
}
