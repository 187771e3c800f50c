/*
 * Click handler shared by the Discover tab's permission dialogs. The action fixed at construction
 * decides what a tap does, whatever button index fires it. It reads and clears the fragment's
 * pending playlist, position and list, so those must be set before the dialog is shown.
 */
package discover

import android.content.DialogInterface
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import me.obratix.obratix.R
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

/**
 * The buttons of the Discover tab's overlay permission dialogs: 0 denies (and offers the in-app
 * player), 1 opens the overlay settings, 2 plays the pending request in the in-app player, 3
 * drops it.
 */
class DiscoverDialogListener(private val fragment: DiscoverFragment, private val action: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> fragment.showInAppPlayerDialog()
            1 -> fragment.overlayInfo.requestOverlayPermission(fragment.permissionLauncher)
            2 -> {
                val videos = fragment.pendingPlaylistList
                // When no list is pending, nothing plays, but the pending fields are still
                // cleared.
                if (videos != null) {
                    fragment.viewModel.setPlaylist(fragment.pendingPosition, videos)
                    val bundle = Bundle()
                    bundle.putInt("play_position", fragment.pendingPosition)
                    fragment.findNavController().navigate(R.id.action_global_youtubePlayerFragment, bundle)
                }
                // Clearing after navigating stops a later dialog from replaying the same request.
                clearPending()
            }
            else -> clearPending()
        }
    }

    private fun clearPending() {
        fragment.pendingPlaylistList = null
        // -1 is the value a cleared position takes.
        fragment.pendingPosition = -1
        fragment.pendingPlaylist = null
    }
}
