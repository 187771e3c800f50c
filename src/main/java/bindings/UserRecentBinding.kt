/*
 * Groups a dialog's root with the two inputs found under it by id, looked up once in bind.
 */
package bindings

import android.view.View
import me.obratix.obratix.R

/** The inputs of the playlist create/edit dialog (layout playlist_create_edit_dialog). */
class UserRecentBinding(
    @JvmField val root: View,
    @JvmField val playlistNameInput: View,
    @JvmField val playlistDescriptionInput: View
) {
    companion object {
        /**
         * JvmStatic lets Java call UserRecentBinding.bind(view) directly.
         */
        @JvmStatic
        fun bind(view: View) = UserRecentBinding(
            view, view.findViewById(R.id.et_playlist_name), view.findViewById(R.id.et_playlist_info)
        )
    }
}
