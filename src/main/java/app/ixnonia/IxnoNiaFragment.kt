/*
 * A fragment that shows the signed-in user's followed artists as a grid and opens an artist's
 * videos when one is picked. onCreateView must run first, because onViewCreated and
 * onConfigurationChanged read the binding it sets. onViewCreated builds a new presenter, reads the
 * user from the arguments and attaches the adapter and grid. If no artists are loaded yet, it also
 * registers a database listener, which the presenter keeps. onDestroyView removes that same
 * listener, so updates stop once the view is gone.
 */
package app.ixnonia

import hk.ArtistAdapter
import hk.ArtistSelectListener
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppUtils
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import databinding.FragmentUserArtistsBinding
import errors.ErrorReporter
import listeners.ArtistsValueEventListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import presenters.UserArtistsPresenter

class IxnoNiaFragment : Fragment(), ArtistSelectListener {
    lateinit var binding: FragmentUserArtistsBinding

    lateinit var adapter: ArtistAdapter
    private lateinit var mCurrentUser: FirebaseUser

    private lateinit var mIxnoNiaPresenter: UserArtistsPresenter
    val artists = ArrayList<Artist>()

    // Looks up every required child view; reports the id of the first one that is missing.
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_artists, group, false)
        // Holds the id of the lookup in progress, so the error below names the view that came back
        // null.
        var id = R.id.rvIxnoNia
        val rvIxnoNia = view.findViewById<View>(R.id.rvIxnoNia) as RecyclerView?
        if (rvIxnoNia != null) {
            id = R.id.userArtistProgressBar
            // The progress bar is only checked for presence; it is not passed to the binding.
            if (view.findViewById<View>(R.id.userArtistProgressBar) as ProgressBar? != null) {
                id = R.id.user_no_artist_description_tv
                val descriptionView = view.findViewById<View>(R.id.user_no_artist_description_tv) as TextView?
                if (descriptionView != null) {
                    id = R.id.user_no_artist_image_view
                    val imageView = view.findViewById<View>(R.id.user_no_artist_image_view) as ImageView?
                    if (imageView != null) {
                        val layout = view as FrameLayout
                        binding = FragmentUserArtistsBinding(layout, rvIxnoNia, descriptionView, imageView, 26)
                        return layout
                    }
                }
            }
        }
        // Reached when any lookup returns null; the view is then discarded and null is returned.
        ErrorReporter.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun onArtistSelected(artist: Artist) {
        val arguments = Bundle()
        // The artist goes into the bundle under this key, so the receiving screen must read the
        // same key.
        arguments.putParcelable("artist_key", artist)
        // Throws if the fragment is not attached to a navigation host.
        NavHostFragment.findNavController(this).navigate(
            R.id.action_global_artistVideosFragment,
            arguments,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mIxnoNiaPresenter = UserArtistsPresenter(this)

        val args = arguments
        // On API 33 and later the typed getParcelable is used; older versions use a safe cast,
        // which yields null on a type mismatch.
        val user: FirebaseUser? = if (args == null) {
            null
        } else if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable("CURRENT_USER", FirebaseUser::class.java)
        } else {
            args.getParcelable<Parcelable>("CURRENT_USER") as? FirebaseUser
        }
        // Throws if there are no arguments or no user under CURRENT_USER, so the caller must
        // always supply one.
        mCurrentUser = user!!

        adapter = ArtistAdapter(artists, this, false)
        (binding.rvIxnoNia as RecyclerView).adapter = adapter

        val spanCount : Int = AppUtils.getGridSpanCount(requireContext())
        (binding.rvIxnoNia as RecyclerView).layoutManager = GridLayoutManager(context, spanCount)

        // The artists list is a fragment field and outlives the view, so a recreated view with
        // artists already loaded registers no new listener.
        if (artists.isEmpty()) {
            val presenter = mIxnoNiaPresenter
            val artistRef = (presenter.database as FirebaseDatabase).reference
                .child("user-music")
                .child(mCurrentUser.uid)
                .child("followed-artists")
            presenter.artistsRef = artistRef

            // The query covers at most the first 100 children under followed-artists.
            val query = artistRef.limitToFirst(100)
            val listener = ArtistsValueEventListener(presenter, 7)
            query.addValueEventListener(listener)
            // Stored so onDestroyView can remove this exact listener instance.
            presenter.mIxnoNiaValueEventListener = listener
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val presenter = mIxnoNiaPresenter
        // Null when onViewCreated skipped the query, since each view gets a fresh presenter; then
        // there is nothing to remove.
        val reference = presenter.artistsRef as DatabaseReference?
        if (reference != null) {
            reference.removeEventListener(presenter.mIxnoNiaValueEventListener as ArtistsValueEventListener)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputed on rotation or resize so the column count matches the new configuration.
        val spanCount : Int = AppUtils.getGridSpanCount(requireContext())
        ((binding.rvIxnoNia as RecyclerView).layoutManager as? GridLayoutManager)?.setSpanCount(spanCount)
    }
}
