/*
 * Shows a grid of genres read from a database reference ordered by its "position" child, with a
 * progress bar while loading and an error text when the read fails or returns nothing.
 * onCreateView checks the inflated layout and wraps its required children in a ListScreenBinding.
 * onViewCreated then sets up the toolbar, the grid and, when no genres are held yet, a value
 * listener whose instance is stored on the presenter. showGenres and showError update the views
 * through the binding, and showGenres refills the genres list that the adapter is built from.
 * onDestroyView removes the stored listener so updates stop once the view is gone.
 */
package me.obratix.obratix.ui.tabGenre

import adapters.GenreAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import callbacks.DataListener
import com.google.android.material.appbar.AppBarLayout
import genre.GenrePresenter
import app.dispatch3.ScrollListener
import app.ui.AppUtils
import listscreen.ListScreenBinding
import me.obratix.obratix.R
import me.obratix.obratix.models.Genre

class GenreFragment : Fragment() {
    lateinit var binding: ListScreenBinding

    lateinit var mAdapter: GenreAdapter
    lateinit var mPresenter: GenrePresenter

    /**
     * Held by the fragment, not the view, so it outlives onDestroyView and is handed to each new
     * GenreAdapter; showGenres refills it in place and then notifies the adapter.
     */
    val genres = ArrayList<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_genre, container, false)
        // Holds the id of the first required view that is missing
        var id = R.id.appBarLayoutGenre
        // Each required child is checked in turn, and id moves to the next one before its lookup,
        // so the exception below names the first missing view; for example, if only the progress
        // bar is absent, id is genreProgressBar when the chain stops.
        if ((ViewBindings.findChildViewById<View>(view, R.id.appBarLayoutGenre) as AppBarLayout?) != null) {
            id = R.id.genreErrorMessage
            val errorMessage = ViewBindings.findChildViewById<View>(view, R.id.genreErrorMessage) as TextView?
            if (errorMessage != null) {
                id = R.id.genreProgressBar
                val progressBar = ViewBindings.findChildViewById<View>(view, R.id.genreProgressBar) as ProgressBar?
                if (progressBar != null) {
                    id = R.id.genreRecyclerView
                    val recyclerView = ViewBindings.findChildViewById<View>(view, R.id.genreRecyclerView) as RecyclerView?
                    if (recyclerView != null) {
                        id = R.id.toolbarGenre
                        val toolbar = ViewBindings.findChildViewById<View>(view, R.id.toolbarGenre) as Toolbar?
                        if (toolbar != null) {
                            // The cast requires the layout root to be a CoordinatorLayout; any
                            // other root type throws ClassCastException here.
                            val root = view as CoordinatorLayout
                            binding = ListScreenBinding(root, errorMessage, progressBar, recyclerView, toolbar, 8)
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when one of the checks above found no view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val presenter = mPresenter
        // The listener is set only after the query starts in onViewCreated, so it is null if
        // loading never began and there is nothing to remove.
        val listener = presenter.listener as DataListener?
        if (listener != null) {
            presenter.reference.removeEventListener(listener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.setTitle("")

        val mainActivity = activity as AppCompatActivity
        mainActivity.setSupportActionBar(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBarLayoutGenre)
        appBarLayout.addOnOffsetChangedListener(ScrollListener(5, this))

        mPresenter = GenrePresenter(this)
        mAdapter = GenreAdapter(genres)
        // The same helper sets the span count again in onConfigurationChanged, so the two places
        // must stay in step.
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        (binding.recyclerView as RecyclerView).layoutManager = GridLayoutManager(context, spanCount)
        (binding.recyclerView as RecyclerView).adapter = mAdapter

        // A recreated view whose genres still hold items from an earlier load reuses them and
        // starts no query; because mPresenter is new here, its listener stays null and
        // onDestroyView skips removal.
        if (genres.size <= 0) {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            val presenter = mPresenter
            val query = presenter.reference.orderByChild("position")
            val listener = DataListener(presenter, 28)
            // A Firebase value listener fires for the current data and again on every later change
            // until it is removed, which is why the instance must be kept.
            query.addValueEventListener(listener)
            // Stored so onDestroyView can later remove this same listener instance.
            presenter.listener = listener
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newSpanCount = AppUtils.getGridSpanCount(requireContext())
        // The safe cast leaves the span count unchanged if the grid has some other layout manager.
        val layoutManager = ((binding.recyclerView as RecyclerView).layoutManager as? GridLayoutManager)
        layoutManager?.spanCount = newSpanCount
    }

    /** Shows the genres and moods as they arrived (in position order), replacing the grid. */
    fun showGenres(list: List<Genre>) {
        binding.progressBar.visibility = View.GONE
        // An empty result also shows the error text, so the user sees a message rather than a
        // blank grid.
        binding.errorMessage.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        genres.clear()
        genres.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    /** The genres could not be read. */
    fun showError() {
        binding.progressBar.visibility = View.GONE
        binding.errorMessage.visibility = View.VISIBLE
    }
}
