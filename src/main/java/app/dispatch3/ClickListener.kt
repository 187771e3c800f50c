/*
 * Routes a view click to one of several screen actions, chosen by the kind number given at
 * construction, and casts target to the type that action needs; a target of another type makes the
 * cast throw ClassCastException. The actions include opening the genre filter with the current
 * genre list, sending playlist import requests for the signed-in user, starting a sign-in flow and
 * clearing a field error. Others clear a preference's text, flip a toggle, and switch a password
 * field between masked and plain text.
 */
package app.dispatch3

import android.os.Bundle
import android.os.Parcelable
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.auth.phone.PhoneAuthBinding
import app.userplaylists.UserPlaylistsFragment
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.R
import me.obratix.obratix.network.obratix.ObratixApi
import me.obratix.obratix.ui.genre.GenrePlaylistFragment
import me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment
import textfield.PasswordField
import textfield.SwitchPreference
import textfield.ToggleState

class ClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as GenrePlaylistFragment
                // With an empty genre list the click does nothing.
                if ( fragment.genres.isNotEmpty( ) ) {
                    val bundle = Bundle().apply {
                        putParcelableArray(
                            "genre_moods",
                            fragment.genres.toTypedArray() as Array<Parcelable>
                        )
                        putInt("selected_position", fragment.selectedPosition)
                    }
                    NavHostFragment.findNavController(fragment).navigate(
                        R.id.action_global_genreFilterFragment,
                        bundle,
                        null
                    )
                }
            }
            // Kind 1, IntroFragment's start click, stands in IntroFragment.onViewCreated.
            // Kind 2, MainActivity's search click, stands in MainActivity.onCreateOptionsMenu.
            3 -> {
                val fragment = target as SpotifyImportFragment
                fragment.binding.apply {
                    // The progress bar is made visible before any request is queued.
                    progressBar.visibility = View.VISIBLE
                }
                val auth = FirebaseAuth.getInstance()
                // Without a signed-in user, no request is sent.
                auth.currentUser?.let { user ->
                    val client = ObratixApi.Companion.createClient( )
                    // One request is queued per selected playlist; each is sent asynchronously
                    // with the owner and playlist ids as strings, and all share the same callback
                    // from the fragment.
                    fragment.selectedPlaylists.forEach {
                        val userId = user.uid
                        val call = client.importPlaylist(userId, it.owner.id.toString(), it.id.toString())
                        call.enqueue(fragment.onItemClickListener)
                    }
                }
            }
            4 -> {
                val binding = target as PhoneAuthBinding
                binding.phoneLayout.error = null
            }
            5 -> {
                val fragment = target as MyMusicFragment
                // A new sign-in intent is made on every click and handed to the launcher.
                val signInIntent = AuthUI.getInstance().createSignInIntentBuilder().build()
                fragment.signInLauncher.launch(signInIntent)
            }
            6 -> {
                val fragment = target as UserPlaylistsFragment
                fragment.showOptionsSheet( )
            }
            7 -> {
                val preference = target as SwitchPreference
                // If there is no edit text, the refresh is skipped as well.
                preference.editText?.apply {
                    text?.clear()
                    preference.refresh()
                }
            }
            8 -> {
                (target as ToggleState).toggle()
            }
            else -> {
                // Every kind not matched above ends up here.
                val field = target as PasswordField
                if (field.input != null) {
                    // The caret position is read before the transformation changes, so it can be
                    // restored afterwards.
                    val cursorPos = field.input?.selectionEnd ?: 0
                    // A masked field is shown as plain text by removing the transformation; in any
                    // other state it gets the password mask.
                    if (field.input?.transformationMethod is PasswordTransformationMethod)
                        field.input?.transformationMethod = null
                    else {
                        field.input?.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // selectionEnd is -1 when the field has no selection, and this check keeps
                    // that value out of setSelection.
                    if (cursorPos >= 0) field.input?.setSelection(cursorPos)
                    field.refresh()
                }
            }
        }
    }

}
