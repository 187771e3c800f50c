/*
 * Supplies the options menu for one of two screens and acts on its items, with screenType choosing
 * which screen. onCreateMenu replaces the menu's contents with that screen's layout. onPrepareMenu
 * then sets item visibility and bookmark icons from the fragment's current fields, and
 * onMenuItemSelected handles taps. The handler casts the fragment to the screen's type and reads
 * its fields directly, so screenType and the fragment must match or a ClassCastException is
 * thrown. Bookmark taps write or delete an entry under the signed-in user's node in the
 * presenter's database, or show a sign-in prompt when no user is set.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import app.dispatch2.TaskDispatcher
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import common.DismissListener
import app.ui.PlaylistDialogShowListener
import com.google.android.material.snackbar.Snackbar
import me.obratix.obratix.R
import me.obratix.obratix.ui.artist.ArtistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import ui.dialog.ImportDialogClickListener

// screenType 0 serves a PlaylistVideosFragment, any other value an ArtistFragment
class OptionsMenuHandler(
    private val screenType: Int,
    private val fragment: Fragment
) : MenuProvider {

    /**
     * Clearing first drops any items already in the menu, so only this screen's layout is shown;
     * without it, items inflated earlier into the same menu would remain alongside the new ones.
     */
    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        when (screenType) {
            0 -> {
                menu.clear()
                inflater.inflate(R.menu.playlist_option_menu, menu)
            }
            else -> {
                menu.clear()
                inflater.inflate(R.menu.artist_option_menu, menu)
            }
        }
    }

    /**
     * Every findItem result is used with a safe call, so a layout that lacks one of these ids
     * skips that step instead of crashing.
     */
    override fun onPrepareMenu(menu: Menu) {
        when (screenType) {
            0 -> {
                val bookmarkItem = menu.findItem(R.id.action_bookmark)
                val videosFragment = fragment as PlaylistVideosFragment

                // The bookmark is hidden only when the category equals "user" exactly; any other
                // value, including one that differs only in case, keeps it visible.
                bookmarkItem?.isVisible = videosFragment.mCurrentPlaylist.category != "user"

                // isVideosLoaded picks the filled icon, and onMenuItemSelected reads the same flag
                // as the followed state, so the icon matches what a tap will do.
                if (videosFragment.isVideosLoaded) {
                    bookmarkItem?.setIcon(R.drawable.ic_bookmark_orange_24dp)
                } else {
                    bookmarkItem?.setIcon(R.drawable.ic_bookmark_border_24dp)
                }

                val item2 = menu.findItem(R.id.action_playlist_info)
                // isBlank counts whitespace-only text as empty: an info of "  " hides the item,
                // while " a" shows it.
                item2?.isVisible = !videosFragment.mCurrentPlaylist.info.isBlank()

                val item3 = menu.findItem(R.id.action_open_playlist_spotify)
                item3?.isVisible = !videosFragment.mCurrentPlaylist.playlistUri.isBlank()
                // Editing is offered exactly when the bookmark is hidden, because both checks test
                // the same "user" category.
                val userProperty = videosFragment.mCurrentPlaylist.category == "user"
                val menuItem4 = menu.findItem(R.id.action_edit_playlist_info)
                menuItem4?.isVisible = userProperty
            }
            else -> {
                // The artist screen changes only the icon; the bookmark item's visibility stays
                // whatever the layout declares.
                val bookmarkItem = menu.findItem(R.id.action_bookmark_artist)
                val artistFragment = fragment as ArtistFragment
                if (artistFragment.isFollowed) {
                    bookmarkItem?.setIcon(R.drawable.ic_bookmark_orange_24dp)
                } else {
                    bookmarkItem?.setIcon(R.drawable.ic_bookmark_border_24dp)
                }
            }
        }

    }

    /**
     * Each handled id returns true at the end of its branch; unmatched ids fall through to the
     * final false so other handlers can act on them.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        val menuId = item.itemId
        when (screenType) {
            0 -> {
                val videosFragment = fragment as PlaylistVideosFragment
                when (menuId) {
                    // Going through the back dispatcher lets any registered back callbacks run
                    // before the default back behaviour.
                    android.R.id.home -> {
                        videosFragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                        return true
                    }
                    R.id.action_settings -> {
                        NavHostFragment.findNavController(videosFragment)
                            .navigate(R.id.action_global_settingsFragment, null, null)
                        return true
                    }
                    // Toggles the follow: when followed, setValue(null) deletes
                    // user-music/<uid>/followed-playlists/<playlist id>; otherwise a copy of the
                    // playlist is written to that path.
                    R.id.action_bookmark -> {
                        val currentUserLoc = videosFragment.currentUser
                        if (currentUserLoc != null) {
                            val presenter = videosFragment.mPlaylistVideosPresenter
                            val isFollowed = videosFragment.isVideosLoaded
                            val currentPlaylist = videosFragment.mCurrentPlaylist
                            val database = presenter.database
                            if (isFollowed) {
                                database.reference.child("user-music").child(currentUserLoc.uid)
                                    .child("followed-playlists").child(currentPlaylist.id)
                                    .setValue(null)
                            } else {
                                // The follow time is stored negated
                                val playlist = currentPlaylist.copy(timestamp = -System.currentTimeMillis())
                                // copy leaves mCurrentPlaylist unchanged, so only the stored
                                // record carries the timestamp; a follow at 1,700,000,000,000 ms
                                // stores -1,700,000,000,000, so a later follow gets a smaller
                                // value.
                                database.reference.child("user-music").child(currentUserLoc.uid)
                                    .child("followed-playlists").child(currentPlaylist.id)
                                    .setValue(playlist)
                            }
                        } else {
                            // With no user, a sign-in prompt is shown instead: Sign In is routed
                            // through ImportDialogClickListener to a TaskDispatcher bound to this
                            // fragment, and Cancel dismisses.
                            val ctx: Context = videosFragment.requireContext()
                            val dispatcher = TaskDispatcher(videosFragment, 13)
                            val builder = AlertDialog.Builder(ctx, R.style.CustomAlertDialog)
                            val inflater = LayoutInflater.from(ctx)
                            val view = inflater.inflate(R.layout.login_motivation_dialog, null)
                            builder.setView(view)
                            builder.setTitle("When you Sign In")
                            builder.setPositiveButton(
                                "Sign In",
                                ImportDialogClickListener(dispatcher, 1)
                            )
                            builder.setNegativeButton("Cancel", DismissListener(11))
                            val dialog = builder.create()
                            dialog.show()
                        }
                        return true
                    }
                    R.id.action_playlist_info -> {
                        val ctx: Context = videosFragment.requireContext()
                        val builder = AlertDialog.Builder(ctx, R.style.CustomAlertDialog)
                        builder.setTitle(videosFragment.mCurrentPlaylist.name)
                        // The leading newline leaves a blank line between the title and the info
                        // text.
                        builder.setMessage("\n" + videosFragment.mCurrentPlaylist.info)
                        builder.setPositiveButton("Done", DismissListener(0))
                        val dialog = builder.create()
                        dialog.show()
                        return true
                    }
                    R.id.action_edit_playlist_info -> {
                        val ctx: Context = videosFragment.requireContext()
                        val layoutInflater = videosFragment.layoutInflater
                        val currentPlaylist = videosFragment.mCurrentPlaylist
                        // A null user raises UninitializedPropertyAccessException before any
                        // dialog is built, so nothing is shown in that case.
                        val currentUserLoc = videosFragment.currentUser
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property currentUser has not been initialized"
                            )
                        val builder = AlertDialog.Builder(ctx, R.style.CustomAlertDialog)
                        val view = layoutInflater.inflate(R.layout.playlist_create_edit_dialog, null)
                        builder.setView(view)
                        builder.setTitle("Edit Playlist")
                        builder.setIcon(R.drawable.ic_rename_edit_orange_24dp)
                        builder.setNegativeButton("Cancel", DismissListener(10))
                        // The positive button gets no click listener here; the show listener below
                        // is handed the dialog, its view, the playlist and the user.
                        builder.setPositiveButton("Done", null)
                        val dialog = builder.create()

                        // The listener must be attached before show() so that it fires for this
                        // showing.
                        dialog.setOnShowListener(
                            PlaylistDialogShowListener(view, currentPlaylist, dialog, currentUserLoc)
                        )
                        dialog.show()

                        return true
                    }
                    R.id.action_open_playlist_spotify -> {
                        try {
                            val videoUri = videosFragment.mCurrentPlaylist.playlistUri
                            // Uri.parse does not validate the string; if no installed app handles
                            // the VIEW intent, the ActivityNotFoundException is caught and a long
                            // snackbar appears on the fragment's view instead.
                            val uriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(videoUri))
                            videosFragment.startActivity(uriIntent)
                        } catch (e: ActivityNotFoundException) {
                            Snackbar.make(
                                videosFragment.requireView(),
                                "Spotify application not found",
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                        return true
                    }
                    R.id.action_share_playlist -> {
                        // The share text is a fixed header, the playlist name and the store link;
                        // a chooser wraps the send intent so the user picks the target app.
                        val message = "ObraTix - Discover Great Music \n\n" +
                                videosFragment.mCurrentPlaylist.name +
                                ": https://play.google.com/store/apps/details?id=me.obratix.obratix"
                        val ctx: Context = videosFragment.requireContext()
                        val sharingIntent = Intent()
                        sharingIntent.action = Intent.ACTION_SEND
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
                        sharingIntent.type = "text/plain"
                        ctx.startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                ctx.getString(R.string.share_title)
                            )
                        )
                        return true
                    }
                }
            }
            else -> {
                // The same cast rule applies here: any non-zero screenType requires an
                // ArtistFragment.
                val artistFragment = fragment as ArtistFragment
                when (menuId) {
                    android.R.id.home -> {
                        artistFragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                        return true
                    }
                    R.id.action_settings -> {
                        // Unlike the playlist branch, the controller is found from the activity by
                        // the nav host's view id, so the activity's layout must contain that id.
                        Navigation.findNavController(artistFragment.requireActivity() as AppCompatActivity, R.id.nav_host_fragment_content_main)
                            .navigate(R.id.action_global_settingsFragment, null, null)
                        return true
                    }
                    // Same launch-or-snackbar pattern as the playlist link, using the artist's
                    // URI.
                    R.id.action_artist_open_spotify -> {
                        try {
                            val artistUri = artistFragment.mCurrentArtist.artistUri
                            val artistSpotify = Uri.parse(artistUri)
                            val uriIntent = Intent(Intent.ACTION_VIEW, artistSpotify)
                            artistFragment.startActivity(uriIntent)
                        } catch (e: ActivityNotFoundException) {
                            Snackbar.make(
                                artistFragment.requireView(),
                                "Spotify application not found",
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                        return true
                    }
                    R.id.action_artist_share -> {
                        val sharingIntent = Intent()
                        sharingIntent.action = Intent.ACTION_SEND
                        // Built like the playlist share text, but with the artist's name; the
                        // chooser title comes from the fragment's resources.
                        sharingIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "ObraTix - Discover Great Music \n\n" + artistFragment.mCurrentArtist.artist + ": https://play.google.com/store/apps/details?id=me.obratix.obratix"
                        )
                        sharingIntent.type = "text/plain"
                        artistFragment.startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                artistFragment.getString(R.string.share_title)
                            )
                        )
                        return true
                    }
                    // Same toggle as playlists but under followed-artists keyed by artistId, and
                    // the artist object is written unchanged with no timestamp.
                    R.id.action_bookmark_artist -> {
                        val currentUserLoc = artistFragment.currentUser
                        if (currentUserLoc != null) {
                            val presenter = artistFragment.mArtistPresenter
                            val isFollowed = artistFragment.isFollowed
                            val currentArtist = artistFragment.mCurrentArtist
                            val database = presenter.database
                            if (isFollowed) {
                                database.reference.child("user-music").child(currentUserLoc.uid)
                                    .child("followed-artists").child(currentArtist.artistId)
                                    .setValue(null)
                            } else {
                                database.reference.child("user-music").child(currentUserLoc.uid)
                                    .child("followed-artists").child(currentArtist.artistId)
                                    .setValue(currentArtist)
                            }
                        } else {
                            // Same sign-in prompt as the playlist branch; only the TaskDispatcher
                            // argument differs.
                            val ctx: Context = artistFragment.requireContext()
                            val dispatcher = TaskDispatcher(artistFragment, 26)
                            val builder = AlertDialog.Builder(ctx, R.style.CustomAlertDialog)
                            val inflater = LayoutInflater.from(ctx)
                            val view = inflater.inflate(R.layout.login_motivation_dialog, null)
                            builder.setView(view)
                            builder.setTitle("When you Sign In")
                            builder.setPositiveButton(
                                "Sign In",
                                ImportDialogClickListener(dispatcher, 1)
                            )
                            builder.setNegativeButton("Cancel", DismissListener(11))
                            val dialog = builder.create()
                            dialog.show()
                        }
                        return true
                    }
                }
            }
        }

        // Reached for any id matched by neither screen's branch, including ids valid on the other
        // screen.
        return false
    }
}
