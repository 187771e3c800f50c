/*
 * Each instance shows one category, which is given to newInstance and read back from the
 * arguments. onViewCreated adds the fragment itself as the listener of that category's query, and
 * onDestroyView removes it. Each snapshot rebuilds the playlists list in place and refreshes the
 * adapter. The adapter holds this same list object, so clearing and refilling it is what updates
 * the grid.
 */
package charts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.DiscoverPlaylistAdapter
import app.ui.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/**
 * A tab of playlists: the playlists of playlists-categories/<category>, by position, in a grid. A
 * playlist opens its videos.
 */
class ChartsCountries : Fragment(), ValueEventListener {
    private val playlists = ArrayList<Playlist>()
    private var query: Query? = null
    private var progressBar: ProgressBar? = null
    private var emptyText: TextView? = null
    private var adapter: DiscoverPlaylistAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_playlists_tab, container, false)
        progressBar = view.findViewById(R.id.playlistsTabProgressBar)
        emptyText = view.findViewById(R.id.playlistsTabEmptyText)
        val recycler = view.findViewById<RecyclerView>(R.id.playlistsTabRecyclerView)
        recycler.layoutManager = GridLayoutManager(requireContext(), AppUtils.getGridSpanCount(requireContext()))
        adapter = DiscoverPlaylistAdapter(playlists, false)
        recycler.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val category = requireArguments().getString(ARG_CATEGORY, "")
        // orderByChild gives the snapshot's children sorted by their position field, and the grid
        // keeps that order.
        query = FirebaseDatabase.getInstance().reference.child("playlists-categories").child(category)
            .orderByChild("position")
        // Adding the listener here and removing it in onDestroyView ties it to the view's life; a
        // recreated view adds it again.
        query!!.addValueEventListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        query?.removeEventListener(this)
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // Each snapshot carries the whole category, so the list is rebuilt rather than merged.
        playlists.clear()
        for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
        progressBar?.visibility = View.GONE
        // For example, an empty category hides the progress bar and shows the empty text.
        emptyText?.visibility = if (playlists.isEmpty()) View.VISIBLE else View.GONE
        adapter?.notifyDataSetChanged()
    }

    override fun onCancelled(error: DatabaseError) {
        // A failed read shows the same empty text as an empty category.
        progressBar?.visibility = View.GONE
        emptyText?.visibility = View.VISIBLE
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        @JvmStatic
        fun newInstance(category: String): ChartsCountries {
            val fragment = ChartsCountries()
            // Passing the category as an argument keeps it when the system recreates the fragment,
            // where a constructor argument would be lost.
            fragment.arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
            return fragment
        }
    }
}
