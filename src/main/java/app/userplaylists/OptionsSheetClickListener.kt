/*
 * Click handler for the two rows of the user-playlists options sheet: mode 0 opens a
 * create-playlist dialog and any other mode opens a YouTube import prompt. Both paths dismiss the
 * bottom sheet first and then build an AlertDialog from the fragment's context. The actual
 * creating and importing are handed to other listeners, which receive the fragment, the current
 * user or the input field.
 */
package app.userplaylists

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import app.listeners.DismissClickListener
import hl.SettingsDialogClickListener
import app.ui.AppUtils
import app.ui.DialogButtonOnShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obratix.obratix.R

class OptionsSheetClickListener(
    private val dialog: BottomSheetDialog,
    private val fragment: UserPlaylistsFragment,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                dialog.dismiss()
                val context = fragment.requireContext()
                val inflater = fragment.getLayoutInflater()
                val currentUser = fragment.mCurrentUser
                val builder = AlertDialog.Builder(context, R.style.CustomAlertDialog)
                val dialogView = inflater.inflate(R.layout.playlist_create_edit_dialog, null)
                builder.setView(dialogView)
                builder.setTitle("Create New Playlist")
                builder.setIcon(R.drawable.ic_playlist_add_orange_24dp)
                builder.setNegativeButton("Cancel", DismissClickListener(12))
                // The Create button gets no handler here; the on-show listener set below receives
                // the inflated view, the dialog and the current user.
                builder.setPositiveButton("Create", null)
                // This local shadows the bottom-sheet dialog property, which was already dismissed
                // above.
                val dialog = builder.create()
                dialog.setOnShowListener(
                    DialogButtonOnShowListener(
                        dialogView,
                        dialog,
                        currentUser,
                    ),
                )
                dialog.show()
            }
            else -> {
                dialog.dismiss()
                // Import is offered only while a network is available; otherwise a snackbar is
                // shown and no dialog opens.
                if (AppUtils.isNetworkAvailable(fragment.requireContext())) {
                    val builder = AlertDialog.Builder(fragment.requireContext(), R.style.CustomAlertDialog)
                    val input = EditText(fragment.requireContext())
                    input.hint = "Paste YouTube Playlist Link or ID"
                    input.setTextColor(Color.WHITE)
                    input.setHintTextColor(Color.GRAY)
                    input.setBackgroundResource(R.drawable.edit_text_border)
                    val density = fragment.getResources().getDisplayMetrics().density
                    // 10dp converted to pixels; at density 2.0 this is 20 px on every side.
                    val paddingDp = (10 * density).toInt()
                    input.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
                    // -1 is MATCH_PARENT for both width and height.
                    val params = FrameLayout.LayoutParams(-1, -1)
                    // These side margins of 40 are raw pixels and are not scaled by density the
                    // way the padding is.
                    params.setMargins(40, 0, 40, 0)
                    input.layoutParams = params
                    val container = FrameLayout(fragment.requireContext())
                    container.addView(input)
                    builder.setView(container)
                    builder.setTitle("Import YouTube Playlist")
                    builder.setMessage("Enter the link or ID of the playlist you want to import.")
                    // The import listener gets the EditText itself, so it reads the typed text at
                    // click time.
                    builder.setPositiveButton("Import", SettingsDialogClickListener(input, fragment, 1))
                    builder.setNegativeButton("Cancel", DismissClickListener(5))
                    builder.show()
                } else {
                    fragment.showSnackbar("No internet connection")
                }
            }
        }
    }
}
