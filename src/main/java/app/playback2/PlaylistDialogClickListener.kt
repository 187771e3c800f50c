/*
 * Handles clicks in the playlist dialogs of YoutubePlayerFragment and DisplayVideosFragment,
 * passing the chosen video and user to the fragment's mDisplayVideosPresenter. primary and
 * secondary hold either the playlist list and selected index or the name and description inputs,
 * depending on the constructor used. onClick casts them back according to mode, so the mode must
 * match both the constructor and the fragment type, or a ClassCastException follows.
 */
package app.playback2

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import kotlin.jvm.internal.Ref
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseUser
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

// Modes 0 and 1 serve YoutubePlayerFragment, the others DisplayVideosFragment.
// Modes 0 and 2 add the video to the selected playlist; the others create a new
// playlist from the entered name and description.
class PlaylistDialogClickListener private constructor(
    private val primary: Any,
    private val secondary: Any,
    private val fragment: Fragment,
    private val video: Video,
    private val user: FirebaseUser,
    private val mode: Int
) : DialogInterface.OnClickListener {

    /**
     * Used for the create modes. The !! makes a null video or user throw when the listener is
     * built, not on click.
     */
    constructor(nameInput: EditText, descInput: EditText, fragment: Fragment, video: Video?, user: FirebaseUser?, mode: Int) :
        this(nameInput as Any, descInput as Any, fragment, video!!, user!!, mode)

    /**
     * Used for the add modes. selectedIndex is a mutable reference, so onClick reads whatever
     * index it holds at click time rather than at construction.
     */
    constructor(playlists: ArrayList<Playlist>, selectedIndex: Ref.IntRef, video: Video?, fragment: Fragment, user: FirebaseUser, mode: Int) :
        this(playlists as Any, selectedIndex as Any, fragment, video!!, user, mode)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val playlists = primary as ArrayList<Playlist>
                val selectedIndex = secondary as Ref.IntRef
                val playerFragment = fragment as YoutubePlayerFragment
                // An index outside the list throws IndexOutOfBoundsException before anything is
                // added.
                val selectedPlaylist = playlists[selectedIndex.element]
                
                // A playlist whose thumbnail is empty or whitespace-only takes the video's
                // thumbnail, and only in that case is true passed to addVideoToPlaylist.
                if (selectedPlaylist.thumbnail.isEmpty() || selectedPlaylist.thumbnail.isBlank()) {
                    selectedPlaylist.thumbnail = video.thumbnail
                    playerFragment.mDisplayVideosPresenter.addVideoToPlaylist(video, selectedPlaylist, user, true)
                } else {
                    playerFragment.mDisplayVideosPresenter.addVideoToPlaylist(video, selectedPlaylist, user, false)
                }
                // The dialog is cancelled after the presenter call, whichever thumbnail branch
                // ran.
                dialog.cancel()
            }
            1 -> {
                val nameInput = primary as EditText
                val descInput = secondary as EditText
                val playerFragment = fragment as YoutubePlayerFragment
                
                val name = nameInput.text.toString()
                val desc = descInput.text.toString()
                
                // A blank name, e.g. "   ", shows a toast and skips dialog.cancel(), so no
                // playlist is created and the presenter is not called.
                if (!name.isBlank()) {
                    playerFragment.mDisplayVideosPresenter.createPlaylistWithVideo(name, desc, video, user)
                    dialog.cancel()
                } else {
                    Toast.makeText(playerFragment.context, "Failed to create playlist, name cannot be empty", Toast.LENGTH_LONG).show()
                }
            }
            // Same steps as mode 0, with the presenter taken from DisplayVideosFragment.
            2 -> {
                val playlists = primary as ArrayList<Playlist>
                val selectedIndex = secondary as Ref.IntRef
                val displayFragment = fragment as DisplayVideosFragment
                val selectedPlaylist = playlists[selectedIndex.element]
                
                if (selectedPlaylist.thumbnail.isEmpty() || selectedPlaylist.thumbnail.isBlank()) {
                    selectedPlaylist.thumbnail = video.thumbnail
                    displayFragment.mDisplayVideosPresenter.addVideoToPlaylist(video, selectedPlaylist, user, true)
                } else {
                    displayFragment.mDisplayVideosPresenter.addVideoToPlaylist(video, selectedPlaylist, user, false)
                }
                dialog.cancel()
            }
            else -> {
                // Same steps as mode 1, with the presenter and toast context taken from
                // DisplayVideosFragment.
                val nameInput = primary as EditText
                val descInput = secondary as EditText
                val displayFragment = fragment as DisplayVideosFragment
                
                val name = nameInput.text.toString()
                val desc = descInput.text.toString()
                
                if (!name.isBlank()) {
                    displayFragment.mDisplayVideosPresenter.createPlaylistWithVideo(name, desc, video, user)
                    dialog.cancel()
                } else {
                    Toast.makeText(displayFragment.context, "Failed to create playlist, name cannot be empty", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
