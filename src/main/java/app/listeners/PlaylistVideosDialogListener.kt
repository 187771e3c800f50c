/*
 * One listener class handles the playlist header's buttons and the fragment's dialog buttons, and
 * action picks the behaviour in each. The dialog actions request the overlay permission, play the
 * pending selection, discard it, or cancel and show the denied dialog. Playing and discarding both
 * reset the pending state to null and -1.
 */
package app.listeners

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import me.obratix.obratix.R
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

class PlaylistVideosDialogListener(
    val fragment: PlaylistVideosFragment,
    val action: Int
) : DialogInterface.OnClickListener, View.OnClickListener {

    /** The header's buttons: 0 (shuffle) plays the videos in a new random order, 1 plays them in order. */
    override fun onClick(view: View) {
        if (action == 0) fragment.videos.shuffle()
        // Playback always starts at index 0 of the list, whether or not it was shuffled.
        fragment.playVideo(0)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> fragment.permissionHelper.requestOverlayPermission(fragment.overlayPermissionLauncher)
            1 -> playPendingTrack()
            2 -> {
                fragment.pendingVideos = null
                fragment.pendingPosition = -1
            }
            else -> {
                dialog.cancel()
                fragment.showPermissionDeniedDialog()
            }
        }
    }

    /**
     * Hands the pending list and position to the shared view model, then navigates to the player
     * with play_position set. With no pending list, it only resets the pending state.
     */
    private fun playPendingTrack() {
        val videos = fragment.pendingVideos
        if (videos != null) {
            val track = videos[fragment.pendingPosition].track
            fragment.viewModel.setPlaylist(fragment.pendingPosition, videos)
            val args = Bundle().apply {
                putInt("play_position", fragment.pendingPosition)
            }
            fragment.findNavController().navigate(R.id.action_global_youtubePlayerFragment, args)
        }
        fragment.pendingVideos = null
        fragment.pendingPosition = -1
    }
}
