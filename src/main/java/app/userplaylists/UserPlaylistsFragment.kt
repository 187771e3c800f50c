package app.userplaylists

import adapters.PlaylistActions
import adapters.PlaylistAdapter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.dispatch3.ClickListener
import app.runnables.TaskResultHandler
import playlistui.SaveTarget
import bindings.UserPlaylistsBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import discover.ui.DiscoverDispatcher
import errors.ErrorReporter
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import presenters.NavHolder

/**
 * Lists the user's followed playlists from Firebase and offers create and import through a bottom
 * sheet.
 */
class UserPlaylistsFragment :
    Fragment(),
    PlaylistActions {
    val playlists = ArrayList<Playlist>()
    lateinit var binding: UserPlaylistsBinding
    lateinit var mPlaylistAdapter: PlaylistAdapter
    lateinit var mUserPlaylistsPresenter: NavHolder
    lateinit var mCurrentUser: FirebaseUser

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Required children are checked in turn. The first missing one is reported and the
        // fragment gets no view.
        val rootView = inflater.inflate(R.layout.fragment_user_playlists, container, false)
        val fab = ViewBindings.findChildViewById<FloatingActionButton>(rootView, R.id.fabUserPlaylist)

        if (fab == null) {
            val missingId: Int = R.id.fabUserPlaylist
            return missingView(rootView, missingId)
        }

        val descriptionTextView = ViewBindings.findChildViewById<TextView>(rootView, R.id.user_no_playlist_description_tv)

        if (descriptionTextView == null) {
            val missingId: Int = R.id.user_no_playlist_description_tv
            return missingView(rootView, missingId)
        }

        val playlistImageView = ViewBindings.findChildViewById<ImageView>(rootView, R.id.user_no_playlist_iv)

        if (playlistImageView == null) {
            val missingId: Int = R.id.user_no_playlist_iv
            return missingView(rootView, missingId)
        }

        val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, R.id.userPlaylistsProgressBar)

        if (progressBar == null) {
            val missingId: Int = R.id.userPlaylistsProgressBar
            return missingView(rootView, missingId)
        }

        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.userPlaylistsRecyclerView)

        if (recyclerView == null) {
            val missingId: Int = R.id.userPlaylistsRecyclerView
            return missingView(rootView, missingId)
        }

        // The cast requires the layout's root to be a ConstraintLayout.
        val root = rootView as ConstraintLayout

        binding =
            UserPlaylistsBinding(
                root,
                fab,
                descriptionTextView,
                playlistImageView,
                progressBar,
                recyclerView,
                6,
            )
        return root
    }

    /**
     * Reports the missing view's resource name; the null return leaves the fragment without a
     * view.
     */
    private fun missingView(
        rootView: View,
        missingId: Int,
    ): View? {
        val error: String = "Missing required view with ID: "
        ErrorReporter.report(
            error + rootView.getResources().getResourceName(missingId),
        )
        return null
    }

    /**
     * Detaches the listener stored by onStart. Nothing is done if no reference was stored.
     */
    override fun onStop() {
        super.onStop()
        val query = mUserPlaylistsPresenter.query as DatabaseReference?
        if (query != null) {
            query.removeEventListener(
                mUserPlaylistsPresenter.mUserPlaylistsValueEventListener as DiscoverDispatcher,
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // A listener is attached only while the list is empty, so a restart with loaded playlists
        // registers none.
        if (playlists.isEmpty()) {
            (binding.progressBar as ProgressBar).setVisibility(View.VISIBLE)
            // Same node that savePlaylistToFirebase writes to:
            // user-music/<uid>/followed-playlists.
            val dbRef = (mUserPlaylistsPresenter.database as FirebaseDatabase)
                .reference
                .child("user-music")
                .child(mCurrentUser.uid)
                .child("followed-playlists")
            mUserPlaylistsPresenter.query = dbRef
            // Returns at most the first 100 playlists, ordered by their position child.
            val query = dbRef.orderByChild("position").limitToFirst(100)
            val listener = DiscoverDispatcher(mUserPlaylistsPresenter, 10)
            query.addValueEventListener(listener)
            // Stored so that onStop can remove it.
            mUserPlaylistsPresenter.mUserPlaylistsValueEventListener = listener
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Created here because onStart, which runs after onViewCreated, reads the presenter.
        mUserPlaylistsPresenter = NavHolder(this)

        val extras = arguments
        if (extras != null) {
            // CURRENT_USER is required: a missing bundle or user throws. API 33 and up use the
            // typed getParcelable, older levels the untyped one.
            mCurrentUser =
                if (Build.VERSION.SDK_INT >= 33) {
                    extras.getParcelable("CURRENT_USER", FirebaseUser::class.java)!!
                } else {
                    (extras.getParcelable<Parcelable>("CURRENT_USER") as? FirebaseUser)!!
                }
        } else {
            throw NullPointerException()
        }

        mPlaylistAdapter = PlaylistAdapter(playlists, this)
        (binding.userPlaylistsRecyclerView as RecyclerView).setLayoutManager(LinearLayoutManager(context))
        (binding.userPlaylistsRecyclerView as RecyclerView).setAdapter(mPlaylistAdapter)
        val divider =
            DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL,
            )
        (binding.userPlaylistsRecyclerView as RecyclerView).addItemDecoration(divider)

        (binding.fabUserPlaylist as FloatingActionButton).setOnClickListener(
            ClickListener(
                this,
                6,
            ),
        )

        val bundle = arguments
        // The flag is removed after use so the sheet is not reopened when the view is created
        // again.
        if (bundle != null && bundle.getBoolean("EXTRA_OPEN_OPTIONS")) {
            showOptionsSheet()
            arguments?.remove("EXTRA_OPEN_OPTIONS")
        }
    }

    fun showSnackbar(message: String) {
        val view = requireActivity().findViewById<View>(android.R.id.content)
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(view, message, 0).show()
    }

    fun showOptionsSheet() {
        // Theme 0 makes BottomSheetDialog use its default theme.
        val dialog = BottomSheetDialog(requireContext(), 0)

        val dialogView = layoutInflater.inflate(R.layout.bottom_sheet_user_playlists_options, null)
        dialog.setContentView(dialogView)

        dialog.setOnShowListener(Browser())

        // Create passes mode 0 and import passes mode 1 to OptionsSheetClickListener.
        val createOption = dialogView.findViewById<View>(R.id.bs_create_playlist)
        createOption.setOnClickListener(
            OptionsSheetClickListener(
                dialog,
                this,
                0,
            ),
        )
        val importOption = dialogView.findViewById<View?>(R.id.bs_import_youtube_playlist)!!
        importOption.setOnClickListener(
            OptionsSheetClickListener(
                dialog,
                this,
                1,
            ),
        )

        dialog.show()
    }

    /**
     * Navigates to the playlist's videos, passing it under "playlist_key".
     */
    override fun openPlaylistVideos(playlist: Playlist) {
        val bundle = Bundle()
        bundle.putParcelable("playlist_key", playlist)
        NavHostFragment
            .findNavController(
                this,
            ).navigate(
                R.id.action_global_playlistVideosFragment,
                bundle,
                null,
            )
    }

    companion object {
        /**
         * Writes the playlist under its id, replacing any entry with that id. The result goes to
         * TaskResultHandler together with the videos and callback.
         */
        fun savePlaylistToFirebase(
            fragment: UserPlaylistsFragment,
            playlist: Playlist,
            videos: MutableList<Video?>,
            callback: SaveTarget?,
        ) {
            val database = FirebaseDatabase.getInstance()
            // mCurrentUser is unset until onViewCreated has run. In that case only a snackbar is
            // shown and nothing is written.
            if (!fragment::mCurrentUser.isInitialized) {
                fragment.showSnackbar("Please log in to save playlists.")
                return
            }
            database
                .reference
                .child("user-music")
                .child(fragment.mCurrentUser.uid)
                .child("followed-playlists")
                .child(playlist.id)
                .setValue(playlist)
                .addOnCompleteListener(
                    @Suppress("UNCHECKED_CAST")
                    (TaskResultHandler(fragment, playlist, videos, callback, 5) as OnCompleteListener<Void>)
                )
        }
    }
}
