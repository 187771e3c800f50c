package me.obratix.obratix.ui.tabGenre

import adapters.GenreAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.DataListener
import checks.Checks
import com.google.android.material.appbar.AppBarLayout
import ed.b_2
import ee.f_2
import genre.GenrePresenter
import grid.GridSpan
import app.host.i_2
import app.dispatch3.ScrollListener
import listscreen.ListScreenBinding
import me.obratix.obratix.R
import v1.z_2

class GenreFragment : z_2() {
    lateinit var binding: ListScreenBinding

    lateinit var mAdapter: GenreAdapter
    lateinit var mPresenter: GenrePresenter

    val genres = ArrayList<Any>()

    override fun W(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_genre, container, false)
        // Holds the id of the first required view that is missing
        var id = R.id.appBarLayoutGenre
        if ((b_2.j(view, R.id.appBarLayoutGenre) as AppBarLayout?) != null) {
            id = R.id.genreErrorMessage
            val errorMessage = b_2.j(view, R.id.genreErrorMessage) as TextView?
            if (errorMessage != null) {
                id = R.id.genreProgressBar
                val progressBar = b_2.j(view, R.id.genreProgressBar) as ProgressBar?
                if (progressBar != null) {
                    id = R.id.genreRecyclerView
                    val recyclerView = b_2.j(view, R.id.genreRecyclerView) as RecyclerView?
                    if (recyclerView != null) {
                        id = R.id.toolbarGenre
                        val toolbar = b_2.j(view, R.id.toolbarGenre) as Toolbar?
                        if (toolbar != null) {
                            // The cast is unchecked, so the layout's root must be a
                            // CoordinatorLayout or this throws ClassCastException.
                            val root = view as CoordinatorLayout
                            binding = ListScreenBinding(root, errorMessage, progressBar, recyclerView, toolbar, 8)
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; id then names that view, since it is
        // advanced before each lookup.
        Checks.fail("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun Y() {
        super.Y()
        val presenter = mPresenter
        // The listener is set only after the query starts in h0, so it is null if loading never
        // began and there is nothing to pass to w.
        val listener = presenter.listener as DataListener?
        if (listener != null) {
            (presenter.reference as f_2).w(listener)
        }
    }

    override fun h0(savedInstanceState: Bundle?, view: View) {
        D()?.setTitle("")

        val mainActivity = D() as i_2
        mainActivity.u(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBarLayoutGenre)
        appBarLayout.a(ScrollListener(5, this))

        // Presenter and adapter are rebuilt on every call, but the adapter always wraps the same
        // genres list.
        mPresenter = GenrePresenter(this)
        mAdapter = GenreAdapter(genres)
        val spanCount = GridSpan.spanCount(m0())
        (binding.recyclerView as RecyclerView).layoutManager = GridLayoutManager(F(), spanCount)
        (binding.recyclerView as RecyclerView).adapter = mAdapter

        // genres lives on the fragment, not the view, so a view recreated after data arrived
        // reuses it without starting a second query.
        if (genres.size <= 0) {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            val presenter = mPresenter
            val query = (presenter.reference as f_2).t("position")
            val listener = DataListener(presenter, 28)
            query.j(listener)
            // Stored so Y can later pass this same listener instance to w.
            presenter.listener = listener
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newSpanCount = GridSpan.spanCount(m0())
        // The safe cast leaves a layout manager that is not a grid untouched; the adapter and its
        // data are kept.
        val layoutManager = ((binding.recyclerView as RecyclerView).layoutManager as? GridLayoutManager)
        layoutManager?.spanCount = newSpanCount
    }
}
