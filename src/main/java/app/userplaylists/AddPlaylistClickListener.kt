/*
 * Dialog button handler that saves the held playlist for the fragment's current user through the
 * fragment's presenter; the clicked button index is not read, and both mode branches make the same
 * call.
 */
package app.userplaylists

import android.content.DialogInterface
import me.obratix.obratix.models.Playlist

class AddPlaylistClickListener(
    private val fragment: UserPlaylistsFragment,
    private val playlist: Playlist,
    private val mode: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (mode) {
            0 ->
               fragment.mUserPlaylistsPresenter.save(playlist, fragment.mCurrentUser)
            else ->
                fragment.mUserPlaylistsPresenter.save(playlist, fragment.mCurrentUser)
        }
    }
}
