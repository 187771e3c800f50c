/*
 * One listener class serves five screens: the target passed in is cast to the type that kind picks
 * (0 playlist videos, 1 settings, 2 the My Music presenter, 3 artist, any other value the YouTube
 * player), so a target that does not match its kind throws a cast exception as soon as the auth
 * state changes. Each branch reads auth.currentUser, stores it on the fragment where the fragment
 * keeps one, and starts that screen's signed-in work through its presenter or a runnable.
 * Signed-out handling differs by branch: settings receives the null user, My Music swaps its
 * layouts, the player clears its playlists, and kinds 0 and 3 do nothing.
 */
package app.listeners

import android.view.View
import callbacks.FollowedArtistListener
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.ui.artist.ArtistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.settings.SettingsFragment
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import mymusic.MyMusicPresenter
import runnables.MyMusicRunnable

// Reacts to a Firebase auth state change for the screen selected by kind.
class AuthStateHandler(
    val target: Any,
    val kind: Int
) : FirebaseAuth.AuthStateListener {

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        when (kind) {
            0 -> {
                val fragment = target as PlaylistVideosFragment
                val user = auth.currentUser
                if (user != null) {
                    fragment.currentUser = user
                    fragment.mPlaylistVideosPresenter.loadPlaylistVideos(fragment.mCurrentPlaylist, user)
                }
            }
            1 -> {
                val fragment = target as SettingsFragment
                fragment.updateUserInfo(auth.currentUser)
            }
            2 -> {
                val holder = target as MyMusicPresenter
                val fragment = holder.fragment as MyMusicFragment
                val user = auth.currentUser
                // Returns early while the fragment's view is not ready, so the binding is only
                // touched when the view exists.
                if (!fragment.isViewReady()) return
                val binding = fragment.binding
                if (user != null) {
                    binding.signedInView.visibility = View.VISIBLE
                    binding.signedOutLayout.visibility = View.GONE
                    // A load posted by an earlier call that has not run yet is removed first, so
                    // several quick auth changes lead to one load rather than several.
                    fragment.sessionHandler?.let { binding.coordinator.removeCallbacks(it) }
                    val signedInLoad = MyMusicRunnable(9, fragment, user)
                    fragment.sessionHandler = signedInLoad
                    // The load runs 400 ms later on the coordinator's message queue instead of
                    // inline.
                    binding.coordinator.postDelayed(signedInLoad, 400L)
                } else {
                    binding.signedInView.visibility = View.GONE
                    binding.signedOutLayout.visibility = View.VISIBLE
                }
            }
            3 -> {
                val fragment = target as ArtistFragment
                val user = auth.currentUser
                if (user != null) {
                    fragment.currentUser = user
                    val presenter = fragment.mArtistPresenter
                    val artist = fragment.mCurrentArtist
                    // Hears the follow flag at user-music/<uid>/followed-artists/<artistId>, so the
                    // icon follows each toggle; the listener of an earlier call goes first.
                    fragment.followedArtist?.let { (ref, listener) -> ref.removeEventListener(listener) }
                    val ref = presenter.database.reference
                        .child("user-music")
                        .child(user.uid)
                        .child("followed-artists")
                        .child(artist.artistId)
                    // The reference and its listener are kept as a pair so that the next call can
                    // remove exactly this registration.
                    fragment.followedArtist = ref to ref.addValueEventListener(FollowedArtistListener(presenter, 2))
                }
            }
            else -> {
                val fragment = target as YoutubePlayerFragment
                // A null binding means the player's view is gone, and the user and playlists are
                // then left untouched.
                if (fragment.binding == null) return
                val user = auth.currentUser
                if (user != null) {
                    fragment.currentUser = user
                    fragment.mDisplayVideosPresenter.onUserSignedIn(user)
                } else {
                    fragment.currentUser = null
                    // Signing out drops the cached playlists along with the user.
                    fragment.playlists.clear()
                }
            }
        }
    }
}
